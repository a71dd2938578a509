/*
 * Binds to a remote agent proxy service and blocks the caller until the first connection callback
 * delivers the service interface, then wraps context, connection and interface together. The
 * callback passes the interface across threads through a one-slot queue. Callers then use
 * getService, check isAlive, and call unBind to release the binding.
 */
package com.lge.lifetracker.extensionapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.lge.lifetracker.extensionapi.service.IAgentProxyService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AgentConnector {

    private static final String TAG = AgentConnector.class.getSimpleName();
    private final Context context;
    private final ServiceConnection serviceConnection;
    private final IAgentProxyService remoteService;


    private AgentConnector(Context context, ServiceConnection serviceConnection, IAgentProxyService remoteService) {
        this.context = context;
        this.serviceConnection = serviceConnection;
        this.remoteService = remoteService;
    }

    public static AgentConnector connectAndBind(Context context, ComponentName remoteComponent) throws InterruptedException {

        //get Healthservice from other process
        BlockingQueue<IAgentProxyService> remoteServiceContainer = new LinkedBlockingQueue<>(1);

        ServiceConnection serviceConnection = new ServiceConnection() {
            // Guards the queue so it is filled at most once; later reconnections are only logged.
            volatile boolean mConnectedAtLeastOnce = false;

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, "onServiceConnected: " + name);
                if (!mConnectedAtLeastOnce) {
                    mConnectedAtLeastOnce = true;
                    try {
                        remoteServiceContainer.put(IAgentProxyService.Stub.asInterface(service));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, "onServiceDisconnected: " + name);
            }
        };

        Log.i(TAG, "start bindService to " + remoteComponent.flattenToShortString());

        Intent bindIntent = new Intent(IAgentProxyService.class.getName());
        bindIntent.setComponent(remoteComponent);
        // When bindService returns false no callback is expected, so an error is thrown instead of
        // waiting on take.
        if (!context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            throw new AssertionError("could not bind to healthServiceConnection");
        }

        // take waits with no timeout for onServiceConnected; calling this on the main thread,
        // which delivers ServiceConnection callbacks, would wait forever.
        return new AgentConnector(context, serviceConnection, remoteServiceContainer.take());
    }

    public IAgentProxyService getService() {
        return remoteService;
    }

    public boolean isAlive() {
        // Goes false once the process hosting the binder has died.
        return this.remoteService != null && remoteService.asBinder().isBinderAlive();
    }

    public void unBind() {
        if (isAlive()) {
            Log.i(TAG, "unbindService");
            context.unbindService(serviceConnection);
        }
    }
}
