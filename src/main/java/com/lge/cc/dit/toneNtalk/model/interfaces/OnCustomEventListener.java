/*
 * Listener for custom Bluetooth channel state changes, listed in CUSTOM_STATE, and command events
 * carrying a command id and string data.
 */
package com.lge.cc.dit.toneNtalk.model.interfaces;

public interface OnCustomEventListener {

    enum CUSTOM_STATE {
        CONNECTED,
        DISCONNECTED,
        SCO_CONNECTED,
        SCO_DISCONNECTED,
        NOT_SUPPORT
    }

    void onStateChanged(CUSTOM_STATE state);

    void onReceiveCustomBluetoothEvent(String commandId, String... data);


}
