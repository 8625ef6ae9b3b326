/*
 * Device-neutral fingerprint contract: check enrollment, start identifying with a callback, and
 * cancel.
 */
package app.fingerprint;

public interface FingerprintService {
    boolean hasRegisteredFinger();
    void startIdentify(FingerprintCallback cb);
    void cancel();
}
