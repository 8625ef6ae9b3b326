// Stand-in for the Coolpad (Yulong) vendor telephony class of the same name, which exists only
// on that vendor's phones. It is a plain PhoneStateListener, so CpSignalListener compiles and
// behaves as an ordinary listener elsewhere.
package com.yulong.android.telephony;

import android.telephony.PhoneStateListener;

public class CPPhoneStateListener extends PhoneStateListener {

    public CPPhoneStateListener() {
        super();
    }
}
