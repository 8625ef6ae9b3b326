/*
 * Offers a notification center entry on the lock screen. start checks the installed version code
 * of the com.elvator.phoneapp package to decide whether the notification center activity exists.
 * notifyKeyChanged keeps a count of new push messages from preferences. Visibility and clicks
 * depend on that version check.
 */
package com.elvator.lockscreen.entity;

import android.content.Context;
import android.content.Intent;

import com.elvator.common.AppSettings;
import com.elvator.lockscreen.R;
import app.util.SpeechUtil;

/**
 * Opens the notification center in com.elvator.phoneapp. Only version codes above 5559 have it.
 */
public class PushMessageEntity extends Entity {
	private boolean isNotificationCenter;
	
	@Override
	public void start() {
		// Only version codes of 5560 or higher enable the notification center, and the check is
		// redone on each start.
		isNotificationCenter = AppSettings.getVersionCode(context, "com.elvator.phoneapp") > 5559;
		displayText = "通知中心";
	}
	
	@Override
	public void notifyKeyChanged(String key) {
		if (key.equals("new_push_message")) {
			allCount = preference.getInt(key, 0);
			refreshLockScreen("推送消息");
		}
	}

	@Override
	public void OnItemClicked(Context lockScreenContext) {
		if (isNotificationCenter) 
		{
			try {
				Intent intent = new Intent();
				intent.setClassName("com.elvator.phoneapp", "com.elvator.phoneapp.notificationcenter.NotificationCenterActivity");
				startActivityFromEntry(intent);
				// Returning skips the spoken prompt, and a launch that throws falls through to it.
				return;
			} catch (Exception e) 
			{
			}
		} 
		SpeechUtil.speakIfEnabled("请安装新版晨光安卓后再试");
	}

	@Override
	protected int getIconResourceId() {
		return R.drawable.ic_newdmmsg;
	}
	
	/**
	 * Set only by notifyKeyChanged and starts at 0, so without the notification center the entry
	 * stays hidden until a key change reports messages.
	 */
	private int allCount = 0;

	@Override
	public boolean isVisiable() {
		boolean bRet = super.isVisiable();
		
		if (isNotificationCenter) {
			return bRet;
		}
		else {
			return bRet && (allCount > 0);
		}
	}
}
