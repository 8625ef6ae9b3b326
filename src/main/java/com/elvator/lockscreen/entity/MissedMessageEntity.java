/*
 * Mirrors the missed-call item for SMS and MMS. The constructor starts smsHT and registers
 * NewMessageReceiver on the LockScreenService instance, so that service must already exist when
 * the entity is built. task computes the count via SimCardUtil, rewrites displayText, refreshes
 * the lock screen and publishes the count to LockScreenHiddenActivity.unreadSmsCount. A click
 * opens the unread-message list, or the SMS app as a fallback.
 */
package com.elvator.lockscreen.entity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Telephony;
import android.text.TextUtils;

import com.elvator.common.SpeechHelper;
import com.elvator.lockscreen.LockScreenHiddenActivity;
import com.elvator.lockscreen.LockScreenService;
import com.elvator.lockscreen.R;
import com.elvator.lockscreen.SimCardUtil;

/**
 * Shows the unread SMS/MMS count and is hidden while it is zero. The count is reloaded on smsHT at
 * start() and on every SMS_RECEIVED broadcast.
 */
public class MissedMessageEntity extends Entity {

	private HandlerThread smsHT = new HandlerThread(MissedMessageEntity.class.getSimpleName());
	private Handler smsHandler;
	private final NewMessageReceiver receiver = new NewMessageReceiver();
	private int unRead = 0;

	public MissedMessageEntity() {
		super();
		smsHT.start();
		smsHandler = new Handler(smsHT.getLooper());
		
		IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // The receiver is registered on the service, not on the entity's context, so dispose must
        // unregister it on that same object.
        LockScreenService.getInstance().registerReceiver(receiver, filter);
	}

	@Override
	public void OnItemClicked(Context context) {
		SpeechHelper.getInstance().stopSpeaking(true);
		try {
			ComponentName unreadMsgCLN = new ComponentName("com.elvator.phonepackage", "com.elvator.phonepackage.MMSSMSList");
			Intent intent = new Intent();
			intent.putExtra("InvokeType", UNREAD_MSG_MODE);
			intent.setComponent(unreadMsgCLN);
			startActivityFromEntry(intent);
		} catch (Exception e1) {
			e1.printStackTrace();
			// This fallback runs when the unread-list activity cannot start. It launches the
			// default SMS package, or com.android.mms when none is reported or the query throws. A
			// null launch intent means nothing is started.
			String pkgName = "com.android.mms";
			PackageManager pm = context.getPackageManager();
			try {
				String defaultSmsPkg = Telephony.Sms.getDefaultSmsPackage(context);
				if(!TextUtils.isEmpty(defaultSmsPkg)) {
					pkgName = defaultSmsPkg;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				Intent intent = pm.getLaunchIntentForPackage(pkgName);
				if(intent != null) {
					startActivityFromEntry(intent);
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}	
		}
	}

	@Override
	protected int getIconResourceId() {
		return R.drawable.ic_newmsg;
	}

	public class NewMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Receiver callbacks arrive on the main thread, so the count query is handed to
			// smsHandler. Removing the pending task first folds a burst of messages into one
			// reload.
			smsHandler.removeCallbacks(task);
			smsHandler.post(task);
		}
	}

	@Override
	public void dispose() {
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
		// That case is swallowed so dispose can still quit the thread and call super.
		try {
			LockScreenService.getInstance().unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
		}
		smsHandler.getLooper().quit();
		smsHT.quit();
		super.dispose();
	}

	@Override
	public boolean isVisiable() {
		return super.isVisiable() && unRead > 0 ;
	}

	Runnable task = new Runnable() {

		@Override
		public void run() {
			unRead = SimCardUtil.getUnreadSmsMmsCount(context);
			displayText = "未读短信：" + unRead;
			refreshLockScreen("未读短信:" + unRead);
			LockScreenHiddenActivity.unreadSmsCount = unRead;
		}
	};

	/**
	 * Sent as the InvokeType extra to the unread-list activity.
	 */
	static final int UNREAD_MSG_MODE = 2;

	@Override
	public void start() {
		smsHandler.removeCallbacks(task);
		smsHandler.post(task);
	}
}
