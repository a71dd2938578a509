/*
 * Hands the bound guard service's binder proxy to a BumblebeeService and reports that service's
 * notification id to it; bumblebeeService must be assigned before binding completes.
 */
package com.realsil.sdk.bbpro;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

class BumblebeeGuardServiceConnection implements ServiceConnection {

    BumblebeeService bumblebeeService;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        IBumblebeeGuardService guardService = IBumblebeeGuardService.Stub.asInterface(service);
        bumblebeeService.guardService = guardService;
        try {
            // Tells the guard service the notification id, 1112 as BumblebeeService defines it; a
            // RemoteException is only printed.
            guardService.onFinishBind(bumblebeeService.getNotificationId());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
