/*
 * Shows and toggles a black-screen power saving mode as an on/off lock screen switch. On API 18
 * and up, the state is an int read from SpeechHelper, or from system settings when SpeechHelper
 * has none, and a click may hand the toggle to an external service. Below API 18, the state is the
 * boolean "PowerModeEnabled" in SpeechHelper. A click there flips it, speaks the result and
 * applies a brightness preset through BrightnessHelper and appUniformSet. The constructor, start
 * and each click rebuild the label from the powermode string plus an on or off suffix.
 */
package com.elvator.lockscreen.entity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.elvator.common.SpeechHelper;
import com.elvator.lockscreen.LockScreenApplication;
import com.elvator.lockscreen.LockScreenHiddenActivity;
import com.elvator.lockscreen.R;
import com.elvator.lockscreen.feature.BrightnessHelper;

public class PowerSavingEntity extends Entity {
	public PowerSavingEntity(){
		displayText = context.getString(R.string.powermode)+(isPowerModeOpen() ? "：开" : "：关");
	}
	@Override
	public void OnItemClicked(Context lockScreenContext) {
		if(Build.VERSION.SDK_INT >= 18)
		{
			// Read before the request is sent, and the label below shows the opposite of this
			// value.
			boolean powerModeOpen = isPowerModeOpen();

			// When runAction(6) returns nonzero, the toggle is sent as a command to the
			// com.elvator.phoneapp service instead.
			if( SpeechHelper.getInstance().runAction(6, null) != 0 )
			{
				Intent intent = new Intent("com.elvator.phoneapp.SpeakServiceForApp");
				intent.setPackage("com.elvator.phoneapp");
				intent.putExtra("ExtraCommand", "toggle_screen_dim_state");
				intent.putExtra("action", 6);
				lockScreenContext.startService(intent);
			}
			
			displayText = lockScreenContext.getString(R.string.powermode) + (powerModeOpen ? "：关" : "：开");
			refreshLockScreen("黑屏省电模式开关");
		}
		else
		{
			// The new state is the negation of the stored flag, which defaults to false, so the
			// first click turns the mode on.
			boolean powerModeOpen = !SpeechHelper.getInstance().getBoolean("PowerModeEnabled", false);
			// A failed write is ignored, and the speech, brightness and label still follow the
			// computed value.
			try {
				SpeechHelper.getInstance().putBoolean("PowerModeEnabled", powerModeOpen);
				SpeechHelper.getInstance().commit();
			} catch (Exception e) {
			}
			SpeechHelper.getInstance().speakNow(powerModeOpen ? "已开启" : "已关闭");
			// The returned brightness is passed to appUniformSet, which uses it only when the mode
			// is being turned off.
			int brightness = BrightnessHelper.applyBrightnessPreset(lockScreenContext, powerModeOpen, true);
			appUniformSet(powerModeOpen, brightness);
			
			displayText = lockScreenContext.getString(R.string.powermode) + (powerModeOpen ? "：开" : "：关");
			refreshLockScreen("黑屏省电模式开关");
			SpeechHelper.getInstance().speak(displayText);
		}
	}

	@Override
	protected int getIconResourceId() {
		return R.drawable.ic_powersave;
	}

	public boolean isPowerModeOpen()
	{
		if(Build.VERSION.SDK_INT >= 18)
		{
			SpeechHelper sh = SpeechHelper.getInstance();
			// -1 marks a missing value in SpeechHelper, which sends the read to system settings
			// with a default of 0 (off); any nonzero value counts as on.
			int dimState = sh.getInt("com.elvator.screen_dim_state", -1);
			if( dimState == -1 )
			{
				ContentResolver cr = context.getContentResolver();
				dimState = Settings.System.getInt(cr, "com.elvator.screen_dim_state", 0);
			}
			return (dimState != 0);
		}
		else
		{
			return SpeechHelper.getInstance().getBoolean("PowerModeEnabled", false);
		}
	}
	
	@Override
	public boolean isSelected() {
		return isPowerModeOpen();
	}

	@Override
	public boolean isSwitchOnOff() {
		return true;
	}

	@Override
	public void start() {
		displayText = context.getString(R.string.powermode)+(isPowerModeOpen() ? "：开" : "：关");
	}

	/**
	 * Converts a 0 to 255 brightness to the window's 0 to 1 scale: turning off with 255 gives 1.0
	 * and 128 gives about 0.502, while turning on always uses 30/255, about 0.118.
	 */
	void appUniformSet(boolean bOpen, int brightness) {
		// The window brightness is set only while the lock activity is there, on devices that are
		// not special.
		if (!LockScreenApplication.isSpecialDevice() && LockScreenHiddenActivity.getInstance() != null) {
			Window win = LockScreenHiddenActivity.getInstance().getWindow();
			WindowManager.LayoutParams lp = win.getAttributes();
			if(!bOpen)
				lp.screenBrightness = brightness * 1.0f / 255.0f;
			else lp.screenBrightness = 30.0f / 255.0f;

			LockScreenHiddenActivity.getInstance().getWindow().setAttributes(lp);
		}
	}
}
