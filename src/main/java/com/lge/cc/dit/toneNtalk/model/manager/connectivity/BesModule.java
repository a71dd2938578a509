/*
 * Drives a serial Bluetooth link to a paired device and turns app requests for volume, EQ,
 * battery, beeps and voice notifications into queued commands. The public request methods only put
 * an EventID on a queue. Once BT_CONNECTED arrives, a 500 ms interval fires the command at the
 * queue head through PropertyObservable, and updateView builds its CmdInfo frame and writes it.
 * The head stays queued until a reply in UPDATA_RECE_DATA polls it, or until the same frame has
 * been fired nine times in a row. Incoming frames lose a 4-byte header and return as
 * UPDATA_RECE_DATA, whose first comma-separated field picks the listener callback. The
 * isConnecting, isConnected and disconnecting flags decide whether a dropped link is retried after
 * 2 s or reported as BT_DISCONNED.
 */
package com.lge.cc.dit.toneNtalk.model.manager.connectivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.b.a.a.a_2;
import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.devicemodel.BaseModel;
import com.lge.cc.dit.toneNtalk.model.interfaces.BluetoothCustomInterface;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCustomEventListener;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.bes.business.Observable.BaseInfo;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.bes.business.Observable.Event;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.bes.business.Observable.EventID;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.bes.business.Observable.PropertyObservable;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.bes.business.enty.CmdInfo;
import com.lge.cc.dit.toneNtalk.presenter.Presenter;
import com.lge.cc.dit.toneNtalk.rx.RxBus;
import com.lge.cc.dit.toneNtalk.rx.RxEvent;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.tts.TTS;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * A singleton that is passed to sppConnector.a as its callback object and is also a
 * PropertyObservable listener. sListener must be set before any connection or reply arrives,
 * because disconnectSpp, BT_CONNECTED and the reply cases call it directly.
 */
public class BesModule extends BluetoothCustomInterface implements a_2, Event {

    /**
     * Holds the Context from the first getInstance call for as long as the class stays loaded.
     */
    @SuppressLint("StaticFieldLeak")
    private static BesModule sInstance;

    /**
     * Key passed to com.b.b.b_2 in the constructor with a "" default, and again in
     * BT_CHANGE_DEVICE with an empty string.
     */
    private final static String DEVICE_MAC = "DEVICE_MAC";
    private final static String SEND_DATA = "SEND_DATA";

    /**
     * The set of events connectSpp registers this object for; updateView switches on these.
     * BLE_CHANGE_DEVICE, which connectSpp also fires, is not in the set.
     */
    private static final com.lge.cc.dit.toneNtalk.model.manager.connectivity.bes.business.Observable.EventID[] eventIDs = {
            EventID.BT_DISCONNED,
            EventID.BT_CONNECTED,
            EventID.BT_CONNECT_ERROR,
            EventID.BT_CHANGE_DEVICE,
            EventID.BT_NEW_DEVICE_CONNECT,
            EventID.BT_SEND_CMD,
            EventID.CMD_OP_BATTERY_STATUS_DISPLAY,
            EventID.CMD_OP_MERIDIAN_EFFECT,
            EventID.CMD_OP_EQ_SELECT,
            EventID.CMD_OP_VOLUME_CONTROL_PLUS,
            EventID.CMD_OP_VOLUME_CONTROL_DEC,
            EventID.UPDATA_SEND_DATA,
            EventID.UPDATA_RECE_DATA,
            EventID.CMD_BT_SPP_DISCONNECT,
            EventID.CMD_OP_VOLUME_CONTROL_SET,
            EventID.CMD_OP_VOLUME_CONTROL_GET,
            EventID.CMD_OP_EQ_SET,
            EventID.CMD_OP_EQ_GET,
            EventID.CMD_OP_FIRMWARE_VERSION_SET,
            EventID.CMD_OP_RIGHT_BEEP_SOUND_START,
            EventID.CMD_OP_RIGHT_BEEP_SOUND_STOP,
            EventID.CMD_OP_LEFT_BEEP_SOUND_START,
            EventID.CMD_OP_LEFT_BEEP_SOUND_STOP,
            EventID.CMD_OP_ENABLE_VOICE_NOTIFICATION,
            EventID.CMD_OP_DISABLE_VOICE_NOTIFICATION,
    };

    /**
     * Created in the constructor and recreated by connectSpp if null. Every write path first
     * checks sppConnector.d().
     */
    private com.b.a.a_2 sppConnector;

    private OnCustomEventListener sListener;
    private Context context;
    private Presenter presenter;

    private String btName;
    private String prevSendData;
    /**
     * Set by every connect call, even a rejected one. connectSpp passes it as the parameter of
     * BT_NEW_DEVICE_CONNECT.
     */
    private String address;

    /**
     * Counts back-to-back UPDATA_SEND_DATA events that carry the same string as prevSendData. It
     * resets to 0 when the string changes or when the head is dropped.
     */
    private int sameDataRetrySendingCount;
    /**
     * The last battery reply field multiplied by 10, so a field of 7 is stored as 70. It stays 0
     * until the first battery reply.
     */
    private int leftBatteryAmount;
    private int rightBatteryAmount;
    /**
     * Both values are read by sendCmd each time their command reaches the queue head, not when
     * queued. Two queued CMD_OP_VOLUME_CONTROL_SET entries therefore both send the most recent
     * setVolume level.
     */
    private int eqIndex;
    private int volumeLevel;

    /**
     * isConnecting is a 1 s guard against repeated connect calls. isConnected is set true only by
     * a successful attempt in BT_NEW_DEVICE_CONNECT. disconnecting is set by disconnecting() and
     * cleared in BT_DISCONNED.
     */
    private boolean isConnecting;
    private boolean isConnected;
    private boolean disconnecting;

    /**
     * A non-null disposable means the interval is running. cmdQueue is null whenever the interval
     * is stopped, so offer drops requests in that state.
     */
    private Disposable disposable;
    private Queue<EventID> cmdQueue;

    /**
     * Registers only with sppConnector, not with PropertyObservable. updateView receives nothing
     * until connect or resetConnect runs connectSpp.
     */
    @SuppressLint("CheckResult")
    private BesModule(Context context) {

        this.context = context;
        presenter = Presenter.getInstance(context);

        sppConnector = com.b.a.a_2.a();
        sppConnector.c();
        sppConnector.a(BesModule.this);

        // The stored value reaches sppConnector.a only when it contains ':'. The "" default and
        // any value without a colon skip the call.
        String savedMac = (String) com.b.b.b_2.b(context, DEVICE_MAC, "");
        if (savedMac != null && savedMac.contains(":")) {
            sppConnector.a(savedMac);
        }
    }

    /**
     * Shared by connect, resetConnect and the 2 s reconnect timer in onConnectionStateChanged. The
     * listener is removed before it is added, so each call starts from no registration for this
     * object before subscribing to eventIDs.
     */
    private void connectSpp() {

        Logging.d("connectSpp");

        if (sppConnector == null) {
            sppConnector = com.b.a.a_2.a();
        }

        sppConnector.c();
        sppConnector.a(BesModule.this);

        PropertyObservable.getInstance().removeListener(this);
        PropertyObservable.getInstance().addListener(this, eventIDs);
        PropertyObservable.getInstance().fireEvent(EventID.BLE_CHANGE_DEVICE, null, null);
        // The attempt itself runs in updateView's BT_NEW_DEVICE_CONNECT case with the stored
        // address. A null or colon-less address ends in disconnectSpp there.
        PropertyObservable.getInstance().fireEvent(EventID.BT_NEW_DEVICE_CONNECT, null, null, address);
    }

    /**
     * Does not stop the command interval; both updateView callers run stopCmdInterval right after
     * it. isConnected is cleared first so that a later link-down callback reports BT_DISCONNED
     * instead of scheduling a reconnect.
     */
    private void disconnectSpp() {

        Logging.d("disconnectSpp");

        isConnected = false;

        if (sppConnector != null) {
            sppConnector.c();
            sppConnector.b();
        }

        PropertyObservable.getInstance().removeListener(this);

        sListener.onStateChanged(OnCustomEventListener.CUSTOM_STATE.DISCONNECTED);
    }

    /**
     * Lazy and synchronized. Only the first caller's context is kept, and contexts passed on later
     * calls are ignored.
     */
    public static synchronized BesModule getInstance(Context context) {

        if (sInstance == null) {
            sInstance = new BesModule(context);
        }

        return sInstance;
    }

    /**
     * A request is queued only while sppConnector.d() passes and the interval has created
     * cmdQueue; otherwise it is dropped with a log and no error. Duplicate IDs are queued as
     * separate entries, and each one waits for its own reply or for the retry limit.
     */
    private void offer(EventID eventId) {

        if (sppConnector == null || !sppConnector.d()) {
            Logging.d("offer - sppConnector is null or disconnected - return");
            return;
        }

        if (cmdQueue == null) {
            Logging.d("offer - cmdQueue is null - return");
            return ;
        }

        cmdQueue.offer(eventId);
    }

    /**
     * Returns the head without removing it, so every tick fires the same command again until poll
     * runs. Returns null for an absent or empty queue, which sendCmd ignores.
     */
    private EventID peek() {

        if(cmdQueue == null || cmdQueue.isEmpty()) {
            return null;
        }

        Logging.d("peek - cmdQueue size : " + cmdQueue.size());

        return cmdQueue.peek();
    }

    /**
     * Called on a reply or at the retry limit. It removes whatever entry is at the head without
     * checking that the reply matches it. It does nothing if the queue is already gone, for
     * example when a reply lands after stopCmdInterval.
     */
    private void poll() {

        if(cmdQueue == null || cmdQueue.isEmpty()) {
            return ;
        }

        cmdQueue.poll();

        Logging.d("poll - cmdQueue size : " + cmdQueue.size());
    }

    /**
     * Turns a queue entry into a fired event that carries one byte, which the matching updateView
     * case can place in its CmdInfo payload.
     */
    private void sendCmd(EventID eventID) {

        if(eventID == null) {
            return ;
        }

        Logging.d("sendCmd - eventId : " + eventID);

        switch (eventID) {

            case CMD_OP_VOLUME_CONTROL_SET:
                Logging.d("volumeLevel: " + volumeLevel);
                int maxVolume = BesModule.getInstance(context).getMaxVolume();
                // volume level 0 is not sent; clamp into 1..maxVolume
                if (volumeLevel == 0) {
                    volumeLevel = 1;
                } else if (volumeLevel > maxVolume) {
                    volumeLevel = maxVolume;
                }
                // The clamped value is written back to volumeLevel, so retries fire the same byte.
                // For example, setVolume(20) on a device whose max is 16 sends 16, and
                // setVolume(0) sends 1. Negative levels are not changed by either branch.
                PropertyObservable.getInstance().fireEvent(eventID, null, null, (byte) volumeLevel);
                break;
            case CMD_OP_EQ_SET:
                // Subtracts 1 and keeps the low two bits, so index 1 gives 0, 4 gives 3, 0 gives 3
                // and 5 gives 0.
                PropertyObservable.getInstance().fireEvent(eventID, null, null, (byte) ((eqIndex - 1) & 0x03));
                break;
            case CMD_OP_BATTERY_STATUS_DISPLAY:
            case CMD_OP_VOLUME_CONTROL_GET:
            case CMD_OP_EQ_GET:
            case CMD_OP_FIRMWARE_VERSION_SET:
            case CMD_OP_LEFT_BEEP_SOUND_START:
            case CMD_OP_RIGHT_BEEP_SOUND_START:
            case CMD_OP_LEFT_BEEP_SOUND_STOP:
            case CMD_OP_RIGHT_BEEP_SOUND_STOP:
            case CMD_OP_ENABLE_VOICE_NOTIFICATION:
            case CMD_OP_DISABLE_VOICE_NOTIFICATION:
                // The 0x01 argument is not read by these updateView cases, which each build a
                // fixed one-byte 0x00 payload.
                PropertyObservable.getInstance().fireEvent(eventID, null, null, (byte) 0x01);
                break;
            default:
                break;
        }
    }


    /**
     * Writes only when the link check passes and the message is non-empty. The write result is
     * only logged. For a queued command a failed write is simply fired again on the next tick,
     * because the head stays in place.
     */
    private void sendMessage(byte[] message) {

        if (sppConnector != null && sppConnector.d()) {
            if (message != null && message.length > 0) {
                Logging.d("sendMessage - send data : " + com.b.b.a_2.a(message));

                boolean result = sppConnector.a(message);
                Logging.d("sendMessage - write : " + result);
            }
        }
    }

    /**
     * Started from BT_CONNECTED. The disposable guard means repeated BT_CONNECTED events keep the
     * running interval and its existing queue instead of replacing them.
     */
    @SuppressLint("CheckResult")
    private void startCmdInterval() {

        if(disposable != null) {
            return ;
        }

        Logging.d("startCmdInterval");

        // The queue must exist before the two requests below, otherwise offer would drop them.
        // Those requests become the first commands sent after connecting.
        cmdQueue = new LinkedList<>();

        getBatteryLevel();

        // Adds nothing for the four model types that getVolume skips, so only the battery request
        // is queued in that case.
        getVolume();

        // every 500 ms, send the command at the head of the queue
        disposable = Observable
                .interval(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Long>) aLong -> sendCmd(peek()));
    }

    /**
     * Setting cmdQueue to null, not just clearing it, makes offer reject requests until the next
     * startCmdInterval. Disposing clears the guard so a later BT_CONNECTED can start a fresh
     * interval.
     */
    private void stopCmdInterval() {

        Logging.d("stopCmdInterval");

        if (cmdQueue != null) {
            cmdQueue.clear();
            cmdQueue = null;
        }

        if(disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public OnCustomEventListener checkEventListener() {
        return sListener;
    }

    /**
     * Returns false only while an earlier call is still inside its 1 s window, and true otherwise.
     * For example, calls at 0 ms and 400 ms give true then false, and a call at 1100 ms goes
     * ahead.
     */
    @SuppressLint("CheckResult")
    @Override
    public boolean connect(String name, String omacAddress) {

        btName = name;
        address = omacAddress;

        if(isConnecting) {
            Logging.d("connect - sppConnector is connecting - return");
            return false;
        }

        isConnecting = true;

        // isConnecting is cleared only by this one-shot timer on the main thread, never by the
        // connection succeeding or failing.
        Observable
                .timer(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Long>) aLong -> isConnecting = false);

        // Checked after the guard is armed, so even this early return blocks further connect calls
        // for 1 s.
        if (sppConnector != null && sppConnector.d()) {
            Logging.d("connect - sppConnector is already connected - return");
            return true;
        }

        Logging.d("connect - btName : " + name + ", address : " + omacAddress);

        connectSpp();

        return true;
    }


    @Override
    public void disableVoiceNotification() {

        Logging.d("disableVoiceNotification");

        offer(EventID.CMD_OP_DISABLE_VOICE_NOTIFICATION);
    }

    /**
     * Tears nothing down directly. The fired CMD_BT_SPP_DISCONNECT reaches updateView through the
     * registration made in connectSpp, and that case runs disconnectSpp and stopCmdInterval.
     */
    @Override
    public void disconnect() {

        Logging.d("disconnect");

        PropertyObservable.getInstance().fireEvent(EventID.CMD_BT_SPP_DISCONNECT, null, null, (byte) 0x01);
    }

    /**
     * Opens a teardown window. Until BT_DISCONNED is handled, every link callback, even
     * connected=true, is reported as BT_DISCONNED and no reconnect is scheduled.
     */
    public void disconnecting() {
        disconnecting = true;
    }


    @Override
    public void enableVoiceNotification() {

        Logging.d("enableVoiceNotification");

        offer(EventID.CMD_OP_ENABLE_VOICE_NOTIFICATION);
    }

    @Override
    public String getAddress() {
        return address;
    }


    @Override
    public void getBatteryLevel() {

        Logging.d("getBatteryLevel");

        offer(EventID.CMD_OP_BATTERY_STATUS_DISPLAY);
    }

    @SuppressLint("CheckResult")
    @Override
    public void getEQ() {

        Logging.d("getEQ");

        offer(EventID.CMD_OP_EQ_GET);
    }

    @Override
    public void getFwVersion() {

        Logging.d("getFwVersion");
    }

    @Override
    public void getLanguageSet() {

    }

    /**
     * Reflects the last battery reply. If the left field fails to parse, both values keep their
     * earlier values.
     */
    public int getLeftBatteryAmount() {
        return leftBatteryAmount;
    }

    /**
     * Samsung devices use max volume level 17, all others 16.
     *
     * @return max volume
     * */
    public int getMaxVolume() {

        // Build.MANUFACTURER is lowercased before the substring test, so any letter case matches.
        // The result is read again on every volume send.
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        Logging.d("getMaxVolume - manufacturer : " + manufacturer);

        if(manufacturer.contains("samsung")) {
            return 17;
        } else {
            return 16;
        }
    }

    @Override
    public String getName() {
        return btName;
    }


    public int getRightBatteryAmount() {
        return rightBatteryAmount;
    }

    @Override
    public void getVPLanguage() {

    }

    /**
     * The model name is fetched from presenter on every call. For the four listed types nothing is
     * queued, so no volume reply follows.
     */
    @SuppressLint("CheckResult")
    @Override
    public void getVolume() {

        Logging.d("getVolume");

        if ((BaseModel.TYPE.HBSAL4.toString().equals(presenter.getModelName())) ||
                (BaseModel.TYPE.HBSPAL4.toString().equals(presenter.getModelName())) ||
                (BaseModel.TYPE.HBSAL5.toString().equals(presenter.getModelName())) ||
                (BaseModel.TYPE.HBSPAL5.toString().equals(presenter.getModelName()))) {

            return;
        }

        offer(EventID.CMD_OP_VOLUME_CONTROL_GET);
    }

    /**
     * Reports sppConnector.d(), not the isConnected field, which only records whether the last
     * BT_NEW_DEVICE_CONNECT attempt succeeded.
     */
    @Override
    public boolean isConnected() {

        if (sppConnector == null) {
            Logging.d("isConnected - sppConnector is null");
            return false;
        }

        Logging.d("isConnected - sppConnector.isConnected() : " + sppConnector.d());

        return sppConnector.d();
    }


    /**
     * The checks run in this order: a pending disconnecting() overrides everything, connected=true
     * fires BT_CONNECTED, a drop while isConnected is true schedules connectSpp after 2 s, and any
     * other drop fires BT_DISCONNED.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onConnectionStateChanged(boolean connected) {

        Logging.d("onConnectionStateChanged connected  : " + connected);

        if(disconnecting) {
            PropertyObservable.getInstance().fireEvent(EventID.BT_DISCONNED, null, null);
            return ;
        }

        if (connected) {
            PropertyObservable.getInstance().fireEvent(EventID.BT_CONNECTED, null, null);
        } else {
            // isConnected is cleared by disconnectSpp and at the start of each
            // BT_NEW_DEVICE_CONNECT. Only a link opened by a successful attempt there gets the
            // retry, and a deliberate disconnect does not.
            if (isConnected) {
                // the link dropped while connected: reconnect after a delay
                Observable.timer(2000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Consumer<Long>) aLong -> connectSpp());

            } else {
                PropertyObservable.getInstance().fireEvent(EventID.BT_DISCONNED, null, null);
            }
        }
    }

    @Override
    public void onReceive(UUID sppUuid, byte[] bytes) {

        // strip the 4-byte header before handing the payload on
        if (bytes.length > 4) {

            // A 7-byte frame yields a 3-byte payload copied from index 4. Frames of 4 bytes or
            // fewer fire nothing at all.
            byte[] dstData = new byte[bytes.length - 4];

            System.arraycopy(bytes, 4, dstData, 0, bytes.length - 4);

            // The payload goes on as the string returned by com.b.b.a_2.a. UPDATA_RECE_DATA splits
            // that string on commas.
            PropertyObservable.getInstance().fireEvent(EventID.UPDATA_RECE_DATA, null, null,
                    com.b.b.a_2.a(dstData));
        }
    }

    /**
     * Reruns connectSpp with the stored address. It bypasses both the 1 s guard and the
     * already-connected check in connect.
     */
    @Override
    public void resetConnect() {

        Logging.d("resetConnect");

        connectSpp();
    }

    @Override
    public void sendCommand(int cmdType, byte[] params) {

    }


    /**
     * Only the latest index is kept. It is encoded to 0..3 when CMD_OP_EQ_SET reaches the queue
     * head.
     */
    @Override
    public void setEQ(int index) {

        Logging.d("setEQ - index : " + index);

        eqIndex = index;

        offer(EventID.CMD_OP_EQ_SET);
    }

    /**
     * Holds a single listener, and each call replaces the previous one.
     */
    @Override
    public void setEventListener(OnCustomEventListener listener) {

        sListener = listener;
    }

    @Override
    public void setVPLanguage(int Lang) {

    }

    /**
     * Skipped for the same four model types as getVolume. The level is clamped later in sendCmd,
     * not here.
     */
    @Override
    public void setVolume(int level) {

        Logging.d("setVolume - level : " + level);

        if ((BaseModel.TYPE.HBSAL4.toString().equals(presenter.getModelName())) ||
                (BaseModel.TYPE.HBSPAL4.toString().equals(presenter.getModelName())) ||
                (BaseModel.TYPE.HBSAL5.toString().equals(presenter.getModelName())) ||
                (BaseModel.TYPE.HBSPAL5.toString().equals(presenter.getModelName()))) {
            return;
        }

        volumeLevel = level;

        offer(EventID.CMD_OP_VOLUME_CONTROL_SET);
    }

    /**
     * Each beep start and stop is a separate queue entry. In UPDATA_RECE_DATA the codes 0b to 0e
     * poll them, matching the low byte of command codes 0x900B to 0x900E.
     */
    public void startLeftBeepSound() {

        Logging.d("startLeftBeepSound");

        offer(EventID.CMD_OP_LEFT_BEEP_SOUND_START);
    }

    public void startRightBeepSound() {

        Logging.d("startRightBeepSound");

        offer(EventID.CMD_OP_RIGHT_BEEP_SOUND_START);
    }

    public void stopLeftBeepSound() {

        Logging.d("stopLeftBeepSound");

        offer(EventID.CMD_OP_LEFT_BEEP_SOUND_STOP);
    }

    public void stopRightBeepSound() {

        Logging.d("stopRightBeepSound");

        offer(EventID.CMD_OP_RIGHT_BEEP_SOUND_STOP);
    }

    /**
     * Handles PropertyObservable events. Connection events manage the link and the command
     * interval. Each command case builds a CmdInfo from a command code and a payload, reports its
     * string form as UPDATA_SEND_DATA, passes that string to com.b.b.b_2.a under SEND_DATA, and
     * writes the bytes. UPDATA_RECE_DATA parses replies and completes queued commands.
     */
    @Override
    public void updateView(EventID eventID, BaseInfo model, Collection<? extends BaseInfo> list, Object... filterParameters) {

        CmdInfo cmdInfo;

        String strCMD;
        String[] arrCMD;

        switch (eventID) {

            case BT_CONNECTED:

                Logging.d("BT_CONNECTED");

                // The listener hears CONNECTED before the interval starts and the battery and
                // volume requests are queued.
                sListener.onStateChanged(OnCustomEventListener.CUSTOM_STATE.CONNECTED);

                startCmdInterval();

                if (TTS.getInstance(context).isSpeaking()) {
                    RxBus.getInstance().sendEmptyMessage(RxEvent.REQUEST_ENABLE_VOICE_NOTIFICATION);
                }

                break;

            case BT_CONNECT_ERROR:

                Logging.d("BT_CONNECT_ERROR");

                break;

            // Runs the same teardown as BT_DISCONNED but leaves the disconnecting flag unchanged.
            case CMD_BT_SPP_DISCONNECT:

                disconnectSpp();

                stopCmdInterval();

                break;

            case BT_DISCONNED:

                Logging.d("BT_DISCONNED");

                disconnectSpp();

                stopCmdInterval();

                // Cleared only here, which closes the window opened by disconnecting().
                disconnecting = false;

                break;

            // The address comes from filterParameters[0], which connectSpp supplies. A missing,
            // null or colon-less address, or a false result from sppConnector.a, falls through to
            // disconnectSpp.
            case BT_NEW_DEVICE_CONNECT:

                isConnected = false;

                if (sppConnector == null) {
                    Logging.d("BT_NEW_DEVICE_CONNECT sppConnector is null");
                    disconnectSpp();
                    return;
                }

                if (filterParameters != null) {

                    String address = (String) filterParameters[0];
                    if (address != null && address.contains(":")) {

                        boolean ret = sppConnector.a(address);

                        if (ret) {
                            Logging.d("BT_NEW_DEVICE_CONNECT - connect success");
                            isConnected = true;
                            return;
                        } else {
                            Logging.d("BT_NEW_DEVICE_CONNECT - connect fail");
                        }
                    }
                }

                Logging.d("BT_NEW_DEVICE_CONNECT connect RET FALSE OR OBJ == NULL");

                disconnectSpp();

                break;

            // Writes a CmdInfo built by the caller right away, with no queue and no retry
            // counting. Nothing is written unless filterParameters is non-null and model is a
            // CmdInfo.
            case BT_SEND_CMD:

                Logging.d("BT_SEND_CMD");

                if (sppConnector != null && sppConnector.d()) {
                    if (filterParameters != null && model instanceof CmdInfo) {
                        byte[] strsend = ((CmdInfo) model).toBytes();
                        Logging.d("READY SEND DATA "
                                + com.b.b.a_2.a(strsend));

                        sendMessage(strsend);
                    }
                }

                break;

            case BT_CHANGE_DEVICE:

                Logging.d("BT_CHANGE_DEVICE");

                com.b.b.b_2.a(context, DEVICE_MAC, "");

                disconnectSpp();

                break;

            case CMD_OP_MERIDIAN_EFFECT:

                // The payload byte comes from filterParameters[0], which must hold a Byte for the
                // unboxing cast to work.
                cmdInfo = new CmdInfo((short) 0x9002,
                        new byte[] {
                                (byte) filterParameters[0]
                        });

                if (sppConnector != null && sppConnector.d()) {

                    Logging.d("CMD_OP_MERIDIAN_EFFECT", com.b.b.a_2.a(cmdInfo.toBytes()));

                    // The string fired here drives the same-data retry counter in the
                    // UPDATA_SEND_DATA case. Every command case below repeats this step.
                    PropertyObservable.getInstance().fireEvent(EventID.UPDATA_SEND_DATA, null, null,
                            com.b.b.a_2.a(cmdInfo.toBytes()));
                    com.b.b.b_2.a(context, SEND_DATA, com.b.b.a_2.a(cmdInfo.toBytes()));

                    byte[] strsend = cmdInfo.toBytes();

                    sendMessage(strsend);
                }

                break;

            case CMD_OP_EQ_SELECT:

                break;

            case CMD_OP_VOLUME_CONTROL_PLUS:

                break;

            case CMD_OP_VOLUME_CONTROL_DEC:

                break;

            case CMD_OP_RIGHT_BEEP_SOUND_START:

                // The beep, firmware, EQ-get, volume-get, battery and voice-notification cases
                // differ only in their command code. Each sends a single 0x00 payload byte.
                cmdInfo = new CmdInfo((short) 0x900B,
                        new byte[]{
                                0x00
                        });

                if (sppConnector != null && sppConnector.d()) {

                    Logging.d("CMD_OP_RIGHT_BEEP_SOUND_START", com.b.b.a_2.a(cmdInfo.toBytes()));

                    PropertyObservable.getInstance().fireEvent(EventID.UPDATA_SEND_DATA, null, null,
                            com.b.b.a_2.a(cmdInfo.toBytes()));
                    com.b.b.b_2.a(context, SEND_DATA, com.b.b.a_2.a(cmdInfo.toBytes()));

                    byte[] strsend = cmdInfo.toBytes();

                    sendMessage(strsend);
                }

                break;

            case CMD_OP_RIGHT_BEEP_SOUND_STOP:

                cmdInfo = new CmdInfo((short) 0x900C,
                        new byte[]{
                                0x00
                        });

                if (sppConnector != null && sppConnector.d()) {

                    Logging.d("CMD_OP_RIGHT_BEEP_SOUND_STOP", com.b.b.a_2.a(cmdInfo.toBytes()));

                    PropertyObservable.getInstance().fireEvent(EventID.UPDATA_SEND_DATA, null, null,
                            com.b.b.a_2.a(cmdInfo.toBytes()));
                    com.b.b.b_2.a(context, SEND_DATA, com.b.b.a_2.a(cmdInfo.toBytes()));

                    byte[] strsend = cmdInfo.toBytes();

                    sendMessage(strsend);
                }

                break;

            case CMD_OP_LEFT_BEEP_SOUND_START:

                cmdInfo = new CmdInfo((short) 0x900D,
                        new byte[]{
                                0x00
                        });

                if (sppConnector != null && sppConnector.d()) {

                    Logging.d("CMD_OP_LEFT_BEEP_SOUND_START",
                            com.b.b.a_2.a(cmdInfo.toBytes()));

                    PropertyObservable.getInstance().fireEvent(EventID.UPDATA_SEND_DATA, null, null,
                            com.b.b.a_2.a(cmdInfo.toBytes()));
                    com.b.b.b_2.a(context, SEND_DATA, com.b.b.a_2.a(cmdInfo.toBytes()));

                    byte[] strsend = cmdInfo.toBytes();

                    sendMessage(strsend);
                }

                break;

            case CMD_OP_LEFT_BEEP_SOUND_STOP:

                cmdInfo = new CmdInfo((short) 0x900E,
                        new byte[]{
                                0x00
                        });

                if (sppConnector != null && sppConnector.d()) {

                    Logging.d("CMD_OP_LEFT_BEEP_SOUND_STOP", com.b.b.a_2.a(cmdInfo.toBytes()));

                    PropertyObservable.getInstance().fireEvent(EventID.UPDATA_SEND_DATA, null, null,
                            com.b.b.a_2.a(cmdInfo.toBytes()));
                    com.b.b.b_2.a(context, SEND_DATA, com.b.b.a_2.a(cmdInfo.toBytes()));

                    byte[] strsend = cmdInfo.toBytes();

                    sendMessage(strsend);
                }

                break;

            case CMD_OP_FIRMWARE_VERSION_SET:

                cmdInfo = new CmdInfo((short) 0x900A,
                        new byte[]{
                                0x00
                        });

                if (sppConnector != null && sppConnector.d()) {

                    Logging.d("CMD_OP_FIRMWARE_VERSION_SET", com.b.b.a_2.a(cmdInfo.toBytes()));

                    PropertyObservable.getInstance().fireEvent(EventID.UPDATA_SEND_DATA, null, null,
                            com.b.b.a_2.a(cmdInfo.toBytes()));
                    com.b.b.b_2.a(context, SEND_DATA, com.b.b.a_2.a(cmdInfo.toBytes()));

                    byte[] strsend = cmdInfo.toBytes();

                    sendMessage(strsend);
                }

                break;

            case CMD_OP_EQ_SET:

                // The payload byte is the 0..3 value that sendCmd derived from eqIndex.
                cmdInfo = new CmdInfo((short) 0x9008,
                        new byte[]{
                                (byte) filterParameters[0]
                        });

                if (sppConnector != null && sppConnector.d()) {

                    Logging.d("CMD_OP_EQ_SET", com.b.b.a_2.a(cmdInfo.toBytes()));

                    PropertyObservable.getInstance().fireEvent(EventID.UPDATA_SEND_DATA, null, null,
                            com.b.b.a_2.a(cmdInfo.toBytes()));
                    com.b.b.b_2.a(context, SEND_DATA, com.b.b.a_2.a(cmdInfo.toBytes()));

                    byte[] strsend = cmdInfo.toBytes();

                    sendMessage(strsend);
                }

                break;

            case CMD_OP_EQ_GET:

                cmdInfo = new CmdInfo((short) 0x9009,
                        new byte[]{
                                0x00
                        });

                if (sppConnector != null && sppConnector.d()) {

                    Logging.d("CMD_OP_EQ_GET", com.b.b.a_2.a(cmdInfo.toBytes()));

                    PropertyObservable.getInstance().fireEvent(EventID.UPDATA_SEND_DATA, null, null,
                            com.b.b.a_2.a(cmdInfo.toBytes()));
                    com.b.b.b_2.a(context, SEND_DATA, com.b.b.a_2.a(cmdInfo.toBytes()));

                    byte[] strsend = cmdInfo.toBytes();

                    sendMessage(strsend);
                }

                break;

            case CMD_OP_VOLUME_CONTROL_SET:

                // The same level byte appears twice in the payload, so level 10 is sent as {0x0A,
                // 0x0A}.
                cmdInfo = new CmdInfo((short) 0x9006,
                        new byte[]{
                                (byte) filterParameters[0],
                                (byte) filterParameters[0]
                        });

                if (sppConnector != null && sppConnector.d()) {

                    Logging.d("CMD_OP_VOLUME_CONTROL_SET", com.b.b.a_2.a(cmdInfo.toBytes()));

                    PropertyObservable.getInstance().fireEvent(EventID.UPDATA_SEND_DATA, null, null,
                            com.b.b.a_2.a(cmdInfo.toBytes()));
                    com.b.b.b_2.a(context, SEND_DATA, com.b.b.a_2.a(cmdInfo.toBytes()));

                    byte[] strsend = cmdInfo.toBytes();

                    sendMessage(strsend);
                }

                break;

            case CMD_OP_VOLUME_CONTROL_GET:

                cmdInfo = new CmdInfo((short) 0x9007,
                        new byte[]{
                                0x00
                        });

                if (sppConnector != null && sppConnector.d()) {

                    Logging.d("CMD_OP_VOLUME_CONTROL_GET", com.b.b.a_2.a(cmdInfo.toBytes()));

                    PropertyObservable.getInstance().fireEvent(EventID.UPDATA_SEND_DATA, null, null,
                            com.b.b.a_2.a(cmdInfo.toBytes()));
                    com.b.b.b_2.a(context, SEND_DATA, com.b.b.a_2.a(cmdInfo.toBytes()));

                    byte[] strsend = cmdInfo.toBytes();

                    sendMessage(strsend);
                }

                break;

            case CMD_OP_BATTERY_STATUS_DISPLAY:

                cmdInfo = new CmdInfo((short) 0x9001,
                        new byte[]{
                                0x00
                        });

                if (sppConnector != null && sppConnector.d()) {

                    Logging.d("CMD_OP_BATTERY_STATUS_DISPLAY", com.b.b.a_2.a(cmdInfo.toBytes()));

                    PropertyObservable.getInstance().fireEvent(EventID.UPDATA_SEND_DATA, null, null,
                            com.b.b.a_2.a(cmdInfo.toBytes()));
                    com.b.b.b_2.a(context, SEND_DATA, com.b.b.a_2.a(cmdInfo.toBytes()));

                    byte[] strsend = cmdInfo.toBytes();

                    sendMessage(strsend);
                }
                break;

            case CMD_OP_ENABLE_VOICE_NOTIFICATION:

                cmdInfo = new CmdInfo((short) 0x900F,
                        new byte[]{
                                0x00
                        });

                if (sppConnector != null && sppConnector.d()) {

                    Logging.d("CMD_OP_ENABLE_VOICE_NOTIFICATION", com.b.b.a_2.a(cmdInfo.toBytes()));

                    PropertyObservable.getInstance().fireEvent(EventID.UPDATA_SEND_DATA, null, null,
                            com.b.b.a_2.a(cmdInfo.toBytes()));
                    com.b.b.b_2.a(context, SEND_DATA, com.b.b.a_2.a(cmdInfo.toBytes()));

                    byte[] strsend = cmdInfo.toBytes();

                    sendMessage(strsend);
                }
                break;

            case CMD_OP_DISABLE_VOICE_NOTIFICATION:

                cmdInfo = new CmdInfo((short) 0x9010,
                        new byte[]{
                                0x00
                        });

                if (sppConnector != null && sppConnector.d()) {

                    Logging.d("CMD_OP_DISABLE_VOICE_NOTIFICATION", com.b.b.a_2.a(cmdInfo.toBytes()));

                    PropertyObservable.getInstance().fireEvent(EventID.UPDATA_SEND_DATA, null, null,
                            com.b.b.a_2.a(cmdInfo.toBytes()));
                    com.b.b.b_2.a(context, SEND_DATA, com.b.b.a_2.a(cmdInfo.toBytes()));

                    byte[] strsend = cmdInfo.toBytes();

                    sendMessage(strsend);
                }
                break;

            case UPDATA_SEND_DATA:

                Logging.d("UPDATA_SEND_DATA - " + filterParameters[0]);

                String strSendData = (String) filterParameters[0];

                // drop the queued command after it was sent unchanged too many times
                if (strSendData != null && strSendData.equals(prevSendData)) {

                    // With one tick every 500 ms, the first send stores prevSendData with the
                    // count at 0. Sends 2 to 8 raise the count to 7, and the 9th identical send,
                    // about 4 s after the first, drops the head and resets the count.
                    if(sameDataRetrySendingCount >= 7) {

                        poll();

                        sameDataRetrySendingCount = 0;

                    } else {

                        sameDataRetrySendingCount = sameDataRetrySendingCount + 1;

                        Logging.d("UPDATA_SEND_DATA - sameDataRetrySendingCount : " + sameDataRetrySendingCount);
                    }

                } else {
                    // A different string restarts counting. A reply's poll resets neither the
                    // count nor prevSendData, so if the next head builds the same bytes, counting
                    // continues from the earlier value.
                    sameDataRetrySendingCount = 0;
                    prevSendData = strSendData;
                }

                break;

            case UPDATA_RECE_DATA:

                Logging.d("UPDATA_RECE_DATA : " + filterParameters[0]);

                strCMD = (String) filterParameters[0];

                if (TextUtils.isEmpty(strCMD)) {
                    return;
                }

                // Values are taken from the end of the array, so the last one or two fields are
                // used no matter how many fields come before them.
                arrCMD = strCMD.split(",");

                switch (arrCMD[0]) {

                    case "01":

                        // If the last two fields are 5 and 8, the listener receives "5" and "8"
                        // and the stored amounts become 50 and 80.
                        sListener.onReceiveCustomBluetoothEvent(context.getString(R.string.GET_BATTERY),
                                arrCMD[arrCMD.length - 2], arrCMD[arrCMD.length - 1]);

                        // If the right field fails to parse, the left amount is already updated.
                        // If the left field fails, neither amount changes. The head is polled in
                        // either case.
                        try {

                            leftBatteryAmount = Integer.parseInt(arrCMD[arrCMD.length - 2]) * 10;
                            rightBatteryAmount = Integer.parseInt(arrCMD[arrCMD.length - 1]) * 10;

                        } catch (Exception e) {
                            Logging.e("UPDATA_RECE_DATA - getBattery - Exception : " + e.getMessage());
                        }

                        poll();

                        break;

                    case "0a":

                        sListener.onReceiveCustomBluetoothEvent(context.getString(R.string.bes_action_get_fw_version),
                                arrCMD[arrCMD.length - 1]);

                        poll();

                        break;

                    case "07":

                        sListener.onReceiveCustomBluetoothEvent(context.getString(R.string.GET_VOLUME),
                                arrCMD[arrCMD.length - 1]);

                        poll();

                        break;

                    case "09":

                        sListener.onReceiveCustomBluetoothEvent(context.getString(R.string.GET_EQ),
                                arrCMD[arrCMD.length - 1]);

                        poll();

                        break;

                    // other known responses only complete the queued command
                    case "06":
                    case "08":
                    case "0b":
                    case "0c":
                    case "0d":
                    case "0e":
                    case "0f":
                    case "10":

                        poll();

                        break;

                    // This reply posts RESPONSE_STOP_VOICE_NOTIFICATION without polling, so the
                    // queue head keeps being fired.
                    case "00":

                        Logging.d("UPDATA_RECE_DATA - RESPONSE_STOP_VOICE_NOTIFICATION");

                        RxBus.getInstance().sendEmptyMessage(RxEvent.RESPONSE_STOP_VOICE_NOTIFICATION);

                        break;
                    default:
                        break;
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void vibrate() {

    }

    @Override
    public void vibrate(int type) {

    }

}
