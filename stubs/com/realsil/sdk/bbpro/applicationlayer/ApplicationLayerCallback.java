/*
 * Stand-in for the Realtek SDK's ApplicationLayerCallback: the decoded headset events that
 * ApplicationLayer reports; every event is a no-op to override (not the vendor's code).
 */
package com.realsil.sdk.bbpro.applicationlayer;

import android.bluetooth.BluetoothDevice;

public abstract class ApplicationLayerCallback {
    public void onConnectionStateChanged(BluetoothDevice device, ApplicationLayer applicationLayer, boolean status, int newState) {
    }

    public void onEventReported(int eventCode, byte[] data) {
    }

    public void onAckReceived(int opcode, byte status) {
    }

    public void onError(int code) {
    }

    public void onDspAudioSettingIndexReport(int currentIndex, int supportedIndex) {
    }

    public void onDspAudioEqReport(byte sampleRate, byte[] data) {
    }

    public void onDspParamsReport(byte[] data) {
    }

    public void onDspIdle(byte[] data) {
    }

    public void onReceiveReportLan(byte currentLanguage, byte supportedLanguages) {
    }

    public void onReportName(byte type, String name) {
    }

    public void onReportLeAddr(byte[] addr) {
    }

    public void onReportOtaDeviceInfo(byte[] data) {
    }

    public void onMotoModeParametersReport(int onTime, int offTime, int onCount) {
    }

    public void onCmdSetVersionReport(int version) {
    }

    public void onMotorVibrationStatusReport(boolean status) {
    }

    public void onMotorStatusReport(boolean status) {
    }

    public void onDeviceStatusChanged(byte type, byte value1, byte value2) {
    }

    public void onToneAndTalkMfbSettingsReport(byte mfbStatus) {
    }

    public void onToneAndTalkKeyEventReport(int keyEvent) {
    }
}
