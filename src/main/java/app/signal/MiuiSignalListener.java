/*
 * Maps telephony callbacks for one SIM slot to status strings on LockScreenHiddenActivity, with
 * slot index 1 going to the second setter and all others to the first. Operator names come from a
 * vendor TelephonyManagerFactory that is reached by reflection. Service-state callbacks write
 * airplane or no-SIM text. Signal callbacks write a signal text for a ready card or a state text
 * otherwise. Every reflective step sits inside a catch, so a failure leaves the name empty or
 * writes nothing.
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

import java.lang.reflect.Method;

public class MiuiSignalListener extends PhoneStateListener {
    private int slotId = 0;
    private int signalLevel = 0;
    private Context context = null;

    public MiuiSignalListener(int slotId, Context context) {
        this.context = context;
        this.slotId = slotId;
    }

    private String getOperatorName(int simId) {
        // Only an absent card returns the empty name at once. Other states, including unknown, go
        // on to the lookup.
        String name = "";
        if (
                TelephonyManager.SIM_STATE_ABSENT == SimCardUtil.getSimState2(this.context, simId)) {
            return name;
        }
        try {
            // The factory returns a manager for slot simId. A missing class or method is caught,
            // and the name stays empty.
            Class<?> clazz = Class.forName("miui.telephony.TelephonyManagerFactory");
            Method m = clazz.getMethod("getDefault", int.class);
            Object telephonyManager = m.invoke(null, simId);
            clazz = telephonyManager.getClass();
            m = clazz.getMethod("getNetworkOperatorName");
            String networkOperatorName = (String) m.invoke(telephonyManager);
            // A name containing 中国 is kept. Null or any other name is replaced by SimCardUtil's
            // mapping of the subscriber id.
            if (networkOperatorName != null && networkOperatorName.contains("中国")) {
                name = networkOperatorName;
            } else {
                m = clazz.getMethod("getSubscriberId");
                name = SimCardUtil.getOperatorName((String) m.invoke(telephonyManager));
            }
        } catch (Exception e) {
        }
        return name;
    }


    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
        // The airplane text goes to both slots only when the airplane setting is also 1.
        if (serviceState.getState() == ServiceState.STATE_POWER_OFF) {
            int airplaneMode = Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
            if (airplaneMode == 1) {
                LockScreenHiddenActivity.setSim2Status(this.getOperatorName(1) + "卡二信号：" + "飞行模式");
                LockScreenHiddenActivity.setSim1Status(this.getOperatorName(0) + "卡一信号：" + "飞行模式");
            }
        } else {
            // Both slots are checked here, whatever this listener's slotId is, and only absent
            // ones are written.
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
        int airplaneMode = Settings.System.getInt(this.context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        if (airplaneMode == 1) {
            LockScreenHiddenActivity.setSim2Status(this.getOperatorName(1) + "卡二信号：" + "飞行模式");
            LockScreenHiddenActivity.setSim1Status(this.getOperatorName(0) + "卡一信号：" + "飞行模式");
        } else {
            try {
                // There is no estimate here: a getLevel failure goes straight to the outer catch,
                // so no status is written for this update.
                Method getLevel = SignalStrength.class.getMethod("getLevel");
                signalLevel = (int) getLevel.invoke(signalStrength);

                // The SIM state comes from SimCardUtil for this listener's slot, not from a phone
                // service.
                int simState =
                        SimCardUtil.getSimState2(this.context, this.slotId);
                // A ready card gets the signal text for the level, and any other state gets the
                // state text after the operator name and slot label.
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
            } catch (Exception e) {
            }
        }
    }
}
