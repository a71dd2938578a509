/*
 * Runs a long-lived Android service that keeps one Bluetooth link to an audio device and exposes
 * commands on it to bound clients through the IBumblebee binder. Binder calls pass through
 * BumblebeeBind to service methods, which look up the ApplicationLayer stored for a connect type
 * and forward the request. Replies arrive in applicationLayerCallback, which updates the shared
 * DeviceInfo, EqParams and connection state and fans each report out to every registered
 * IBumblebeeCallback. An SPP server thread accepts incoming links while none is up; it is stopped
 * once state 512 is reported and restarted when the link drops to 0.
 */
package com.realsil.sdk.bbpro;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.realsil.sdk.bbpro.applicationlayer.ApplicationLayer;
import com.realsil.sdk.bbpro.applicationlayer.ApplicationLayerCallback;
import com.realsil.sdk.bbpro.model.DeviceInfo;
import com.realsil.sdk.bbpro.model.EqParams;
import com.realsil.sdk.core.bluetooth.BluetoothHelper;
import com.realsil.sdk.core.bluetooth.BluetoothProfileManager;
import com.realsil.sdk.core.logger.ZLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Note: if you call startForeground() with notification id 0,
 * then you won't be able to call notify(int, Notification)
 * to update that notification.
 */
public class BumblebeeService extends BaseService {

    /**
     * Also returned as the notification channel id and channel name.
     */
    public static final String TAG = "BumblebeeService";
    public static final String BUMBLEBEE_SERVICE_NAME = "com.realsil.sdk.bbpro.BumblebeeService";
    /**
     * Broadcast as the last step of onDestroy().
     */
    public static final String ACTION_KEEP_ALIVE = "com.realsil.sdk.action.KEEP_ALIVE";

    /**
     * Static, so every instance of the service shares it; set by configure() or filled with
     * defaults on first read by getBeeProParams().
     */
    private static BeeProParams mParams;

    /**
     * Used only by autoConnectDevice() to check that Bluetooth is enabled before the fallback
     * scan.
     */
    private BluetoothAdapter mAdapter;
    private HandlerThread mHandlerThread;
    /**
     * Runs on mHandlerThread; message 1 runs autoConnectDevice() off the main thread.
     */
    private Handler mHandler;
    /**
     * Each read, write and dispatch loop locks on this list itself, so a callback cannot be added
     * or removed while a report is being delivered.
     */
    private ArrayList<IBumblebeeCallback> mCallbacks = new ArrayList<>();
    /**
     * Keyed by connect type. startConnect() builds a layer without storing it; the layer is put
     * here only when the callback reports state 512 and removed on state 0 or by disconnect(). Its
     * presence is what isConnected() and every command method test.
     */
    private HashMap<Integer, ApplicationLayer> mApplicationMap = new HashMap<>();
    /**
     * Created lazily by getDeviceInfo() and replaced with a fresh object whenever
     * setCurrentDevice(null) clears the device, so reported values last only for one link.
     */
    private DeviceInfo mDeviceInfo;
    /**
     * Built from the last DSP params report that parsed without an exception; stays as it was when
     * a report fails to parse.
     */
    private EqParams mEqParams;
    /**
     * Package-private so BumblebeeGuardServiceConnection can store the guard proxy here once it
     * binds.
     */
    IBumblebeeGuardService guardService;

    /**
     * Values this class assigns: 0 after a drop or failure, 256 while startConnect() sets up a
     * link, 512 when connected or already connected, 768 once disconnect() has been asked.
     */
    private int mConnectState = 0;
    /**
     * Copied from mConnectState just before each change; the pair is logged as old -> new and
     * exposed through the binder.
     */
    private int mLastConnectState = mConnectState;
    private SppServerThread mSppServerThread = null;
    /**
     * When true, a drop to state 0 starts a new connect of type 1 to the same device instead of
     * restarting the SPP server; reset to false on state 512 and when that reconnect is started.
     */
    private boolean mReconnectPending;
    /**
     * Set by stopSppServerThread(); while it is true, startSppServerThread() starts no server.
     * onCreate() resets it, and so does a link dropping to state 0 without a pending reconnect.
     */
    private volatile boolean mServerStopped = false;

    /**
     * Device of the current or pending link; null after a drop. Read by the binder,
     * autoConnectDevice() and notifyConnectionStateChanged().
     */
    public BluetoothDevice mDevice;

    /**
     * The handler thread must exist before onStartCommand() posts the auto-connect message, which
     * is skipped while mHandler is null. mServerStopped is cleared before startSppServerThread()
     * because that call starts nothing while the flag is set.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ZLogger.d(true, "onCreate");
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        initHandlerThread();
        mBinder = new BumblebeeBind(this);
        mServerStopped = false;
        startSppServerThread();
    }

    /**
     * Teardown runs in order: quitting the looper drops any queued auto-connect message,
     * closeAll() disconnects every stored layer, and stopSppServerThread() sets mServerStopped
     * before stopping the server. The keep-alive broadcast is sent last, after all of this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ZLogger.i("BumblebeeServiceonDestroy()");
        if (null != mHandlerThread) {
            mHandlerThread.quit();
        }
        closeAll();
        stopSppServerThread();
        // ask to restart the service when it is killed
        ZLogger.i(true, "prepare to restart BumblebeeService when killed");
        Intent restartService = new Intent(ACTION_KEEP_ALIVE);
        sendBroadcast(restartService);
    }

    /**
     * A notification is always put in the foreground first, the custom one from the params if set,
     * otherwise the default app notification; when foreground is disabled it is then removed again
     * with stopForeground(true). getBeeProParams() supplies defaults when configure() was never
     * called. START_STICKY asks the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        ZLogger.d("beeParams:" + getBeeProParams().toString());
        if (getBeeProParams().getNotification() != null) {
            // custom notification
            startForeground(getNotificationId(), getBeeProParams().getNotification());
        } else {
            showForegroundNotification(getBeeProParams().getPendingIntent());
        }

        if (!getBeeProParams().isForegroundEnabled()) {
            // pause foreground and return true to remove the notification
            ZLogger.d("stopForeground");
            stopForeground(true);
        }

        if (getBeeProParams().isAutoConnectOnStart()) {
            ZLogger.d("AUTO_CONNECT_ON_START");
            if (mHandler != null) {
                // Message 1 is handled on the handler thread by autoConnectDevice(), so the
                // connect scan does not block onStartCommand().
                mHandler.sendMessage(mHandler.obtainMessage(1));
            }
        }
        ZLogger.v("onStartCommand--");
        return START_STICKY;
    }

    /**
     * Binder exposed to clients. Most methods fetch the outer service and return 16 (or false for
     * boolean queries) when none is held, otherwise pass the service's own result through
     * unchanged, such as 0 when sent or 32 when no layer exists for the connect type. The state,
     * device and device-info getters read outer fields directly instead.
     */
    private class BumblebeeBind extends IBumblebee.Stub implements IBinder {
        private BumblebeeService service;

        BumblebeeBind(BumblebeeService service) {
            this.service = service;
        }

        private BumblebeeService getService() {
            if (this.service != null) {
                return service;
            }
            return null;
        }

        /**
         * Result comes from the service: 48 for a null device, 0 in every other case, including
         * when a connect is already under way.
         */
        @Override
        public int startConnect(BluetoothDevice device, int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.startConnect(device, connectType);
        }

        /**
         * Reads the outer field directly, so it never returns 16; the value is one of the states
         * this class assigns to mConnectState.
         */
        @Override
        public int getConnectState() {
            return mConnectState;
        }

        @Override
        public int getLastConnectState() throws RemoteException {
            return mLastConnectState;
        }

        /**
         * Every transition first copies the current state into mLastConnectState, so this stays
         * true after a change until a transition repeats the same value. For example, after 256 ->
         * 512 it returns true; startConnect() on an already connected device then sets 512 -> 512
         * and it returns false.
         */
        @Override
        public boolean isConnectionStateChanged() throws RemoteException {
            if (mConnectState != mLastConnectState) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Returns null after a drop, because the connection callback clears mDevice on state 0.
         */
        @Override
        public BluetoothDevice getRemoteDevice() {
            return mDevice;
        }

        /**
         * Returns 0 from the service whether or not a layer existed; the state change reaches
         * clients through onConnectionStateChanged.
         */
        @Override
        public int disconnect(int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.disconnect(connectType);
        }

        /**
         * True only once the layer has reported state 512; during the 256 connecting phase this is
         * still false.
         */
        @Override
        public boolean isConnected(int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return false;
            }
            return service.isConnected(connectType);
        }

        @Override
        public int syncDspAudioEQ(int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.syncDspAudioEQ(connectType);
        }

        @Override
        public int clearDspAudioEQ(int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.clearDspAudioEQ(connectType);
        }

        @Override
        public int setAudioEqSettingIndex(int connectType, int index) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.setAudioEqSettingIndex(connectType, index);
        }

        /**
         * Only the request is sent; the index itself is not returned here.
         */
        @Override
        public int getAudioEqSettingIndex(int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.getAudioEqSettingIndex(connectType);
        }

        @Override
        public int getDspAudioEQ(int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.getDspAudioEQ(connectType);
        }

        @Override
        public int getDspParams(int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.getDspParams(connectType);
        }

        /**
         * eqSampleRate and eqDatas go to the layer unchanged; the service logs the sample rate in
         * hex first.
         */
        @Override
        public int setDspAudioEQ(int connectType, byte eqSampleRate, byte[] eqDatas) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.setDspAudioEQ(connectType, eqSampleRate, eqDatas);
        }

        @Override
        public int getOtaDeviceInfo(int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.getOtaDeviceInfo(connectType);
        }

        @Override
        public int triggerBleAdvertising(int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.triggerBleAdvertising(connectType);
        }

        @Override
        public int setMfb(int connectType, byte mfbSetting) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.setMfb(connectType, mfbSetting);
        }

        @Override
        public int getMfbSettings(int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.getMfbSettings(connectType);
        }

        @Override
        public int setLanguage(int connectType, byte language) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.setLanguage(connectType, language);
        }

        @Override
        public int getLanguage(int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.getLanguage(connectType);
        }

        @Override
        public int toggleDspPassthrough(int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.toggleDspPassthrough(connectType);
        }

        /**
         * type is passed unchanged; name reports with type 0 are stored as the LE name and type 1
         * as the BR/EDR name.
         */
        @Override
        public int getName(int connectType, byte type) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.getName(connectType, type);
        }

        @Override
        public int getLeAddr(int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.getLeAddr(connectType);
        }

        @Override
        public int changeRwsChannelSetting(int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.changeRwsChannelSetting(connectType);
        }

        @Override
        public int reqCmdSetVersion(int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.reqCmdSetVersion(connectType);
        }

        @Override
        public int toggleVibratorAndVp(int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.toggleVibratorAndVp(connectType);
        }

        @Override
        public int getVibratorStatus(int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.getVibratorStatus(connectType);
        }

        @Override
        public int checkVibration(int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.checkVibration(connectType);
        }

        @Override
        public int stopVibration(int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.stopVibration(connectType);
        }

        @Override
        public int setVibratorMode(int connectType, int value1, int value2, int value3) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.setVibratorMode(connectType, value1, value2, value3);
        }

        @Override
        public int setVibratorEnable(int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.setVibratorEnable(connectType);
        }

        @Override
        public int setVibratorDisable(int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.setVibratorDisable(connectType);
        }

        @Override
        public int getVibratorModeParameters(int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.getVibratorModeParameters(connectType);
        }

        /**
         * Sends the raw bytes as given through sendCommand(); nothing here checks or frames them.
         */
        @Override
        public int sendUserCommand(int connectType, byte[] data) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.sendCommand(connectType, data);
        }

        /**
         * Returns 0, not 16, when no service is held, and the service also returns 0 when no layer
         * exists, so callers cannot tell these cases from an indicator value of 0.
         */
        @Override
        public int getFuncationIndicator(int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return 0;
            }

            return service.getFuncationIndicator(connectType);
        }

        @Override
        public int updateIndicator(int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.updateIndicator(connectType);
        }

        /**
         * Decided from stored DeviceInfo and EqParams, not from connect type or a live request.
         */
        @Override
        public boolean isEqSettingsEnabled() {
            BumblebeeService service = getService();
            if (service == null) {
                return false;
            }

            return service.isEqSettingsEnabled();
        }

        @Override
        public int sendATone(int connectType, int tone) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.sendATone(connectType, tone);
        }

        /**
         * Null is ignored and a callback already in the list, by equals(), is not added twice, so
         * one report reaches it once.
         */
        @Override
        public void registerCallback(String tag, IBumblebeeCallback callback) {
            if (callback != null) {
                synchronized (mCallbacks) {
                    if (!mCallbacks.contains(callback)) {
                        mCallbacks.add(callback);
                    }
                    ZLogger.v("mCallbacks's size=" + mCallbacks.size());
                }
            }
        }

        /**
         * Removes the first equal entry; nothing changes when the callback was not registered.
         */
        @Override
        public void unregisterCallback(String tag, IBumblebeeCallback callback) {
            if (callback != null) {
                synchronized (mCallbacks) {
                    mCallbacks.remove(callback);
                    ZLogger.w("mCallbacks's size=" + mCallbacks.size());
                }
            }
        }

        /**
         * Only logs; no state is changed by this call.
         */
        @Override
        public void onFinishBind() {
            ZLogger.d("onFinishBind");
        }

        /**
         * connectType is not used to choose anything: the outer mDeviceInfo field is returned as
         * it is, without the lazy creation done by getDeviceInfo(), so it is null until something
         * in the service has created it.
         */
        @Override
        public DeviceInfo getDeviceInfo(int connectType) {
            return mDeviceInfo;
        }

        @Override
        public int changeDeviceName(int connectType, byte type, String name) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.changeDeviceName(connectType, type, name);
        }

        @Override
        public int setTtsLanguage(int connectType, byte language) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            ZLogger.v("setTtsLanguage");
            return service.setTtsLanguage(connectType, language);
        }

        /**
         * reqType is used as the connect type when the service looks up the layer.
         */
        @Override
        public int getStatus(int reqType, byte type) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.getStatus(reqType, type);
        }

        @Override
        public int setVolumeUp(int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            ZLogger.v("setVolumeUp");
            return service.setVolumeUp(connectType);
        }

        @Override
        public int setVolumeDown(int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            ZLogger.d("setVolumeDown");
            return service.setVolumeDown(connectType);
        }

        @Override
        public int setTtsConnected(int connectType) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }

            return service.setTtsConnected(connectType);
        }
    }

    //--------------------------------SPP server 接口----------------------------------
    private SppServerThreadCallback sppServerCallback = new SppServerThreadCallback() {

        // A report of false closes the socket if one came with it and restarts the server, which
        // does nothing while mServerStopped is set. A report of true hands the accepted socket to
        // startConnect() as connect type 1; if a layer for type 1 already exists or a connect is
        // under way, the socket is not handed to a new layer.
        @Override
        public void onConnectionStateChanged(BluetoothDevice device, boolean state, BluetoothSocket socket) {
            if (!state) {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                startSppServerThread();
            } else {
                if (socket != null && device != null) {
                    startConnect(device, 1, socket);
                } else {
                    ZLogger.w(true, "something error");
                }
            }
        }
    };

    //--------------------------------APP层接口--------------------------------
    private ApplicationLayerCallback applicationLayerCallback = new ApplicationLayerCallback() {

        // Central state machine for the link. It records the new state, then either stores the
        // layer (512) or removes and destroys it (0), and finally tells clients, except when a
        // pending reconnect is started instead.
        @Override
        public void onConnectionStateChanged(
                BluetoothDevice device,
                ApplicationLayer curApp,
                boolean status,
                int newState) {
            super.onConnectionStateChanged(device, curApp, status, newState);
            ZLogger.v(String.format(Locale.US, "status=%b, newState=%d", status, newState));
            // Anything other than success with a non-zero state counts as a drop: for example
            // status false with newState 512 records state 0 and clears the device, which also
            // resets DeviceInfo.
            if (status && newState != 0) {
                mLastConnectState = mConnectState;
                mConnectState = newState;
                setCurrentDevice(device);
            } else {
                mLastConnectState = mConnectState;
                mConnectState = 0;
                setCurrentDevice((BluetoothDevice) null);
            }
            // The connect type is taken from the layer because the device may already have been
            // cleared above.
            int connectType = curApp.getConnectType();
            // Reaching 512 is the only place a layer enters mApplicationMap, so command methods
            // start working only from here; the SPP server is stopped because a link now exists.
            if (mConnectState == 512) {
                // connected, stop spp-server
                stopSppServerThread();
                mReconnectPending = false;
                mApplicationMap.put(connectType, curApp);
            } else if (mConnectState == 0) {
                // remove the app layer
                mApplicationMap.remove(connectType);
                // The layer is removed from the map before it is destroyed, so no command method
                // can reach it afterwards.
                curApp.destroy();
                if (mReconnectPending) {
                    mReconnectPending = false;
                    ZLogger.d(String.format(Locale.US,
                            "connectType=%d, state=0x%04X -> 0x%04X",
                            connectType, mLastConnectState, mConnectState));
                    // Uses the device passed in by the callback, since mDevice was just cleared.
                    // The early return means clients are not told about this drop; state moves
                    // straight to 256 inside startConnect().
                    startConnect(device, 1);
                    return;
                } else {
                    // The flag must be cleared first, otherwise startSppServerThread() would do
                    // nothing after the earlier stop at state 512.
                    mServerStopped = false;
                    startSppServerThread();
                }
            }
            // Sent for 512, for a drop without pending reconnect, and for any other non-zero state
            // the layer reports.
            notifyConnectionStateChanged(connectType);
        }

        // Events are forwarded raw; a RemoteException from one callback is printed and the loop
        // goes on to the next, as in every dispatch loop below.
        @Override
        public void onEventReported(int eventCode, byte[] eventData) {
            super.onEventReported(eventCode, eventData);
            synchronized (mCallbacks) {
                for (IBumblebeeCallback callback : mCallbacks) {
                    try {
                        callback.onEventReported(eventCode, eventData);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onAckReceived(int opcode, byte resultCode) {
            super.onAckReceived(opcode, resultCode);
            synchronized (mCallbacks) {
                for (IBumblebeeCallback callback : mCallbacks) {
                    try {
                        callback.onAckReceived(opcode, resultCode);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The index and support value are stored in DeviceInfo before clients hear of them, so a
        // client reading getDeviceInfo() inside its callback sees the new values.
        @Override
        public void onDspAudioSettingIndexReport(int index, int support) {
            super.onDspAudioSettingIndexReport(index, support);
            getDeviceInfo().setCurrentEqIndex(index);
            getDeviceInfo().setSupportedEqIndex(support);
            synchronized (mCallbacks) {
                for (IBumblebeeCallback callback : mCallbacks) {
                    try {
                        callback.onDspAudioSettingIndexReport(index, support);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        @Override
        public void onDspAudioEqReport(byte sampleRate, byte[] data) {
            super.onDspAudioEqReport(sampleRate, data);
            synchronized (mCallbacks) {
                for (IBumblebeeCallback callback : mCallbacks) {
                    try {
                        callback.onDspAudioEqReport(sampleRate, data);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        // Parses the DSP params report into EqParams and forwards the result;
        // isEqSettingsEnabled() later reads the scenario and sample rate from it.
        @Override
        public void onDspParamsReport(byte[] data) {
            super.onDspParamsReport(data);
            // The layout needs at least 18 bytes: one each for sample rate and scenario, then four
            // 4-byte fields starting at offsets 2, 6, 10 and 14. A shorter non-empty array throws
            // inside the try and leaves mEqParams unchanged.
            if (data != null && data.length > 0) {
                try {
                    int sampleRate = data[0] & 0xFF;
                    int scenario = data[1] & 0xFF;
                    // The mask keeps only the low 16 bits, so of each 4-byte field just the first
                    // two bytes count, little-endian. For example bytes 2..5 = 0x34 0x12 0xFF 0xFF
                    // give 0x1234; the upper bytes and the sign extension of byte 3 fall outside
                    // the mask.
                    int action_a2dp_encode_offset = (((data[5] << 24) | (data[4] << 16) | (data[3] << 8) | (data[2] & 0xFF))) & 0xFFFF;
                    int action_a2dp_decode_offset = (((data[9] << 24) | (data[8] << 16) | (data[7] << 8) | (data[6] & 0xFF))) & 0xFFFF;
                    int scenario_change_eq_offset = (((data[13] << 24) | (data[12] << 16) | (data[11] << 8) | (data[10] & 0xFF))) & 0xFFFF;
                    int dsp_always_on_gain = (((data[17] << 24) | (data[16] << 16) | (data[15] << 8) | (data[14] & 0xFF))) & 0xFFFF;
                    mEqParams = new EqParams(sampleRate, scenario,
                            action_a2dp_encode_offset,
                            action_a2dp_decode_offset,
                            scenario_change_eq_offset,
                            dsp_always_on_gain);
                    ZLogger.d(mEqParams.toString());
                } catch (Exception e) {
                    ZLogger.e(e.toString());
                }
            }
            synchronized (mCallbacks) {
                for (IBumblebeeCallback callback : mCallbacks) {
                    try {
                        // Clients receive the parsed object, not the raw bytes; for an empty or
                        // null report this is the earlier value.
                        callback.onDspParamsReport(mEqParams);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        @Override
        public void onReceiveReportLan(byte language, byte support) {
            super.onReceiveReportLan(language, support);
            // The device reports the protocol value; clients and the TTS module get the value
            // converted for the current command set version. DeviceInfo keeps the raw protocol
            // value.
            byte lan = fromProtocolLanguage(language);
            getDeviceInfo().setCurrentLanuage(language);
            getDeviceInfo().setSupportedLanguage(support);
            if (BeeProManager.getBeeProParams().isTtsModuleEnabled()) {
                // Connect type 1 is fixed here; when no layer of type 1 exists setTtsLanguage()
                // returns 32 and this call has no effect.
                setTtsLanguage(1, lan);
            } else {
                ZLogger.v(true, "not supported TTS module");
            }
            synchronized (mCallbacks) {
                for (IBumblebeeCallback callback : mCallbacks) {
                    try {
                        callback.onReceiveReportLan(lan, support);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        @Override
        public void onReportName(byte type, String name) {
            super.onReportName(type, name);
            ZLogger.v("type=" + type + "， name=" + name);
            // Only types 0 and 1 are stored; any other type is logged and still forwarded, and
            // clients receive only the name, not its type.
            if (type == 0) {
                getDeviceInfo().setLeName(name);
            } else if (type == 1) {
                getDeviceInfo().setBrEdrName(name);
            }
            synchronized (mCallbacks) {
                for (IBumblebeeCallback callback : mCallbacks) {
                    try {
                        callback.onReportName(name);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        @Override
        public void onReportLeAddr(byte[] addr) {
            super.onReportLeAddr(addr);
            // The raw address bytes are turned into a string by BluetoothHelper.convertMac, and
            // clients receive that stored string.
            getDeviceInfo().setLeAddr(BluetoothHelper.convertMac(addr));
            synchronized (mCallbacks) {
                for (IBumblebeeCallback callback : mCallbacks) {
                    try {
                        callback.onReportLeAddr(getDeviceInfo().getLeAddr());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        @Override
        public void onMotoModeParametersReport(int value1, int value2, int value3) {
            super.onMotoModeParametersReport(value1, value2, value3);
            synchronized (mCallbacks) {
                for (IBumblebeeCallback callback : mCallbacks) {
                    try {
                        callback.onMotoModeParametersReport(value1, value2, value3);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        @Override
        public void onCmdSetVersionReport(int cmdSetVersion) {
            super.onCmdSetVersionReport(cmdSetVersion);
            // This version decides how fromProtocolLanguage() and toProtocolLanguage() map
            // language values, and because DeviceInfo is replaced on every drop it must be
            // reported again after each new link.
            getDeviceInfo().setCmdSetVersion(cmdSetVersion);
            synchronized (mCallbacks) {
                for (IBumblebeeCallback callback : mCallbacks) {
                    try {
                        callback.onCmdSetVersionReport(cmdSetVersion);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        @Override
        public void onMotorVibrationStatusReport(boolean status) {
            super.onMotorVibrationStatusReport(status);
            synchronized (mCallbacks) {
                for (IBumblebeeCallback callback : mCallbacks) {
                    try {
                        callback.onMotorVibrationStatusReport(status);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        @Override
        public void onMotorStatusReport(boolean status) {
            super.onMotorStatusReport(status);
            synchronized (mCallbacks) {
                for (IBumblebeeCallback callback : mCallbacks) {
                    try {
                        callback.onMotorStatusReport(status);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        @Override
        public void onDeviceStatusChanged(byte type, byte state1, byte state2) {
            super.onDeviceStatusChanged(type, state1, state2);
            // Types 0 to 3 update DeviceInfo; other types are only logged. Clients are always
            // notified but with no arguments, so they must read DeviceInfo to see what changed.
            switch (type) {
                case 0:
                    getDeviceInfo().setRwsState(state1);
                    break;
                case 1:
                    getDeviceInfo().setRwsChannel(state1);
                    break;
                case 2:
                    // Masking turns the signed byte into 0..255, so a raw byte 0xE4, which is -28
                    // as a Java byte, is stored as 228.
                    getDeviceInfo().setPrimaryBatStatus(state1 & 0xFF);
                    getDeviceInfo().setSecondaryBatStatus(state2 & 0xFF);
                    break;
                case 3:
                    getDeviceInfo().setAudioPassthroughStatus(state1);
                    break;
                default:
                    ZLogger.v(true, String.format("statusIndex=0x%02x", type));
                    break;
            }

            synchronized (mCallbacks) {
                for (IBumblebeeCallback callback : mCallbacks) {
                    try {
                        callback.onDeviceStatusChanged();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        @Override
        public void onDspIdle(byte[] data) {
            super.onDspIdle(data);
            if (data != null && data.length > 0) {
                // Only the first byte is kept as the DSP status; a value of 4 makes
                // isEqSettingsEnabled() return true on its own. The data is forwarded even when
                // null or empty.
                getDeviceInfo().setDspStatus(data[0]);
            }
            synchronized (mCallbacks) {
                for (IBumblebeeCallback callback : mCallbacks) {
                    try {
                        callback.onDspIdle(data);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        @Override
        public void onReportOtaDeviceInfo(byte[] data) {
            super.onReportOtaDeviceInfo(data);
            synchronized (mCallbacks) {
                for (IBumblebeeCallback callback : mCallbacks) {
                    try {
                        callback.onReportOtaDeviceInfo(data);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        @Override
        public void onError(int code) {
            super.onError(code);

        }

        @Override
        public void onToneAndTalkMfbSettingsReport(byte mfbSetting) {
            super.onToneAndTalkMfbSettingsReport(mfbSetting);
            // The setting is stored before forwarding, so getDeviceInfo() already reflects it
            // inside the callback.
            getDeviceInfo().setMfbStatus(mfbSetting);
            synchronized (mCallbacks) {
                for (IBumblebeeCallback callback : mCallbacks) {
                    try {
                        callback.onToneAndTalkMfbSettingsReport(mfbSetting);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onToneAndTalkKeyEventReport(int keyEvent) {
            super.onToneAndTalkKeyEventReport(keyEvent);
            synchronized (mCallbacks) {
                for (IBumblebeeCallback callback : mCallbacks) {
                    try {
                        callback.onToneAndTalkKeyEventReport(keyEvent);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Returns the layer's own value, or 0 when no layer is stored for connectType.
     */
    public int getFuncationIndicator(int connectType) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            return app.getFuncationIndicator();
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 0;
        }
    }

    /**
     * As in the command methods below, 0 only means the request went to the layer stored for
     * connectType, and 32 means there was none, that is before state 512 was reported or after a
     * drop or disconnect(). Any answer from the device comes later through
     * applicationLayerCallback, never as this return value.
     */
    public int toggleDspPassthrough(int connectType) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            app.toggleDspPassthrough();
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    /**
     * The OTA info bytes that later come back are forwarded raw by onReportOtaDeviceInfo and not
     * parsed in this class.
     */
    public int getOtaDeviceInfo(int connectType) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            app.getOtaDeviceInfo();

            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    public int syncDspAudioEQ(int connectType) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            ZLogger.d("syncDspAudioEQ, connectType=" + connectType);
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    public int clearDspAudioEQ(int connectType) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            app.clearDspAudioEQ();
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    /**
     * Language reports arrive in protocol form and are converted in onReceiveReportLan() before
     * clients see them.
     */
    public int getLanguage(int connectType) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            app.getLanguage();
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    /**
     * type goes to the layer unchanged; onReportName() treats a reply of type 0 as the LE name and
     * type 1 as the BR/EDR name.
     */
    public int getName(int connectType, byte type) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            app.getName(type);
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    /**
     * A reply is stored in DeviceInfo as the string produced by BluetoothHelper.convertMac.
     */
    public int getLeAddr(int connectType) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            app.getLeAddr();
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    /**
     * Usage:
     * 1. change to another rws-channel: changeRwsChannelSetting()
     * 2. the new channel is reported through onDeviceStatusChanged()
     */
    public int changeRwsChannelSetting(int connectType) {
        // No channel value is passed; the layer is only asked to change, and the resulting channel
        // is stored from a status report of type 1.
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            app.changeRwsChannelSetting();
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    /**
     * toggle vibrator and speaker
     */
    public int toggleVibratorAndVp(int connectType) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            app.toggleVibratorAndVp();

            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    /**
     * 获取震动状态
     */
    public int getVibratorStatus(int connectType) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            app.getVibratorStatus();
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    /**
     * 获得震动模式参数
     */
    public int getVibratorModeParameters(int connectType) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            // The three values that come back are forwarded as they are by
            // onMotoModeParametersReport(), without being stored.
            app.getVibratorModeParameters();
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    /**
     * 检查震动
     */
    public int checkVibration(int connectType) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            app.checkVibration();
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    /**
     * 停止震动
     */
    public int stopVibration(int connectType) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            app.stopVibration();
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    /**
     * 设置震动模式
     */
    public int setVibratorMode(int connectType, int value1, int value2, int value3) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            // The three values go to the layer unchanged, in the same order they come back in a
            // mode parameters report.
            app.setVibratorMode(value1, value2, value3);
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    /**
     * 开启震动
     */
    public int setVibratorEnable(int connectType) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            app.setVibratorEnable();
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    /**
     * 关闭震动
     */
    public int setVibratorDisable(int connectType) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            app.setVibratorDisable();
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    public int getDspParams(int connectType) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            // The reply is parsed into mEqParams by onDspParamsReport(), which
            // isEqSettingsEnabled() relies on.
            app.getDspParams();
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    public int triggerBleAdvertising(int connectType) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            app.triggerBleAdvertising();
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    public int getMfbSettings(int connectType) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            app.getMfbSettings();
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    public int getAudioEqSettingIndex(int connectType) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            // A reply updates the current and supported EQ index in DeviceInfo.
            app.getAudioEqSettingIndex();
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    public int sendATone(int connectType, int tone) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            ZLogger.d("sendATone");
            // tone goes to the layer unchanged; the call is logged first.
            app.sendATone(tone);
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    public int reqCmdSetVersion(int connectType) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            // The reported version selects the language mapping, so it should be known before
            // language values are read or set.
            app.reqCmdSetVersion();

            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    public int getDspAudioEQ(int connectType) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            app.getDspAudioEQ();

            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    public int setAudioEqSettingIndex(int connectType, int index) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            // index goes to the layer unchanged; unlike most methods here, the missing-layer log
            // does not name the connect type.
            app.setAudioEqSettingIndex(index);
            return 0;
        } else {
            ZLogger.w("not connect");
            return 32;
        }
    }

    public int updateIndicator(int connectType) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            app.updateIndicator();
            return 0;
        } else {
            ZLogger.w("not connect");
            return 32;
        }
    }

    public int setDspAudioEQ(int connectType, byte sampleRate, byte[] datas) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            ZLogger.d(String.format(Locale.US, "eqSampleRate=0x%02x", sampleRate));
            // sampleRate and datas go to the layer unchanged; only the sample rate is logged, as
            // hex.
            app.setDspAudioEQ(sampleRate, datas);
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    public int sendCommand(int connectType, byte[] data) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            // Raw bytes go straight to the layer with no framing or checks in this class.
            app.sendCommand(data);
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    public int changeDeviceName(int connectType, byte type, String name) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            // type and name go to the layer unchanged; a new name shows up in DeviceInfo only when
            // the device reports it back.
            app.changeDeviceName(type, name);
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    /**
     * 设置TTS端连接
     */
    public int setTtsConnected(int connectType) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            app.setTtsConnected();
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    /**
     * 设置TTS语言
     */
    public int setTtsLanguage(int connectType, byte lang) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            // lang is passed without toProtocolLanguage(), unlike setLanguage();
            // onReceiveReportLan() calls this with the already converted value.
            app.setTtsLanguage(lang);
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    public int getStatus(int reqType, byte type) {
        ApplicationLayer app = mApplicationMap.get(reqType);
        if (app != null) {
            // reqType is the map key, so it must be a connect type; type goes to the layer
            // unchanged.
            app.getStatus(type);
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + reqType);
            return 32;
        }
    }

    /**
     * 音量增大
     */
    public int setVolumeUp(int connectType) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            app.setVolumeUp();
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    /**
     * 音量减小
     */
    public int setVolumeDown(int connectType) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            app.setVolumeDown();
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    /**
     * 设置MFB
     */
    public int setMfb(int connectType, byte status) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            // The byte goes to the layer unchanged; DeviceInfo's MFB status changes only when the
            // device reports it.
            app.setMfb(status);
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    /**
     * 设置语言
     */
    public int setLanguage(int connectType, byte status) {
        ApplicationLayer app = mApplicationMap.get(connectType);
        if (app != null) {
            // The client value is converted to the protocol form for the current command set
            // version. With version 0, for example, 3 is sent as 2 and 1 is sent as 0; with other
            // versions 1 to 4 are sent as they are.
            app.setLanguage(toProtocolLanguage(status));
            return 0;
        } else {
            ZLogger.w("isConnected=false, connectType=" + connectType);
            return 32;
        }
    }

    //--------------------------------接口说明--------------------------------------------
    //---------------------------onStartCommand()处启动foreground调用
    //---------------------------startConnect()中开始连接，连接实际链路时调用
    //---------------------------onConnectionStateChanged()，连接状态的改变

    /**
     * 开始连接
     */
    public int startConnect(BluetoothDevice device, int connectType) {
        // No socket is passed, so the new layer is given null instead of an accepted SPP socket.
        return startConnect(device, connectType, null);
    }

    public int startConnect(BluetoothDevice device, int connectType, BluetoothSocket socket) {
        // 48 is the only error this method returns; every non-null device leads to 0.
        if (device == null) {
            return 48;
        }
        // A layer is found here only after state 512 was reported, so during the 256 phase this is
        // still null.
        ApplicationLayer curApp = mApplicationMap.get(connectType);
        if (null == curApp) {
            // A second request while connecting is only logged; it still returns 0, and the new
            // device and socket are not used.
            if (mConnectState == 256) {
                ZLogger.d("is already in connecting...");
            } else {
                mLastConnectState = mConnectState;
                // State is set to 256 before connect() so that a further call arriving meanwhile
                // takes the branch above. The new layer is not stored yet; it is reachable only
                // through the callback, which stores it on 512.
                mConnectState = 256;
                ZLogger.d(true, "address=" + device.getAddress() + ", connectType=" + connectType);
                ZLogger.d(String.format(Locale.US,
                        "connectState= 0x%04X->0x%04X",
                        mLastConnectState,
                        mConnectState));
                setCurrentDevice(device);
                curApp = new ApplicationLayer(
                        this,
                        connectType,
                        applicationLayerCallback);
                curApp.connect(device, socket);
            }
        } else if (mDevice != null && !mDevice.equals(device)) {
            // A layer exists for a different device: nothing changes, and clients are told the
            // current state again, with the device already in use.
            ZLogger.w(true, "address=" + device.getAddress() + ", connectType=" + connectType
                    + " already used by " + mDevice.getAddress());
            notifyConnectionStateChanged(connectType);
        } else {
            // The same device, or a layer with no device recorded: state is set to 512 again and
            // clients are told.
            ZLogger.d(true, "address=" + device.getAddress() + " already connected");
            mLastConnectState = mConnectState;
            mConnectState = 512;
            setCurrentDevice(device);
            notifyConnectionStateChanged(connectType);
        }
        return 0;
    }

    /**
     * Synchronized on the service so two notifications do not interleave; the device sent is
     * mDevice, which is null after a drop.
     */
    private synchronized void notifyConnectionStateChanged(int connectType) {
        ZLogger.d(String.format(Locale.US,
                "connectType=%d, state=0x%04X -> 0x%04X",
                connectType,
                mLastConnectState,
                mConnectState));
        synchronized (mCallbacks) {
            if (mCallbacks != null && mCallbacks.size() > 0) {
                for (IBumblebeeCallback callback : mCallbacks) {
                    try {
                        callback.onConnectionStateChanged(
                                mDevice,
                                connectType,
                                mConnectState);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ZLogger.w("no callback registered");
            }
        }
    }

    /**
     * 移除对应的连接并断开
     */
    public int disconnect(int connectType) {
        // The do-while(false) body runs exactly once.
        do {
            ApplicationLayer curApp = mApplicationMap.get(connectType);
            if (null != curApp) {
                mLastConnectState = mConnectState;
                // State becomes 768 and the layer leaves the map before disconnect() runs, so
                // command methods return 32 straight away. No notification is sent here; clients
                // hear of the drop when the layer reports state 0, and that handler then destroys
                // the layer.
                mConnectState = 768;
                ZLogger.d(true, "connectType=" + connectType);
                mApplicationMap.remove(connectType);
                curApp.disconnect();
            } else {
                ZLogger.w("connection already disconnected");
                // With no layer, clients are told the current state instead, and the method still
                // returns 0.
                notifyConnectionStateChanged(connectType);
            }
        } while (false);
        return 0;
    }

    /**
     * 校验连接状态
     */
    public boolean isConnected(int connectType) {
        // Only layers that reached 512 are stored, so a link still in the 256 phase counts as not
        // connected.
        ApplicationLayer curApp = mApplicationMap.get(connectType);
        if (null != curApp) {
            return true;
        }
        return false;
    }

    /**
     * 关闭所有
     */
    public void closeAll() {

        if (mApplicationMap != null) {
            // iterate over a copy, disconnect() removes entries from the map
            for (Integer connectType : new ArrayList<>(mApplicationMap.keySet())) {
                // Each call sets state 768 and removes its entry, so after the loop the map is
                // empty.
                disconnect(connectType);
            }
        }
    }

    /**
     * 判断是否通道建立/设备支持EQ
     */
    public boolean isEqSettingsEnabled() {
        // Two ways to say yes: a DSP status of 4 from onDspIdle(), or DSP params with scenario 0
        // and sample rate 3 or 4. For example, status 0 with params of sample rate 3 and scenario
        // 0 gives true, while sample rate 2 gives false, as does having no params yet.
        byte dspStatus = getDeviceInfo().getDspStatus();
        if (4 == dspStatus) {
            ZLogger.d("DSP_STATUS_ACTION_A2DP_DECODE");
            return true;
        }
        if (mEqParams == null) {
            ZLogger.d("mEqParams == null");
            return false;
        }
        ZLogger.d(mEqParams.toString());
        if (mEqParams.getScenario() == 0) {
            if ((mEqParams.getSampleRate() == 3)
                    || (mEqParams.getSampleRate() == 4)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates default params on first use when configure() has not set any; the same static object
     * is then shared by all instances.
     */
    public BeeProParams getBeeProParams() {
        if (mParams == null) {
            mParams = new BeeProParams();
        }
        return mParams;
    }

    /**
     * Lazily created so callbacks can write reports before a device is set; setCurrentDevice(null)
     * later replaces it.
     */
    public DeviceInfo getDeviceInfo() {
        if (mDeviceInfo == null) {
            mDeviceInfo = new DeviceInfo();
        }
        return mDeviceInfo;
    }

    @Override
    public String getChannelId() {
        return TAG;
    }

    @Override
    public String getChannelName() {
        return TAG;
    }

    /**
     * Non-zero as the class note requires, and the same id is passed to the guard service in
     * onFinishBind.
     */
    @Override
    public int getNotificationId() {
        return 1112;
    }

    /**
     * Starts nothing while mServerStopped is set or the params disable the server. Any running
     * thread is stopped before a new one is created, so this class keeps at most one started
     * server thread. An exception is only logged, leaving mSppServerThread as it was.
     */
    public void startSppServerThread() {
        if (!mServerStopped && getBeeProParams().isServerEnabled()) {
            try {
                if (mSppServerThread != null) {
                    mSppServerThread._stop();
                }
                mSppServerThread = new SppServerThread(
                        mContext,
                        sppServerCallback);
                mSppServerThread.start();
            } catch (Exception e) {
                ZLogger.e(e.toString());
            }
        }
    }

    public void stopSppServerThread() {
        // The flag is set before the thread is stopped, so when the stopping server reports false
        // through sppServerCallback, its call to startSppServerThread() starts nothing.
        mServerStopped = true;
        if (mSppServerThread != null) {
            mSppServerThread._stop();
        }
    }

    /**
     * Clearing the device also throws away every stored report. Setting a device keeps the
     * existing DeviceInfo and fills the BR/EDR name from the system name only when none is stored
     * yet; a name later reported by the device replaces it. Any exception is printed and logged,
     * and mDevice has already been assigned by then.
     */
    private void setCurrentDevice(BluetoothDevice curDevice) {
        try {
            mDevice = curDevice;
            String msg;
            if (mDevice == null) {
                mDeviceInfo = new DeviceInfo();
                msg = "clear device info";
            } else {
                if (TextUtils.isEmpty(getDeviceInfo().getBrEdrName())) {
                    getDeviceInfo().setBrEdrName(mDevice.getName());
                }
                msg = String.format(Locale.US,
                        "address=%s, name=%s",
                        mDevice.getAddress(),
                        getDeviceInfo().getBrEdrName());
            }
            ZLogger.d(msg);
        } catch (Exception e) {
            e.printStackTrace();
            ZLogger.e(e.toString());
        }
    }

    /**
     * With command set version 0 the protocol values 0 to 3 map to 1 to 4, so a reported 2 becomes
     * 3; with any other version 1 to 4 stay the same. Every value outside those ranges becomes 0.
     */
    private byte fromProtocolLanguage(byte value) {
        if (getDeviceInfo().getCmdSetVersion() == 0) {
            switch (value) {
                case 0:
                    return 1;
                case 1:
                    return 2;
                case 2:
                    return 3;
                case 3:
                    return 4;
                default:
                    return 0;
            }
        } else {
            switch (value) {
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                    return 3;
                case 4:
                    return 4;
                default:
                    return 0;
            }
        }
    }

    /**
     * The inverse of fromProtocolLanguage() for version 0: 2, 3 and 4 map to 1, 2 and 3, while 1
     * and all other values map to 0. With other versions 1 to 4 stay the same and the rest become
     * 0.
     */
    private byte toProtocolLanguage(byte value) {
        if (getDeviceInfo().getCmdSetVersion() == 0) {
            switch (value) {
                case 2:
                    return 1;
                case 3:
                    return 2;
                case 4:
                    return 3;
                default:
                    return 0;
            }
        } else {
            switch (value) {
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                    return 3;
                case 4:
                    return 4;
                default:
                    return 0;
            }
        }
    }

    private void showForegroundNotification(PendingIntent pendingIntent) {
        // The app name is used as title and in the text, and the launcher icon for both icons.
        showNotification(getString(R.string.app_name),
                getString(R.string.app_name) + " is running",
                pendingIntent,
                R.mipmap.ic_launcher,
                R.mipmap.ic_launcher);
    }

    private void initHandlerThread() {
        // A dedicated looper so autoConnectDevice() runs off the main thread; onDestroy() quits
        // it.
        mHandlerThread = new HandlerThread("BumbleBeeService-thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only message 1 has work; any other message is logged and ignored.
                switch (msg.what) {
                    case 1: {
                        autoConnectDevice();
                    }
                    break;
                    default: {
                        ZLogger.d(true, "receive message : " + msg.what);
                    }
                    break;
                }
            }
        };
    }

    /**
     * Synchronized on the service, the same monitor as notifyConnectionStateChanged(), so the two
     * never run at once.
     */
    private synchronized void autoConnectDevice() {
        ZLogger.v(true, "autoConnectDevice++");

        // When this list has any device, the method returns after the loop even if none of them
        // passed isAudioDevice, so the fallback below is not tried.
        List<BluetoothDevice> connectedA2dpDeviceList = BluetoothProfileManager.getInstance().getConnectedDevices(1);
        if (connectedA2dpDeviceList != null && connectedA2dpDeviceList.size() > 0) {
            for (BluetoothDevice bluetoothDevice : connectedA2dpDeviceList) {
                if (BeeProManager.isAudioDevice(bluetoothDevice)) {

                    ZLogger.d("connect  " + bluetoothDevice.getAddress());
                    int result = startConnect(bluetoothDevice, 1);
                    ZLogger.d("connect rsponseCode= " + result);

                    // startConnect() returns 0 for every non-null device, so the loop stops at the
                    // first audio device it meets.
                    if (result == 0) {
                        break;
                    }
                } else {
                    ZLogger.w("is not a audio device: " + bluetoothDevice.toString());
                }
            }
            return;
        }

        if (mAdapter != null && mAdapter.isEnabled()) {
            // The fallback scan runs only when no device is recorded; otherwise the recorded
            // device is reconnected below.
            if (mDevice == null) {
                List<BluetoothDevice> deviceList = BluetoothHelper.getConnectedBluetoothDevices(2);
                if (deviceList != null && deviceList.size() > 0) {
                    for (BluetoothDevice bluetoothDevice : deviceList) {
                        if (BeeProManager.isAudioDevice(bluetoothDevice)) {
                            int result = startConnect(bluetoothDevice, 1);
                            ZLogger.d("connect rsponseCode= " + result);

                            if (result == 0) {
                                break;
                            }
                        } else {
                            ZLogger.w("is not a audio device: " + bluetoothDevice.toString());
                        }
                    }
                    return;
                }
                // Reached when the helper returns null or an empty list; nothing is connected.
                ZLogger.d("no connected device exist.");
                return;
            }

            ZLogger.v("curDevice: " + mDevice.toString());
            // Reconnects only when the state is 0; in every other state the recorded device is
            // left alone.
            if (mConnectState == 0) {
                int result = startConnect(mDevice, 1);
                ZLogger.d("connect rsponseCode= " + result);
            } else {
                ZLogger.v("already connected");
            }
        } else {
            ZLogger.d(true, "bt not enabled");
        }
    }

    /**
     * Replaces the static params for every instance; the new values are read on the next
     * getBeeProParams() call, for example in the next onStartCommand(). Passing null makes
     * getBeeProParams() create defaults again.
     */
    public static void configure(BeeProParams beeProParams) {
        mParams = beeProParams;
    }


}
