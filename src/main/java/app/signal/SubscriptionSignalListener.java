/*
 * Binds a phone-state listener to one SIM by writing the slot index into PhoneStateListener's
 * hidden mSubscription field, for platforms with a separate multi-SIM telephony service. That
 * service is fetched under TELEPHONY_SERVICE plus "_msim". It supplies both the operator name and
 * the SIM state, and each of those methods takes the slot index directly. Signal callbacks show
 * airplane mode on both texts, or else this slot's signal or state text; service callbacks handle
 * airplane mode and absent cards for both slots.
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

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SubscriptionSignalListener extends PhoneStateListener {

    /**
     * Resolved once; null when PhoneStateListener has no mSubscription field, which makes each
     * construction throw.
     */
    static private final Field subscriptionField = SimCardUtil.findField(PhoneStateListener.class, "mSubscription");

    // 上下文
    private Context context = null;

    // 手机卡槽，value=0或1
    private int slotId = 0;

    /**
     * Refreshed from getLevel in every non-airplane signal callback before use.
     */
    private int signalLevel = 0;

    /**
     * slotId 1 targets the card-two text; any other value targets card one.
     */
    public SubscriptionSignalListener(int slotId, Context context) {
        super();

        this.context = context;
        this.slotId = slotId;

        if (subscriptionField == null) {
            throw new UnsupportedOperationException();
        }

        // Accessibility is set on the shared static Field, so it persists across instances.
        if (!subscriptionField.isAccessible()) {
            subscriptionField.setAccessible(true);
        }

        // Unlike the subscription-id listener, this one writes the raw slot index into the field.
        SimCardUtil.setFieldValue(this, subscriptionField, slotId);
    }

    //Use reflection to get operator name from slot
    private String getOperatorName(int slot){
        String operatorName = "";
        // No SIM means an empty label without querying the multi-SIM service.
        if(SimCardUtil.getSimState2(context, slot) == TelephonyManager.SIM_STATE_ABSENT){
            return operatorName;
        }
        try {
            // If no service is registered under this name, getSystemService returns null and the
            // getClass call throws into the catch, leaving the label empty.
            Object obj = context.getSystemService(Context.TELEPHONY_SERVICE + "_msim");

            Method getNetworkOperatorNameMethod = obj.getClass().getMethod("getNetworkOperatorName", Integer.TYPE);
            String networkOperatorName = (String) getNetworkOperatorNameMethod.invoke(obj, slot);
            // A null name, or one without 中国, falls through to the subscriber id, which
            // SimCardUtil maps to a label.
            if (networkOperatorName != null && networkOperatorName.contains("中国")) {
                operatorName = networkOperatorName;
            } else {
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

        // Power-off texts are written only with airplane mode on; other states rewrite absent
        // slots, with no operator prefix.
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

        // With airplane mode on, both texts show it and the level is not read.
        if (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1){
            LockScreenHiddenActivity.setSim2Status(this.getOperatorName(1) + "卡二信号：飞行模式");
            LockScreenHiddenActivity.setSim1Status(this.getOperatorName(0) + "卡一信号：飞行模式");
            return;
        }

        try {
            Class<?>[] parameterTypes = new Class[0];
            Method getLevel = android.telephony.SignalStrength.class.getMethod("getLevel", parameterTypes);
            // A missing or failing getLevel ends the callback through the catch below.
            signalLevel = (int) getLevel.invoke(signalStrength);

            // No binder fallback here: only the exceptions listed below are caught (a missing
            // service among them), and each leaves the texts unchanged.
            Object tm = context.getSystemService(Context.TELEPHONY_SERVICE + "_msim");

            // getSimState(int) on the multi-SIM service takes the slot index, the same index
            // written into mSubscription.
            Method getSimState = tm.getClass().getMethod("getSimState", Integer.TYPE);
            int state = (int)getSimState.invoke(tm, slotId);

            // Example: slotId 0, state READY and level 4 set card one to the operator label, 卡一
            // and StatusTexts.signalText(4); other states use StatusTexts.statusText(state).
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
        }catch (NoSuchMethodException e) {
        }catch (IllegalArgumentException e) {
        }catch (IllegalAccessException e) {
        }catch (InvocationTargetException e) {
        }catch (NullPointerException e) {
        }

    }
}
