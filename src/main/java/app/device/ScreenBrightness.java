/*
 * Reads screen brightness bounds: the framework's configured maximum and minimum setting values,
 * looked up by resource name in the android package, and PowerManager's BRIGHTNESS_ON constant
 * read by reflection.
 */
package app.device;

import android.content.Context;
import android.os.PowerManager;

import java.lang.reflect.Field;

public class ScreenBrightness {
    public static String getBrightnessKey() {
        return "ScreenBrightnessValue_V2";
    }

    public static int getMaxBrightness(Context context) {
        int id = context.getResources().getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
        return context.getResources().getInteger(id);
    }

    public static int getMinBrightness(Context context) {
        int id = context.getResources().getIdentifier("config_screenBrightnessSettingMinimum", "integer", "android");
        // The minimum is raised to 8 whenever the framework reports less.
        return Math.max(context.getResources().getInteger(id), 8);
    }

    public static int getBrightnessOn() {
        try {
            Field field = PowerManager.class.getField("BRIGHTNESS_ON");
            field.setAccessible(true);
            return ((Integer) field.get(null)).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 signals that the reflective lookup failed.
        return -1;
    }
}
