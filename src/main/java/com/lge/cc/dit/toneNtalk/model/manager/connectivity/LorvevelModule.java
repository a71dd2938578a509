/*
 * Bridges BluetoothCustomInterface calls to one OtaTransport link kept in a static field, and
 * turns the link's MMI, caller-name and SPP callbacks into action strings and state changes for
 * the listener in sListener. Most command methods first run checkLorvevelLinkForReconnectAndEnque.
 * When the link is down, that check starts a background connect through mConnectRun and saves the
 * packet in mQueue; when the link is up, the method calls the matching OtaTransport request
 * directly. After a successful connect, mConnectRun flushes mQueue in order under mLock, which
 * also guards every other change to the queue. disconnect() and an SPP disconnect drop the queue
 * and null the link, so the next command or connect builds a fresh one.
 */
package com.lge.cc.dit.toneNtalk.model.manager.connectivity;

import android.content.Context;
import android.util.Log;

import com.lorvevel.ota.flow.OtaController;
import com.lorvevel.sdk.core.link.OtaTransport;
import com.lorvevel.sdk.core.link.spp.SppStateListener;
import com.lorvevel.sdk.core.link.mmi.CallerNameEventListener;
import com.lorvevel.sdk.core.link.mmi.MmiEventListener;
import com.lorvevel.sdk.core.link.mmi.TransportConfig;
import com.lorvevel.sdk.core.util.HexUtil;
import com.lorvevel.sdk.core.util.PacketUtil;
import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.BluetoothCustomInterface;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCustomEventListener;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Wraps one OtaTransport link to an Lorvevel headset. Commands issued while the link is down are
 * queued and flushed in order once the background connect succeeds.
 */
public class LorvevelModule extends BluetoothCustomInterface {
    private static LorvevelModule sInstance = null;
    private static OnCustomEventListener sListener = null;
    /**
     * Shared link, set to null by disconnect() and rebuilt on demand by the link check,
     * resetConnect or mConnectRun. Every constructor call also overwrites it, so all instances
     * share whichever link was built last.
     */
    private static OtaTransport sLorvevelLink = null;
    /**
     * Target address and name saved by connect(); the reconnects in the link check and in
     * resetConnect only fire when both pass StringUtil.checkString.
     */
    private String mStrAddress = "";
    private String mStrName = "";
    private Context mContext = null;
    /**
     * Raw command packets waiting for the link; every add, every clear and the flush in
     * mConnectRun happen under mLock.
     */
    private ArrayList<byte[]> mQueue = new ArrayList<>();
    private final Object mLock = new Object();
    /**
     * Worker running mConnectRun; it is alive while a connect attempt is in progress, and the
     * runnable resets this field to null when it ends.
     */
    private Thread mConnectThread = null;
    /**
     * Set after a successful setVolume so that the next OnGetVolumeInd is not forwarded to the
     * listener; that handler clears it again.
     */
    private boolean mIsRequestVolumeLevel = false;
    private OtaController lorvevelOtaFlowMgr = null;

    /**
     * The first link uses the caller's context, while mContext keeps the application context for
     * later rebuilds and getAction; the caller-name listener is attached only after mConnectRun
     * connects.
     */
    public LorvevelModule(Context context) {
        sLorvevelLink = new OtaTransport(context);
        sLorvevelLink.setMmiEventListener(mOnLorvevelMmiEventListener);
        sLorvevelLink.setSppStateListener(lorvevelSppStateListener);
        mContext = context.getApplicationContext();
    }

    // Recreates the link if needed and queues the command while the connection is not ready
    private boolean checkLorvevelLinkForReconnectAndEnque(byte[] data) {
        // Returns false when no link can be built because there is no context, or when the link is
        // down; in the down case it also starts a connect for the saved name and address and
        // queues data, and callers then skip the live request. Returns true when connected, and
        // the caller sends the request itself. Null data is never queued, so a null call only
        // triggers the reconnect.
        if (sLorvevelLink == null) {
            if(mContext == null) {
                return false;
            } else {
                // A link recreated here gets the same MMI and SPP listeners that the connect
                // runnable attaches when it builds the link itself.
                sLorvevelLink = new OtaTransport(mContext.getApplicationContext());
                sLorvevelLink.setMmiEventListener(mOnLorvevelMmiEventListener);
                sLorvevelLink.setSppStateListener(lorvevelSppStateListener);
            }
        }

        if (!sLorvevelLink.isConnected()) {
            if (StringUtil.checkString(mStrAddress) && StringUtil.checkString(mStrName)) {
                // connect() starts no new thread while an earlier attempt is still alive, so
                // repeated calls here while disconnected only add packets to the queue.
                connect(mStrName, mStrAddress);
            }
            if (data != null) {
                synchronized (mLock) {
                    mQueue.add(data);
                }
            }
            Logging.d("Lorvevel is not Connected!!!");
            return false;
        }
        // If the connect thread is still running after the link reports connected, the packet is
        // also queued for that thread's flush, and the true result still lets the caller send it
        // live.
        if (mConnectThread != null && mConnectThread.isAlive() && data != null) {
            synchronized (mLock) {
                mQueue.add(data);
            }
            return true;
        }
        return true;
    }

    private String getAction(int id) {
        // Resolves an action string resource through the application context stored in the
        // constructor.
        return mContext.getString(id);
    }

    /**
     * Lazy synchronized singleton; the context is used only when the first instance is built.
     */
    public synchronized static LorvevelModule getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LorvevelModule(context);
        }
        return sInstance;
    }

    public void applyOTA() {
        // Does nothing until startOTA has stored a controller, and does nothing again after
        // clearOTA has dropped it.
        if (lorvevelOtaFlowMgr != null)
            lorvevelOtaFlowMgr.start();
    }

    @Override
    public OnCustomEventListener checkEventListener() {
        return sListener;
    }

    public void clearOTA() {
        // Only the reference is dropped; no stop call is made on the controller, and applyOTA
        // becomes a no-op.
        lorvevelOtaFlowMgr = null;
    }

    @Override
    public boolean connect(String name, String address) {
        // Name and address are stored even when an attempt is already running and false is
        // returned, so the next reconnect targets them. True means a connect thread was started,
        // not that the link is up.
        mStrAddress = address;
        mStrName = name;
        if (mConnectThread != null && mConnectThread.isAlive()) {
            return false;
        }
        mConnectThread = null;
        mConnectThread = new Thread(mConnectRun);
        mConnectThread.start();
        return true;
    }

    @Override
    public void disableVoiceNotification() {

    }

    @Override
    public void disconnect() {
        // The queue is emptied first so that packets meant for this connection are not flushed
        // into a later one. Nulling the link makes the next check, resetConnect or mConnectRun
        // build a new one.
        synchronized (mLock) {
            mQueue.clear();
        }
        if (sLorvevelLink != null) {
            sLorvevelLink.disconnect();
            sLorvevelLink = null;
        }
    }

    @Override
    public void enableVoiceNotification() {

    }

    @Override
    public String getAddress() {
        return mStrAddress;
    }

    @Override
    public void getBatteryLevel() {
        // The two requests are checked separately. When disconnected, both packets are queued, and
        // the second connect request starts no second thread while the first is alive.
        if (checkLorvevelLinkForReconnectAndEnque(TransportConfig.BATTERY)) {
            sLorvevelLink.getBattery();
            Logging.d("mLorvevelLink.getBattery();");
        }
        if (checkLorvevelLinkForReconnectAndEnque(TransportConfig.TWS_SLAVE_BATTERY)) {
            sLorvevelLink.getTwsSlaveBattery();
            Logging.d("mLorvevelLink.getTwsSlaveBattery();");
        }
    }

    @Override
    public void getCallerNameStatus() {
        if (checkLorvevelLinkForReconnectAndEnque(TransportConfig.CALLER_NAME_STATUS)) {
            sLorvevelLink.getCallerNameStatus();
        }
    }

    @Override
    public void getEQ() {
        if (!checkLorvevelLinkForReconnectAndEnque(TransportConfig.EQ_GET)) return;
        sLorvevelLink.getEq();
    }

    @Override
    public void getFwVersion() {
        // Unlike the other getters, this skips the link check. It does nothing if disconnect() has
        // nulled the link.
        if (sLorvevelLink != null) {
            sLorvevelLink.getFwVersion();
        }
    }

    @Override
    public void getLanguageSet() {
        // Passes null, so nothing is queued and no request is sent; the call only triggers a
        // reconnect when the link is down.
        if (!checkLorvevelLinkForReconnectAndEnque(null)) {
        }
    }

    @Override
    public String getName() {
        return mStrName;
    }

    @Override
    public void getVPLanguage() {
        if (!checkLorvevelLinkForReconnectAndEnque(TransportConfig.VP_LANGUAGE_GET)) return;
        sLorvevelLink.getVoicePromptLanguage();
    }

    @Override
    public void getVibrationNotifCounter() {
        if (checkLorvevelLinkForReconnectAndEnque(TransportConfig.VIBRATION_COUNT_GET)) {
            sLorvevelLink.getVibrationNotifCounter();
        }
    }

    @Override
    public void getVoiceCommandStatus() {
        if (checkLorvevelLinkForReconnectAndEnque(TransportConfig.VOICE_COMMAND_STATUS)) {
            sLorvevelLink.getVoiceCommandStatus();
        }
    }

    @Override
    public void getVolume() {
        if (!checkLorvevelLinkForReconnectAndEnque(TransportConfig.VOLUME_GET)) return;
        sLorvevelLink.getVolume();
    }

    @Override
    public boolean isConnected() {
        // The link is null after disconnect(), which counts as not connected.
        if (sLorvevelLink == null) {
            return false;
        }
        return sLorvevelLink.isConnected();
    }

    @Override
    public void resetConnect() {
        // Builds the link through mContext, which already holds the application context.
        if (sLorvevelLink == null) {
            // The link built here gets the same listeners that the connect runnable attaches.
            sLorvevelLink = new OtaTransport(mContext);
            sLorvevelLink.setMmiEventListener(mOnLorvevelMmiEventListener);
            sLorvevelLink.setSppStateListener(lorvevelSppStateListener);
        }
        // Without a valid saved name and address, the method stops after making sure a link object
        // exists.
        if (StringUtil.checkString(mStrAddress) && StringUtil.checkString(mStrName)) {
            if (sLorvevelLink.isConnected()) {
                // disconnect() nulls sLorvevelLink. connect() then starts a thread that builds a new
                // link with listeners.
                disconnect();
            }
            // Queued commands are dropped here even when the link was not connected, so only
            // requests made after the reset reach the device.
            synchronized (mLock) {
                mQueue.clear();
            }
            connect(mStrName, mStrAddress);
        }
    }

    @Override
    public void sendCommand(final int feature, byte[] data) {
        // feature is not used; data is queued as given, or sent as a raw command once connected.
        if (!checkLorvevelLinkForReconnectAndEnque(data))
            return;
        sLorvevelLink.sendCommand(data);
    }

    @Override
    public void setCallerID(boolean enable) {
        // The queued packet is the fixed on or off constant matching enable, paired with the live
        // enable or disable call below.
        if (!checkLorvevelLinkForReconnectAndEnque(enable ? TransportConfig.CALLER_ID_ON : TransportConfig.CALLER_ID_OFF))
            return;
        if (enable) {
            sLorvevelLink.enableCallerId();
        } else {
            sLorvevelLink.disableCallerId();
        }
    }

    @Override
    public void setEQ(int eq) {
        // Only the low byte of eq is kept; for example, 3 becomes 0x03 and 300 becomes 44. The
        // queued packet wraps that byte with PacketUtil.buildCommand under EQ_SET, while the live
        // path passes the same byte to setEqMode.
        byte[] data = new byte[1];
        data[0] = (byte) eq;

        if (!checkLorvevelLinkForReconnectAndEnque(PacketUtil.buildCommand(TransportConfig.EQ_SET, data)))
            return;
        sLorvevelLink.setEqMode(data[0]);
    }

    @Override
    public void setEventListener(OnCustomEventListener listener) {
        // Stored statically, so one listener is shared by all instances and read by every callback
        // below.
        sListener = listener;
    }

    @Override
    public void setVPLanguage(int lang) {
        // Uses the same single-byte narrowing as setEQ; the queued packet is built under
        // VP_LANGUAGE_SET.
        byte[] data = new byte[1];
        data[0] = (byte) lang;

        if (!checkLorvevelLinkForReconnectAndEnque(PacketUtil.buildCommand(TransportConfig.VP_LANGUAGE_SET, data)))
            return;
        sLorvevelLink.setVoicePromptLanguage(data[0]);
    }

    @Override
    public void setVibrationCount(int count) {
        byte[] data = new byte[1];
        // Narrowed to one byte like setEQ. A zero status in OnSetVibrationNotifCounterResp then
        // reads the counter back from the device.
        data[0] = (byte) count;

        if (checkLorvevelLinkForReconnectAndEnque(PacketUtil.buildCommand(TransportConfig.VIBRATION_COUNT_SET, data))) {
            sLorvevelLink.setVibrationCount(data[0]);
        }
    }

    @Override
    public void setVoiceCommand(boolean enable) {
        if (!checkLorvevelLinkForReconnectAndEnque(enable ? TransportConfig.VOICE_COMMAND_ON : TransportConfig.VOICE_COMMAND_OFF))
            return;
        if (enable) {
            sLorvevelLink.enableVoiceCommand();
        } else {
            sLorvevelLink.disableVoiceCommand();
        }

    }

    @Override
    public void setVolume(int level) {
        // Scales level by 8.5, truncates toward zero and clamps to 0..127. Level 3 gives 25, level
        // 10 gives 85, level 16 gives 136 and then 127, and -1 gives -8 and then 0.
        byte[] data = new byte[]{(byte) Math.max(0, Math.min(127, (int) (level * 8.5)))};

        // The queued packet carries the same scaled and clamped level as the live call below.
        if (!checkLorvevelLinkForReconnectAndEnque(PacketUtil.buildCommand(TransportConfig.VOLUME_SET, data)))
            return;
        Integer newLevel = (int) (level * 8.5);

        // Fail safe - start
        if (newLevel > 127) {
            newLevel = 127;
        } else if (newLevel < 0) {
            newLevel = 0;
        }
        // Fail safe - end

        try {
            // setVolume declares IOException; on failure the trace is printed and
            // mIsRequestVolumeLevel is not set, so the next volume report is still forwarded.
            sLorvevelLink.setVolume(newLevel.byteValue());
            mIsRequestVolumeLevel = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startOTA(OtaController lorvevelOtaFlowMgr) {
        // init receives whichever link object exists now, which is null after disconnect(); a link
        // rebuilt later is not handed to the controller.
        this.lorvevelOtaFlowMgr = lorvevelOtaFlowMgr;
        if (this.lorvevelOtaFlowMgr != null)
            this.lorvevelOtaFlowMgr.init(sLorvevelLink);
    }

    @Override
    public void vibrate() {
        if (!checkLorvevelLinkForReconnectAndEnque(TransportConfig.VIBRATE)) return;
        sLorvevelLink.vibrate();
    }

    @Override
    public void vibrate(int count) {
        // count is ignored, and the headset gets a single vibrate request.
        vibrate();
    }

    /**
     * Turns MMI callbacks into action strings for sListener. Byte values are forwarded through
     * String.valueOf, so they arrive as signed decimals; a battery byte of 80 is sent as "80".
     */
    private MmiEventListener mOnLorvevelMmiEventListener = new MmiEventListener() {
        @Override
        public void OnGetBatteryInd(byte batt_level) {
            if (sListener != null) {
                sListener.onReceiveCustomBluetoothEvent(getAction(R.string.lorvevel_action_get_battery_master), String.valueOf(batt_level));
            }
            Logging.d("Master Battery Level:" + String.valueOf(batt_level));
        }

        @Override
        public void OnGetTwsSlaveBatteryInd(byte batt_level) {
            if (sListener != null) {
                sListener.onReceiveCustomBluetoothEvent(getAction(R.string.lorvevel_action_get_battery_slave), String.valueOf(batt_level));
            }
            Logging.d("Slave Battery Level:" + String.valueOf(batt_level));
        }

        @Override
        public void OnTimeAlertEvent(byte alert_type) {
            // The alert type is only logged; the listener gets the bare next action.
            // OnReadingMessageEvent below likewise sends prev without its argument.
            if (sListener != null) {
                sListener.onReceiveCustomBluetoothEvent(getAction(R.string.lorvevel_action_next));
            }
            Logging.d("OnTimeAlertEvent: " + alert_type);
        }

        @Override
        public void OnReadingMessageEvent(byte read_type) {
            if (sListener != null) {
                sListener.onReceiveCustomBluetoothEvent(getAction(R.string.lorvevel_action_prev));
            }
            Logging.d("OnReadingMessageEvent:" + read_type);
        }

        @Override
        public void OnGetFwVersionInd(String strFwVer) {
            // Logged at error level through android.util.Log, unlike the other handlers, which use
            // Logging.
            Log.e("OnGetFwVersionInd", strFwVer);
            if (sListener != null) {
                sListener.onReceiveCustomBluetoothEvent(getAction(R.string.lorvevel_action_get_fw_version), strFwVer);
            }
        }

        @Override
        public void OnFavoriteCallEvent() {
            if (sListener != null) {
                sListener.onReceiveCustomBluetoothEvent(getAction(R.string.lorvevel_action_speed_dial));
            }
            Logging.d("OnFavoriteCallEvent");
        }

        @Override
        public void OnGetTwsSlaveFwVersionInd(String strTwsFwVer) {
        }

        @Override
        public void OnFfKeyEvent() {
            Logging.d("OnFfKeyEvent");
        }

        @Override
        public void OnRewKeyEvent() {
            Logging.d("OnRewKeyEvent");
        }

        @Override
        public void OnComboRewVolUpKeyEvent() {
            // Both key combinations map to the same find-phone action.
            if (sListener != null) {
                sListener.onReceiveCustomBluetoothEvent(getAction(R.string.lorvevel_action_find_phone));
            }
            Logging.d("OnComboRewVolUpKeyEvent");
        }

        @Override
        public void OnComboFfVolDownKeyEvent() {
            if (sListener != null) {
                sListener.onReceiveCustomBluetoothEvent(getAction(R.string.lorvevel_action_find_phone));
            }
            Logging.d("OnComboFfVolDownKeyEvent");
        }

        @Override
        public void OnFavoriteCallRegisterNumEvent() {
            Logging.d("OnFavoriteCallRegisterNumEvent");
        }

        @Override
        public void OnFavoriteCallRecentlyNumEvent() {
            Logging.d("OnFavoriteCallRecentlyNumEvent");
        }

        @Override
        public void OnReportAuxEqChanged(byte eq_index) {
        }

        @Override
        public void OnReportA2dpEqChanged(byte eq_index) {
        }

        @Override
        public void OnReportVoicePromptLangChanged(byte lang_id) {
        }

        @Override
        public void OnReportVoicePromptStatus(byte enable) {
        }

        @Override
        public void OnReportVoiceMemoEvent() {
        }

        @Override
        public void OnPlayFindToneResp(byte status) {
        }

        @Override
        public void OnGetBatteryVoltageInd(float voltage) {
            Logging.d("Battery Voltage:" + voltage);
        }

        @Override
        public void OnGetTwsSlaveFwVersionResp(byte status) {
        }

        @Override
        public void OnGetChargeBatteryStatusInd(byte charger_type) {
        }

        @Override
        public void OnGetChargeBatteryStatusFollowerInd(byte charger_type) {
        }

        @Override
        public void OnSetAuxEqResp(byte status) {
        }

        @Override
        public void OnSetA2dpEqResp(byte status) {
        }

        @Override
        public void OnGetFwVersionResp(byte status) {
        }

        @Override
        public void OnGetBatteryResp(byte status) {
        }

        @Override
        public void OnGetBatteryVoltageResp(byte status) {
            Logging.d(status);
        }

        @Override
        public void OnGetChargeBatteryStatusResp(byte status) {
        }

        @Override
        public void OnGetChargeBatteryStatusFollowerResp(byte status) {
        }

        @Override
        public void OnGetTwsSlaveBatteryResp(byte status) {
        }

        @Override
        public void OnSendVibrationNotificationResp(byte status) {
        }

        @Override
        public void OnSetCallerNameResp(byte status) {
        }

        @Override
        public void OnSetVolumeResp(byte status) {
        }

        @Override
        public void OnGetVolumeResp(byte status) {
        }

        @Override
        public void OnGetVolumeInd(byte vol_level) {
            // Forwards vol_level plus one, so a report of 7 reaches the listener as "8", unless
            // setVolume has just set the flag. The flag is cleared either way, so only one report
            // after a set is suppressed.
            if (sListener != null && !mIsRequestVolumeLevel) {
                int newLevel = vol_level + 1;
                sListener.onReceiveCustomBluetoothEvent(getAction(R.string.lorvevel_action_get_volume), String.valueOf(newLevel));
            }
            mIsRequestVolumeLevel = false;
        }

        @Override
        public void OnNextVoicePromptLangResp(byte status) {
        }

        @Override
        public void OnSetVoicePromptLangResp(byte status) {
        }

        @Override
        public void OnCheckEqInd(byte a2dp_eq_curr_idx, byte aux_eq_curr_idx, byte a2dp_eq_support, byte aux_eq_support, byte default_a2dp_eq) {
            // Only a positive A2DP index is forwarded. Index 0, and byte values above 127 that
            // read as negative, are logged but not sent.
            if (sListener != null && a2dp_eq_curr_idx > 0) {
                sListener.onReceiveCustomBluetoothEvent(getAction(R.string.lorvevel_action_get_eq_mode), String.valueOf(a2dp_eq_curr_idx));
            }

            Logging.d("a2dp idx, total:" + a2dp_eq_curr_idx + "," + a2dp_eq_support
                    + "\naux idx, total:" + aux_eq_curr_idx + "," + aux_eq_support
                    + "\ndefault peq:" + default_a2dp_eq);
        }

        @Override
        public void OnEnableVoicePromptResp(byte status) {
        }

        @Override
        public void OnDisableVoicePromptResp(byte status) {
        }

        @Override
        public void OnCheckVoicePromptResp(byte status) {
        }

        @Override
        public void OnCheckVoicePromptInd(byte enable, byte curr_idx, byte size, byte[] lang_enum) {
            if (sListener != null) {
                // Only the current index is forwarded; the enable flag, the size and the language
                // list are just logged.
                sListener.onReceiveCustomBluetoothEvent(getAction(R.string.lorvevel_action_get_voice_prompt), String.valueOf(curr_idx));
            }

            Logging.d(" enabled:" + enable
                    + "\nidx/count: " + curr_idx + "/" + size
                    + "\nenums:" + HexUtil.toHexString(lang_enum, lang_enum.length).concat(" "));
        }

        @Override
        public void OnCheckEqResp(byte status) {
        }

        @Override
        public void OnChangeEqModeResp(byte status) {
        }

        @Override
        public void OnEnableVoiceCommandResp(byte status) {
        }

        @Override
        public void OnDisableVoiceCommandResp(byte status) {
        }

        @Override
        public void OnGetVoiceCommandStatusInd(byte state) {
            if (sListener != null) {
                sListener.onReceiveCustomBluetoothEvent(getAction(R.string.lorvevel_action_get_voice_command_status), String.valueOf(state));
            }
        }

        @Override
        public void OnSetVibrationNotifCounterResp(byte status) {
            // The string compare is true exactly when status is 0. The counter is then re-read
            // directly from the link, bypassing the queue, and its value arrives through
            // OnGetVibrationNotifCounterInd.
            if (String.valueOf(status).equals("0")) {
                if (sLorvevelLink != null) {
                    sLorvevelLink.getVibrationNotifCounter();
                }
            }
        }

        @Override
        public void OnGetVibrationNotifCounterInd(byte counter) {
            if (sListener != null) {
                sListener.onReceiveCustomBluetoothEvent(getAction(R.string.lorvevel_action_get_vibration_count), String.valueOf(counter));
            }
        }

        @Override
        public void OnGetVibrationNotifCounterResp(byte counter) {

        }
        ///////////////Vibration end line
        @Override
        public void OnGetCallerNameStatusInd(byte state) {
            if (sListener != null) {
                sListener.onReceiveCustomBluetoothEvent(getAction(R.string.lorvevel_action_get_caller_name_status), String.valueOf(state));
            }
        }
    };

    /**
     * Attached to the link only in mConnectRun, after a successful connect.
     */
    private CallerNameEventListener mCallerNameEventListener = new CallerNameEventListener() {
        @Override
        public void OnReportEnterIncomingCall() {
            if (sListener != null) {
                sListener.onReceiveCustomBluetoothEvent(getAction(R.string.lorvevel_action_incomming_call));
            }
        }

        @Override
        public void OnReportExitIncomingCall() {
        }

        @Override
        public void OnReportSuccessResp(byte max_len) {
            if (sListener != null) {
                // max_len here, and the failure reason below, are forwarded as decimal strings.
                sListener.onReceiveCustomBluetoothEvent(getAction(R.string.lorvevel_action_caller_id_success), String.valueOf(max_len));
            }
        }

        @Override
        public void OnReportFailResp(byte reason) {
            if (sListener != null) {
                sListener.onReceiveCustomBluetoothEvent(getAction(R.string.lorvevel_action_caller_id_fail), String.valueOf(reason));
            }
        }

        @Override
        public void OnReportStopResp() {
            if (sListener != null) {
                sListener.onReceiveCustomBluetoothEvent(getAction(R.string.lorvevel_action_caller_id_stop));
            }
        }
    };

    private SppStateListener lorvevelSppStateListener = new SppStateListener() {
        @Override
        public void OnConnected() {
            // Only reports the state; mConnectRun flushes the queue, not this handler.
            if (sListener != null) {
                sListener.onStateChanged(OnCustomEventListener.CUSTOM_STATE.CONNECTED);
            }
        }

        @Override
        public void OnDisconnected() {
            if (sListener != null) {
                sListener.onStateChanged(OnCustomEventListener.CUSTOM_STATE.DISCONNECTED);
            }
            // If the link no longer reports connected, disconnect() clears the queue and nulls the
            // link, so the next command builds a fresh link and reconnects.
            if (!isConnected()) {
                disconnect();
            }
        }
    };

    private Runnable mConnectRun = new Runnable() {
        @Override
        public void run() {
            // Only the address is checked here; an empty one ends the attempt without touching the
            // link.
            if (!StringUtil.checkString(mStrAddress))
                Logging.d("str Address is empty");
            else {
                Logging.d("mLorvevelLink.connect");
                if (sLorvevelLink == null) {
                    sLorvevelLink = new OtaTransport(mContext.getApplicationContext());
                    sLorvevelLink.setMmiEventListener(mOnLorvevelMmiEventListener);
                    sLorvevelLink.setSppStateListener(lorvevelSppStateListener);
                }
                // On success, the caller-name listener is attached and the queue is drained head
                // first under mLock. Packets therefore go out in the order they were queued, and
                // new enqueues wait until the flush ends. On failure, the queue is kept for the
                // next attempt.
                if (sLorvevelLink.connect(mStrAddress)) {
                    sLorvevelLink.setCallerNameEventListener(mCallerNameEventListener);
                    synchronized (mLock) {
                        while (mQueue.size() != 0) {
                            sLorvevelLink.sendQueuedCommand(mQueue.get(0));
                            mQueue.remove(0);
                        }
                    }
                }
            }
            // Cleared on every path so that connect() can start a new attempt.
            mConnectThread = null;
        }
    };
}
