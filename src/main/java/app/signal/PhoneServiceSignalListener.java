/*
 * Converts telephony callbacks for one SIM slot into status strings on LockScreenHiddenActivity,
 * with slot index 1 going to the second setter and any other index to the first. Both the operator
 * name and the SIM state are read by reflection from the per-slot system service, which is phone2
 * for slot 1 and phone otherwise. Service-state callbacks write only airplane or no-SIM text.
 * Signal callbacks work out a level, falling back to an estimate from raw values, and then write
 * signal or state text.
 */
package app.signal;

import android.content.Context;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.elvator.lockscreen.LockScreenHiddenActivity;
import com.elvator.lockscreen.SimCardUtil;
import com.elvator.lockscreen.StatusTexts;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PhoneServiceSignalListener extends PhoneStateListener {
    private int slotId = 0;
    private int signalLevel = 0;
    private Context context = null;

    public PhoneServiceSignalListener(int slotId, Context context) {
        this.context = context;
        this.slotId = slotId;
    }

    private String getOperatorName(int simId) {
        Method m;
        Object telephonyManager;
        String name = "";
        // Returns the empty name at once for an absent card. An unknown state still goes through
        // the lookup.
        if (
                TelephonyManager.SIM_STATE_ABSENT == SimCardUtil.getSimState2(this.context, simId)) {
            return name;
        }
        try {
            if (simId == 1)
                telephonyManager = this.context.getSystemService("phone2");
            else
                telephonyManager = this.context.getSystemService("phone");
            // A null service or a missing getNetworkOperatorName method is caught, and name stays
            // empty.
            m = telephonyManager.getClass().getMethod("getNetworkOperatorName");
            String networkOperatorName = (String) m.invoke(telephonyManager);
            // A network name containing 中国 is used unchanged. Otherwise, the subscriber id of the
            // same service is mapped through SimCardUtil.
            if (networkOperatorName != null && networkOperatorName.contains("中国")) {
                name = networkOperatorName;
            } else {
                m = telephonyManager.getClass().getMethod("getSubscriberId");
                name = SimCardUtil.getOperatorName((String) m.invoke(telephonyManager));
            }
        } catch (Exception e) {
        }
        return name;
    }


    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
        // The airplane text is written only when the airplane setting is also 1, and it goes to both slots.
        if (serviceState.getState() == ServiceState.STATE_POWER_OFF) {
            int airplaneMode = Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
            if (airplaneMode == 1) {
                LockScreenHiddenActivity.setSim2Status(this.getOperatorName(1) + "卡二信号：" + "飞行模式");
                LockScreenHiddenActivity.setSim1Status(this.getOperatorName(0) + "卡一信号：" + "飞行模式");
            }
        } else {
            // These checks cover both slots regardless of slotId, and they write only the no-SIM
            // text for absent cards.
            if (
                    TelephonyManager.SIM_STATE_ABSENT == SimCardUtil.getSimState2(this.context, 1))
                LockScreenHiddenActivity.setSim2Status("卡二信号：" + "无SIM卡");
            if (
                    TelephonyManager.SIM_STATE_ABSENT == SimCardUtil.getSimState2(this.context, 0))
                LockScreenHiddenActivity.setSim1Status("卡一信号：" + "无SIM卡");
        }

    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        // When airplane mode is 1, both slots get the airplane text and the signal value is
        // ignored.
        int airplaneMode = Settings.System.getInt(this.context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        if (airplaneMode == 1) {
            LockScreenHiddenActivity.setSim2Status(this.getOperatorName(1) + "卡二信号：" + "飞行模式");
            LockScreenHiddenActivity.setSim1Status(this.getOperatorName(0) + "卡一信号：" + "飞行模式");
        } else {
            try {
                // Any exception from the reflective getLevel call sends control to the estimate
                // from raw values.
                Method getLevel = SignalStrength.class.getMethod("getLevel");
                signalLevel = (int) getLevel.invoke(signalStrength);
            } catch (Exception e) {
                // Estimate the level from the raw CDMA dBm / GSM ASU values
                try {
                    // CDMA example: -97 dBm fails the -85 and -95 tests but passes -100, so the
                    // level is 1. -75 and above gives 4, and below -100 gives 0.
                    if (!signalStrength.isGsm()) {
                        int dbm = signalStrength.getCdmaDbm();
                        if (dbm < -75) {
                            if (dbm >= -85) {
                                signalLevel = 3;
                            } else if (dbm >= -95) {
                                signalLevel = 2;
                            } else if (dbm >= -100) {
                                signalLevel = 1;
                            } else {
                                signalLevel = 0;
                            }
                        } else {
                            signalLevel = 4;
                        }
                    } else {
                        // GSM example: an ASU of 5 is below 16 and 8 but at least 4, so the level
                        // is 2. Negative values and 99 and up give 0.
                        int level = signalStrength.getGsmSignalStrength();
                        if (level < 0 || level >= 99) {
                            signalLevel = 0;
                        } else if (level < 16) {
                            if (level >= 8) {
                                signalLevel = 3;
                            } else if (level >= 4) {
                                signalLevel = 2;
                            } else {
                                signalLevel = 1;
                            }
                        } else {
                            signalLevel = 4;
                        }
                    }
                } catch (IllegalArgumentException e1) {
                    // An IllegalArgumentException from the estimate ends the callback without
                    // writing any status.
                    return;
                }
            }
            try {
                String serviceName;
                if (this.slotId == 1) {
                    serviceName = "phone2";
                } else {
                    serviceName = "phone";
                }
                // Slot 1 queries phone2 and other slots query phone. If the service is null, the
                // NullPointerException is caught and nothing is written.
                Object telephonyManager = this.context.getSystemService(serviceName);
                Method m = telephonyManager.getClass().getMethod("getSimState");
                int simState =
                        (int) m.invoke(telephonyManager);
                // Only SIM_STATE_READY shows the signal text. Every other state is shown through
                // StatusTexts.statusText.
                if (simState == TelephonyManager.SIM_STATE_READY) {
                    if (slotId == 1) {
                        LockScreenHiddenActivity.setSim2Status(this.getOperatorName(1) + "卡二" + StatusTexts.signalText(signalLevel));
                    } else {
                        LockScreenHiddenActivity.setSim1Status(this.getOperatorName(0) + "卡一" + StatusTexts.signalText(signalLevel));
                    }
                } else {
                    if (slotId == 1) {
                        LockScreenHiddenActivity.setSim2Status(this.getOperatorName(1) + "卡二" + StatusTexts.statusText(simState));
                    } else {
                        LockScreenHiddenActivity.setSim1Status(this.getOperatorName(0) + "卡一" + StatusTexts.statusText(simState));
                    }
                }
            } catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | NullPointerException e) {
            }
        }
    }
}
