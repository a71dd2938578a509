/*
 * Stand-in for the Realtek SDK's TransportLayerCallback: what a transport layer reports; every
 * event is a no-op to override (not the vendor's code).
 */
package com.realsil.sdk.bbpro.core.transportlayer;

import android.bluetooth.BluetoothDevice;

public abstract class TransportLayerCallback {
    public void onAckReceive(AckPacket ackPacket) {
    }

    /**
     * state is 512 when the link is up and 0 when it is down; success is false when the link
     * could not be made.
     */
    public void onConnectionStateChanged(BluetoothDevice device, boolean success, int state) {
    }

    public void onDataReceive(TransportLayerPacket packet) {
    }

    public void onError(int error) {
    }
}
