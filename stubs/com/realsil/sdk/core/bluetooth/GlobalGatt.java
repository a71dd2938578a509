/*
 * Stand-in for the Realtek SDK's GlobalGatt: one BluetoothGatt per address, shared by several
 * listeners that each get the connection's callbacks (not the vendor's code).
 */
package com.realsil.sdk.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

import com.realsil.sdk.core.logger.ZLogger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GlobalGatt {
    private static volatile GlobalGatt sInstance;

    private final Context mContext;
    private final Map<String, BluetoothGatt> mGatts = new ConcurrentHashMap<>();
    private final Map<String, List<BluetoothGattCallback>> mCallbacks = new ConcurrentHashMap<>();

    private final BluetoothGattCallback mDispatcher = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            for (BluetoothGattCallback callback : callbacksOf(gatt)) {
                callback.onConnectionStateChange(gatt, status, newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            for (BluetoothGattCallback callback : callbacksOf(gatt)) {
                callback.onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            for (BluetoothGattCallback callback : callbacksOf(gatt)) {
                callback.onCharacteristicRead(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            for (BluetoothGattCallback callback : callbacksOf(gatt)) {
                callback.onCharacteristicWrite(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            for (BluetoothGattCallback callback : callbacksOf(gatt)) {
                callback.onCharacteristicChanged(gatt, characteristic);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            for (BluetoothGattCallback callback : callbacksOf(gatt)) {
                callback.onDescriptorWrite(gatt, descriptor, status);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            for (BluetoothGattCallback callback : callbacksOf(gatt)) {
                callback.onMtuChanged(gatt, mtu, status);
            }
        }
    };

    private GlobalGatt(Context context) {
        mContext = context;
    }

    public static void initial(Context context) {
        if (sInstance == null) {
            synchronized (GlobalGatt.class) {
                if (sInstance == null) {
                    sInstance = new GlobalGatt(context.getApplicationContext());
                }
            }
        }
    }

    /**
     * Null until initial has been called; callers then connect on their own.
     */
    public static GlobalGatt getInstance() {
        return sInstance;
    }

    /**
     * Adds the listener and connects, reusing this address's BluetoothGatt when there is one.
     */
    public boolean connect(String address, BluetoothGattCallback callback) {
        List<BluetoothGattCallback> callbacks = mCallbacks.get(address);
        if (callbacks == null) {
            callbacks = new CopyOnWriteArrayList<>();
            mCallbacks.put(address, callbacks);
        }
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }

        BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            ZLogger.d("reconnect gatt: " + address);
            return gatt.connect();
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        gatt = device.connectGatt(mContext, false, mDispatcher, BluetoothDevice.TRANSPORT_LE);
        if (gatt == null) {
            return false;
        }
        mGatts.put(address, gatt);
        return true;
    }

    public BluetoothGatt getBluetoothGatt(String address) {
        return address == null ? null : mGatts.get(address);
    }

    public void unRegisterCallback(String address, BluetoothGattCallback callback) {
        List<BluetoothGattCallback> callbacks = mCallbacks.get(address);
        if (callbacks != null) {
            callbacks.remove(callback);
        }
    }

    /**
     * Closes the connection and drops its listeners.
     */
    public void closeGatt(String address) {
        mCallbacks.remove(address);
        BluetoothGatt gatt = mGatts.remove(address);
        if (gatt != null) {
            gatt.close();
        }
    }

    private List<BluetoothGattCallback> callbacksOf(BluetoothGatt gatt) {
        List<BluetoothGattCallback> callbacks = mCallbacks.get(gatt.getDevice().getAddress());
        return callbacks != null ? callbacks : new CopyOnWriteArrayList<BluetoothGattCallback>();
    }
}
