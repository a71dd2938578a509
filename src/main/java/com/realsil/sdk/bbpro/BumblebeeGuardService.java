/*
 * Keeps a companion service running by binding to it. On creation it binds to the service resolved
 * from the "com.realsil.sdk.bbpro.BumblebeeService" action, calls onFinishBind on it once
 * connected, and restarts it as a foreground service when the connection drops. Its own binder
 * lets the other side call back onFinishBind with a notification id, which puts this service into
 * the foreground under that id.
 */
package com.realsil.sdk.bbpro;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.realsil.sdk.core.logger.ZLogger;

public class BumblebeeGuardService extends BaseService {

    private ServiceConnection serviceConnection;

    private void bindGuardService() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Called when the bound process goes away; the binding made with BIND_AUTO_CREATE
                // stays registered, so restarting the peer here leads to onServiceConnected firing
                // again.
                ZLogger.d("disconnected, restart BumblebeeService");

                Intent service = getExplicitIntent(getApplicationContext(),
                        new Intent("com.realsil.sdk.bbpro.BumblebeeService"));
                ContextCompat.startForegroundService(mContext, service);
            }

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder binder) {
                ZLogger.d("guard: " + componentName.getClassName());

                // Turns the raw binder into an IBumblebee proxy; a RemoteException from the call
                // is only printed.
                IBumblebee bumblebee = IBumblebee.Stub.asInterface(binder);
                try {
                    bumblebee.onFinishBind();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
        Intent service = new Intent("com.realsil.sdk.bbpro.BumblebeeService");
        bindService(getExplicitIntent(getApplicationContext(), service),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public String getChannelId() {
        return "BumblebeeGuardService";
    }

    @Override
    public String getChannelName() {
        return "BumblebeeGuardService";
    }

    @Override
    public int getNotificationId() {
        return 0x457;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A GuardBinder is created only when mBinder is still null, and that binder is then
        // returned to later clients.
        if (mBinder == null) {
            mBinder = new GuardBinder();
        }
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bindGuardService();
    }

    @Override
    public void onDestroy() {
        // Unbinds before super.onDestroy and clears the field so the connection is released only
        // once.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Enters the foreground on every start request, before handing the call to the base class.
        startForeground(getNotificationId(), buildNotification(mContext));
        return super.onStartCommand(intent, flags, startId);
    }

    private class GuardBinder extends IBumblebeeGuardService.Stub {
        @Override
        public void onFinishBind(int notificationId) {
            ZLogger.d("startForeground:" + notificationId);
            startForeground(notificationId, buildNotification(mContext));
        }
    }
}
