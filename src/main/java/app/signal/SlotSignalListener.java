/*
 * Tracks one SIM slot for the lock screen exactly as the Gemini listener does for airplane mode,
 * absent cards, level and SIM state, including the ITelephony fallback for the state. Only
 * operator naming differs. It goes through TelephonyManagerEx, fetched from its static getDefault,
 * and has no code-to-label table, so a name without 中国 always falls back to the subscriber id. The
 * listener's slot chooses which single text a signal callback writes, while airplane and
 * absent-card texts cover both slots.
 */
package app.signal;

import android.content.Context;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.elvator.lockscreen.LockScreenHiddenActivity;
import com.elvator.lockscreen.SimCardUtil;
import com.elvator.lockscreen.StatusTexts;

import java.lang.reflect.Method;

public class SlotSignalListener extends PhoneStateListener {

	// 上下文
	private Context context = null;

	// 手机卡槽，value=0或1
	private int slotId = 0;

	/**
	 * Set from getLevel in each non-airplane signal callback just before the text is built.
	 */
	private int signalLevel = 0;

	/**
	 * slotId 1 routes signal texts to card two; other values route them to card one.
	 */
	public SlotSignalListener(int slotId, Context context) {
		super();
		this.context = context;
		this.slotId = slotId;
	}

	//Use reflection to get operator name from slot
	private String getOperatorName(int slot){
		String operatorName = "";
		// An absent SIM short-circuits to an empty label without touching TelephonyManagerEx.
		if(SimCardUtil.getSimState2(context, slot) == TelephonyManager.SIM_STATE_ABSENT){
			return operatorName;
		}
		try {
			// If this class or its methods are missing, the catch leaves the label empty.
			Class<?> clazz = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
			Method getDefaultMethod = clazz.getMethod("getDefault");
			// getDefault is static, so invoke needs no receiver.
			Object obj = getDefaultMethod.invoke(null);
			Method getNetworkOperatorNameMethod = obj.getClass().getMethod("getNetworkOperatorName", Integer.TYPE);
			String networkOperatorName = (String) getNetworkOperatorNameMethod.invoke(obj, slot);
			if (networkOperatorName != null && networkOperatorName.contains("中国")) {
				operatorName = networkOperatorName;
			} else {
				// A null name also lands here; SimCardUtil then maps the slot's subscriber id to a
				// label.
				Method getSubscriberId = obj.getClass().getMethod("getSubscriberId", Integer.TYPE);
				operatorName = SimCardUtil.getOperatorName((String) getSubscriberId.invoke(obj, slot));
			}
		} catch (Exception e) {
		}

		return operatorName;
	}

	@Override
	public void onServiceStateChanged(ServiceState serviceState) {
		super.onServiceStateChanged(serviceState);

		// Power-off only matters with airplane mode on; in other states, absent slots get a no-SIM
		// text without an operator prefix.
		if (serviceState.getState() == ServiceState.STATE_POWER_OFF) {
			if (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1){
				LockScreenHiddenActivity.setSim2Status(this.getOperatorName(1) + "卡二信号：飞行模式");
				LockScreenHiddenActivity.setSim1Status(this.getOperatorName(0) + "卡一信号：飞行模式");
			}
		} else {
			if (TelephonyManager.SIM_STATE_ABSENT == SimCardUtil.getSimState2(context, 1)) {
				LockScreenHiddenActivity.setSim2Status("卡二信号：无SIM卡");
			}
			if (TelephonyManager.SIM_STATE_ABSENT == SimCardUtil.getSimState2(context, 0)) {
				LockScreenHiddenActivity.setSim1Status("卡一信号：无SIM卡");
			}
		}
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);
		// Airplane mode short-circuits the callback after setting both texts.
		if (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1){
			LockScreenHiddenActivity.setSim2Status(this.getOperatorName(1) + "卡二信号：飞行模式");
			LockScreenHiddenActivity.setSim1Status(this.getOperatorName(0) + "卡一信号：飞行模式");
			return;
		}

		try {
			Class<?>[] parameterTypes = new Class[0];
			Method getLevel = android.telephony.SignalStrength.class.getMethod("getLevel", parameterTypes);
			signalLevel = (int) getLevel.invoke(signalStrength);

			int state;
			try {
				Object tm = context.getSystemService(Context.TELEPHONY_SERVICE);

				// The SIM state comes from the telephony manager's getSimStateGemini, even though
				// operator names come from TelephonyManagerEx.
				Method getSimStateGemini = tm.getClass().getMethod("getSimStateGemini", Integer.TYPE);
				state = (int)getSimStateGemini.invoke(tm, slotId);
			} catch (Exception e) {
				// Fall back to the ITelephony binder when the Gemini API is missing
				try {
					Class<?> cls = Class.forName("android.os.ServiceManager");
					Method getService = cls.getMethod("getService", String.class);
					IBinder iBinder = (IBinder) getService.invoke(null, new Object[]{Context.TELEPHONY_SERVICE});
					ITelephony telephony = ITelephony.Stub.asInterface(iBinder);
					state = telephony.getSimStateForSlotIndex(slotId);
				} catch (Exception ee) {
					// With neither state source available, the callback returns with both texts
					// unchanged.
					return;
				}
			}

			// A ready state shows the signal text for the level and any other state shows its
			// state text, on this listener's slot only.
			if (state == TelephonyManager.SIM_STATE_READY){
				if (slotId == 1) {
					LockScreenHiddenActivity.setSim2Status(this.getOperatorName(1) + "卡二" + StatusTexts.signalText(signalLevel));
				} else {
					LockScreenHiddenActivity.setSim1Status(this.getOperatorName(0) + "卡一" + StatusTexts.signalText(signalLevel));
				}
			} else {
				if (slotId == 1) {
					LockScreenHiddenActivity.setSim2Status(this.getOperatorName(1) + "卡二" + StatusTexts.statusText(state));
				} else {
					LockScreenHiddenActivity.setSim1Status(this.getOperatorName(0) + "卡一" + StatusTexts.statusText(state));
				}
			}
		} catch (Exception e) {
		}
	}

}
