/*
 * Picks the FingerprintService for this device from its model string, giving SamsungFingerprint
 * only when the model starts with "samsung".
 */
package app.fingerprint;

import android.content.Context;
import android.text.TextUtils;

import com.elvator.common.DeviceInfo;

public class FingerprintFactory {
    public static FingerprintService create(Context context) {
        try {
            String deviceModel = DeviceInfo.getDeviceModel();
            if (!TextUtils.isEmpty(deviceModel)) {
                if (deviceModel.startsWith("samsung")) {
                    return new SamsungFingerprint(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null covers an empty model, any other prefix (the match is case-sensitive) and any
        // exception, including the constructor's when the feature is off; callers must check it.
        return null;
    }
}
