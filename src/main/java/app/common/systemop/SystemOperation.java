/*
 * Gives callers a typed client for a remote system-operation service reached over Binder.
 * Stub.asInterface turns an IBinder into a SystemOperation: the in-process object when one is
 * attached under the descriptor, otherwise a Proxy wrapping the binder. Proxy.getStatus writes the
 * descriptor token, makes a blocking transaction with code 10 and reads one int back. The
 * descriptor must match the one the serving side checks, or the call is refused there.
 */
package app.common.systemop;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SystemOperation extends IInterface {
    abstract class Stub extends Binder implements SystemOperation {
        public static SystemOperation asInterface(IBinder binder) {
            // A null binder yields null, so callers must check the result before calling
            // getStatus.
            if (binder == null) {
                return null;
            }

            IInterface local = binder.queryLocalInterface("com.elvator.dmoption.ISystemOperation");
            // queryLocalInterface is non-null only when the binder lives in this process and was
            // attached under this descriptor; the instanceof check guards the cast.
            if (local != null && local instanceof SystemOperation) {
                return (SystemOperation) local;
            }
            return new Proxy(binder);
        }

        private static class Proxy implements SystemOperation {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int ret;
                try {
                    data.writeInterfaceToken(
                            "com.elvator.dmoption.ISystemOperation");
                    remote.transact(
                            10, data, reply, 0);
                    // readException rethrows any exception the remote wrote, and it must run
                    // before readInt because that exception header comes first in the reply.
                    reply.readException();
                    ret = reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }
        }
    }

    int getStatus() throws RemoteException;
}
