// Part of the Google Fit stand-in (not the vendor's code): the Api.Client behind HISTORY_API.
// There is no Fit service to bind, so both steps the served GoogleApiClient drives succeed at
// once: connect reports the service as bound, getRemoteService reports the client connected. Both
// are reported on the GoogleApiClient's looper, where it expects them.
package com.google.android.gms.fitness;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

/**
 * The accountAccessor and scopes passed to getRemoteService are ignored; unlike the Play services
 * client, this stub sends no request to a service and only posts onConnected with a null hint.
 * getServiceBrokerBinder returns null because no service is ever bound.
 */
final class FitnessClient implements Api.Client {
    private final Handler mHandler;
    private final GoogleApiClient.ConnectionCallbacks mCallbacks;
    private boolean mConnecting;
    private boolean mConnected;

    private FitnessClient(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
        mHandler = new Handler(looper);
        mCallbacks = callbacks;
    }

    static final class Builder extends Api.AbstractClientBuilder<FitnessClient, Api.ApiOptions.NoOptions> {
        @Override
        public FitnessClient buildClient(Context context, Looper looper, ClientSettings settings,
                                         Api.ApiOptions.NoOptions options,
                                         GoogleApiClient.ConnectionCallbacks callbacks,
                                         GoogleApiClient.OnConnectionFailedListener failedListener) {
            return new FitnessClient(looper, callbacks);
        }
    }

    @Override
    public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
        mConnecting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mConnecting = false;
                mConnected = true;
                callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
            }
        });
    }

    @Override
    public void disconnect() {
        mConnected = false;
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public boolean isConnecting() {
        return mConnecting;
    }

    @Override
    public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onConnected(null);
            }
        });
    }

    @Override
    public boolean requiresSignIn() {
        return false;
    }

    @Override
    public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        callbacks.onSignOutComplete();
    }

    @Override
    public boolean requiresAccount() {
        return false;
    }

    @Override
    public boolean requiresGooglePlayServices() {
        return false;
    }

    @Override
    public boolean providesSignIn() {
        return false;
    }

    @Override
    public Intent getSignInIntent() {
        return null;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    }

    @Override
    public IBinder getServiceBrokerBinder() {
        return null;
    }

    @Override
    public Feature[] getRequiredFeatures() {
        return new Feature[0];
    }

    @Override
    public String getEndpointPackageName() {
        return null;
    }

    @Override
    public int getMinApkVersion() {
        return 0;
    }

    @Override
    public Feature[] getAvailableFeatures() {
        return new Feature[0];
    }
}
