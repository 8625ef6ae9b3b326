/*
 * Server side of a no-argument Binder callback: a remote sender's FIRST_CALL_TRANSACTION becomes a
 * call to onServiceFinished. The constructor attaches the descriptor, so INTERFACE_TRANSACTION can
 * answer with it and enforceInterface can check it on each call. An instance is handed to
 * SpeakService.registerServiceCallback, which sends its binder to the service.
 */
package app.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SpeakServiceCallback extends IInterface {
    abstract class Stub extends Binder implements SpeakServiceCallback {

        public Stub() {
            this.attachInterface(this, "com.elvator.phoneapp.ISpeakServiceCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.elvator.phoneapp.ISpeakServiceCallback");
                    return true;
                }
                case IBinder.FIRST_CALL_TRANSACTION: {
                    // A token mismatch makes enforceInterface throw SecurityException, so
                    // onServiceFinished is not reached.
                    data.enforceInterface("com.elvator.phoneapp.ISpeakServiceCallback");
                    // No arguments are read; the call carries only the interface token.
                    this.onServiceFinished();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }

    void onServiceFinished();
}
