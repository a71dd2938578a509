package com.lge.cc.dit.toneNtalk.model.manager.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.lorvevel.ota.flow.OtaController;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCheckBluetoothHeadsetConnectionStatusListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCustomEventListener;
import com.lge.cc.dit.toneNtalk.utils.BluetoothUtil;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.StringUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;

/**
 * @ingroup commons
 *
 * @brief Manages connectivity to a bluetooth headset and provides api's for
 *        communicating with the same
 *
 */
public class BTManager extends BroadcastReceiver implements BluetoothProfile.ServiceListener {
    private static final String[] LG_HEADSET = { "LGHBS", "LGHBM", "LGHFB", "LGMSB" }; // MODEL NAME OF LG HEADSET
    private static final String[] LG_HEADSET_2020_2021 = { "HBS-FN", "HBS-TFN", "HBS-FP", "HBS-TFP" };// MODEL NAME OF LG HEADSET

    /**
     * LG earbuds supported by ToneNtalk Free App
     */
    public static final String[] LG_FL7_EARBUDS = new String[] {"HBS-FL7", "HBS-PFL7", "HBS-PFL7P"};
    /**
     * LG FN-series earbuds
     */
    public static final String[] LG_FN_SERIES_EARBUDS = new String[] {"HBS-FN", "HBS-TFN"};
    /**
     * Flag set when the checked earbuds should be used with the ToneNtalk Free App
     */
    private static boolean isUseToneNTalkFreeAppWithEarbuds = false;

    private static BTManager instance = null;
    private static BTCustomManager mBtCustomls = null;
    private Context mContext;
    private BluetoothHeadset mBtHeadset;
    private OnCustomEventListener mListener;
    private static String sConnectedBtName = "";

    /**
     * initialize a new instance
     *
     * @param context
     *            context from the application
     */
    private BTManager(Context context) {
        this.mContext = context;
        mBtCustomls = BTCustomManager.getInstance(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;

        final String action = intent.getAction();
        Logging.d("action=" + action);

        // Only the audio state broadcast is handled; registerReceiver in startBluetoothSco
        // registers for that action alone.
        if (action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
            if (intent.getExtras() == null)
                return;

            Object state = intent.getExtras().get(BluetoothProfile.EXTRA_STATE);

            if (state == null) {
                Logging.d("NULL STATE");
                return;
            }

            // The extra is boxed as an Integer, so equals against the int constant compares by
            // value after autoboxing.
            if (state.equals(BluetoothHeadset.STATE_AUDIO_CONNECTED)) {
                Logging.d(">>> STATE_AUDIO_CONNECTED!!!");
                if (mListener == null) {
                    return;
                }
                mListener.onStateChanged(OnCustomEventListener.CUSTOM_STATE.SCO_CONNECTED);

            } else if (state.equals(BluetoothHeadset.STATE_AUDIO_DISCONNECTED)) {
                Logging.d(">>> STATE_AUDIO_DISCONNECTED");
                if (mListener == null) {
                    return;
                }
                mListener.onStateChanged(OnCustomEventListener.CUSTOM_STATE.SCO_DISCONNECTED);
            } else if (state.equals(BluetoothHeadset.STATE_AUDIO_CONNECTING)) {
                Logging.d(">>> STATE_AUDIO_CONNECTING...");
            } else {
                Logging.d(">>> STATE=" + state);
            }
        }
    }

    /**
     * Called once getProfileProxy binds the headset profile; SCO is started here because the proxy
     * was not yet available when startBluetoothSco(listener) ran.
     */
    @Override
    public void onServiceConnected(int profile, BluetoothProfile bluetoothProfile) {
        mBtHeadset = (BluetoothHeadset) bluetoothProfile;
        Logging.d(">>> bluetoothProfile=" + bluetoothProfile);
        // A failed start is reported as SCO_DISCONNECTED so the caller is not left waiting for a
        // connect event.
        if (!startBluetoothSco()) {
            if (mListener != null) {
                mListener.onStateChanged(OnCustomEventListener.CUSTOM_STATE.SCO_DISCONNECTED);
            }
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
        Logging.d(">>> profile=" + profile);
        if (profile == BluetoothProfile.HEADSET) {
            mBtHeadset = null;
        }
    }

    /**
     * Gets the manager singleton instance
     *
     * @param context
     *            context from the application
     * @return a BTManager singleton instance
     */
    public static BTManager getInstance(Context context) {
        // Not synchronized; the first caller's context is kept for later profile and receiver
        // calls.
        if (instance == null) {
            instance = new BTManager(context);
        }
        return instance;
    }

    /**
     * disconnect bt headset
     */
    public static void disconnect() {
        if (isConnectedBTCustom()) {
            mBtCustomls.disconnect();
        }
    }

    /**
     * reset bt headset connection
     */
    public static void resetConnect() {
    }

    /**
     * vibrate bt headset
     *
     * @param strength
     *            vibration strength
     */
    public static void vibrate(int strength) {
        if (isConnectedBTCustom()) {
            mBtCustomls.vibrate(strength);
        }
    }

    public static void vibrate(boolean isLinkedLR, int strength) {
    }

    /**
     * set pedo goal to bt headset
     */
    public static void setPEDOGoal() {
    }

    /**
     * set pedo status period to bt headset
     */
    public static void setPEDOStatusPeriod() {
    }

    /**
     * get pedo status from bt headset
     */
    public static void getPEDOStatus() {
        if (isConnectedBTCustom()) {
            mBtCustomls.getPedoStatus();
        }
    }

    /**
     * set vp language to bt headset
     *
     * @param language
     *            the language to set
     */
    public static void setVPLanguage(int language) {
        if (isConnectedBTCustom()) {
            mBtCustomls.setVPLanguage(language);
        }
    }

    /**
     * get current vp language from bt headset
     */
    public static void getVPLanguage() {
        if (isConnectedBTCustom()) {
            mBtCustomls.getVPLanguage();
        }
    }

    /**
     * get vp language set from bt headset
     */
    public static void getVPLanguageSet() {
        if (isConnectedBTCustom()) {
            mBtCustomls.getVPLanguageSet();
        }
    }

    /**
     * send a command to bt headset
     *
     * @param command
     *            the command to send
     * @param data
     *            the command data
     */
    public static void sendCommand(int command, byte[] data) {
        if (isConnectedBTCustom()) {
            mBtCustomls.sendCommand(command, data);
        }
    }

    /**
     * Return the device name of Headset it's connected.
     *
     * @return the device name of Headset it's connected
     */
    public static String getConnectedDeviceName() {
        long curTime = System.currentTimeMillis();

        // Rate-limits the log to at most one line per second, since this getter is called often.
        if ((curTime - sLastLogTime) > 1000) {// 1000 : 1 sec
            Logging.d("ConnectedDeviceName=" + sConnectedBtName);
            sLastLogTime = System.currentTimeMillis();
        }
        return sConnectedBtName;
    }

    /**
     * find chip vendor of the connected bt headset
     *
     * @return the chipset type of the connected device
     */
    public BTCustomManager.CHIPSET_TYPE getChipsetType() {
        return BTCustomManager.findChipVendor(getConnectedDeviceName());
    }

    /**
     * Connects to the customs BT headset
     *
     * @param deviceName
     *            the connected customs headset device name
     * @param deviceAddress
     *            the connected customs headset device address
     */
    public void CustomConnect(String deviceName, String deviceAddress) {
        mBtCustomls.connect(deviceName, deviceAddress);
    }

    /**
     * Disconnects from the customs BT headset
     */
    public void CustomDisconnect() {
        if (mBtCustomls.isConnected()) {
            mBtCustomls.disconnect();
        }
    }

    /**
     * set 'PEDO Duration' set to bt headset
     *
     * @param interval
     *            the duration
     */
    public void setPedoDuration(long interval) {
        if (isConnectedBTCustom()) {
            mBtCustomls.setPedoDuration(interval);
        }
    }

    /**
     * set 'pedo period' set to bt headset in background mode
     */
    public void setPedoPeriodBackground() {
        if (isConnectedBTCustom()) {
            mBtCustomls.setPedoPeriodBackground();
        }
    }

    /**
     * set 'pedo period' set to bt headset in forground mode
     */
    public void setPedoPeriodForground() {
        if (isConnectedBTCustom()) {
            mBtCustomls.setPedoPeriodForground();
        }
    }

    public void requestSharemeConnectMaster() {
        if (isConnectedBTCustom()) {
            mBtCustomls.requestSharemeConnectMaster();
        }
    }

    public void requestSharemeConnectSlave() {
        if (isConnectedBTCustom()) {
            mBtCustomls.requestSharemeConnectSlave();
        }
    }

    public void requestSharemeDisconnect() {
        if (isConnectedBTCustom()) {
            mBtCustomls.requestSharemeDisconnect();
        }
    }

    /**
     * set bt headset volume
     *
     * @param level
     *            the volume level
     */
    public void setVolume(int level) {
        if (isConnectedBTCustom()) {
            mBtCustomls.setVolume(level);
        }
    }

    /**
     * get bt headset volume
     */
    public void getVolume() {
        if (isConnectedBTCustom()) {
            mBtCustomls.getVolume();
        }
    }

    /**
     * set bt headset EQ mode
     *
     * @param eqMode
     *            the EQ mode
     */
    public void setEQ(int eqMode) {
        if (isConnectedBTCustom()) {
            mBtCustomls.setEQmode(eqMode);
        }
    }

    /**
     * get bt headset EQ mode
     */
    public void getEQ() {
        if (isConnectedBTCustom()) {
            mBtCustomls.getEQmode();
        }
    }

    /**
     * set bt headset caller
     *
     * @param enabled
     *            off or on
     *
     */
    public void setCallerID(boolean enabled) {
        if (isConnectedBTCustom()) {
            mBtCustomls.setCallerID(enabled);
        }
    }

    /**
     * get bt headset caller name status
     */
    public void getCallerNameStatus() {
        if (isConnectedBTCustom()) {
            mBtCustomls.getCallerNameStatus();
        }
    }

    /**
     * set bt headset VoiceCommand
     *
     * @param enabled
     *            off or on
     */
    public void setVoiceCommand(boolean enabled) {
        if (isConnectedBTCustom()) {
            mBtCustomls.setVoiceCommand(enabled);
        }
    }

    /**
     * get bt headset voice command status
     */
    public void getVoiceCommandStatus() {
        if (isConnectedBTCustom()) {
            mBtCustomls.getVoiceCommandStatus();
        }
    }

    /**
     * set bt headset VoiceDial
     *
     * @param enabled
     *            off or on
     */
    public void setVoiceDial(boolean enabled) {
        if (isConnectedBTCustom()) {
            mBtCustomls.setVoiceDial(enabled);
        }
    }

    /**
     * get bt headset voice dial status
     */
    public void getVoiceDial() {
        if (isConnectedBTCustom()) {
            mBtCustomls.getVoiceDial();
        }
    }

    /**
     * get bt headset battery level
     */
    public void getBatteryLevel() {
        if (isConnectedBTCustom()) {
            mBtCustomls.getBatteryLevel();
        }
    }

    /**
     * set bt headset VibrationCount
     *
     * @param txCount
     *            the vibration count
     */
    public void setVibrationCount(int txCount) {
        if (isConnectedBTCustom()) {
            mBtCustomls.setVibrationCount(txCount);
        }
    }

    /**
     * get bt headset vibration count
     */
    public void getVibrationNotifCounter() {
        if (isConnectedBTCustom()) {
            mBtCustomls.getVibrationNotifCounter();
        }
    }

    /**
     * get bt headset fw version
     */
    public void getFwVersion() {
        if (isConnectedBTCustom()) {
            mBtCustomls.getFwVersion();
        }
    }

    private BTManager setContext(Context context) {
        this.mContext = context;
        return this;
    }

    /**
     * start BT and SCO
     *
     * @param listener
     *            a listener ToneNTalk bt headset event
     * @return true on success, otherwise false
     */
    public boolean startBluetoothSco(OnCustomEventListener listener) {
        // The listener must be set before starting, because both the direct path and the later
        // onServiceConnected callback report through it.
        this.mListener = listener;
        // Without a proxy, the return value only says whether the profile bind was requested; the
        // SCO result comes later through the listener.
        if (mBtHeadset == null) {
            return obtainBluetoothProfile();
        } else {
            return startBluetoothSco();
        }
    }

    /**
     * stop Bluetooth SCO audio mode and stop BT Voice recognition
     */
    public void stopBluetoothSco() {
        Logging.d(">>>>> Stop bluetooth SCO");
        // Skipped when no start is active, so a second stop is a no-op.
        if (mListener != null) {
            stopVoiceRecognition();
            releaseBluetoothProfile();
            mListener = null;
        }
    }

    private boolean obtainBluetoothProfile() {
        Logging.d(">>>>>");
        return BluetoothAdapter.getDefaultAdapter().getProfileProxy(mContext, this, BluetoothProfile.HEADSET);
    }

    private void releaseBluetoothProfile() {
        Logging.d(">>>>> mBtHeadset=" + mBtHeadset);
        if (mBtHeadset != null) {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if (btAdapter != null) {
                btAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBtHeadset);
            }
        }
        mBtHeadset = null;
    }

    /**
     * The receiver is registered on each start, so audio state changes are seen from the moment
     * voice recognition is requested.
     */
    private boolean startBluetoothSco() {
        mContext.registerReceiver(this, new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED));
        Logging.d(">>>>> Starting bluetooth SCO");
        return startVoiceRecognition();
    }

    /**
     * Only the first connected headset is used; with none connected this returns false.
     */
    private boolean startVoiceRecognition() {
        if (mBtHeadset != null) {
            if (mBtHeadset.getConnectedDevices().size() > 0) {
                Logging.d(">>> BtHeadset=" + mBtHeadset + ", connectedDevices=" + mBtHeadset.getConnectedDevices().size());
                BluetoothDevice device = mBtHeadset.getConnectedDevices().get(0);
                // If audio is already routed, SCO_CONNECTED is sent right away, since no state
                // change broadcast will follow.
                if (mBtHeadset.isAudioConnected(device)) {
                    Logging.d("Already Sco connected");
                    mListener.onStateChanged(OnCustomEventListener.CUSTOM_STATE.SCO_CONNECTED);
                    return true;
                } else {
                    // Starting voice recognition on the headset is what opens the SCO audio link;
                    // false means the device refused it.
                    boolean status = mBtHeadset.startVoiceRecognition(device);
                    if (!status) {
                        Logging.e("Device does not support BT VR.");
                    }
                    return status;
                }
            }
        }
        Logging.d(">>> BtHeadset= null");
        return false;
    }

    private void stopVoiceRecognition() {
        Logging.d(">>> BtHeadset=" + mBtHeadset);
        if (mBtHeadset != null) {
            if (mBtHeadset.getConnectedDevices().size() > 0) {
                BluetoothDevice device = mBtHeadset.getConnectedDevices().get(0);
                mBtHeadset.stopVoiceRecognition(device);
            }
        }
    }

    /**
     * Starts ota update
     *
     * @param mControl
     *            the OTA controller
     */
    public void startOTA(OtaController mControl) {
        if (isConnectedBTCustom()) {
            mBtCustomls.startOTA(mControl);
        }
    }

    /**
     * check connectivity of headset
     *
     * @return true when the given headset is connected
     */
    public boolean CustomIsConnect(String connectedDeviceName) {
        return mBtCustomls.isConnected(connectedDeviceName);
    }

    /**
     * check connectivity of headset
     *
     * @return true when connected
     */
    public boolean CustomIsConnect() {
        return mBtCustomls.isConnected();
    }

    /**
     * check connectivity of headset
     *
     * @return true when connected
     */
    public static boolean isConnectedBTCustom() {
        boolean isConnected = false;
        // All static custom-channel calls route through this check, so they do nothing until the
        // custom manager exists and is connected.
        if ((mBtCustomls != null) && mBtCustomls.isConnected()) {
            isConnected = true;
        }
        return isConnected;
    }

    private static void isA2DPHeadsetConnected(final Context context, final OnCheckBluetoothHeadsetConnectionStatusListener listener ) {
        // With Bluetooth off, the listener gets zero counts, no custom support and null name and
        // address; a null listener falls through to the profile query instead of returning.
        if (!BluetoothUtil.isEnableBluetooth() && listener != null) {
            listener.onCheckHeadsetConnectionState(0, 0, false, null, null);
            return;
        }

        // The result arrives asynchronously through this one-shot listener, so callers must wait
        // for onCheckHeadsetConnectionState rather than read sConnectedBtName right after this
        // call.
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                int connectedCount = 0;
                String prevBtName = sConnectedBtName;
                String addr = "";
                sConnectedBtName = "";

                boolean isSupportBtCustom = false;
                boolean isLgHeadset = false;

                String lgHeadsetAddr = null;
                int lgHeadsetConnectedCount = 0;
                // The name starts as the first connected device with a non-empty name, but any LG
                // headset later in the list overwrites it, so the last LG headset found wins.
                for (BluetoothDevice device : proxy.getConnectedDevices()) {
                    String deviceName = device.getName();

                    // Skips devices that are not fully connected or report no name, since the name
                    // is what the LG and custom checks match on.
                    if ((proxy.getConnectionState(device) != BluetoothProfile.STATE_CONNECTED) ||
                            TextUtils.isEmpty(deviceName)) {
                        continue;
                    }

                    boolean isLgDevice = isLGHeadset(context, deviceName);

                    // Keeps the address of a device whose name matches the previous check; only
                    // used when several LG headsets are connected and the previous name is not
                    // itself an LG headset name.
                    if (prevBtName.equals(device.getName()))
                        addr = device.getAddress();

                    boolean isEmptyBtName = sConnectedBtName.isEmpty();
                    String btAddress = device.getAddress();

                    if (isEmptyBtName) {
                        sConnectedBtName = deviceName;
                        isSupportBtCustom = mBtCustomls.isSupportCustom(deviceName);
                    }

                    if (isLgDevice) {
                        isLgHeadset = true;
                        sConnectedBtName = deviceName;
                        isSupportBtCustom = mBtCustomls.isSupportCustom(deviceName);
                        lgHeadsetAddr = btAddress;
                        lgHeadsetConnectedCount++;
                    }
                    connectedCount++;
                    Logging.d("connectedBtHeadset(A2DP)[" + connectedCount + "] = " + sConnectedBtName);
                }

                // With more than one LG headset up, keep the name seen on the last check when it
                // is still an LG headset, so the choice does not jump between devices; otherwise
                // fall back to the last LG headset seen in the loop and its address.
                if ((lgHeadsetConnectedCount > 1) && !prevBtName.isEmpty()) {
                    Logging.d("Multiple LG headset connected");

                    if (isLGHeadset(context, prevBtName)) {
                        sConnectedBtName = prevBtName;
                    } else {
                        addr = lgHeadsetAddr;
                    }
                    isLgHeadset = true;
                    isSupportBtCustom = mBtCustomls.isSupportCustom(sConnectedBtName);
                } else {
                    // With zero or one LG headset, the address reported is the LG headset's
                    // address, or null when none was found, even if a matching non-LG address was
                    // picked up in the loop.
                    addr = lgHeadsetAddr;
                }

                // The proxy is only needed for the device list, so it is closed before connecting
                // the custom channel and before calling the listener.
                BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);

                // A custom connection is opened only for exactly one LG headset that supports it
                // and only when none is open yet; two or more LG headsets drop any existing custom
                // connection.
                if (isLgHeadset) {
                    if (lgHeadsetConnectedCount == 1) {
                        if (!TextUtils.isEmpty(addr)
                                && !TextUtils.isEmpty(sConnectedBtName)
                                && isSupportBtCustom
                                && !mBtCustomls.isConnected()) {
                            mBtCustomls.connect(sConnectedBtName, addr);
                        }
                    } else {
                        mBtCustomls.disconnect();
                    }
                }

                // Called without a null check, unlike the Bluetooth-off path above, so a null
                // listener throws here.
                listener.onCheckHeadsetConnectionState(connectedCount, lgHeadsetConnectedCount, isSupportBtCustom,
                        sConnectedBtName, addr);
            }

            @Override
            public void onServiceDisconnected(int profile) {
                // This function is not implemented
            }
        }, BluetoothProfile.A2DP);
    }

    /**
     * check a headset connected and report the result to the listener
     */
    public static void isHeadsetConnected(Context context, OnCheckBluetoothHeadsetConnectionStatusListener listener) {
        // With Bluetooth off the cached name is cleared first; the profile query still runs when
        // all headsets are enabled in preferences.
        if (!BluetoothUtil.isEnableBluetooth()) {
            sConnectedBtName = "";
            if (PreferenceHelper.instance(context).isEnableAllHeadset()) {
                isA2DPHeadsetConnected(context, listener);
            } else if (listener != null) {
                listener.onCheckHeadsetConnectionState(0, 0, false, null, null);
            }
        } else {
            isA2DPHeadsetConnected(context, listener);
        }
    }

    public boolean isUseToneNTalkFreeAppWithEarbuds() {
        return isUseToneNTalkFreeAppWithEarbuds;
    }

    /**
     * check lg headset
     *
     * @param context
     *            is the application context for getting PreferenceHelper
     *            instance
     * @param checkDeviceName
     *            Following headset is available.<br>
     *            LGHBS,LGHBM,LGHFB,LGMSB
     *
     * @return true : one of lg headset connected
     */
    public static boolean isLGHeadset(Context context, String checkDeviceName) {
        Logging.d("isLGHeadset - name : " + checkDeviceName);

        // Reset on every call, so the flag reflects only the most recent name checked; in the A2DP
        // loop that is the last device examined.
        isUseToneNTalkFreeAppWithEarbuds = false;
        if (TextUtils.isEmpty(checkDeviceName)) {
            return false;
        }

        // When all headsets are enabled, every non-empty name counts as an LG headset and the
        // earbuds flag stays false.
        if (PreferenceHelper.instance(context).isEnableAllHeadset()) {
            return true;
        }

        // These earbuds are reported as not LG headsets, so this app leaves them to the ToneNtalk
        // Free App.
        if (StringUtil.indexOfAny(checkDeviceName, LG_HEADSET_2020_2021)) {
            isUseToneNTalkFreeAppWithEarbuds = true;
            return false;
        }

        // FL7 earbuds are handed off only when the Free App is installed; otherwise they fall
        // through to the model-name match below.
        if (StringUtil.indexOfAny(checkDeviceName, LG_FL7_EARBUDS)) {
            if (context.getPackageManager().getLaunchIntentForPackage("com.lge.tonentalkplus.tonentalkfree") != null) {
                isUseToneNTalkFreeAppWithEarbuds = true;
                return false;
            }
        }

        // Spaces are stripped before matching, so a name written with spaces between the letters
        // of a model prefix still matches.
        checkDeviceName = checkDeviceName.replace(" ", "");
        return StringUtil.indexOfAny(checkDeviceName, LG_HEADSET);
    }

    public void setEventListener(OnCustomEventListener listener) {
        mBtCustomls.setEventListener(listener);
    }

    /**
     * Time of the last name log, in milliseconds; shared by all callers.
     */
    static long sLastLogTime = 0;
}
