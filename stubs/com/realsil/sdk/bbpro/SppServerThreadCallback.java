/*
 * Stand-in for the Realtek SDK's SppServerThreadCallback: what SppServerThread reports
 * (not the vendor's code).
 */
package com.realsil.sdk.bbpro;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

public interface SppServerThreadCallback {
    /**
     * connected is true with the accepted socket, false (device and socket null) when
     * accepting failed.
     */
    void onConnectionStateChanged(BluetoothDevice device, boolean connected, BluetoothSocket socket);
}
