/*
 * Server side of the progress callback passed to SpeakService speech calls. A remote sender issues
 * FIRST_CALL_TRANSACTION with two ints, which onTransact reads in order as event then percent and
 * hands to onSpeakEvent. The constructor attaches this object under its descriptor, so the same
 * string answers INTERFACE_TRANSACTION and is checked on each call.
 */
package app.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SpeakCallback extends IInterface {

    void onSpeakEvent(int event, int percent);

    abstract class Stub extends Binder implements SpeakCallback {

        public Stub() {
            this.attachInterface(this,
                    "com.elvator.phoneapp.ISpeakCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(
                            "com.elvator.phoneapp.ISpeakCallback");
                    return true;
                }
                case IBinder.FIRST_CALL_TRANSACTION: {
                    data.enforceInterface(
                            "com.elvator.phoneapp.ISpeakCallback");
                    // The read order must match the sender's write order; swapping the reads would
                    // silently exchange event and percent.
                    int event = data.readInt();
                    int percent = data.readInt();
                    this.onSpeakEvent(event, percent);
                    return true;
                }
                // Codes other than the two handled here fall through to Binder.onTransact.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }
}
