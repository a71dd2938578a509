/*
 * Stand-in for the Realtek SDK's IBumblebeeCallback: the binder callback BumblebeeService calls
 * with the headset's events, written like an AIDL interface for one process (not the vendor's
 * code).
 */
package com.realsil.sdk.bbpro;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.realsil.sdk.bbpro.model.EqParams;

public interface IBumblebeeCallback extends IInterface {

    void onDeviceStatusChanged() throws RemoteException;

    void onAckReceived(int opCode, byte status) throws RemoteException;

    void onEventReported(int opCode, byte[] data) throws RemoteException;

    void onCmdSetVersionReport(int version) throws RemoteException;

    void onDspIdle(byte[] data) throws RemoteException;

    void onDspAudioSettingIndexReport(int currentIndex, int supportedIndex) throws RemoteException;

    void onDspAudioEqReport(byte sampleRate, byte[] data) throws RemoteException;

    void onMotoModeParametersReport(int onTime, int offTime, int onCount) throws RemoteException;

    void onMotorStatusReport(boolean status) throws RemoteException;

    void onMotorVibrationStatusReport(boolean status) throws RemoteException;

    void onConnectionStateChanged(BluetoothDevice device, int connectType, int state) throws RemoteException;

    void onReportLeAddr(String addr) throws RemoteException;

    void onReportName(String name) throws RemoteException;

    void onReportOtaDeviceInfo(byte[] info) throws RemoteException;

    void onDspParamsReport(EqParams params) throws RemoteException;

    void onReceiveReportLan(byte currentLanguage, byte supportedLanguages) throws RemoteException;

    void onToneAndTalkKeyEventReport(int keyEvent) throws RemoteException;

    void onToneAndTalkMfbSettingsReport(byte mfbStatus) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no asInterface or onTransact, so calls from
     * another process never reach these methods; only callers holding this object in the same
     * process do.
     */
    abstract class Stub extends Binder implements IBumblebeeCallback {
        private static final String DESCRIPTOR = "com.realsil.sdk.bbpro.IBumblebeeCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
