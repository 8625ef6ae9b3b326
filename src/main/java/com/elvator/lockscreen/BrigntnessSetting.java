/*
 * Offers ten brightness steps plus a "same as system" choice, and turns the chosen step into a
 * real screen brightness. A tap maps the option's string id to a level from 1 to 11. The level is
 * saved in SpeechHelper storage and in system settings under the key from ScreenBrightness, and
 * then applied. On Android 6.0 and later, onCreate first asks for the "modify system settings"
 * permission through a dialog that opens the system permission page. onActivityResult closes the
 * screen if that permission is still missing. applyBrightness reads the saved level back, scales
 * it between the device's minimum and maximum, and switches brightness to manual mode, while level
 * 11 leaves the system brightness alone.
 */
package com.elvator.lockscreen;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import app.device.ScreenBrightness;
import app.ui.dialog.ConfirmDialog;
import app.util.SpeechUtil;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.CmdListItem;
import com.elvator.common.SpeechHelper;
import com.elvator.support.ui.CommonListActivity;

public class BrigntnessSetting extends CommonListActivity {
	
	/**
	 * The list is built from these ids in this order, and each id must have a case in
	 * levelFromStringId.
	 */
	static int[] brightnessOptions = new int[]{
		R.string.screen_brightness_1,
		R.string.screen_brightness_2,
		R.string.screen_brightness_3,
		R.string.screen_brightness_4,
		R.string.screen_brightness_5,
		R.string.screen_brightness_6,
		R.string.screen_brightness_7,
		R.string.screen_brightness_8,
		R.string.screen_brightness_9,
		R.string.screen_brightness_10,
		R.string.same_as_system_settings
	};

	// 对应资源名 → 亮度等级编号（与 screen_brightness_1~10 及 same_as_system_settings 一一对应）
	private int levelFromStringId(int strId) {
		// Any id not listed here returns 0.
		switch (strId) {
		case R.string.screen_brightness_1:  return 1;
		case R.string.screen_brightness_2:  return 2;
		case R.string.screen_brightness_3:  return 3;
		case R.string.screen_brightness_4:  return 4;
		case R.string.screen_brightness_5:  return 5;
		case R.string.screen_brightness_6:  return 6;
		case R.string.screen_brightness_7:  return 7;
		case R.string.screen_brightness_8:  return 8;
		case R.string.screen_brightness_9:  return 9;
		case R.string.screen_brightness_10: return 10;
		case R.string.same_as_system_settings: return 11;   // 和系统一致（跟随系统）
		default: return 0;
		}
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// position indexes itemList, whose entries are cast to CmdListItem so the tapped
			// option's string id can be read.
			CmdListItem item = (CmdListItem) itemList.get(position);
			int level = levelFromStringId(item.cmdStrId);
			String key = ScreenBrightness.getBrightnessKey();
			SpeechHelper.getInstance().putInt(key, level);
			// Both of these keys are set to 11 whatever level was chosen.
			SpeechHelper.getInstance().putInt("ScreenBrightnessValue", 11);
			SpeechHelper.getInstance().putInt("ScreenBrightnessValue_V1", 11);
			// 同时写入系统设置
			try {
				// Writing to Settings.System fails when the permission is not granted; the error
				// is ignored so the choice saved in SpeechHelper still counts.
				Settings.System.putInt(getContentResolver(), key, level);
				Settings.System.putInt(getContentResolver(), "ScreenBrightnessValue", 11);
				Settings.System.putInt(getContentResolver(), "ScreenBrightnessValue_V1", 11);
			} catch (Exception e) {
				// ignore
			}
			// applyBrightness reads the level from SpeechHelper, so it must run after the putInt
			// above.
			applyBrightness(BrigntnessSetting.this);
			// Every level except 1 turns off the PowerModeEnabled flag.
			if(level != 1) {
				SpeechHelper.getInstance().putBoolean("PowerModeEnabled", false);
			}
			SpeechHelper.getInstance().speakNow("设置成功,返回");
			setResult(Activity.RESULT_OK);
			finish();
		}
		
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the permission screen started from onCreate; if access is still
		// denied, the user hears that and the screen closes.
		if(requestCode == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(!Settings.System.canWrite(this)) {
				SpeechUtil.speak("您已拒绝修系统Setting的屏幕亮度权限");
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(!Settings.System.canWrite(this)) {
				// The list below is shown whether or not permission is granted, and the callback
				// acts only when its confirm flag is true.
				ConfirmDialog.showCustom(this, "检测到未正确配置修改系统设置权限。您需要允许晨光锁屏修改系统设置。", "去设置", isLongPressConfirm -> {
					if(isLongPressConfirm) {
						try {
							// Opens the system "modify system settings" page for this app's own
							// package.
							Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + getPackageName()));
					        startActivityForResult(intent, 0);
						} catch (Exception e) {
						}
					}
				});
			}
		}
		ListTouchFormActivity.FormConfig options = new ListTouchFormActivity.FormConfig(brightnessOptions, itemClickListener, null, null);
		options.setTitleAndIntro(mContext.getString(R.string.set_screen_brigntness_w), "");
		enterForm(this, options);
	}
	
	public static void applyBrightness(Context context) {
		// Any exception here, including a missing write permission, is swallowed and leaves the
		// brightness unchanged.
		try {
			ContentResolver resolver = context.getContentResolver();
			String key = ScreenBrightness.getBrightnessKey();
			// If no level is saved, the default 11 means follow the system, and nothing is
			// written.
			int level = SpeechHelper.getInstance().getInt(key, 11);
			if(level == 11) return;
			int value;
			int min = ScreenBrightness.getMinBrightness(context);
			int max = ScreenBrightness.getMaxBrightness(context);
			// On Xiaomi devices running Android 13 or later, the range is forced to 1 to 128.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && TextUtils.equals(Build.MANUFACTURER, "Xiaomi")) {
				max = 128;
				min = 1;
			}
			else {
				// Elsewhere, a positive value from getBrightnessOn replaces the maximum.
				int maxOn = ScreenBrightness.getBrightnessOn();
				if(maxOn > 0) {
					max = maxOn;
				}
			}
			if(level == 1) {
				value = min;
			}
			else if(level == 10) {
				value = max;
			}
			else {
				// Levels 2 to 9 split the range into nine equal steps. Example: min 1, max 255,
				// level 5 gives 1 + (int)(254/9.0 × 4) = 1 + 112 = 113.
				value = min + (int)((max-min)/9.0f*(level-1));
			}
			// 切换为手动亮度模式并写入亮度值
			Settings.System.putInt(resolver, "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			Settings.System.putInt(resolver, "screen_brightness", value);
		} catch (Exception e) {
		}
	}
}
