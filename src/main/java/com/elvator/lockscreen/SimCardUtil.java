package com.elvator.lockscreen;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * SIM helpers: which dual-SIM API the platform offers, per-slot SIM state, operator and network
 * generation, unread SMS/MMS.
 */
public class SimCardUtil {
	// modeMSim drives MSimTelephonyManager, modeGemini listenGemini, modePhone2 the "phone2" service.
	public static final int modeMSim = 1, modeGemini = 2, modePhone2 = 3, modeIccState = 4,
			modePhone0Phone1 = 5, modeDualSim = 6, modeYulong = 7, modeMtk = 8, modeMiui = 9,
			modeDefaultSim = 10, modeAndroid22 = 11;

	/** 0 when no dual-SIM API is found: a single SIM read through the default TelephonyManager. */
	public static int detectSimMode(Context context) {
		if (hasClass("android.telephony.MSimTelephonyManager") && context.getSystemService("phone_msim") != null)
			return modeMSim;
		if (hasMethod(TelephonyManager.class, "listenGemini", PhoneStateListener.class, int.class, int.class))
			return modeGemini;
		if (hasMethod(TelephonyManager.class, "listenDs", int.class, PhoneStateListener.class, int.class))
			return modeDualSim;
		if (hasClass("com.yulong.android.telephony.CPTelephonyManager"))
			return modeYulong;
		if (hasClass("com.mediatek.telephony.TelephonyManagerEx"))
			return modeMtk;
		if (hasClass("miui.telephony.TelephonyManagerFactory"))
			return modeMiui;
		if (context.getSystemService("phone0") != null && context.getSystemService("phone1") != null)
			return modePhone0Phone1;
		if (context.getSystemService("phone2") != null)
			return modePhone2;
		try {
			Method m = Class.forName("android.telephony.SubscriptionManager").getMethod("getSubId", int.class);
			if (m.getReturnType() == long[].class)
				return modeAndroid22;
		} catch (Exception e) {
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && findField(PhoneStateListener.class, "mSubId") != null)
			return modeDefaultSim;
		return getSimCount(context) >= 2 ? modeIccState : 0;
	}

	private static boolean hasClass(String name) {
		try {
			Class.forName(name);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	private static boolean hasMethod(Class<?> cls, String name, Class<?>... types) {
		try {
			cls.getMethod(name, types);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** TelephonyManager.SIM_STATE_* of a slot (0 unknown, 1 absent, 5 ready). */
	public static int getSimState2(Context context, int slot) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		for (String name : new String[] { "getSimState", "getSimStateGemini" }) {
			try {
				return (Integer) tm.getClass().getMethod(name, int.class).invoke(tm, slot);
			} catch (Exception e) {
			}
		}
		return slot == 0 ? tm.getSimState() : TelephonyManager.SIM_STATE_ABSENT;
	}

	/** Number of SIM cards present in slots 0 and 1. */
	public static int getSimCount(Context context) {
		int count = 0;
		for (int slot = 0; slot < 2; slot++) {
			int state = getSimState2(context, slot);
			if (state != TelephonyManager.SIM_STATE_UNKNOWN && state != TelephonyManager.SIM_STATE_ABSENT)
				count++;
		}
		return count;
	}

	/** Chinese operator short name from the IMSI's MCC+MNC, "" when unknown. */
	public static String getOperatorName(String subscriberId) {
		if (subscriberId == null || subscriberId.length() < 5)
			return "";
		switch (subscriberId.substring(0, 5)) {
		case "46000": case "46002": case "46004": case "46007": case "46008": case "46013":
			return "移动";
		case "46001": case "46006": case "46009":
			return "联通";
		case "46003": case "46005": case "46011": case "46012":
			return "电信";
		}
		return "";
	}

	/** "2G" to "5G" for the network type of a subscription (-1: default), "" when unknown. */
	public static String getNetworkGeneration(Context context, long subId) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int type;
		try {
			type = (subId < 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? tm : tm.createForSubscriptionId((int) subId)).getNetworkType();
		} catch (Exception e) {
			return "";
		}
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_GPRS: case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA: case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN: case TelephonyManager.NETWORK_TYPE_GSM:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_UMTS: case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A: case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA: case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B: case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP: case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_LTE: case TelephonyManager.NETWORK_TYPE_IWLAN: case 19: // LTE_CA
			return "4G";
		case TelephonyManager.NETWORK_TYPE_NR:
			return "5G";
		}
		return "";
	}

	/** The field of cls or a superclass, null when none has it. */
	public static Field findField(Class<?> cls, String name) {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (Exception e) {
			}
		}
		return null;
	}

	public static void setFieldValue(Object target, Field field, Object value) {
		try {
			field.setAccessible(true);
			field.set(target, value);
		} catch (Exception e) {
		}
	}

	public static int getUnreadSmsMmsCount(Context context) {
		return countUnread(context, Uri.parse("content://sms/inbox")) + countUnread(context, Uri.parse("content://mms/inbox"));
	}

	private static int countUnread(Context context, Uri uri) {
		try (Cursor c = context.getContentResolver().query(uri, null, "read = ?", new String[] { "0" }, null)) {
			return c == null ? 0 : c.getCount();
		} catch (Exception e) {
			return 0;
		}
	}

	/** The decimal digits of s, in order (the weather request key). */
	public static String pickDigits(String s) {
		return s.replaceAll("[^0-9]", "");
	}

	/** Hex MD5 of s with a made-up salt; the genuine one is unknown, so the key is never accepted. */
	public static String md5Salted(String s) {
		try {
			byte[] d = java.security.MessageDigest.getInstance("MD5").digest((s + "lockscreen").getBytes("UTF-8"));
			return String.format("%032x", new java.math.BigInteger(1, d));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
