/*
 * Stand-in for the Realtek SDK's BluetoothProfileManager: holds the platform's A2DP and headset
 * profile proxies and reports their link changes (not the vendor's code). Profiles are the
 * BluetoothProfile constants.
 */
package com.realsil.sdk.core.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.realsil.sdk.core.logger.ZLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BluetoothProfileManager {
    private static volatile BluetoothProfileManager sInstance;

    private final BluetoothAdapter mAdapter;
    private final Map<Integer, BluetoothProfile> mProxies = new ConcurrentHashMap<>();
    private final List<BluetoothProfileCallback> mCallbacks = new CopyOnWriteArrayList<>();

    private final BluetoothProfile.ServiceListener mServiceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            ZLogger.d("profile proxy connected: " + profile);
            mProxies.put(profile, proxy);
        }

        @Override
        public void onServiceDisconnected(int profile) {
            ZLogger.d("profile proxy disconnected: " + profile);
            mProxies.remove(profile);
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            boolean a2dp = BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction());
            for (BluetoothProfileCallback callback : mCallbacks) {
                if (a2dp) {
                    callback.onA2dpStateChanged(device, state);
                } else {
                    callback.onHfpConnectionStateChanged(device, state);
                }
            }
        }
    };

    private BluetoothProfileManager(Context context) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mAdapter != null) {
            mAdapter.getProfileProxy(context, mServiceListener, BluetoothProfile.A2DP);
            mAdapter.getProfileProxy(context, mServiceListener, BluetoothProfile.HEADSET);
        }
        IntentFilter filter = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(mReceiver, filter);
        }
    }

    public static void initial(Context context) {
        if (sInstance == null) {
            synchronized (BluetoothProfileManager.class) {
                if (sInstance == null) {
                    sInstance = new BluetoothProfileManager(context.getApplicationContext());
                }
            }
        }
    }

    /**
     * Null until initial has been called.
     */
    public static BluetoothProfileManager getInstance() {
        return sInstance;
    }

    public void addManagerCallback(BluetoothProfileCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeManagerCallback(BluetoothProfileCallback callback) {
        mCallbacks.remove(callback);
    }

    public int getConnectionState(int profile, BluetoothDevice device) {
        BluetoothProfile proxy = mProxies.get(profile);
        if (proxy == null || device == null) {
            return BluetoothProfile.STATE_DISCONNECTED;
        }
        return proxy.getConnectionState(device);
    }

    public List<BluetoothDevice> getConnectedDevices(int profile) {
        BluetoothProfile proxy = mProxies.get(profile);
        return proxy != null ? proxy.getConnectedDevices() : new ArrayList<BluetoothDevice>();
    }

    public boolean connectA2dpSource(String address) {
        BluetoothProfile proxy = mProxies.get(BluetoothProfile.A2DP);
        if (proxy == null || mAdapter == null) {
            ZLogger.w("A2DP proxy not ready");
            return false;
        }
        return ((BluetoothA2dp) proxy).connect(mAdapter.getRemoteDevice(address));
    }
}
