/*
 * Checks and turns on the default Bluetooth adapter and opens the system Bluetooth settings
 * screen.
 */
package com.lge.cc.dit.toneNtalk.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;

public class BluetoothUtil {
    /**
     * Returns false both when the device has no adapter and when the adapter is switched off.
     */
    public static boolean isEnableBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }

        if (!bluetoothAdapter.isEnabled()) {
            return false;
        }

        return true;
    }

    public static void showConnectBluetoothActivity(Activity activity) {
        turnOnBluetooth();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        // 16 is the request code the calling activity receives in onActivityResult.
        activity.startActivityForResult(intent, 16);
    }

    public static void turnOnBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            // enable() returns before the adapter is actually on, and nothing here waits for it.
            bluetoothAdapter.enable();
        }
    }
}
