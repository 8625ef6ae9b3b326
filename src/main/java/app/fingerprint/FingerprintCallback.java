/*
 * Receives the outcome of one fingerprint identify attempt: success, error with a code, or a help
 * notice.
 */
package app.fingerprint;

public interface FingerprintCallback {
    void onSuccess();
    void onError(int errCode, CharSequence errString);
    void onHelp(int helpCode, CharSequence helpString);
}
