/*
 * Stand-in for the Realtek SDK's IBumblebeeGuardService: the guard service's binder interface,
 * written like an AIDL interface for one process (not the vendor's code).
 */
package com.realsil.sdk.bbpro;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBumblebeeGuardService extends IInterface {

    void onFinishBind(int notificationId) throws RemoteException;

    abstract class Stub extends Binder implements IBumblebeeGuardService {
        private static final String DESCRIPTOR = "com.realsil.sdk.bbpro.IBumblebeeGuardService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives null for another process's binder, where AIDL-generated code would return a Proxy.
         */
        public static IBumblebeeGuardService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IBumblebeeGuardService ? (IBumblebeeGuardService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
