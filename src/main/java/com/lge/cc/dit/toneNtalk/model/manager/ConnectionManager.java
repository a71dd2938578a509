/*
 * Forwards headset control and query calls to the Bluetooth layer in BTManager, so callers go
 * through one shared object instead of BTManager directly. getInstance builds that object once,
 * and the constructor takes BTManager's own shared instance. Some calls go through that instance
 * and others through BTManager's static methods, but each wrapper simply passes its arguments on.
 * The void getters return nothing here, so any values they fetch are not returned by these calls.
 */
package com.lge.cc.dit.toneNtalk.model.manager;

import android.content.Context;

import com.lge.cc.dit.toneNtalk.model.devicemodel.BaseModel;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCheckBluetoothHeadsetConnectionStatusListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCustomEventListener;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.BTCustomManager;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.BTManager;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.WiFiManager;

public class ConnectionManager {

    /**
     * Shared instance created by the first getInstance call and then reused for the life of the
     * process.
     */
    private static ConnectionManager sInstance = null;

    private Context mContext;

    private WiFiManager mWifiManager = null;
    /**
     * Set only by the one-argument constructor; every instance-based wrapper below depends on it
     * being non-null.
     */
    private BTManager mBTManager = null;

    public ConnectionManager(Context c, BaseModel.TYPE type){

    }

    /**
     * Builds the Wi-Fi helper and obtains BTManager's shared instance, so all ConnectionManager
     * objects created this way drive the same Bluetooth manager.
     */
    public ConnectionManager(Context c){
        mContext = c;
        mWifiManager = new WiFiManager(c);
        mBTManager = BTManager.getInstance(c);
    }

    /**
     * Only the Context from the first call is used; later calls return the existing instance and
     * ignore their argument.
     */
    public static ConnectionManager getInstance(Context c) {
        if (sInstance == null) {
            sInstance = new ConnectionManager(c);
        }
        return sInstance;
    }

    public void CustomConnect(String deviceName, String deviceAddress) {
        mBTManager.CustomConnect(deviceName, deviceAddress);
    }

    public void CustomDisconnect() {
        mBTManager.CustomDisconnect();
    }

    public boolean CustomIsConnect() {
        return mBTManager.CustomIsConnect();
    }

    public boolean CustomIsConnect(String deviceName) {
        return mBTManager.CustomIsConnect(deviceName);
    }

    /**
     * The boolean comes straight from BTManager.startBluetoothSco; the listener is handed on with
     * the request.
     */
    public boolean StartSco(OnCustomEventListener listener) {
        return mBTManager.startBluetoothSco(listener);
    }

    public void StopSco() {
        mBTManager.stopBluetoothSco();
    }

    /**
     * Calls the static BTManager.disconnect, so it does not go through mBTManager.
     */
    public void disconnect() {
        BTManager.disconnect();
    }

    public void getBatteryLevel() {
        mBTManager.getBatteryLevel();
    }

    public void getCallerNameStatus() {
        mBTManager.getCallerNameStatus();
    }

    public BTCustomManager.CHIPSET_TYPE getChipsetType() {
        return mBTManager.getChipsetType();
    }

    public String getConnectedDeviceName() {
        return BTManager.getConnectedDeviceName();
    }

    public void getEQ() {
        mBTManager.getEQ();
    }

    public void getFwVersion() {
        mBTManager.getFwVersion();
    }

    public void getPEDOStatus() {
        BTManager.getPEDOStatus();
    }

    public void getVPLanguage() {
        BTManager.getVPLanguage();
    }

    public void getVibrationNotifCounter() {
        mBTManager.getVibrationNotifCounter();
    }

    public void getVoiceCommandStatus() {
        mBTManager.getVoiceCommandStatus();
    }

    public void getVoiceDial() {
        mBTManager.getVoiceDial();
    }

    public void getVoiceLanguageSet() {
        BTManager.getVPLanguageSet();
    }

    public void getVolume() {
        mBTManager.getVolume();
    }

    /**
     * The result is delivered to the listener rather than returned, so callers must read the
     * connection state in the callback.
     */
    public void isHeadsetConnected(Context context, OnCheckBluetoothHeadsetConnectionStatusListener listener) {
        BTManager.isHeadsetConnected(context, listener);
    }

    public void requestSharemeConnectMaster() {
        mBTManager.requestSharemeConnectMaster();
    }

    public void requestSharemeConnectSlave() {
        mBTManager.requestSharemeConnectSlave();
    }

    public void requestSharemeDisconnect() {
        mBTManager.requestSharemeDisconnect();
    }

    public void resetConnect() {
        BTManager.resetConnect();
    }

    /**
     * Passes the protocol number and raw payload unchanged to BTManager; this wrapper does no
     * checking or framing.
     */
    public void sendCommand(int protocol, byte[] data) {
        BTManager.sendCommand(protocol, data);
    }

    public void setCallerID(boolean enable) {
        mBTManager.setCallerID(enable);
    }

    public void setEQ(int eqValue) {
        mBTManager.setEQ(eqValue);
    }

    /**
     * Registers the listener on the shared BTManager instance, so it affects every user of that
     * instance.
     */
    public void setEventListener(OnCustomEventListener eventListener) {
        mBTManager.setEventListener(eventListener);
    }

    public void setPEDOGoal() {
        BTManager.setPEDOGoal();
    }

    public void setPEDOStatusPeriod(int peroidtime) {
        BTManager.setPEDOStatusPeriod();
    }

    public void setPedoDuration(long duration) {
        mBTManager.setPedoDuration(duration);
    }

    public void setPedoPeriodBackground() {
        mBTManager.setPedoPeriodBackground();
    }

    public void setPedoPeriodForground() {
        mBTManager.setPedoPeriodForground();
    }

    public void setVPLanguage(int language) {
        BTManager.setVPLanguage(language);
    }

    public void setVibrationCount(int count) {
        mBTManager.setVibrationCount(count);
    }

    public void setVoiceCommand(boolean enable) {
        mBTManager.setVoiceCommand(enable);
    }

    public void setVoiceDial(boolean enable) {
        mBTManager.setVoiceDial(enable);
    }

    public void setVolume(int volume) {
        mBTManager.setVolume(volume);
    }

    public void vibrate(int count) {
        BTManager.vibrate(count);
    }

    /**
     * Overload that forwards a stop flag and an index; the int-only overload above forwards just a
     * count.
     */
    public void vibrate(boolean isStop, int vibrateIndex) {
        BTManager.vibrate(isStop, vibrateIndex);
    }
}
