/*
 * Static device helpers. init stores the application context that isCustomDevice, isKeypadDevice
 * and AppSettings' effects rely on. Other helpers classify touch tracks by a distance scaled to
 * the screen, spell out weekday and lunar dates in Chinese, check network and platform
 * capabilities, and open the app's settings page.
 */
package com.elvator.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.icu.util.ChineseCalendar;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DeviceInfo {
	private static final String[] WEEKDAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	private static final String[] LUNAR_MONTHS = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] LUNAR_DIGITS = { "十", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	static Context context;
	/**
	 * Starts from the system display's shorter side until setScreenSize replaces it; a 720×1280
	 * screen gives 90 pixels.
	 */
	private static int swipeDistance = Math.min(Resources.getSystem().getDisplayMetrics().widthPixels,
			Resources.getSystem().getDisplayMetrics().heightPixels) / 8;

	public static void init(Context c) {
		// Keeps the application context rather than c itself, so an activity passed in is not
		// held.
		context = c.getApplicationContext();
	}

	/** A swipe must cover an eighth of the shorter screen side. */
	public static void setScreenSize(int width, int height) {
		swipeDistance = Math.min(width, height) / 8;
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.PRODUCT;
	}

	/** The vendor's own devices carry its settings app in the system image. */
	public static boolean isCustomDevice() {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo("com.elvator.settings", 0);
			// Any failure, including the package being absent, counts as not custom.
			return (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isZx30() {
		return Build.MODEL.toUpperCase().contains("ZX30");
	}

	public static boolean isModel2019() {
		return Build.MODEL.contains("2019");
	}

	public static boolean isKeypadDevice() {
		// Needs init first, because context is null before it.
		return context.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_12KEY;
	}

	public static void vibrate(Context c) {
		Vibrator v = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
		if (v != null) {
			// Vibrates for 30 milliseconds; a missing vibrator service is skipped.
			v.vibrate(30);
		}
	}

	/**
	 * Reads a touch track (the second finger's track, if any, beside it): 25 tap, 1 up, 2 down,
	 * 3 left, 4 right; with two fingers 20 tap, -9 left, -8 right; 0 for anything else.
	 */
	public static int gestureOf(List<TouchPoint> first, List<TouchPoint> second) {
		TouchPoint a = first.get(0);
		TouchPoint b = first.get(first.size() - 1);
		int dx = b.x - a.x;
		int dy = b.y - a.y;
		int length = Math.max(Math.abs(dx), Math.abs(dy));
		boolean two = second != null && !second.isEmpty();
		// With swipeDistance 90, a track under 22 pixels is a tap, 22 to 89 pixels returns 0, and
		// 90 or more is a swipe.
		if (length < swipeDistance / 4) {
			return two ? 20 : 25;
		}
		if (length < swipeDistance) {
			return 0;
		}
		// Only the first finger's track picks the direction. A tie between dx and dy counts as
		// vertical, which gives 0 with two fingers.
		if (Math.abs(dx) > Math.abs(dy)) {
			return two ? (dx > 0 ? -8 : -9) : (dx > 0 ? 4 : 3);
		}
		return two ? 0 : (dy > 0 ? 2 : 1);
	}

	/** 257 for a forward (right) swipe, 258 for a back (left) swipe, else 0. */
	public static int detectGesture(List<TouchPoint> first, List<TouchPoint> second) {
		// Only single-finger horizontal swipes map; two-finger swipes (-8, -9), taps and vertical
		// swipes give 0.
		switch (gestureOf(first, second)) {
		case 4:
			return 257;
		case 3:
			return 258;
		default:
			return 0;
		}
	}

	public static String getDateText() {
		return new SimpleDateFormat("yyyy年M月d日").format(new Date());
	}

	public static String getDayText(Context c, boolean withYear, boolean withDate) {
		Calendar cal = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 for Sunday, hence the -1 into WEEKDAYS.
		String day = WEEKDAYS[cal.get(Calendar.DAY_OF_WEEK) - 1];
		if (withDate) {
			day = new SimpleDateFormat(withYear ? "yyyy年M月d日" : "M月d日").format(cal.getTime()) + day;
		}
		return day;
	}

	/** The lunar date, e.g. "，农历四月初三". */
	public static String getExtraText() {
		ChineseCalendar cal = new ChineseCalendar(new Date());
		int d = cal.get(ChineseCalendar.DAY_OF_MONTH);
		// Day 3 gives 初三, 15 gives 十五 and 21 gives 廿一. Days 10, 20 and 30 are spelled out because
		// the digit table would give 十 for their zero.
		String day = d == 10 ? "初十" : d == 20 ? "二十" : d == 30 ? "三十"
				: new String[] { "初", "十", "廿" }[d / 10] + LUNAR_DIGITS[d % 10];
		// ChineseCalendar months count from 0, so 0 maps to 正, and IS_LEAP_MONTH adds 闰 for a leap
		// month.
		return "，农历" + (cal.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "")
				+ LUNAR_MONTHS[cal.get(ChineseCalendar.MONTH)] + "月" + day;
	}

	public static boolean isNetworkAvailable(Context c) {
		NetworkInfo info = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void openAppSettings(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", activity.getPackageName(), null)));
	}

	/** True when the platform lets the brightness setting go down to 0. */
	public static boolean supportsZeroBrightness() {
		Resources res = Resources.getSystem();
		int id = res.getIdentifier("config_screenBrightnessSettingMinimum", "integer", "android");
		// getIdentifier returns 0 when the platform has no such resource, and that counts as not
		// supported.
		return id != 0 && res.getInteger(id) == 0;
	}

	/** True when TelephonyManager has the hidden getSimOperatorName(int subId). */
	public static boolean supportsSimOperatorName() {
		try {
			TelephonyManager.class.getMethod("getSimOperatorName", int.class);
			return true;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	public static void log(String tag, String message) {
		Log.d(tag, message);
	}
}
