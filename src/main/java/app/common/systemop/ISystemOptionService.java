/*
 * Client side of a one-method Binder interface. asInterface returns the service object itself when
 * it lives in this process, and otherwise a Proxy that turns each call into a transaction on the
 * remote binder. The descriptor links both ends and must match the one the service registers.
 */
package app.common.systemop;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder client for com.elvator.dmoption's SystemOptionService; obtain instances through
 * Stub.asInterface.
 */
public interface ISystemOptionService extends IInterface {
    String DESCRIPTOR = "com.elvator.dmoption.ISystemOptionService";

    abstract class Stub extends Binder implements ISystemOptionService {
        public static ISystemOptionService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            // queryLocalInterface finds an object only when the binder belongs to this process;
            // calls then go straight to it without parcels.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local != null && local instanceof ISystemOptionService) {
                return (ISystemOptionService) local;
            }
            return new Proxy(binder);
        }

        private static class Proxy implements ISystemOptionService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void clean() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes the call wait for the reply, and readException rethrows any
                    // exception the service wrote back into it.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void clean() throws RemoteException;
}
