/*
 * Subclass of CPPhoneStateListener with no overrides; its constructor ignores the Context
 * argument.
 */
package app.signal;

import android.content.Context;

import com.yulong.android.telephony.CPPhoneStateListener;

public class CpSignalListener extends CPPhoneStateListener {

    public CpSignalListener(Context context) {
        super();
    }

}
