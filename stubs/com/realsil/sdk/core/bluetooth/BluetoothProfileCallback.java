/*
 * Stand-in for the Realtek SDK's BluetoothProfileCallback: A2DP and HFP link changes reported by
 * BluetoothProfileManager (not the vendor's code).
 */
package com.realsil.sdk.core.bluetooth;

import android.bluetooth.BluetoothDevice;

public abstract class BluetoothProfileCallback {
    public void onA2dpStateChanged(BluetoothDevice device, int state) {
    }

    public void onHfpConnectionStateChanged(BluetoothDevice device, int state) {
    }
}
