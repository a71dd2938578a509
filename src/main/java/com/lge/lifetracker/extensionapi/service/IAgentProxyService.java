/*
 * Defines a Binder interface with two calls, setActivity and isExistPersonInfo, plus the usual
 * Stub and Proxy pair. A client turns a service IBinder into this interface with Stub.asInterface.
 * The Proxy writes the interface token and arguments into a Parcel and transacts. On the service
 * side, onTransact checks the token, reads the arguments in the same order, calls the
 * implementation and writes back an exception marker and the result. Each boolean result crosses
 * the binder as an int, 1 or 0.
 */
package com.lge.lifetracker.extensionapi.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAgentProxyService extends IInterface {
    boolean setActivity(int version,
                        String device,
                        long startMS,
                        long durationMS,
                        int countedSteps,
                        float distance,
                        float calorie) throws RemoteException;

    boolean isExistPersonInfo() throws RemoteException;

    abstract class Stub extends Binder implements IAgentProxyService {
        private static final String DESCRIPTOR = "com.lge.lifetracker.extensionapi.service.IAgentProxyService";

        /**
         * Proxy and onTransact must use the same code for each method, so renumbering only one
         * side routes calls to the wrong method.
         */
        static final int TRANSACTION_setActivity = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_isExistPersonInfo = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. When the binder carries a matching local interface in
         * this process, that object is used directly; otherwise calls go through a Proxy that
         * marshals them.
         */
        public static IAgentProxyService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);

            if (iin != null && iin instanceof IAgentProxyService) {
                return (IAgentProxyService) iin;
            }

            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a descriptor query so callers can check which interface this binder
                // implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_setActivity: {
                    // enforceInterface throws SecurityException when the caller's token does not
                    // match DESCRIPTOR, so arguments are read only for this interface.
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the reads run in the Proxy's
                    // write order: int, string, long, long, int, float, float.
                    boolean _ret =
                            setActivity(data.readInt(),
                                        data.readString(),
                                        data.readLong(),
                                        data.readLong(),
                                        data.readInt(),
                                        data.readFloat(),
                                        data.readFloat());
                    reply.writeNoException();
                    reply.writeInt(_ret ? 1 : 0);
                    return true;
                }

                case TRANSACTION_isExistPersonInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _ret = isExistPersonInfo();
                    reply.writeNoException();
                    reply.writeInt(_ret ? 1 : 0);
                    return true;
                }
            }

            // Codes not handled above go to Binder's default onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAgentProxyService {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean setActivity(int version, String device, long startMS, long durationMS, int countedSteps, float distance, float calorie)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _ret;
                try {
                    // The token must come first because onTransact calls enforceInterface before
                    // reading any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(version);
                    _data.writeString(device);
                    _data.writeLong(startMS);
                    _data.writeLong(durationMS);
                    _data.writeInt(countedSteps);
                    _data.writeFloat(distance);
                    _data.writeFloat(calorie);
                    mRemote.transact(TRANSACTION_setActivity, _data, _reply, 0);
                    // readException rethrows an exception the service reported in the reply before
                    // the result is read. The finally block recycles both parcels even when
                    // transact or readException throws.
                    _reply.readException();
                    _ret = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _ret;
            }

            @Override
            public boolean isExistPersonInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _ret;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isExistPersonInfo, _data, _reply, 0);
                    _reply.readException();
                    _ret = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _ret;
            }
        }
    }
}
