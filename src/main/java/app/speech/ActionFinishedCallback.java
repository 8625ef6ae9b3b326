/*
 * Server side of a one-method Binder callback: a remote process holding this binder sends
 * FIRST_CALL_TRANSACTION with one int, which arrives here as onFinished(result). Subclasses supply
 * onFinished; the Stub constructor attaches the object under its descriptor, and onTransact does
 * the unpacking. An instance is passed to SpeakService.registerActionCallback, which ships its
 * binder to the service.
 */
package app.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ActionFinishedCallback extends IInterface {
    void onFinished(int result);

    abstract class Stub extends Binder
            implements ActionFinishedCallback {

        public Stub() {
            this.attachInterface(this,
                    "com.elvator.phoneapp.IActionFinishedCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION lets a caller ask which descriptor this binder serves; the
                // reply is that same descriptor string.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(
                            "com.elvator.phoneapp.IActionFinishedCallback");
                    return true;
                }
                case IBinder.FIRST_CALL_TRANSACTION: {
                    // enforceInterface throws SecurityException if the sender wrote a different
                    // token, before any argument is read.
                    data.enforceInterface(
                            "com.elvator.phoneapp.IActionFinishedCallback");
                    int result = data.readInt();
                    this.onFinished(result);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }
}
