/*
 * Client for a remote speech service reached over Binder. Stub.asInterface returns the in-process
 * implementation when the binder has one under the descriptor, otherwise a Proxy that turns each
 * interface method into a blocking transaction with its own fixed code. Every Proxy method writes
 * the interface token first, then its arguments in declaration order, calls transact with flags 0,
 * rethrows any remote exception via readException and reads at most one result. Callback arguments
 * travel as binders, so the service can call SpeakCallback, ActionFinishedCallback or
 * SpeakServiceCallback back in this process. Booleans travel as 1 or 0 ints.
 */
package app.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SpeakService extends IInterface {
    abstract class Stub extends Binder implements SpeakService {
        public static SpeakService asInterface(IBinder binder) {
            // A null binder gives a null service, so callers must check before use.
            if (binder == null) {
                return null;
            }

            IInterface local = binder.queryLocalInterface("com.elvator.phoneapp.ISpeakService");
            // Non-null only for a same-process binder attached under this descriptor; the
            // instanceof check guards the cast.
            if (local != null && local instanceof SpeakService) {
                return (SpeakService) local;
            }
            // Any other binder, including one from another process, gets a Proxy, and every call
            // on it then crosses processes.
            return new Proxy(binder);
        }

        private static class Proxy implements SpeakService {
            /**
             * Target of every transaction; asBinder returns it so the proxy can itself be written
             * into a parcel.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Code 41 carries action and then the callback's binder, and the service's int reply
             * is returned unchanged; a null callback is written as a null binder rather than
             * failing here.
             */
            @Override
            public int registerActionCallback(int action, ActionFinishedCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int ret;
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeInt(action);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(41, data, reply, 0);
                    // readException must precede readInt: the reply begins with an exception
                    // header, and reading the int first would take that header as the result.
                    reply.readException();
                    ret = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            /**
             * Code 39 writes flag, text, bluetoothmsc_connected and the callback binder in that
             * order, then returns the service's int reply. The call blocks until the service
             * replies; progress, if any, arrives separately through SpeakCallback.onSpeakEvent on
             * the passed stub.
             */
            @Override
            public int queueSpeech(int flag, String text, int bluetoothmsc_connected, SpeakCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int ret;
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeInt(flag);
                    data.writeString(text);
                    data.writeInt(bluetoothmsc_connected);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(39, data, reply, 0);
                    reply.readException();
                    ret = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            /**
             * Code 11 sends key then value and returns the int reply as is; it shares the
             * string-then-int layout of setIntOption and setNumberOption but is the only one of
             * the three that reads a result.
             */
            @Override
            public int setTextOption(String key, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int ret;
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeString(key);
                    data.writeInt(value);
                    remote.transact(11, data, reply, 0);
                    reply.readException();
                    ret = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            /**
             * Code 57 writes text, freq and the callback binder; unlike
             * speakTextWithCallbackAndTag no name string is written, so the service sees three
             * fields, not four.
             */
            @Override
            public int speakTextWithCallback(String text, int freq, SpeakCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int ret;
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeString(text);
                    data.writeInt(freq);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(57, data, reply, 0);
                    reply.readException();
                    ret = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            /**
             * Code 56 writes text, name, freq and the callback binder, the same four-field layout
             * as codes 50 and 61, so only the code tells the service which of the three methods is
             * meant.
             */
            @Override
            public int speakTextWithCallbackAndTag(String text, String name, int freq, SpeakCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int ret;
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeString(text);
                    data.writeString(name);
                    data.writeInt(freq);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(56, data, reply, 0);
                    reply.readException();
                    ret = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            /**
             * Code 13 sends name and defVal and returns whatever string the reply holds; whether
             * defVal comes back for an unknown name is decided by the service, and readString
             * yields null if the service wrote a null string.
             */
            @Override
            public String getStringOption(String name, String defVal) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String ret;
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeString(name);
                    data.writeString(defVal);
                    remote.transact(13, data, reply, 0);
                    reply.readException();
                    ret = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            /**
             * Code 32 writes int, float, float, int, so the service must read in that order;
             * isBackground true becomes 1 and false 0. Being void, only the exception header is
             * read back.
             */
            @Override
            public void setVoiceTone(int tone, float speed, float vol, boolean isBackground) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeInt(tone);
                    data.writeFloat(speed);
                    data.writeFloat(vol);
                    data.writeInt(isBackground ? 1 : 0);
                    remote.transact(32, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 35 puts freq before mixed, the reverse of the speakText methods, which write
             * the text first.
             */
            @Override
            public void speakFormatted(int freq, String mixed) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeInt(freq);
                    data.writeString(mixed);
                    remote.transact(35, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 54 writes param1 and then param2 as 1 or 0; setOptionFlag uses the same layout
             * under code 30, so the code alone picks the remote handler.
             */
            @Override
            public void setFlagOption(int param1, boolean param2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeInt(param1);
                    data.writeInt(param2 ? 1 : 0);
                    remote.transact(54, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 18 carries only the callback binder; the service can then invoke
             * onServiceFinished on it with FIRST_CALL_TRANSACTION. Nothing but the exception
             * header comes back.
             */
            @Override
            public void registerServiceCallback(SpeakServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(18, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 63 sends one int; any nonzero reply counts as true, so 2 reads as true and only
             * 0 as false.
             */
            @Override
            public boolean isEnabledFlag(int param) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean ret;
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeInt(param);
                    remote.transact(63, data, reply, 0);
                    reply.readException();
                    // The boolean is decoded as "not zero", matching how the Stub side writes
                    // booleans as 1 or 0.
                    ret = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            /**
             * Code 20 sends name and value as 1 or 0 and turns the service's int reply into a
             * boolean, nonzero being true.
             */
            @Override
            public boolean setBooleanOption(String name, boolean value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean ret;
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeString(name);
                    data.writeInt(value ? 1 : 0);
                    remote.transact(20, data, reply, 0);
                    reply.readException();
                    ret = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            /**
             * Code 61 uses the same text, name, freq, callback layout as codes 50 and 56;
             * exchanging the codes would silently call a different remote method with the same
             * arguments.
             */
            @Override
            public int speakAsyncWithCallback(String text, String name, int freq, SpeakCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int ret;
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeString(text);
                    data.writeString(name);
                    data.writeInt(freq);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(61, data, reply, 0);
                    reply.readException();
                    ret = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            /**
             * Code 17 carries only the interface token; any failure on the service side surfaces
             * as the exception readException rethrows.
             */
            @Override
            public void stopSpeak() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    remote.transact(17, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 30 writes position and then value as 1 or 0; same layout as setFlagOption under
             * code 54.
             */
            @Override
            public void setOptionFlag(int position, boolean value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeInt(position);
                    data.writeInt(value ? 1 : 0);
                    remote.transact(30, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 31 writes name then value and reads no result; setNumberOption (code 14) has
             * the identical layout.
             */
            @Override
            public void setIntOption(String name, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeString(name);
                    data.writeInt(value);
                    remote.transact(31, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 16 writes two strings, name then value; writeString accepts null for either, so
             * nulls reach the service rather than failing here.
             */
            @Override
            public void addString(String name, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeString(name);
                    data.writeString(value);
                    remote.transact(16, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 23 writes name and then value as 1 or 0, the same layout as setFlagByKey under
             * code 15.
             */
            @Override
            public void setSwitchOption(String name, boolean value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeString(name);
                    data.writeInt(value ? 1 : 0);
                    remote.transact(23, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 50 writes text, name, freq and the callback binder and returns the service's
             * int reply; the callback may be null, which is written as a null binder.
             */
            @Override
            public int speakWithCallbackAndId(String text, String name, int freq, SpeakCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int ret;
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeString(text);
                    data.writeString(name);
                    data.writeInt(freq);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(50, data, reply, 0);
                    reply.readException();
                    ret = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            /**
             * Code 4 carries only the interface token; it is a separate remote call from
             * stopSpeak, which uses code 17.
             */
            @Override
            public void pauseSpeak() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 14 writes name then value and reads nothing back beyond the exception header.
             */
            @Override
            public void setNumberOption(String name, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeString(name);
                    data.writeInt(value);
                    remote.transact(14, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 12 sends name and defVal as 1 or 0; the int reply is decoded as true when
             * nonzero, so a reply of 0 gives false whatever defVal was.
             */
            @Override
            public boolean getBooleanOption(String name, boolean defVal) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean ret;
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeString(name);
                    data.writeInt(defVal ? 1 : 0);
                    remote.transact(12, data, reply, 0);
                    reply.readException();
                    ret = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            /**
             * Code 15 writes key and then value as 1 or 0, with no result read.
             */
            @Override
            public void setFlagByKey(String key, boolean value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeString(key);
                    data.writeInt(value ? 1 : 0);
                    remote.transact(15, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 9 carries only the token and reads one int as a boolean; the answer reflects
             * the service at reply time and can be out of date by the time the caller acts on it.
             */
            @Override
            public boolean isSpeaking() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean ret;
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    remote.transact(9, data, reply, 0);
                    reply.readException();
                    ret = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }
        }
    }

    int registerActionCallback(int action, ActionFinishedCallback callback) throws RemoteException;

    int queueSpeech(int flag, String text, int bluetoothmsc_connected, SpeakCallback callback) throws RemoteException;

    int setTextOption(String key, int value) throws RemoteException;

    int speakTextWithCallback(String text, int freq, SpeakCallback callback) throws RemoteException;

    int speakTextWithCallbackAndTag(String text, String name, int freq, SpeakCallback callback) throws RemoteException;

    String getStringOption(String name, String defVal) throws RemoteException;

    void setVoiceTone(int tone, float speed, float vol, boolean isBackground) throws RemoteException;

    void speakFormatted(int freq, String mixed) throws RemoteException;

    void setFlagOption(int param1, boolean param2) throws RemoteException;

    void registerServiceCallback(SpeakServiceCallback callback) throws RemoteException;

    boolean isEnabledFlag(int index) throws RemoteException;

    boolean setBooleanOption(String name, boolean value) throws RemoteException;

    int speakAsyncWithCallback(String text, String name, int freq, SpeakCallback callback) throws RemoteException;

    void stopSpeak() throws RemoteException;

    void setOptionFlag(int position, boolean value) throws RemoteException;

    void setIntOption(String name, int value) throws RemoteException;

    void addString(String name, String value) throws RemoteException;

    void setSwitchOption(String name, boolean value) throws RemoteException;

    int speakWithCallbackAndId(String text, String name, int freq, SpeakCallback callback) throws RemoteException;

    void pauseSpeak() throws RemoteException;

    void setNumberOption(String name, int value) throws RemoteException;

    boolean getBooleanOption(String name, boolean defVal) throws RemoteException;

    void setFlagByKey(String key, boolean value) throws RemoteException;

    boolean isSpeaking() throws RemoteException;
}
