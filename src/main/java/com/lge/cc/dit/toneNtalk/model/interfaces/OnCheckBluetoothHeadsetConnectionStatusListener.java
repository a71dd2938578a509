/*
 * Callback reporting a headset's connection state, profile, activity tracking flag, name and
 * address.
 */
package com.lge.cc.dit.toneNtalk.model.interfaces;

public interface OnCheckBluetoothHeadsetConnectionStatusListener {

    void onCheckHeadsetConnectionState(int state, int profile,
            boolean isActivityTracking, String deviceName, String deviceAddr);
}
