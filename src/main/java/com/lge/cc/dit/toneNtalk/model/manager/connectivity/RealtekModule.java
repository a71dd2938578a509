/*
 * Connects the app's generic Bluetooth headset interface to the com.realsil BBPro SDK through one
 * process-wide instance. Construction initializes the SDK cores and starts the BeeProManager
 * service. A single BumblebeeCallback sends service, connection and device-status changes into
 * checkState, which updates the connected flag and notifies the static listener. connect polls the
 * system's connected devices once a second on the main thread and hands a name-and-address match
 * to connectRtkBeePro. EQ, vibration and battery requests go straight to BeeProManager, while the
 * EQ reply comes back later through onDspAudioSettingIndexReport, gated on the last acknowledged
 * op code.
 */
package com.lge.cc.dit.toneNtalk.model.manager.connectivity;

import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.firmware.RealtekFirmwareUpdateManager;
import com.lge.cc.dit.toneNtalk.model.interfaces.BluetoothCustomInterface;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCustomEventListener;
import com.lge.cc.dit.toneNtalk.presenter.Presenter;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.view.activity.MainActivity;
import com.realsil.sdk.bbpro.BeeProManager;
import com.realsil.sdk.bbpro.BeeProParams;
import com.realsil.sdk.bbpro.BumblebeeCallback;
import com.realsil.sdk.bbpro.BumblebeeTool;
import com.realsil.sdk.bbpro.RtkBbpro;
import com.realsil.sdk.bbpro.core.BeeError;
import com.realsil.sdk.core.RtkConfigure;
import com.realsil.sdk.core.RtkCore;
import com.realsil.sdk.core.bluetooth.BluetoothHelper;
import com.realsil.sdk.dfu.c.e_2;
import com.realsil.sdk.dfu.c.f_2;
import com.realsil.sdk.dfu.c_2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class RealtekModule extends BluetoothCustomInterface {

    /**
     * Device-side EQ values; getEQToIndex and getIndexToEQ map them to and from the EQ_INDEX_*
     * values below, e.g. device 8 maps to index 3 and back.
     */
    private static final int GAIN_BASS_BOOSTER = 2;
    private static final int GAIN_TREBLE = 8;
    private static final int GAIN_FLAT = 4;

    private static final int EQ_INDEX_BASS = 1;
    private static final int EQ_INDEX_CLASSIC = 2;
    private static final int EQ_INDEX_TREBLE = 3;

    /**
     * Static, so the listener is shared through the singleton and survives until replaced; every
     * reporting path checks it for null first.
     */
    private static OnCustomEventListener sListener;
    private Context mContext;

    private String mBTName = "";
    private String mAddress = "";

    private BeeProManager mBeeProManager = null;
    private boolean mIsConnected = false;
    private boolean mIsConnecting = false;
    /**
     * Op code from the most recent onAckReceived; onDspAudioSettingIndexReport forwards EQ results
     * only while it equals 519.
     */
    private int mOpCode = 0;

    /**
     * Subscription of the one-second connect poll; disposeConnectionInterval cancels it and resets
     * connectionRetryCount, so each connect call starts counting from zero.
     */
    private Disposable connectionInterval;

    private int connectionRetryCount;

    private static RealtekModule sInstance;

    /**
     * Keeps the application context rather than the caller's. initRtkSdk runs first, and its
     * startService call already fetches the manager and registers the callback, so the trailing
     * getBeeProManager returns the cached instance.
     */
    private RealtekModule(Context context) {
        mContext = context.getApplicationContext();
        initRtkSdk();
        getBeeProManager();
    }

    /**
     * Lazy singleton; the context is used only on the first call, and later calls ignore it.
     */
    public static synchronized RealtekModule getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RealtekModule(context);
        }
        return sInstance;
    }

    /**
     * RtkCore is configured with log printing on and debug off before RtkBbpro is initialized, and
     * the service is started last, in foreground mode.
     */
    private void initRtkSdk() {
        Logging.d();
        RtkConfigure rtkConfigure = new RtkConfigure.Builder()
                .debugEnabled(false)
                .printLog(true)
                .logTag("BBPro")
                .build();
        RtkCore.initialize(mContext, rtkConfigure);
        c_2.a(mContext, false);

        RtkBbpro.initialize(mContext);

        startService(true);
    }

    /**
     * Does nothing while a connect attempt is in flight, so the manager is not re-initialized
     * during it. The PendingIntent opens MainActivity; auto-connect on start is on, A2DP listening
     * and TTS are off. Called with true from the constructor and connect, and with false after
     * disconnect.
     */
    private void startService(boolean isStartFromBackground) {
        Logging.d();
        if (mIsConnecting) {
            return;
        }
        Intent intent = new Intent(mContext, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        BeeProParams.Builder paramsBuilder = new BeeProParams.Builder().
                pendingIntent(pendingIntent).
                autoConnectOnStart(true).foreground(isStartFromBackground).
                listenA2dp(false).
                functionModuleEnabled(true).
                otaModuleEnabled(true).
                ttsModuleEnabled(false);
        // The manager is given freshly built params on every call, before startService.
        getBeeProManager().initialize(paramsBuilder.build());
        getBeeProManager().startService();
    }

    /**
     * Connection-related callbacks end in checkState, which re-reads state from BeeProManager
     * instead of trusting the callback arguments; apart from the EQ and ack handlers the other
     * reports only log.
     */
    private BumblebeeCallback mManagerCallback = new BumblebeeCallback() {
        @Override
        public void onServiceConnectionStateChanged(boolean status, BumblebeeTool tool) {
            super.onServiceConnectionStateChanged(status, tool);
            Logging.d("status=" + status);
            checkState();
        }

        @Override
        public void onConnectionStateChanged(BluetoothDevice device, int connType, int state) {
            super.onConnectionStateChanged(device, connType, state);
            Logging.d("connectType: " + connType + ", state: " + state);
            checkState();
        }

        @Override
        public void onDeviceStatusChanged() {
            super.onDeviceStatusChanged();
            Logging.d();

            // Device data is loaded and state rechecked only when getConnState() returns 512;
            // other status changes are only logged.
            if (getBeeProManager() != null && getBeeProManager().getConnState() == 512) {
                Logging.d("Connected: load data");
                BeeProManager.getInstance(mContext).loadData();

                checkState();
            }
        }

        @Override
        public void onMotoModeParametersReport(int i, int i1, int i2) {
            super.onMotoModeParametersReport(i, i1, i2);
            Logging.d();
        }

        @Override
        public void onDspAudioEqReport(byte eqSampleRate, byte[] eqGainValue) {
            super.onDspAudioEqReport(eqSampleRate, eqGainValue);
            Logging.d("eqSampleRate: " + eqSampleRate);
        }

        @Override
        public void onDspAudioSettingIndexReport(int index, int count) {
            super.onDspAudioSettingIndexReport(index, count);
            Logging.d("current index:" + index + ", supportedIndex: " + count);

            if(sListener != null) {
                // only report when the last acknowledged command was the EQ index query
                if(mOpCode == 519) {
                    // The device value is mapped before reporting, e.g. a reported 2 is sent as
                    // "1", and any unknown value is sent as "2".
                    sListener.onReceiveCustomBluetoothEvent(mContext.getResources().getString(R.string.GET_EQ), String.valueOf(getEQToIndex(index)));
                }
            }
        }

        @Override
        public void onMotorVibrationStatusReport(boolean moto_vibration_status) {
            super.onMotorVibrationStatusReport(moto_vibration_status);
            Logging.d();
        }

        @Override
        public void onAckReceived(int opCode, byte status) {
            super.onAckReceived(opCode, status);
            // Only the latest op code is kept, whatever its status, and it stays until the next
            // ack.
            mOpCode = opCode;
            Logging.d("opCode: " + opCode + ", status: " + status);
        }
    };

    /**
     * Synchronized so overlapping callbacks update state one at a time. mIsConnecting is cleared
     * first, so any callback ends an in-flight connect attempt even when the link is not up. When
     * isConnected(1) is false it returns early and leaves mIsConnected and the listener untouched.
     */
    private synchronized void checkState() {
        mIsConnecting = false;

        if (!getBeeProManager().isConnected(1)) {
            Logging.d("return");
            return;
        }

        try {
            if (getBeeProManager().getConnState() == 512) {
                mIsConnected = true;
                Logging.d("STATE_CONNECTED");

                // The firmware update manager gets the current device only once; later connections
                // keep that first device, and mBTName is refreshed only on that first pass.
                if (RealtekFirmwareUpdateManager.getInstance().getDevice() == null) {
                    RealtekFirmwareUpdateManager.getInstance().setDevice(getBeeProManager().getCurDevice());
                    mBTName = getBeeProManager().getCurDevice().getName();
                    Logging.d("checkState - mBTName : " + mBTName);
                }


                if (isCustomListener()) {
                    sListener.onStateChanged(OnCustomEventListener.CUSTOM_STATE.CONNECTED);
                    Logging.d("isCustomListener()");

                    // On each connected check with a listener, the battery level is pushed at once
                    // and an EQ query is sent whose answer arrives later through
                    // onDspAudioSettingIndexReport.
                    getBatteryLevel();
                    getEQ();

                }
            } else {
                // Disconnected is reported only when there is no current device or the state is 0;
                // any other state leaves mIsConnected as it was.
                if (getBeeProManager().getCurDevice() == null || getBeeProManager().getConnState() == 0) {
                    mIsConnected = false;
                    Logging.d("STATE_DISCONNECTED");
                    if (isCustomListener()) {
                        sListener.onStateChanged(OnCustomEventListener.CUSTOM_STATE.DISCONNECTED);
                    }

                    Logging.d("calling BumblebeeSerive disconnect ");

                }
            }
        } catch (Exception e) {
            // Any exception in the checks is logged and swallowed, so checkState always returns
            // normally.
            e.printStackTrace();
            Logging.e(e.toString());
        }
    }

    /**
     * Lazily fetches the SDK singleton and registers mManagerCallback once, on first use.
     */
    private BeeProManager getBeeProManager() {
        if (mBeeProManager == null) {
            Logging.d("get beepromanager instance");
            mBeeProManager = BeeProManager.getInstance(mContext);

            mBeeProManager.addManagerCallback(mManagerCallback);
        }

        return mBeeProManager;
    }

    private boolean isCustomListener() {
        return sListener != null;
    }

    @Override
    public void setEventListener(OnCustomEventListener listener) {
        sListener = listener;
    }

    @Override
    public String getAddress() {
        return mAddress;
    }

    @Override
    public String getName() {
        return mBTName;
    }


    @Override
    public boolean isConnected() {
        // Returns the flag last written by checkState, the connect poll, connectRtkBeePro or
        // disconnect; it does not query the device.
        Logging.d("isConnected: " + mIsConnected);
        return mIsConnected;
    }

    @Override
    public OnCustomEventListener checkEventListener() {
        return sListener;
    }

    @Override
    public void setVolume(int level) {

    }

    @Override
    public void getVolume() {

    }

    @Override
    public void sendCommand(int command, byte[] value) {

    }

    @Override
    public void getFwVersion() {
        Logging.d();

        // Uses OTA info cached by the firmware update manager; when it is absent nothing is
        // reported.
        f_2 otaDeviceInfo = RealtekFirmwareUpdateManager.getInstance().getOtaDeviceInfo();

        if (otaDeviceInfo == null) {
            Logging.d("otaDeviceinfo is null");
            return;
        }

        Logging.d("otaDeviceInfo.otaVersion = " + otaDeviceInfo.i);
        // Versions are scanned only when the info's i field equals 1. Otherwise the firmware
        // manager is given the current device, or told to reconnect if it already has one, and
        // nothing is reported on this call.
        if (otaDeviceInfo.i == 1) {
            for (e_2 ver : otaDeviceInfo.b()) {
                // Each entry meeting the h and a() conditions is converted and reported, so
                // several matches produce several events.
                if ((otaDeviceInfo.h == 4) &&
                        (ver.a() == 0x09 || ver.a() == 0x19)) {

                    String dspVersion = RealtekFirmwareUpdateManager.getInstance().convertFwVersion(ver.c());
                    Logging.d("convertFwVersion: " + dspVersion);
                    if(sListener != null) {
                        sListener.onReceiveCustomBluetoothEvent(mContext.getResources().getString(R.string.rtk_action_get_fw_version), dspVersion);
                    }
                }
            }
        } else {
            if (RealtekFirmwareUpdateManager.getInstance().getDevice() == null) {
                RealtekFirmwareUpdateManager.getInstance().setDevice(getBeeProManager().getCurDevice());
            } else {
                RealtekFirmwareUpdateManager.getInstance().reConnectDevice();
            }
        }

    }

    @Override
    public void vibrate() {
        Logging.d();
    }

    @Override
    public void setVibrationCount(int count) {

    }

    /**
     * Unknown device values fall back to the classic index, so the listener always receives 1, 2
     * or 3.
     */
    private int getEQToIndex(int eq) {
        switch (eq) {
            case GAIN_BASS_BOOSTER:
                return EQ_INDEX_BASS;
            case GAIN_FLAT:
                return EQ_INDEX_CLASSIC;
            case GAIN_TREBLE:
                return EQ_INDEX_TREBLE;
            default:
                return EQ_INDEX_CLASSIC;
        }
    }

    /**
     * Returns -1 for an index outside 1 to 3, and setEQ passes that -1 to the SDK unchanged.
     */
    private int getIndexToEQ(int index) {
        switch (index) {
            case EQ_INDEX_BASS:
                return GAIN_BASS_BOOSTER;
            case EQ_INDEX_CLASSIC:
                return GAIN_FLAT;
            case EQ_INDEX_TREBLE:
                return GAIN_TREBLE;
            default:
                return -1;
        }
    }

    @Override
    public void setEQ(int index) {
        Logging.d("getBeeProManager().isEqIndexSupported(): " + getBeeProManager().isEqIndexSupported());

        // Does nothing when the device lacks EQ index support; an SDK error is only logged, never
        // returned.
        if (!getBeeProManager().isEqIndexSupported()) {
            return;
        }

        Logging.d("index: " + index);

        BeeError ret = getBeeProManager().setAudioEqSettingIndex(getIndexToEQ(index));

        if(ret.code != 0) {
            Logging.d(ret.message);
        }
    }

    @Override
    public void getEQ() {
        Logging.d();
        Logging.d("getBeeProManager().isEqIndexSupported(): " + getBeeProManager().isEqIndexSupported());

        if (!getBeeProManager().isEqIndexSupported()) {
            return;
        }

        // Only sends the query; the result reaches the listener through
        // onDspAudioSettingIndexReport if the last recorded ack op code is 519 at that time.
        BeeError ret = getBeeProManager().getAudioEqSettingIndex();

        Logging.d("ret.code: " + ret.code);

        if (ret.code != 0) {
            Logging.d(ret.message);
        }
    }

    @Override
    public void vibrate(int level) {
        Logging.d("PATTERN: " + level + ", getBeeProManager().isVibratorSupported(): " + getBeeProManager().isVibratorSupported());

        // level goes in as the third argument with fixed 50 and 50 values; the vibrator support
        // flag is only logged, not checked.
        BeeError ret = getBeeProManager().setVibratorMode(50, 50, level);

        if(ret.code != 0) {
            Logging.d(ret.message);
        }
    }

    @Override
    public void getBatteryLevel() {
        // Reports the SDK's primary battery value as a decimal string, with no connection check.
        int battery = getBeeProManager().getPrimaryBatStatus();
        Logging.d("Bettery Level: " + battery);
        if (sListener != null) {
            sListener.onReceiveCustomBluetoothEvent(mContext.getResources().getString(R.string.GET_BATTERY), String.valueOf(battery));
        }
    }

    @Override
    public void getVPLanguage() {

    }

    @Override
    public void setVPLanguage(int languageSet) {

    }

    @Override
    public void getLanguageSet() {

    }

    @Override
    public void resetConnect(){

    }

    @Override
    public void enableVoiceNotification() {

    }

    @Override
    public void disableVoiceNotification() {

    }

    private void disposeConnectionInterval() {
        // The count is reset even when no poll is active; this runs before each new poll, on
        // success and on giving up.
        connectionRetryCount = 0;
        if (connectionInterval != null) {
            connectionInterval.dispose();
            connectionInterval = null;
        }
    }

    private boolean connectRtkBeePro(BluetoothDevice bluetoothDevice, String btName, String btAddress) {
        if (bluetoothDevice == null) {
            Logging.e("connectRtkBeePro - bluetoothDevice is null");
            return false;
        }

        // Set before the SDK call so startService skips while connecting; on an SDK error both
        // flags are cleared and false is returned. Success means the request was accepted; the
        // caller sets mIsConnected, and the Presenter is told the headset connection changed.
        mIsConnecting = true;
        this.mAddress = btAddress;
        this.mBTName = btName;
        Logging.d("connectRtkBeePro - mBTName : " + mBTName);
        BeeError connectResult = getBeeProManager().connect(1, bluetoothDevice);
        if (connectResult.code != 0) {
            Logging.e("connectRtkBeePro - error : " + connectResult.message);
            mIsConnecting = false;
            mIsConnected = false;
            return false;
        }
        Presenter.getInstance(mContext).headsetConnectionChangedEvent();
        return true;
    }

    @Override
    public boolean connect(String btName, String explicitBtAdress) {
        Logging.d("connect - address: " + explicitBtAdress + ":, btName: " + btName);
        // Returns mIsConnected as it stands at call time, before any tick has run; the outcome of
        // the poll shows up later through the flag, checkState and the listener.
        startService(true);
        disposeConnectionInterval();
        // poll the connected devices every second, giving up after 10 failed attempts
        connectionInterval = Observable.interval(1000L, 1000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Long>) aLong -> {
                    // The count rises only when connectRtkBeePro fails, so ticks with no match or
                    // an empty device list keep polling without counting toward the limit of 10.
                    if (connectionRetryCount >= 10) {
                        disposeConnectionInterval();
                        mIsConnected = false;
                        return;
                    }

                    int size;
                    BluetoothDevice connectedDevice = null;

                    // Both the name and the address must match a listed device exactly; the first
                    // match wins.
                    List<BluetoothDevice> connectedDevices = BluetoothHelper.getConnectedBluetoothDevices(2);
                    if ((size = connectedDevices.size()) != 0) {
                        // If no device matches both name and address, connectedDevice stays null
                        // and nothing is connected on this tick.
                        for (int i = 0; i < size; i++) {
                            BluetoothDevice candidate = connectedDevices.get(i);
                            Logging.d("connect - connectedDevices - connectedDevice.getName() : " + candidate.getName() + ", connectedDevice.getAddress() : " + candidate.getAddress());
                            if (btName.equals(candidate.getName()) && explicitBtAdress.equals(candidate.getAddress())) {
                                connectedDevice = candidate;
                                break;
                            }
                        }
                        // connectedDevice is non-null only when a listed device matched.
                        if (connectedDevice == null) {
                            Logging.d("connect - requested device is not among connectedDevices");
                            mIsConnected = false;
                        } else if (connectRtkBeePro(connectedDevice, connectedDevice.getName(), connectedDevice.getAddress())) {
                            disposeConnectionInterval();
                            mIsConnected = true;
                        } else {
                            connectionRetryCount++;
                        }
                    } else {
                        Logging.d("connect - connectedDevices size is 0");
                        mIsConnected = false;
                    }
                });
        return mIsConnected;
    }

    @Override
    public void disconnect() {
        Logging.d();
        // Uses the same argument 1 as connect and isConnected, and shows any SDK error as a toast;
        // the flags are cleared and the service restarted whatever the result.
        BeeError ret = getBeeProManager().disconnect(1);
        if (ret.code != 0) {
            Toast.makeText(mContext, ret.message, Toast.LENGTH_SHORT).show();
        }
        mIsConnecting = false;

        // Runs after mIsConnecting is cleared, so the guard in startService does not skip it.
        startService(false);

        mIsConnected = false;
    }
}
