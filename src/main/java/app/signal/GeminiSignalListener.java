/*
 * Keeps the lock screen's status text current for one SIM slot on phones whose telephony manager
 * has per-slot methods ending in Gemini. A signal-strength callback first checks the system
 * airplane-mode setting. When it is on, the callback overwrites both card texts. Otherwise it
 * reads the level with SignalStrength.getLevel, reads the slot's SIM state from the Gemini method
 * or else from the ITelephony binder, and writes a signal or state text for its own slot only.
 * Service-state callbacks handle airplane mode and absent cards for both slots. All output goes
 * through LockScreenHiddenActivity's static setters, and every text except the absent-card ones
 * starts with getOperatorName's label.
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

public class GeminiSignalListener extends PhoneStateListener {

    // 上下文
    private Context context = null;

    // 手机卡槽，value=0或1
    private int slotId = 0;

    /**
     * Every non-airplane signal callback overwrites this before reading it, so it carries nothing
     * from one callback to the next.
     */
    private int signalLevel = 0;

    /**
     * slotId 1 makes signal callbacks write the card-two text; any other value writes card one.
     */
    public GeminiSignalListener(int slotId, Context context) {
        super();
        this.context = context;
        this.slotId = slotId;
    }

    //Use reflection to get operator name from slot
    private String getOperatorName(int slot){
        // Gives an empty string for an absent SIM, or when any reflective step throws, since the
        // catch keeps whatever label was set.
        String operatorName = "";
        if(SimCardUtil.getSimState2(context, slot) == TelephonyManager.SIM_STATE_ABSENT){
            return operatorName;
        }
        try {
            Object obj = context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without getNetworkOperatorNameGemini(int) the lookup throws and the label stays
            // empty.
            Method getNetworkOperatorNameGeminiMethod = obj.getClass().getMethod("getNetworkOperatorNameGemini", Integer.TYPE);
            String networkOperatorName = (String) getNetworkOperatorNameGeminiMethod.invoke(obj, slot);
            // Three operator codes are matched ignoring case and replaced by short Chinese labels;
            // putting the literal first keeps a null name from throwing.
            if ("CMCC".equalsIgnoreCase(networkOperatorName)) {
                operatorName = "移动";
            } else if ("CUCC".equalsIgnoreCase(networkOperatorName)) {
                operatorName = "联通";
            } else if ("CTCC".equalsIgnoreCase(networkOperatorName)) {
                operatorName = "电信";
            } else if (networkOperatorName != null && networkOperatorName.contains("中国")) {
                operatorName = networkOperatorName;
            } else {
                // Any other name, null included, falls back to the subscriber id, which
                // SimCardUtil.getOperatorName turns into the label.
                Method getSubscriberId = obj.getClass().getMethod("getSubscriberIdGemini", Integer.TYPE);
                operatorName = SimCardUtil.getOperatorName((String) getSubscriberId.invoke(obj, slot));
            }
        } catch (Exception e) {
        }

        return operatorName;
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);

        // Power-off with airplane mode on rewrites both texts; power-off with it off leaves them
        // alone.
        if (serviceState.getState() == ServiceState.STATE_POWER_OFF) {
            if (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1){
                LockScreenHiddenActivity.setSim2Status(this.getOperatorName(1) + "卡二信号：飞行模式");
                LockScreenHiddenActivity.setSim1Status(this.getOperatorName(0) + "卡一信号：飞行模式");
            }
        } else {
            // In every other state only slots that report no SIM are rewritten, and both slots are
            // checked whatever slot this listener watches.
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

        // A setting of 1 wins over the signal data: both texts are rewritten and the level is
        // never read; a missing setting counts as 0.
        if (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1){
            LockScreenHiddenActivity.setSim2Status(this.getOperatorName(1) + "卡二信号：飞行模式");
            LockScreenHiddenActivity.setSim1Status(this.getOperatorName(0) + "卡一信号：飞行模式");
            return;
        }

        try {
            // The empty parameter array picks the no-argument getLevel.
            Class<?>[] parameterTypes = new Class[0];
            Method getLevel = android.telephony.SignalStrength.class.getMethod("getLevel", parameterTypes);
            // If getLevel is missing or throws, the outer catch ends the callback with both texts
            // unchanged.
            signalLevel = (int) getLevel.invoke(signalStrength);

            int state;
            try {
                Object tm = context.getSystemService(Context.TELEPHONY_SERVICE);

                Method getSimStateGemini = tm.getClass().getMethod("getSimStateGemini", Integer.TYPE);
                state = (int)getSimStateGemini.invoke(tm, slotId);
            } catch (Exception e) {
                // Fall back to the ITelephony binder when the Gemini API is missing
                try {
                    // ServiceManager is a hidden class, so it is reached by reflection;
                    // getSimStateForSlotIndex takes the same slot index.
                    Class<?> cls = Class.forName("android.os.ServiceManager");
                    Method getService = cls.getMethod("getService", String.class);
                    // getService is static, so the receiver passed to invoke is null.
                    IBinder iBinder = (IBinder)getService.invoke(null, new Object[]{Context.TELEPHONY_SERVICE});
                    ITelephony telephony = ITelephony.Stub.asInterface(iBinder);
                    state = telephony.getSimStateForSlotIndex(slotId);
                } catch (Exception ee) {
                    // With neither state source available, the callback returns without writing a
                    // text.
                    return;
                }
            }

            // Example: slotId 1, state READY and level 3 set the card-two text to the operator
            // label, 卡二 and StatusTexts.signalText(3); a non-ready state uses
            // StatusTexts.statusText(state) instead.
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
