/*
 * Stand-in for the Realtek SDK's BumblebeeCallback: the listener of BaseBeeProManager and
 * BumblebeeTool; every event is a no-op to override (not the vendor's code).
 */
package com.realsil.sdk.bbpro;

import android.bluetooth.BluetoothDevice;

import com.realsil.sdk.bbpro.model.EqParams;

public abstract class BumblebeeCallback {
    public void onServiceConnectionStateChanged(boolean status, BumblebeeTool tool) {
    }

    public void onConnectionStateChanged(BluetoothDevice device, int connectType, int state) {
    }

    public void onStateChanged(int state) {
    }

    public void onDeviceStatusChanged() {
    }

    public void onAckReceived(int opCode, byte status) {
    }

    public void onCmdSetVersionReport(int version) {
    }

    public void onDspAudioSettingIndexReport(int currentIndex, int supportedIndex) {
    }

    public void onDspAudioEqReport(byte sampleRate, byte[] data) {
    }

    public void onDspIdle(byte[] data) {
    }

    public void onDspParamsReport(EqParams params) {
    }

    public void onEventReported(int opCode, byte[] data) {
    }

    public void onMotoModeParametersReport(int onTime, int offTime, int onCount) {
    }

    public void onMotorStatusReport(boolean status) {
    }

    public void onMotorVibrationStatusReport(boolean status) {
    }

    public void onReportLeAddr(String addr) {
    }

    public void onReportName(String name) {
    }

    public void onReportOtaDeviceInfo(byte[] info) {
    }

    public void onReceiveReportLan(byte currentLanguage, byte supportedLanguages) {
    }

    public void onToneAndTalkKeyEventReport(int keyEvent) {
    }

    public void onToneAndTalkMfbSettingsReport(byte mfbStatus) {
    }
}
