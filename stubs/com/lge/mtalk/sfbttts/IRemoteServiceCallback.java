// Stand-in for the TTS app's IRemoteServiceCallback binder interface (not the vendor's code),
// written the way AIDL generates one: the app implements Stub, and the TTS service calls it
// through onTransact. The transaction codes are this file's own order.
package com.lge.mtalk.sfbttts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteServiceCallback extends IInterface {
    void completeTTS(int speechId) throws RemoteException;

    void initTTS(int status) throws RemoteException;

    /**
     * No asInterface or Proxy, unlike AIDL output; only the receiving side exists.
     */
    abstract class Stub extends Binder implements IRemoteServiceCallback {
        private static final String DESCRIPTOR = "com.lge.mtalk.sfbttts.IRemoteServiceCallback";
        static final int TRANSACTION_completeTTS = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_initTTS = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_completeTTS:
                    data.enforceInterface(DESCRIPTOR);
                    completeTTS(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_initTTS:
                    data.enforceInterface(DESCRIPTOR);
                    initTTS(data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
