package com.lge.cc.dit.toneNtalk.model.manager.connectivity.bes.business.Observable;

/**
 * Event ID
 */
public enum EventID {

    /**
     * Listeners are keyed by these constants, so renaming or removing one breaks every addListener
     * call that names it.
     */
    BLE_RECONNECT, // the reconnection of ble
    BLE_NEW_DEVICE_CONNECT, // the connection of a new ble device
    BLE_CHANGE_DEVICE, // change the connection object
    BLE_SEND_CMD, // send commands via ble
    BLE_CONNECTED, // ble connection established
    BLE_DISCONNED, // the break of ble connection
    BLE_CONNECT_ERROR, // ble connection is failed

    BT_RECONNECT, // the reconnection of bluetooth
    BT_NEW_DEVICE_CONNECT, // the connection of a new bluetooth device
    BT_CHANGE_DEVICE, // change the connection object
    BT_SEND_CMD, // send commands via bluetooth
    BT_CONNECTED, // bluetooth connection established
    BT_DISCONNED, // the break of bluetooth connection
    BT_CONNECT_ERROR, // bluetooth connection is failed

    /**
     * The CMD_OP_ entries name the device commands whose OP_TOTA_ codes are listed in Constants.
     */
    CMD_BT_SPP_DISCONNECT,
    CMD_OP_BATTERY_STATUS_DISPLAY,
    CMD_OP_MERIDIAN_EFFECT,
    CMD_OP_EQ_SELECT,
    CMD_OP_VOLUME_CONTROL_PLUS,
    CMD_OP_VOLUME_CONTROL_DEC,
    CMD_OP_VOLUME_CONTROL_SET,
    CMD_OP_VOLUME_CONTROL_GET,
    CMD_OP_EQ_SET,
    CMD_OP_EQ_GET,
    CMD_OP_FIRMWARE_VERSION_SET,
    CMD_OP_RIGHT_BEEP_SOUND_START,
    CMD_OP_RIGHT_BEEP_SOUND_STOP,
    CMD_OP_LEFT_BEEP_SOUND_START,
    CMD_OP_LEFT_BEEP_SOUND_STOP,
    CMD_OP_ENABLE_VOICE_NOTIFICATION,
    CMD_OP_DISABLE_VOICE_NOTIFICATION,

    UPDATA_SEND_DATA, //update Receive and Send data
    UPDATA_RECE_DATA, //update Receive and Send data
}
