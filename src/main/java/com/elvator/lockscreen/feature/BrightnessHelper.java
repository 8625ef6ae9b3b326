/*
 * Switches screen brightness between a dim and a bright preset by writing Android system settings,
 * and records a preset level under the key from ScreenBrightness both through SpeechHelper and in
 * system settings. The caller gets back a nominal brightness number for the chosen preset.
 */
package com.elvator.lockscreen.feature;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import app.device.ScreenBrightness;
import com.elvator.common.DeviceInfo;
import com.elvator.common.SpeechHelper;

public class BrightnessHelper {

    /**
     * Reports false when the brightness-mode setting cannot be read, so callers treat the device
     * as manual mode.
     */
    private static boolean isAutoBrightnessEnabled(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        boolean automicBrightness = false;
        try {
            automicBrightness = Settings.System
                    .getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return automicBrightness;
    }

    /**
     * Dim mode records level 1 and writes brightness 0 or 30 depending on device support, but
     * always returns 30, even if a write fails, since exceptions are swallowed. Bright mode writes
     * level 6 and brightness 155 only when stay is true, yet returns 155 either way.
     */
    public static int applyBrightnessPreset(Context context, boolean dim, boolean stay) {
        String brightnessKey = ScreenBrightness.getBrightnessKey();
        if (dim) {
            SpeechHelper.getInstance().putInt(brightnessKey, 1);
            try {
                if (isAutoBrightnessEnabled(context)) {
                    // Android ignores the manual SCREEN_BRIGHTNESS value while automatic mode is
                    // on, so the mode is switched to manual first.
                    android.provider.Settings.System.putInt(
                            context.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                }
                if (DeviceInfo.supportsZeroBrightness()) {
                    android.provider.Settings.System.putInt(context.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, 0);
                } else {
                    android.provider.Settings.System.putInt(context.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, 30);
                }
                android.provider.Settings.System.putInt(context.getContentResolver(),
                        brightnessKey, 1);
            } catch (Exception e1) {
            }
            return 30;
        } else {
            try {
                if (stay) {
                    SpeechHelper.getInstance().putInt(brightnessKey, 6);
                    android.provider.Settings.System.putInt(context.getContentResolver(),
                            brightnessKey, 6);
                }
                if (stay) {
                    android.provider.Settings.System.putInt(context.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, 155);
                }
            } catch (Exception e) {
            }
            return 155;
        }
    }
}
