/*
 * Launches a given intent through a transparent activity that closes itself at once.
 * launchLockScreen stores the intent in a static field. It then starts LaunchHelper in a new task,
 * or, on Android 10 and later when the phone app is newer than build 3814 and its accessibility
 * service is enabled, asks that app's service to open LaunchHelper. onCreate takes the stored
 * intent, clears it, starts it and finishes.
 */
package com.elvator.lockscreen;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;

import com.elvator.common.AppSettings;
import com.elvator.common.PortraitActivity;

public class LaunchHelper extends PortraitActivity {

	/**
	 * Shared between the static launcher and the activity instance; a second launch before
	 * onCreate runs replaces the first intent.
	 */
	private static Intent pendingIntent;
	
	public static void launchLockScreen(Context context, Intent intent) {
		pendingIntent = intent;
		String enabledServices = Settings.Secure.getString(context.getContentResolver(), "enabled_accessibility_services");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AppSettings.getVersionCode(context, "com.elvator.phoneapp") > 3814 && enabledServices != null && enabledServices.contains("com.elvator.phoneapp")) {
			Intent service = new Intent();
			service.setComponent(new ComponentName("com.elvator.phoneapp", "com.elvator.phoneapp.SpeakServiceForApp"));
			service.putExtra("ExtraCommand", "VoiceShortCut");
			// The value joins a label, this package and this class with '#', so the service knows
			// which activity to open.
			service.putExtra("launchActivity", "锁屏#" + context.getPackageName() + "#" + LaunchHelper.class.getName());
			context.startService(service);
		}
		else {
			Intent intent1 = new Intent(context, LaunchHelper.class);
			intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent1);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent background with no dimming keeps the activity from being seen.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  
		getWindow().setDimAmount(0);
		Intent intent = pendingIntent;
		if(intent != null) {
			// Cleared before starting, so a later onCreate does not launch the same intent again.
			pendingIntent = null;
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes on pause so the helper does not stay in the back stack once the target activity
		// appears.
		finish();
	}
}
