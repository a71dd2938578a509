/*
 * Stand-in for the Realtek SDK's IBumblebee: the binder interface of BumblebeeService, written
 * like an AIDL interface (not the vendor's code). The service and its clients live in one
 * process, so asInterface hands back the service's own Stub and no Proxy is needed.
 */
package com.realsil.sdk.bbpro;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.realsil.sdk.bbpro.model.DeviceInfo;

public interface IBumblebee extends IInterface {

    int startConnect(BluetoothDevice device, int connectType) throws RemoteException;

    int getConnectState() throws RemoteException;

    int getLastConnectState() throws RemoteException;

    boolean isConnectionStateChanged() throws RemoteException;

    BluetoothDevice getRemoteDevice() throws RemoteException;

    int disconnect(int connectType) throws RemoteException;

    boolean isConnected(int connectType) throws RemoteException;

    int syncDspAudioEQ(int connectType) throws RemoteException;

    int clearDspAudioEQ(int connectType) throws RemoteException;

    int setAudioEqSettingIndex(int connectType, int index) throws RemoteException;

    int getAudioEqSettingIndex(int connectType) throws RemoteException;

    int getDspAudioEQ(int connectType) throws RemoteException;

    int getDspParams(int connectType) throws RemoteException;

    int setDspAudioEQ(int connectType, byte sampleRate, byte[] data) throws RemoteException;

    int getOtaDeviceInfo(int connectType) throws RemoteException;

    int triggerBleAdvertising(int connectType) throws RemoteException;

    int setMfb(int connectType, byte mfbSetting) throws RemoteException;

    int getMfbSettings(int connectType) throws RemoteException;

    int setLanguage(int connectType, byte language) throws RemoteException;

    int getLanguage(int connectType) throws RemoteException;

    int toggleDspPassthrough(int connectType) throws RemoteException;

    int getName(int connectType, byte type) throws RemoteException;

    int getLeAddr(int connectType) throws RemoteException;

    int changeRwsChannelSetting(int connectType) throws RemoteException;

    int reqCmdSetVersion(int connectType) throws RemoteException;

    int toggleVibratorAndVp(int connectType) throws RemoteException;

    int getVibratorStatus(int connectType) throws RemoteException;

    int checkVibration(int connectType) throws RemoteException;

    int stopVibration(int connectType) throws RemoteException;

    int setVibratorMode(int connectType, int onTime, int offTime, int count) throws RemoteException;

    int setVibratorEnable(int connectType) throws RemoteException;

    int setVibratorDisable(int connectType) throws RemoteException;

    int getVibratorModeParameters(int connectType) throws RemoteException;

    int sendUserCommand(int connectType, byte[] data) throws RemoteException;

    int getFuncationIndicator(int connectType) throws RemoteException;

    int updateIndicator(int connectType) throws RemoteException;

    boolean isEqSettingsEnabled() throws RemoteException;

    int sendATone(int connectType, int tone) throws RemoteException;

    void registerCallback(String tag, IBumblebeeCallback callback) throws RemoteException;

    void unregisterCallback(String tag, IBumblebeeCallback callback) throws RemoteException;

    void onFinishBind() throws RemoteException;

    DeviceInfo getDeviceInfo(int connectType) throws RemoteException;

    int changeDeviceName(int connectType, byte type, String name) throws RemoteException;

    int setTtsLanguage(int connectType, byte language) throws RemoteException;

    int getStatus(int connectType, byte type) throws RemoteException;

    int setVolumeUp(int connectType) throws RemoteException;

    int setVolumeDown(int connectType) throws RemoteException;

    int setTtsConnected(int connectType) throws RemoteException;

    abstract class Stub extends Binder implements IBumblebee {
        private static final String DESCRIPTOR = "com.realsil.sdk.bbpro.IBumblebee";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service's own Stub behind the binder, or null for a null binder or one from another
         * process.
         */
        public static IBumblebee asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, unlike the Stub that the AIDL tool
            // generates, whose asInterface wraps such a binder in a Proxy. This Stub also has no
            // onTransact override, so calls arriving through the binder from another process never
            // reach these methods.
            return local instanceof IBumblebee ? (IBumblebee) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
