/*
 * Binds a phone-state listener to one SIM's subscription id by writing it into
 * PhoneStateListener's hidden mSubId field, and uses that id to label the lock screen's card text.
 * getSubId turns a slot index into an id through SubscriptionManager.getSubId, read reflectively,
 * and gives -1 on any failure. Signal callbacks read SIM state through SimCardUtil.getSimState2
 * and place SimCardUtil.getNetworkGeneration for the id between the operator label and the card
 * name. Airplane mode and absent cards are handled for both slots as in the other slot listeners.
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

public class SubIdSignalListener extends PhoneStateListener {

    /**
     * Resolved once per class load; null when this platform's PhoneStateListener has no mSubId,
     * and then every construction throws.
     */
    static private final Field subIdField = SimCardUtil.findField(PhoneStateListener.class, "mSubId");

    // 上下文
    private Context context = null;

    // 手机卡槽，value=0或1
    private int slotId = 0;

    /**
     * Holds the id from the constructor's first lookup; used for this slot's operator name and
     * network generation.
     */
    private long subId;

    private int signalLevel = 0;

    public SubIdSignalListener(int slotId, Context context) {
        super();

        this.context = context;
        this.slotId = slotId;

        if (subIdField == null) {
            throw new UnsupportedOperationException();
        }

        // setAccessible acts on the shared static Field, so only the first instance needs it.
        if (!subIdField.isAccessible()) {
            subIdField.setAccessible(true);
        }

        // The id is looked up and written into mSubId, then looked up again and written once more,
        // so mSubId ends with the second lookup while subId keeps the first.
        this.subId = getSubId(context, slotId);

        SimCardUtil.setFieldValue(this, subIdField, this.subId);

        long refreshedSubId = getSubId(this.context, slotId);

        SimCardUtil.setFieldValue(this, subIdField, refreshedSubId);
    }

    /**
     * Uses the first entry of the long[] that SubscriptionManager.getSubId(int) returns; a missing
     * method, a null array or an empty array each throws, gets printed and leaves -1.
     */
    public static long getSubId(Context context, int slot) {
        long id = -1;
        try {
            Class<?> clazz = Class.forName("android.telephony.SubscriptionManager");
            Method getSubIdMethod = clazz.getMethod("getSubId", Integer.TYPE);
            long[] subIds = (long[]) getSubIdMethod.invoke(null, slot);
            id = subIds[0];
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return id;
    }

    //Use reflection to get operator name from slot
    private String getOperatorName(int slot){
        String operatorName = "";
        if(SimCardUtil.getSimState2(context, slot) == TelephonyManager.SIM_STATE_ABSENT){
            return operatorName;
        }
        // The listener's own slot reuses the cached id; the other slot costs a fresh lookup on
        // each call.
        long subId = slot == slotId ? this.subId : getSubId(context, slot);
        try {
            Object obj = context.getSystemService(Context.TELEPHONY_SERVICE);

            // Both lookups use the subscription of the given slot.
            Method getNetworkOperatorNameMethod = obj.getClass().getMethod("getNetworkOperatorName", Long.TYPE);
            String networkOperatorName = (String) getNetworkOperatorNameMethod.invoke(obj, subId);
            if (networkOperatorName != null && networkOperatorName.contains("中国")) {
                operatorName = networkOperatorName;
            } else {
                // These overloads take a long subscription id instead of a slot index, so a failed
                // lookup passes -1 to them as is.
                Method getSubscriberId = obj.getClass().getMethod("getSubscriberId", Long.TYPE);
                operatorName = SimCardUtil.getOperatorName((String) getSubscriberId.invoke(obj, subId));
            }
        } catch (Exception e) {
        }

        return operatorName;
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);

        // Power-off texts need airplane mode; in other states only absent slots are rewritten,
        // without an operator prefix.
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

        // With airplane mode on, both texts are set and no state is read.
        if (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1){
            LockScreenHiddenActivity.setSim2Status(this.getOperatorName(1) + "卡二信号：飞行模式");
            LockScreenHiddenActivity.setSim1Status(this.getOperatorName(0) + "卡一信号：飞行模式");
            return;
        }

        try {
            Class<?>[] parameterTypes = new Class[0];
            Method method = android.telephony.SignalStrength.class.getMethod("getLevel", parameterTypes);
            signalLevel = (int) method.invoke(signalStrength);

            // The state is read through the same SimCardUtil helper the absent-card checks use,
            // not by reflection.
            int state = SimCardUtil.getSimState2(context, slotId);

            if (state == TelephonyManager.SIM_STATE_READY){
                if (slotId == 1) {
                    // Example: slot 1, ready, level 2 gives the operator label, the generation
                    // text for subId, 卡二 and StatusTexts.signalText(2).
                    LockScreenHiddenActivity.setSim2Status(this.getOperatorName(1) + SimCardUtil.getNetworkGeneration(context, subId) + "卡二" + StatusTexts.signalText(signalLevel));
                } else {
                    LockScreenHiddenActivity.setSim1Status(this.getOperatorName(0) + SimCardUtil.getNetworkGeneration(context, subId) + "卡一" +  StatusTexts.signalText(signalLevel));
                }
            } else {
                if (slotId == 1) {
                    LockScreenHiddenActivity.setSim2Status(this.getOperatorName(1) + SimCardUtil.getNetworkGeneration(context, subId) + "卡二" + StatusTexts.statusText(state));
                } else {
                    LockScreenHiddenActivity.setSim1Status(this.getOperatorName(0) + SimCardUtil.getNetworkGeneration(context, subId) + "卡一" + StatusTexts.statusText(state));
                }
            }
        }catch (NoSuchMethodException e) {
        }catch (IllegalArgumentException e) {
        }catch (IllegalAccessException e) {
        }catch (InvocationTargetException e) {
        }

    }
}
