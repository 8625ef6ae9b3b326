/*
 * Phone-state listener with no overrides; its constructor ignores the given Context.
 */
package app.signal;

import android.content.Context;
import android.telephony.PhoneStateListener;

public class BasicSignalListener extends PhoneStateListener {

    public BasicSignalListener(Context context) {
        super();
    }

}
