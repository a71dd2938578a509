/*
 * Satisfies the BluetoothCustomInterface contract without reaching any device: every command
 * method returns at once, connect and isConnected report false, and getName and getAddress return
 * empty strings. One instance is kept in a static field and handed out by getInstance. The event
 * listener it reports is never assigned, so checkEventListener always yields null.
 */
package com.lge.cc.dit.toneNtalk.model.manager.connectivity;

import android.content.Context;

import com.lge.cc.dit.toneNtalk.model.interfaces.BluetoothCustomInterface;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCustomEventListener;

public class BRCMModule extends BluetoothCustomInterface {
    private static OnCustomEventListener sListener = null;
    private static BRCMModule sInstance = null;

    /**
     * The context argument is neither stored nor used.
     */
    public BRCMModule(Context context) {

    }

    /**
     * Synchronized so that concurrent first calls build a single instance; the context only
     * matters on the first call.
     */
    public synchronized static BRCMModule getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BRCMModule(context);
        }
        return sInstance;
    }

    @Override
    public OnCustomEventListener checkEventListener() {
        return sListener;
    }

    @Override
    public boolean connect(String name, String address) {
        return false;
    }

    @Override
    public void disableVoiceNotification() {

    }

    @Override
    public void disconnect() {

    }

    @Override
    public void enableVoiceNotification() {

    }

    @Override
    public String getAddress() {
        return "";
    }

    @Override
    public void getBatteryLevel() {

    }

    @Override
    public void getEQ() {

    }

    @Override
    public void getLanguageSet() {

    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void getVPLanguage() {

    }

    @Override
    public void getVolume() {

    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void resetConnect() {

    }

    @Override
    public void sendCommand(final int feature, byte[] data) {
    }

    @Override
    public void setEQ(int eq) {

    }

    /**
     * The listener is discarded, so checkEventListener keeps returning null after this call.
     */
    @Override
    public void setEventListener(OnCustomEventListener listener) {

    }

    @Override
    public void setVPLanguage(int lang) {

    }

    @Override
    public void setVolume(int level) {

    }

    @Override
    public void vibrate() {

    }

    @Override
    public void vibrate(int count) {

    }
}
