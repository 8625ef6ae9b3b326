/*
 * Turns telephony callbacks for one SIM slot into Chinese status lines and pushes them to
 * LockScreenHiddenActivity through setSim1Status or setSim2Status. onServiceStateChanged covers
 * airplane mode and absent cards for both slots. onSignalStrengthsChanged works out a signal
 * level, reads this slot's SIM state by reflection, and writes either a level text or a state text
 * for its own slot only. getSimOperator puts a carrier name in front of each line and yields ""
 * whenever it cannot get one. The level is kept in a field between callbacks.
 */
package app.signal;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.elvator.lockscreen.LockScreenHiddenActivity;
import com.elvator.lockscreen.SimCardUtil;
import com.elvator.lockscreen.StatusTexts;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SimSignalListener extends PhoneStateListener {
	private Context context = null;//上下文
	/**
	 * Slot 1 selects the "phone1" service and the card-two setters, and any other value falls to
	 * "phone0" and the card-one setters.
	 */
	private int simSlot = 0;//SIM槽位

	/**
	 * Last level computed by onSignalStrengthsChanged. The fallback mapping gives 0 to 4, and
	 * airplane-mode updates return before touching it, so it keeps its earlier value.
	 */
	private int signalLevel = 0;//信号等级

	public SimSignalListener(int simslot, Context context) {
		super();
		this.context = context;
		this.simSlot = simslot;
	}
	
	/**
	 * 获取对应sim卡的运营商
	 */
	private String getSimOperator(int simslot){
		
		// An absent card returns "" at once, with no reflective lookup.
		int simstatus = SimCardUtil.getSimState2(context, simslot);

		// 无SIM卡
		if (TelephonyManager.SIM_STATE_ABSENT == simstatus){
			return "";
		}
		String simOperator = "";
		// Any exception inside, such as a missing method, a failed invoke or a null service, is
		// swallowed below and leaves simOperator as "".
		try {

			Class<?> telephony1 = null;
			Object tmObject1 = null;

			if (simslot == 1) {
				tmObject1 = context.getSystemService("phone1");
			} else {
				tmObject1 = context.getSystemService("phone0");
			}
			// If getSystemService returned null, getClass throws a NullPointerException here, and
			// the method returns "".
			telephony1 = tmObject1.getClass();

			Method m = telephony1.getMethod("getNetworkOperatorName");

			String networkOperator = (String) m.invoke(tmObject1);
			
			// A network name is used as is only when it contains "中国". Otherwise, including null,
			// the subscriber id is read and mapped by SimCardUtil.getOperatorName.
			if (networkOperator != null && networkOperator.contains("中国")){
				simOperator = networkOperator;
			} else {
				// 用IMSI获取
				Method m1 = telephony1.getMethod("getSubscriberId");
		        String simOperatorId = (String) m1.invoke(tmObject1);
				simOperator = SimCardUtil.getOperatorName(simOperatorId);
			}
			
		} catch (Exception e) {
			// 获取失败时返回空字符串
		}
		
		return simOperator;
	}

	@Override
	public void onServiceStateChanged(ServiceState serviceState) {
		super.onServiceStateChanged(serviceState);

		String serviceStateStr = "";
		// 飞行模式
		if (serviceState.getState() == ServiceState.STATE_POWER_OFF) {
			// Reads the airplane-mode setting and treats an unset value as 0. Power-off without
			// airplane mode returns and changes no text.
			if (android.provider.Settings.System.getInt(context
					.getContentResolver(),
					android.provider.Settings.Global.AIRPLANE_MODE_ON, 0) == 1) {
				
				// Both cards are set whichever slot this listener watches, card two first and then
				// card one.
				serviceStateStr = getSimOperator(1) + "卡二信号：飞行模式";
				LockScreenHiddenActivity.setSim2Status(serviceStateStr);
				
				serviceStateStr  = getSimOperator(0) + "卡一信号：飞行模式";
				LockScreenHiddenActivity.setSim1Status(serviceStateStr);

				return;

			} else {
				return;
			}
		}
		
		// Outside power-off, only absent cards get a text here, and both slots are checked.
		// Present cards are left for the signal callback.
		if (TelephonyManager.SIM_STATE_ABSENT == SimCardUtil.getSimState2(context, 1)){
			serviceStateStr = "卡二信号：无SIM卡";
			LockScreenHiddenActivity.setSim2Status(serviceStateStr);
		}

		if (TelephonyManager.SIM_STATE_ABSENT == SimCardUtil.getSimState2(context, 0)){
			serviceStateStr = "卡一信号：无SIM卡";
			LockScreenHiddenActivity.setSim1Status(serviceStateStr);
		}

	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);

		String signalStateStr = "";
		
		// 飞行模式
		if (android.provider.Settings.System.getInt(context
				.getContentResolver(),
				android.provider.Settings.Global.AIRPLANE_MODE_ON, 0) == 1) {
			
			// In airplane mode both cards show the airplane text, and the level is not recomputed.
			signalStateStr = getSimOperator(1) + "卡二信号：飞行模式";
			LockScreenHiddenActivity.setSim2Status(signalStateStr);
			
			signalStateStr = getSimOperator(0) + "卡一信号：飞行模式";
			LockScreenHiddenActivity.setSim1Status(signalStateStr);
			
			return;
		}
		
		try {
			// getLevel is called by reflection. Any exception, including a platform without that
			// method, drops into the manual mapping below.
			Class[] noparams = new Class[0];
			Method getLevelMethod = SignalStrength.class.getMethod("getLevel",
						noparams);
			signalLevel = (Integer) getLevelMethod.invoke(signalStrength);
				
		} catch (Exception e) {
			// Example: a CDMA reading of -90 dBm fails -85 and passes -95, so level 2. A GSM value
			// of 10 passes 8, so level 3. A negative GSM value, or one of 99 or more, gives 0.
			if (!signalStrength.isGsm()) {
				// 读取CDMA信号强度
				int dbm = signalStrength.getCdmaDbm();
				// CDMA信号强度值
				if (dbm >= -75)
					signalLevel = 4;
				else if (dbm >= -85)
					signalLevel = 3;
				else if (dbm >= -95)
					signalLevel = 2;
				else if (dbm >= -100)
					signalLevel = 1;
				else
					signalLevel = 0;
			} else {
				// GSM信号强度值
				// 读取GSM信号强度
				int level = signalStrength.getGsmSignalStrength();
				// 强度值映射转换
				if (level < 0 || level >= 99)
					signalLevel = 0;
				else if (level >= 16)
					signalLevel = 4;
				else if (level >= 8)
					signalLevel = 3;
				else if (level >= 4)
					signalLevel = 2;
				else
					signalLevel = 1;
			}
		}
		
		int simstatus;
		
		// Only SIM_STATE_READY is reported as a signal level, and any other state is passed to
		// StatusTexts.statusText. If one of the listed exceptions occurs (a missing service among
		// them), neither card's text changes for this update.
		try {
			Class<?> telephony1 = null;
			Method mSimStatus = null;
			Object tmObject1 = null;

			if (simSlot == 1) {
				tmObject1 = context.getSystemService("phone1");
			} else {
				tmObject1 = context.getSystemService("phone0");
			}
			telephony1 = tmObject1.getClass();
			mSimStatus = telephony1.getMethod("getSimState");
			// The state comes from this listener's own slot service and is unboxed from Integer. A
			// null result would throw a NullPointerException, which the catch swallows.
			simstatus = (Integer) mSimStatus.invoke(tmObject1);

			if (simstatus == TelephonyManager.SIM_STATE_READY) {
				if (simSlot == 1) {
					// The text is operator name, card label, then level text. When the operator
					// lookup fails it starts directly with the card label.
					signalStateStr = getSimOperator(1) + "卡二" + StatusTexts.signalText(signalLevel);
					LockScreenHiddenActivity.setSim2Status(signalStateStr);
				} else {
					signalStateStr = getSimOperator(0) + "卡一" + StatusTexts.signalText(signalLevel);
					LockScreenHiddenActivity.setSim1Status(signalStateStr);
				}
			} else {
				if (simSlot == 1) {
					signalStateStr = getSimOperator(1) + "卡二" + StatusTexts.statusText(simstatus);
					LockScreenHiddenActivity.setSim2Status(signalStateStr);
				} else {
					signalStateStr = getSimOperator(0) + "卡一" + StatusTexts.statusText(simstatus);
					LockScreenHiddenActivity.setSim1Status(signalStateStr);
				}
			}
						
		} catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | NullPointerException e){

		}
		
	}
}
