/*
 * Callbacks reporting headset caller name, vibration count, voice command, EQ, battery and volume.
 */
package com.lge.cc.dit.toneNtalk.model.interfaces;

public interface OnBluetoothHeadsetStatusInfoListener {

    void onCallerNameStatus(boolean enable);
    void onVibrationNotificationCount(int count);
    void onVoiceCommandStatus(boolean status);
    void onBluetoothHeadsetEQSetting(int level);
    void onBluetoothHeadsetBatteryLevel(int level, int charging);
    void onBluetoothHeadsetVolumeLevel(int current, int max);
}
