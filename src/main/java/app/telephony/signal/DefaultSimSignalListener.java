/*
 * Binds a PhoneStateListener to the subscription of one SIM slot by writing the inherited mSubId
 * field. Telephony callbacks are then turned into status strings on LockScreenHiddenActivity, with
 * slot index 1 going to the second setter and others to the first. The subscription id is looked
 * up through SubscriptionManager by reflection. It is cached for the listener's own slot and
 * reused for operator names and network generation. Operator names try the SIM operator name
 * first, then the network operator name, then a subscriber-id mapping. Signal levels come from
 * getLevel and, on one manufacturer, from a vendor level.
 */
package app.telephony.signal;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elvator.common.DeviceInfo;
import com.elvator.lockscreen.LockScreenHiddenActivity;
import com.elvator.lockscreen.SimCardUtil;
import com.elvator.lockscreen.StatusTexts;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultSimSignalListener extends PhoneStateListener {
    /**
     * Resolved once for the class. If the field is not found, every constructor call throws
     * UnsupportedOperationException.
     */
    private static final Field subIdField =
            SimCardUtil.findField(PhoneStateListener.class, "mSubId");
    private Context context = null;
    private int subId;
    private int slotId = 0;
    private int signalLevel = 0;

    /**
     * slotId is a slot index (0 or 1), not a subscription id; the subscription id is looked up from it.
     */
    public DefaultSimSignalListener(int slotId, Context context) {
        this.context = context;
        this.slotId = slotId;
        if (subIdField == null) {
            throw new UnsupportedOperationException();
        }
        // The field is opened here so that SimCardUtil.setFieldValue can write it below.
        if (!subIdField.isAccessible()) {
            subIdField.setAccessible(true);
        }
        // -1 also covers a card that is present but has no active subscription. In that case
        // nothing is written here, and the -1 is still stored into the field below.
        this.subId = getSubscriptionIdForSlot(context, slotId);
        if (this.subId == -1) {
            // An empty slot shows the no-SIM text at once instead of waiting for a signal callback.
            if (
                    TelephonyManager.SIM_STATE_ABSENT == SimCardUtil.getSimState2(this.context, slotId)) {
                if (slotId == 0) {
                    LockScreenHiddenActivity.setSim1Status("卡一信号：" + "无SIM卡");
                } else {
                    LockScreenHiddenActivity.setSim2Status("卡二信号：" + "无SIM卡");
                }
            }
        }
        // Bind this listener to the subscription of its slot
        SimCardUtil.setFieldValue(this, subIdField, Integer.valueOf(this.subId));
    }

    public static int getSubscriptionIdForSlot(Context context, int slot) {
        // Chains SubscriptionManager.from, getActiveSubscriptionInfoForSimSlotIndex and
        // getSubscriptionId by reflection. A null at any step or any Throwable yields -1, so an
        // empty slot, whose info is null, gives -1.
        int subId = -1;
        try {
            Class<?> subscriptionManagerClass = Class.forName("android.telephony.SubscriptionManager");
            Object subscriptionManagerInstance = subscriptionManagerClass != null ? subscriptionManagerClass.getMethod("from", Context.class).invoke(null, context) : null;
            Method getActiveSubscriptionInfoMethod = subscriptionManagerClass != null ? subscriptionManagerClass.getMethod("getActiveSubscriptionInfoForSimSlotIndex", int.class) : null;
            Object subscriptionInfo = getActiveSubscriptionInfoMethod != null ? getActiveSubscriptionInfoMethod.invoke(subscriptionManagerInstance, slot) : null;
            Method getSubscriptionIdMethod = subscriptionInfo != null ? subscriptionInfo.getClass().getMethod("getSubscriptionId") : null;
            subId = getSubscriptionIdMethod != null ? (int) getSubscriptionIdMethod.invoke(subscriptionInfo) : -1;
        } catch (Throwable ignored) {
        }

        return subId;
    }

    /**
     * Returns "" for an absent card. Both lookups below query the subscription of slot simId.
     */
    private String getOperatorName(int simId) {
        // An absent card returns the empty name before any subscription lookup.
        String name = "";
        if (
                TelephonyManager.SIM_STATE_ABSENT == SimCardUtil.getSimState2(this.context, simId)) {
            return name;
        }
        // The listener's own slot reuses the id cached at construction. The other slot is resolved
        // again on each call and may be -1.
        int subId = simId == slotId ? this.subId : getSubscriptionIdForSlot(context, simId);
        Method m;
        // When DeviceInfo allows it, the SIM operator name for the subscription wins. Three
        // English names and their short codes map to Chinese short names, any other non-empty name
        // is returned as is, and an empty name or an exception falls through.
        if (DeviceInfo.supportsSimOperatorName()) {
            try {
                Object telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE);
                m = telephonyManager.getClass().getMethod("getSimOperatorName", int.class);
                String simOperatorName = (String) m.invoke(telephonyManager, subId);
                if (!TextUtils.isEmpty(simOperatorName)) {
                    if (TextUtils.equals("China Mobile", simOperatorName) || TextUtils.equals("CMCC", simOperatorName)) {
                        return "移动";
                    } else if (TextUtils.equals("China Telecom", simOperatorName) || TextUtils.equals("CTCC", simOperatorName)) {
                        return "电信";
                    } else if (TextUtils.equals("China Unicom", simOperatorName) || TextUtils.equals("CUCC", simOperatorName)) {
                        return "联通";
                    } else {
                        return simOperatorName;
                    }
                }
            } catch (Exception e) {
                // fall back to the network operator name below
            }
        }
        try {
            Object telephonyManager = this.context.getSystemService("phone");
            m = telephonyManager.getClass().getMethod("getNetworkOperatorName", int.class);
            String networkOperatorName = (String) m.invoke(telephonyManager, subId);
            // Only one exact English name is mapped here. A name that is null, lacks 中国 or
            // contains a comma goes through the subscriber-id mapping, so only a name with 中国 and
            // no comma is returned unchanged.
            if (networkOperatorName != null && networkOperatorName.equals("China Telecom")) {
                return "电信";
            } else if (networkOperatorName == null || !networkOperatorName.contains("中国") || networkOperatorName.contains(",")) {
                m = telephonyManager.getClass().getMethod("getSubscriberId", int.class);
                name = SimCardUtil.getOperatorName((String) m.invoke(telephonyManager, subId));
            } else {
                name = networkOperatorName;
            }
        } catch (Exception e) {
        }

        return name;
    }


    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
        if (serviceState.getState() == ServiceState.STATE_POWER_OFF) {
            int airplaneMode = Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
            if (airplaneMode == 1) {
                LockScreenHiddenActivity.setSim2Status(this.getOperatorName(1) + "卡二信号：" + "飞行模式");
                LockScreenHiddenActivity.setSim1Status(this.getOperatorName(0) + "卡一信号：" + "飞行模式");
            }
        } else {
            if (
                    TelephonyManager.SIM_STATE_ABSENT == SimCardUtil.getSimState2(this.context, 1)) {
                LockScreenHiddenActivity.setSim2Status("卡二信号：" + "无SIM卡");
            }
            // Both slots are checked on every non-power-off change, whatever this listener's
            // slotId is.
            if (TelephonyManager.SIM_STATE_ABSENT == SimCardUtil.getSimState2(this.context, 0))
                LockScreenHiddenActivity.setSim1Status("卡一信号：" + "无SIM卡");
        }

    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        // When airplane mode is 1, both slots get the airplane text and the method returns before
        // any level or SIM state is read.
        int airplaneMode = Settings.System.getInt(
                this.context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        if (airplaneMode == 1) {
            LockScreenHiddenActivity.setSim2Status(this.getOperatorName(1) + "卡二信号：" + "飞行模式");
            LockScreenHiddenActivity.setSim1Status(this.getOperatorName(0) + "卡一信号：" + "飞行模式");
            return;
        }
        try {
            // getLevel gives the base level. A failure here, or anywhere later in this block,
            // lands in the final catch and no status is written.
            Method getLevel = SignalStrength.class.getMethod("getLevel");
            signalLevel = (int) getLevel.invoke(signalStrength);

            // On the manufacturer named here, a vendor level method replaces the getLevel value
            // when that method exists.
            if (Build.MANUFACTURER.equals("Xiaomi")) {
                try {
                    Method getMiuiLevel = SignalStrength.class.getMethod("getMiuiLevel");
                    signalLevel = (int) getMiuiLevel.invoke(signalStrength);
                } catch (Throwable e2) {
                    // Parse the MIUI level out of the signal strength text
                    String sigstr = signalStrength.toString();
                    // Without that method, every single-digit match of the pattern in the toString
                    // text is scanned and the last positive one wins. For example, matches 2 then
                    // 0 leave 2, and with no positive match the getLevel value stays.
                    Pattern p = Pattern.compile("miuiLevel ?= ?(\\d)");
                    Matcher m = p.matcher(sigstr);
                    while (m.find()) {
                        int tmpLevel = Integer.valueOf(m.group(1));
                        if (tmpLevel > 0) signalLevel = tmpLevel;
                    }
                }
            }
            // The SIM state is read for this listener's slot, and it decides between the signal
            // text and the state text.
            int simState =
                    SimCardUtil.getSimState2(this.context, this.slotId);
            if (simState == TelephonyManager.SIM_STATE_READY) {
                if (slotId == 1) {
                    // The status is built from the operator name, the network generation for the
                    // cached subId, the slot label, and then the signal or state text.
                    LockScreenHiddenActivity.setSim2Status(this.getOperatorName(1) + SimCardUtil.getNetworkGeneration(this.context, subId) + "卡二" + StatusTexts.signalText(signalLevel));
                } else {
                    LockScreenHiddenActivity.setSim1Status(this.getOperatorName(0) + SimCardUtil.getNetworkGeneration(this.context, subId) + "卡一" + StatusTexts.signalText(signalLevel));
                }
            } else {
                if (slotId == 1) {
                    LockScreenHiddenActivity.setSim2Status(this.getOperatorName(1) + SimCardUtil.getNetworkGeneration(this.context, subId) + "卡二" + StatusTexts.statusText(simState));
                } else {
                    LockScreenHiddenActivity.setSim1Status(this.getOperatorName(0) + SimCardUtil.getNetworkGeneration(this.context, subId) + "卡一" + StatusTexts.statusText(simState));
                }
            }
        } catch (Throwable thr) {
        }
    }
}
