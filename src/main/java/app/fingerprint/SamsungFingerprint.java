/*
 * Implements FingerprintService over the Samsung Pass SDK. The constructor initializes Spass first
 * and refuses to build when the fingerprint feature is off, so fingerprint is only created on
 * supported devices. startIdentify hands SpassFingerprint a listener that maps its finished status
 * onto FingerprintCallback. The identifying flag blocks a second start until the listener reports
 * or the start call fails.
 */
package app.fingerprint;

import android.content.Context;

import com.elvator.common.SpeechHelper;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.samsung.android.sdk.pass.SpassInvalidStateException;

public class SamsungFingerprint implements FingerprintService {
    private final Spass spass = new Spass();
    private final SpassFingerprint fingerprint;
    /**
     * Set when a start begins, cleared in onFinished or when startIdentify throws; while it is
     * true, further startIdentify calls return at once without touching the callback.
     */
    private boolean identifying = false;

    public SamsungFingerprint(Context ctx) throws SsdkUnsupportedException {
        spass.initialize(ctx);
        // Throws the unchecked UnsupportedOperationException, which FingerprintFactory's catch
        // turns into a null result.
        if (!isFeatureEnabled()) {
            throw new UnsupportedOperationException();
        }
        fingerprint = new SpassFingerprint(ctx);
    }

    @Override
    public void cancel() {
        // Any IllegalStateException from the SDK is swallowed, so cancel never propagates it to
        // the caller.
        try {
            fingerprint.cancelIdentify();
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void startIdentify(final FingerprintCallback callback) {
        if (identifying) {
            return;
        }
        identifying = true;

        SpassFingerprint.IdentifyListener listener = new SpassFingerprint.IdentifyListener() {
            @Override
            public void onFinished(int status) {
                // Cleared before any callback runs, so a callback may start a new identify
                // straight away.
                identifying = false;
                // 0 and 100 count as success, 4 as a timeout
                if (status == 0
                        || status == 100) {
                    callback.onSuccess();
                    return;
                }
                if (status == 4) {
                    callback.onHelp(4, "Timeout");
                    return;
                }
                // Every other status reaches onError with the raw status as the error code.
                callback.onError(status, "Authentification Fail for identify");
            }

            @Override
            public void onReady() {}

            @Override
            public void onStarted() {}
        };

        try {
            identifying = true;
            fingerprint.startIdentify(listener);
        } catch (SpassInvalidStateException e) {
            identifying = false;
            // Only type 1 triggers the spoken lockout notice through SpeechHelper; other types
            // just clear the flag, and the callback is not told either way.
            if (e.getType() == 1) {
                SpeechHelper.getInstance().speak(0, "至少有5次指纹验证错误，已导致指纹识别锁定！请到系统设置中进入锁屏屏幕与安全选项后，选择指纹选项解锁", null);
            }
        } catch (IllegalStateException ise) {
            identifying = false;
        }
    }

    @Override
    public boolean hasRegisteredFinger() {
        return fingerprint.hasRegisteredFinger();
    }

    public boolean isFeatureEnabled() {
        return spass.isFeatureEnabled(0);
    }
}
