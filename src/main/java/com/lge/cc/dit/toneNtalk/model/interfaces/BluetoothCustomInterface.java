/*
 * Base class for a connected headset's custom command channel. Subclasses must implement
 * connection handling, the listener slot, vibration, raw commands, voice notification switching,
 * and volume, battery, EQ and voice-prompt language queries and settings. Firmware, OTA, vibration
 * count, caller ID, voice command, voice dial, pedometer and Shareme operations have empty bodies,
 * so a subclass overrides only what its device supports and calls to the rest do nothing. Most
 * getters return void, so their values are not returned to the caller.
 */
package com.lge.cc.dit.toneNtalk.model.interfaces;

import com.lorvevel.ota.flow.OtaController;

public abstract class BluetoothCustomInterface {

    public abstract void setEventListener(OnCustomEventListener listener);

    public abstract OnCustomEventListener checkEventListener();

    public abstract boolean connect(String address, String name);

    public abstract void disconnect();

    public abstract void resetConnect();

    public abstract String getName();

    public abstract String getAddress();

    public abstract boolean isConnected();

    public abstract void vibrate();

    public abstract void vibrate(int duration);

    public abstract void sendCommand(int commandId, byte[] data);

    public abstract void enableVoiceNotification();

    public abstract void disableVoiceNotification();

    public abstract void getVolume();

    public abstract void getBatteryLevel();

    public abstract void getEQ();

    public abstract void setVolume(int volume);

    public abstract void setEQ(int eq);

    public abstract void getVPLanguage();

    public abstract void setVPLanguage(int language);

    public abstract void getLanguageSet();

    /**
     * Optional operations: the default bodies are no-ops.
     */
    public void getFwVersion() {}

    public void startOTA(OtaController mController) {}

    public void setVibrationCount(int count) {}

    public void getVibrationNotifCounter() {}

    public void setCallerID(boolean enable) {}

    public void getCallerNameStatus() {}

    public void setVoiceCommand(boolean enable) {}

    public void getVoiceCommandStatus() {}

    public void setVoiceDial(boolean enable) {}

    public void getVoiceDial() {}

    public void getPEDOStatus() {}

    public void setPedoDuration(long interval) {}

    public void setPedoPeriodForground() {}

    public void setPedoPeriodBackground() {}

    public void requestSharemeConnectMaster() {}

    public void requestSharemeConnectSlave() {}

    public void requestSharemeDisconnect() {}
}
