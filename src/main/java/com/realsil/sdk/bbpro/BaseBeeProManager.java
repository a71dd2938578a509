/*
 * Wraps a bound Android service, reached through the IBumblebee binder, in a client-side manager
 * that tracks a numeric state, forwards commands to the connected device and passes service events
 * on to registered BumblebeeCallback listeners. initialize stores the params and binds the
 * service. onServiceConnected registers callbackStub and, if a connection already exists, replays
 * it through handleConnectionState, which builds the loadFlag bitmask and calls syncData. Each
 * command method checks the static binder, calls it with the current connectType and wraps the
 * returned int in a BeeError. Report and acknowledgement callbacks update SettingsPref and call
 * notifyAckReceived, which wakes any thread blocked in waitForAck on the shared lock.
 */
package com.realsil.sdk.bbpro;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;

import com.realsil.sdk.bbpro.core.BeeError;
import com.realsil.sdk.bbpro.model.DeviceInfo;
import com.realsil.sdk.bbpro.model.EqParams;
import com.realsil.sdk.bbpro.utilities.SettingsPref;
import com.realsil.sdk.core.bluetooth.BluetoothProfileManager;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.core.utility.DataConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The binder field is static, so every instance shares one service connection, while state,
 * loadFlag, callbacks and the EQ buffers belong to each instance; subclasses create instances
 * through the protected constructor.
 */
public class BaseBeeProManager {
    /**
     * These state values are stored in state and handed to onStateChanged; setState logs each
     * change in hex, e.g. "state 0x0001 > 0x0002" when initialize starts binding.
     */
    public final static int STATE_IDLE_MASK = 0x0000;
    public final static int STATE_INIT = 0x0001;
    public final static int STATE_INIT_BINDING_SERVICE = 0x0002;
    public final static int STATE_SERVICE_CONNECTED = 0x0003;
    public final static int STATE_DEVICE_DISCONNECTED = 0x0004;

    public final static int STATE_DEVICE_CONNECTING = 0x0005;
    public final static int STATE_DEVICE_CONNECTED = 0x0006;
    public final static int STATE_DATA_SYNC_PROCESSING = 0x0007;
    public final static int STATE_DATA_PREPARED = 0x0008;

    /**
     * 1 << 9 equals 0x200, the same bit that handleConnectionState sets when the OTA module is
     * enabled and that onReportLeAddr flips with XOR.
     */
    public final static int LOAD_LE_ADDR = 1 << 9;
    /**
     * 0xFFFF covers the low sixteen bits, which include every bit handleConnectionState can set
     * (0x1 through 0x4000).
     */
    public final static int LOAD_DEFAULT = 0xFFFF;

    /**
     * Static and shared by all instances; initialize replaces it and getBeeProParams creates a
     * default one if none was supplied.
     */
    private static BeeProParams beeProParams;
    //BumblebeeService
    protected static IBumblebee bumblebeeService;
    /**
     * This is the application context taken in the constructor; binding, unbinding and starting
     * the service all go through it.
     */
    protected Context context;

    protected BluetoothAdapter bluetoothAdapter;
    /**
     * The stored device is updated by the service's connection callback and refreshed by
     * getCurDevice; handleConnectionState reads it to decide on the A2DP auto-connect.
     */
    protected BluetoothDevice curDevice = null;

    /**
     * In the shown code this is only ever cleared. In the opcode 516 ack handler, a non-null value
     * is what decides whether pendingDspEqData is sent next or discarded.
     */
    protected byte[] cachedEqData;
    protected byte[] pendingDspEqData;//used to store the new eq data before they confirm
    /**
     * This profile value, 1 by default, is passed to nearly every binder call and is replaced by
     * the profile reported in onConnectionStateChanged.
     */
    protected int connectType = 1;

    /**
     * Created lazily by getDspConfig.
     */
    private DspConfig dspConfig;

    //从服务端获取到的最新连接状态
    protected int connState;

    /**
     * Bitmask of items to load once connected. It is built up with OR in handleConnectionState,
     * reset to 0 by the constructor, initialize, a state-0 report and destroy, and flipped bit by
     * bit with XOR in some report callbacks.
     */
    protected int loadFlag = 0;
    /**
     * Holds one of the STATE_* values; only setState changes it.
     */
    protected int state = STATE_INIT;

    /**
     * This is the monitor shared by waitForAck and notifyAckReceived; both synchronize on it, so
     * it must be the same object for both.
     */
    protected Object lock = new Object();
    /**
     * waitForAck blocks only while this is true; notifyAckReceived and destroy set it back to
     * false.
     */
    protected boolean ackPending = false;

    /**
     * The copy-on-write list lets binder-thread callbacks iterate a snapshot while listeners are
     * added or removed. clearManagerCallback sets it to null, which is why every loop checks for
     * null first.
     */
    private List<BumblebeeCallback> managerCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Holds only the application context and resets loadFlag. Nothing is bound here; initialize
     * must be called before any command can reach the service.
     */
    protected BaseBeeProManager(Context context) {
        this.context = context.getApplicationContext();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        loadFlag = 0;
        lock = new Object();
    }

    /**
     * Maps a service connection state to manager state. 512 moves to STATE_DEVICE_CONNECTED and
     * starts the A2DP check, language push and load setup; 0 moves to STATE_DEVICE_DISCONNECTED
     * and clears loadFlag; any other value moves to STATE_DEVICE_CONNECTING. setState is called
     * without callbacks, so listeners hear only the onConnectionStateChanged at the end, which
     * carries the original device, profile and state.
     */
    private void handleConnectionState(BluetoothDevice bbProDevice, int connectType, int state) {
        if (state == 512) {
            setState(STATE_DEVICE_CONNECTED, false);

            // The auto-connect runs only when a device is known and the params enable it, and only
            // when the profile manager reports state 0 for profile 2 on that device.
            if (curDevice != null && getBeeProParams().isConnectA2dp()) {
                //auto connect a2dp
                int a2dpState = BluetoothProfileManager.getInstance().getConnectionState(2, curDevice);
                ZLogger.v("a2dpState=" + a2dpState);
                if (a2dpState == 0) {
                    ZLogger.d("auto connect a2dp");
                    BluetoothProfileManager.getInstance().connectA2dpSource(curDevice.getAddress());
                }
            }

            // Sends the stored language as a byte. Any exception, for example from SettingsPref,
            // is logged so that the load setup and listener notification below still run.
            try {
                setTtsLanguage((byte) SettingsPref.getInstance().getCurrentLanuage());
            } catch (Exception e) {
                ZLogger.e(e.toString());
            }

            //自动加载
            if (getBeeProParams().isTtsModuleEnabled()) {
                //tts module
                loadFlag |= 0x2000;
                loadFlag |= 0x20;
            }
            // The OTA module adds 0x200, which is LOAD_LE_ADDR, and 0x400.
            if (getBeeProParams().isOtaModuleEnabled()) {
                //ota module
                loadFlag |= 0x200;
                loadFlag |= 0x400;
            }
            // The function module adds ten bits: 0x1, 0x2, 0x4, 0x8, 0x10, 0x40, 0x80, 0x100,
            // 0x800 and 0x1000.
            if (getBeeProParams().isFunctionModuleEnabled()) {
                loadFlag |= 0x1;
                loadFlag |= 0x2;
                loadFlag |= 0x40;
                loadFlag |= 0x4;
                loadFlag |= 0x8;
                loadFlag |= 0x10;
                loadFlag |= 0x80;
                loadFlag |= 0x100;
                loadFlag |= 0x800;
                loadFlag |= 0x1000;
            }
            // 0x4000 is set whatever modules are enabled. Worked example: with TTS, OTA and
            // function modules all enabled, starting from 0, the result is 0x7FFF (bits 0x1 to
            // 0x4000); with none enabled it is 0x4000.
            loadFlag |= 0x4000;

            ZLogger.d(String.format("loadFlag=0x%04X", loadFlag));
            // In this class syncData only checks that the binder exists; its boolean result is not
            // used here.
            syncData();
        } else if (state == 0) {
            setState(STATE_DEVICE_DISCONNECTED, false);
            // Clearing the flag means the next connected report starts its bitmask from zero.
            loadFlag = 0;
            ZLogger.d(String.format("loadFlag=0x%04X", loadFlag));
        } else {
            setState(STATE_DEVICE_CONNECTING, false);
        }
        // Listeners are told about every state value, including 0 and the connecting values, after
        // the manager state has already been updated.
        if (managerCallbacks != null && managerCallbacks.size() > 0) {
            for (BumblebeeCallback callback : managerCallbacks) {
                callback.onConnectionStateChanged(bbProDevice, connectType, state);
            }
        } else {
            ZLogger.d("no callback registed");
        }
    }

    /**
     * Asks ActivityManager for up to 100 running services and compares each class name exactly
     * with serviceName. It returns false when the manager is unavailable, the list is null or
     * empty, or no name matches; every name checked is logged.
     */
    private boolean isRunningService(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (manager == null) {
            return false;
        }

        ArrayList<ActivityManager.RunningServiceInfo> serviceList = (ArrayList<ActivityManager.RunningServiceInfo>)
                manager.getRunningServices(100);
        if (serviceList != null && serviceList.size() > 0) {
            for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
                ZLogger.v("runningServiceInfo.service.getClassName()=" + serviceInfo.service.getClassName());
                if (serviceInfo.service.getClassName().equals(serviceName)) {
                    return true;
                }
            }
        } else {
            ZLogger.d("no RunningServiceInfo exist");
        }
        return false;
    }

    /**
     * The action is set to the IBumblebee class name and BIND_AUTO_CREATE creates the service if
     * needed. The return value only says whether binding was requested; the binder arrives later
     * in onServiceConnected.
     */
    private boolean bindBumblebeeService() {
        ZLogger.v(true, "doBind");
        Intent intent = new Intent(context, BumblebeeService.class);
        intent.setAction(IBumblebee.class.getName());
        return context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Synchronizes on serviceConnection and first unregisters callbackStub under the same key used
     * to register it. The binder is then set to null before unbindService. An exception from any
     * step is logged and the steps after it are skipped.
     */
    private void unbindBumblebeeService() {
        synchronized (serviceConnection) {
            if (bumblebeeService != null) {
                try {
                    ZLogger.d(true, "doUnbind");
                    bumblebeeService.unregisterCallback(BumblebeeTool.class.getName(), callbackStub);
                    bumblebeeService = null;
                    context.unbindService(serviceConnection);
                } catch (Exception e) {
                    ZLogger.e(true, "Unable to unbind BumblebeeService " + e.toString());
                }
            }
        }
    }

    /**
     * Receives the bind result. Connecting registers for events and announces the new state;
     * disconnecting resets to STATE_INIT and restarts and rebinds the service.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder rawBinder) {
            ZLogger.d(true, "onServiceConnected：" + name.getPackageName());
            // The raw binder is turned into an IBumblebee proxy. The registration key is the
            // BumblebeeTool class name, matching the key used when unregistering.
            bumblebeeService = IBumblebee.Stub.asInterface(rawBinder);
            if (bumblebeeService != null) {
                try {
                    bumblebeeService.registerCallback(BumblebeeTool.class.getName(), callbackStub);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Callbacks are enabled here, so listeners receive
            // onStateChanged(STATE_SERVICE_CONNECTED) before
            // onServiceConnectionStateChanged(true).
            setState(STATE_SERVICE_CONNECTED, true);
            if (managerCallbacks != null && managerCallbacks.size() > 0) {
                for (BumblebeeCallback callback : managerCallbacks) {
                    callback.onServiceConnectionStateChanged(true, null);
                }
            } else {
                ZLogger.d("no callback registed");
            }
            // If the service already holds a connection on profile 1 when binding completes, its
            // state is replayed so loadFlag and listeners catch up; getCurDevice also refreshes
            // curDevice from the service.
            if (isConnected(1)) {
                int state = getConnState();
                handleConnectionState(getCurDevice(), connectType, state);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A RemoteException from unregistering on the lost binder is caught and ignored, so
            // the reset below always runs.
            ZLogger.d(true, "onServiceDisconnected：" + name.getPackageName());
            try {
                if (bumblebeeService != null) {
                    bumblebeeService.unregisterCallback(BumblebeeTool.class.getName(), callbackStub);
                }
            } catch (RemoteException e) {
            }
            // re-connect with the service
            bumblebeeService = null;
            // The state returns to STATE_INIT with listener callbacks before the restart, so
            // listeners see the loss first; the bindBumblebeeService result is not checked.
            setState(STATE_INIT, true);
            if (managerCallbacks != null && managerCallbacks.size() > 0) {
                for (BumblebeeCallback callback : managerCallbacks) {
                    callback.onServiceConnectionStateChanged(false, null);
                }
            } else {
                ZLogger.d("no callback registed");
            }

            ZLogger.d("restart BumblebeeService...");
            startService();
            bindBumblebeeService();
        }
    };

    /**
     * This is the callback object the service calls. Each method forwards the event to listeners,
     * and some also store values in SettingsPref, change loadFlag or release a thread blocked in
     * waitForAck.
     */
    private IBumblebeeCallback.Stub callbackStub = new IBumblebeeCallback.Stub() {
        @Override
        public void onDeviceStatusChanged() {
            // Listeners are notified before the ack waiter is released.
            if (managerCallbacks != null && managerCallbacks.size() > 0) {
                ZLogger.v(true, "onDeviceStatusChanged");
                for (BumblebeeCallback callback : managerCallbacks) {
                    callback.onDeviceStatusChanged();
                }
            } else {
                ZLogger.w("no callback registed");
            }

            notifyAckReceived();
        }

        @Override
        public void onAckReceived(int opCode, byte code) {
            // For several query opcodes a nonzero code releases the waiter here at once; with code
            // 0 the release is left to a later report callback, such as onReportName or
            // onDeviceStatusChanged, which call notifyAckReceived themselves. Opcodes not listed
            // reach the default branch and are only forwarded.
            switch (opCode) {
                case 12: {
                    if (code != 0) {
                        ZLogger.d("CMD_INFO_REQ not supported");
                        notifyAckReceived();
                    }
                }
                break;
                // A successful opcode 22 ack is followed by a fresh getLanguage request, whose
                // answer comes back through onReceiveReportLan.
                case 22: {
                    if (code == 0) {
                        getLanguage();
                    }
                }
                break;
                case 23: {
                    if (code != 0) {
                        ZLogger.d("CMD_GET_NAME not supported");
                        notifyAckReceived();
                    }
                }
                break;
                case 24: {
                    if (code != 0) {
                        ZLogger.d("CMD_GET_STATUS not supported");
                        notifyAckReceived();
                    }
                }
                break;
                // Opcode 11 releases the waiter whatever the code.
                case 11: {
                    notifyAckReceived();
                }
                break;
                // Opcode 1536 releases the waiter only when the OTA feature bit is clear;
                // isOtaSupported makes its own binder call to read the indicator.
                case 1536: {
                    if (!isOtaSupported()) {
                        notifyAckReceived();
                    }
                }
                break;
                // A successful ack for 2816, 2817 or 2818 triggers a getVibratorStatus query,
                // answered later by onMotorStatusReport.
                case 2816:
                case 2817:
                case 2818: {
                    if (code == 0) {
                        getVibratorStatus();
                    }
                }
                break;
                // A successful 2820 ack triggers getVibratorModeParameters, answered later by
                // onMotoModeParametersReport.
                case 2820: {
                    if (code == 0) {
                        getVibratorModeParameters();
                    }
                }
                break;
                // Opcodes 2819 and 2823 release the waiter only when bit 0x4 of the function
                // indicator is clear.
                case 2819:
                case 2823: {
                    if (!isVibratorSupported()) {
                        notifyAckReceived();
                    }
                }
                break;
                case 519: {
                    if (code != 0) {
                        ZLogger.d("CMD_DSP_GET_AUDIO_EQ_SETTING_IDX not supported");
                        notifyAckReceived();
                    }
                }
                break;
                case 517: {
                    if (code != 0) {
                        ZLogger.d("CMD_DSP_GET_AUDIO_EQ not supported");
                        notifyAckReceived();
                    }
                }
                break;
                // Opcode 518 clears the stored current EQ data whatever the code.
                case 518: {
                    SettingsPref.getInstance().setCurrentDspEqData(null);
                }
                break;
                case 4: {
                    ZLogger.d("CMD_MMI");
                }
                break;
                // This chains EQ writes. On success with cachedEqData set, the cache is cleared
                // and pendingDspEqData is sent with sample rate 4; pending data is dropped only if
                // that send fails. Example: cached and pending both set, ack code 0, send returns
                // 0, so pending is kept; the next 516 ack with code 0 finds cachedEqData null and
                // clears pending. A nonzero code clears both.
                case 516: {
                    if (code == 0) {
                        if (cachedEqData != null) {
                            cachedEqData = null;
                            if (pendingDspEqData != null) {
                                BeeError beeError = setDspAudioEQ((byte) 4, pendingDspEqData);
                                if (beeError.code != 0) {
                                    pendingDspEqData = null;
                                }
                            }
                        } else {
                            pendingDspEqData = null;
                        }
                    } else {
                        cachedEqData = null;
                        pendingDspEqData = null;
                    }
                }
                break;
                default:
                    break;
            }
            // Every ack, including unlisted opcodes, is forwarded after the handling above, so
            // listeners see the already-updated EQ buffers and preferences.
            if (managerCallbacks != null && managerCallbacks.size() > 0) {
                ZLogger.v(true, String.format("onAckReceived: 0x%04X", opCode));
                for (BumblebeeCallback callback : managerCallbacks) {
                    callback.onAckReceived(opCode, code);
                }
            } else {
                ZLogger.w("no callback registed");
            }
        }

        @Override
        public void onEventReported(int opCode, byte[] data) {
            // Events are only logged; listeners are not told about them.
            ZLogger.v(true, String.format("onEventReported: 0x%04X", opCode));
        }

        @Override
        public void onCmdSetVersionReport(int version) throws RemoteException {
            ZLogger.v(true, "onCmdSetVersionReport" + version);
            if (version >= 1) {
                loadFlag ^= 0x2000;
            }

            notifyAckReceived();
        }

        @Override
        public void onDspIdle(byte[] audioEqData) {
            //check device playback mode
            byte playbackMode = audioEqData[0];
            if (4 == playbackMode) {
                ZLogger.d("DSP_STATUS_ACTION_A2DP_DECODE");
                //sync eq data here
                syncAudioEq();
            }
        }

        @Override
        public void onDspAudioSettingIndexReport(int currentIndex, int supportIndex) {
            SettingsPref.getInstance().setCurrentEqIndex(currentIndex);
            SettingsPref.getInstance().setSupportedEqIndex(supportIndex);
            if (managerCallbacks != null && managerCallbacks.size() > 0) {
                ZLogger.v(true, "onDspAudioSettingIndexReport, currentIndex=" + currentIndex);
                for (BumblebeeCallback callback : managerCallbacks) {
                    callback.onDspAudioSettingIndexReport(currentIndex, supportIndex);
                }
            } else {
                ZLogger.w("no callback registed");
            }
        }

        @Override
        public void onDspAudioEqReport(byte sampleRate, byte[] audioEqData) {
            SettingsPref.getInstance().setDefaultDspSampleRate(sampleRate);
            String efficientData = DataConverter.bytes2Hex(audioEqData);
            ZLogger.v(true, "save default audioEqData:" + efficientData);
            SettingsPref.getInstance().setDefaultDspEqData(efficientData);
            notifyAckReceived();
        }

        @Override
        public void onMotoModeParametersReport(int onTime, int offTime, int onCount) {
            SettingsPref.getInstance().setMotoVibratorModeOnTime(onTime);
            SettingsPref.getInstance().setMotoVibratorModeOffTime(offTime);
            SettingsPref.getInstance().setMotoVibratorModeOnCount(onCount);
            if (managerCallbacks != null && managerCallbacks.size() > 0) {
                ZLogger.v(true, "onMotoModeParametersReport, onTime=" + onTime);
                for (BumblebeeCallback callback : managerCallbacks) {
                    callback.onMotoModeParametersReport(onTime, offTime, onCount);
                }
            } else {
                ZLogger.w("no callback registed");
            }

            notifyAckReceived();
        }

        @Override
        public void onMotorStatusReport(boolean status) {
            SettingsPref.getInstance().setVibratorEnabled(status);
            if (managerCallbacks != null && managerCallbacks.size() > 0) {
                ZLogger.v(true, "onMotorStatusReport:" + status);
                for (BumblebeeCallback callback : managerCallbacks) {
                    callback.onMotorStatusReport(status);
                }
            } else {
                ZLogger.w("no callback registed");
            }

            notifyAckReceived();
        }

        @Override
        public void onMotorVibrationStatusReport(boolean status) {
            if (managerCallbacks != null && managerCallbacks.size() > 0) {
                ZLogger.v(true, "onMotorVibrationStatusReport:" + status);
                for (BumblebeeCallback callback : managerCallbacks) {
                    callback.onMotorVibrationStatusReport(status);
                }
            } else {
                ZLogger.w("no callback registed");
            }
        }

        @Override
        public void onConnectionStateChanged(BluetoothDevice device, int profile, int state) {
            curDevice = device;
            connectType = profile;
            handleConnectionState(device, profile, state);
        }

        @Override
        public void onReportLeAddr(String addr) {
            if (managerCallbacks != null && managerCallbacks.size() > 0) {
                ZLogger.v(true, "onReportLeAddr" + addr);
                for (BumblebeeCallback callback : managerCallbacks) {
                    callback.onReportLeAddr(addr);
                }
            } else {
                ZLogger.w("no callback registed");
            }

            loadFlag ^= 0x200;
        }

        @Override
        public void onReportName(String name) {
            if (managerCallbacks != null && managerCallbacks.size() > 0) {
                ZLogger.v(true, "onReportName" + name);
                for (BumblebeeCallback callback : managerCallbacks) {
                    callback.onReportName(name);
                }
            } else {
                ZLogger.w("no callback registed");
            }
            notifyAckReceived();
        }

        @Override
        public void onReportOtaDeviceInfo(byte[] info) {
            ZLogger.v(true, String.format("onReportOtaDeviceInfo"));
            notifyAckReceived();
        }

        @Override
        public void onDspParamsReport(EqParams dspParams) {
            if (managerCallbacks != null && managerCallbacks.size() > 0) {
                ZLogger.v(true, "onDspParamsReport");
                for (BumblebeeCallback callback : managerCallbacks) {
                    callback.onDspParamsReport(dspParams);
                }
            } else {
                ZLogger.w("no callback registed");
            }
        }

        @Override
        public void onReceiveReportLan(byte currentLan, byte supportLanguageMask) {
            SettingsPref.getInstance().setCurrentLanuage(currentLan);
            SettingsPref.getInstance().setSupportedLanuage(supportLanguageMask);
            if (managerCallbacks != null && managerCallbacks.size() > 0) {
                ZLogger.v(true, "onReceiveReportLan:" + currentLan);
                for (BumblebeeCallback callback : managerCallbacks) {
                    callback.onReceiveReportLan(currentLan, supportLanguageMask);
                }
            } else {
                ZLogger.w("no callback registed");
            }

            loadFlag ^= 0x20;
        }

        @Override
        public void onToneAndTalkKeyEventReport(int keyEvent) {
            if (managerCallbacks != null && managerCallbacks.size() > 0) {
                ZLogger.v(true, "onToneAndTalkKeyEventReport, keyevent=" + keyEvent);
                for (BumblebeeCallback callback : managerCallbacks) {
                    callback.onToneAndTalkKeyEventReport(keyEvent);
                }
            } else {
                ZLogger.w("no callback registed");
            }
        }

        @Override
        public void onToneAndTalkMfbSettingsReport(byte mfbStatus) throws RemoteException {
            if (managerCallbacks != null && managerCallbacks.size() > 0) {
                ZLogger.v(true, "onToneAndTalkMfbSettingsReport, mfbStatus=" + mfbStatus);
                for (BumblebeeCallback callback : managerCallbacks) {
                    callback.onToneAndTalkMfbSettingsReport(mfbStatus);
                }
            } else {
                ZLogger.w("no callback registed");
            }
        }
    };

    /**
     * Returns the params given to initialize, or a default BeeProParams created on first use and
     * kept in the static field.
     */
    public static BeeProParams getBeeProParams() {
        if (beeProParams == null) {
            beeProParams = new BeeProParams();
        }
        return beeProParams;
    }

    /**
     * This shows the pattern shared by every command method: code 16 when there is no binder, code
     * 1 with the exception message on RemoteException, otherwise the service's own return code
     * wrapped in a BeeError.
     */
    protected BeeError setTtsConnected() {
        int code;
        if (bumblebeeService == null) {
            return new BeeError(16);
        }
        try {
            code = bumblebeeService.setTtsConnected(connectType);
            return new BeeError(code);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    /**
     * A change is logged only when the value differs, but listeners get onStateChanged whenever
     * callback is true, even if the state is unchanged; initialize relies on this to announce the
     * current state again.
     */
    protected void setState(int state, boolean callback) {
        if (state != this.state) {
            ZLogger.d(String.format("state 0x%04X > 0x%04X", this.state, state));
            this.state = state;
        }
        if (callback) {
            if (managerCallbacks != null && managerCallbacks.size() > 0) {
                for (BumblebeeCallback cb : managerCallbacks) {
                    cb.onStateChanged(this.state);
                }
            } else {
                ZLogger.d("no callback registed");
            }
        }
    }

    /**
     * A null listener is ignored, and a duplicate (by equals) is not added twice. The list is
     * recreated if clearManagerCallback had set it to null.
     */
    public void addManagerCallback(BumblebeeCallback cb) {
        if (cb == null) {
            return;
        }
        if (managerCallbacks == null) {
            managerCallbacks = new CopyOnWriteArrayList<BumblebeeCallback>();
        }
        if (!managerCallbacks.contains(cb)) {
            managerCallbacks.add(cb);
        }
        ZLogger.d("mManagerCallback.size=" + managerCallbacks.size());
    }

    /**
     * Blocks at most once, for up to 5000 ms, and only if ackPending is already true; otherwise it
     * returns at once. It also returns on notifyAckReceived, on timeout or on interruption, which
     * is logged.
     */
    protected void waitForAck() {
        synchronized (lock) {
            if (ackPending) {
                try {
                    lock.wait(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The flag is cleared under the lock before notifyAll, so a woken waiter and any later
     * waitForAck both see it as false.
     */
    protected void notifyAckReceived() {
        synchronized (lock) {
            ackPending = false;
            lock.notifyAll();
        }
    }

    /**
     * Passes the rename mode and name together with connectType; the result is only the service's
     * code for the request.
     */
    public BeeError changeDeviceName(byte rename_mode, String deviceName) {
        if (bumblebeeService == null) {
            return new BeeError(16);
        }
        try {
            int value = bumblebeeService.changeDeviceName(connectType, rename_mode, deviceName);
            return new BeeError(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    public BeeError changeRwsChannelSetting() {
        if (bumblebeeService == null) {
            ZLogger.w("ERR_SERVICE_NOT_INITIALIZED");
            return new BeeError(16);
        }
        try {
            int value = bumblebeeService.changeRwsChannelSetting(connectType);
            return new BeeError(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    public BeeError checkVibration() {
        if (bumblebeeService == null) {
            return new BeeError(16);
        }
        try {
            int value = bumblebeeService.checkVibration(connectType);
            return new BeeError(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    public BeeError clearDspAudioEQ() {
        if (bumblebeeService == null) {
            return new BeeError(16);
        }
        ZLogger.d("clearDspAudioEQ");
        try {
            int value = bumblebeeService.clearDspAudioEQ(connectType);
            return new BeeError(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    /**
     * After this the list is null, so every notification logs "no callback registed" until
     * addManagerCallback creates a new list.
     */
    public void clearManagerCallback() {
        if (managerCallbacks != null) {
            managerCallbacks.clear();
            managerCallbacks = null;
        }
        ZLogger.d("mManagerCallback.size=" + (managerCallbacks != null ? managerCallbacks.size() : 0));
    }

    /**
     * If the profile is already connected, listeners get a connection-state call with 512 and
     * success is returned, without handleConnectionState running and without asking the service to
     * connect. Otherwise the startConnect code is returned, and the real state arrives later
     * through callbackStub.onConnectionStateChanged.
     */
    public BeeError connect(int profile, BluetoothDevice device) {
        if (bumblebeeService == null) {
            ZLogger.w("ERR_SERVICE_NOT_INITIALIZED");
            return new BeeError(16);
        }
        if (isConnected(profile)) {
            if (managerCallbacks != null && managerCallbacks.size() > 0) {
                for (BumblebeeCallback callback : managerCallbacks) {
                    callback.onConnectionStateChanged(device, profile, 512);
                }
            } else {
                ZLogger.d("no callback registed");
            }
            return new BeeError(0);
        }
        try {
            int value = bumblebeeService.startConnect(device, profile);
            return new BeeError(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    /**
     * Disconnects first while the binder is still bound, then clears ackPending, unbinds, clears
     * loadFlag and listeners, and resets to STATE_INIT. No callback is made for the state change,
     * since the listener list is already gone.
     */
    public void destroy() {
        ZLogger.d("destroy...");
        disconnect(connectType);
        ackPending = false;
        unbindBumblebeeService();
        loadFlag = 0;
        clearManagerCallback();
        setState(STATE_INIT, false);
    }

    /**
     * The service's return value is ignored, so code 0 only means the call went through without a
     * RemoteException.
     */
    public BeeError disconnect(int profile) {
        if (bumblebeeService == null) {
            ZLogger.w("ERR_SERVICE_NOT_INITIALIZED");
            return new BeeError(16);
        }
        try {
            bumblebeeService.disconnect(profile);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
        return new BeeError(0);
    }

    public BeeError getAudioEqSettingIndex() {
        if (bumblebeeService == null) {
            return new BeeError(16);
        }
        try {
            int value = bumblebeeService.getAudioEqSettingIndex(connectType);
            return new BeeError(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    /**
     * The getters that read DeviceInfo return 0 or null when getDeviceInfo yields null; without a
     * binder they read a freshly constructed DeviceInfo instead.
     */
    public byte getAudioPassthroughStatus() {
        DeviceInfo deviceStatus = getDeviceInfo();
        if (deviceStatus != null) {
            return deviceStatus.getAudioPassthroughStatus();
        }
        return 0;
    }

    /**
     * On RemoteException the previous connState is returned unchanged; without a binder it is
     * reset to 0.
     */
    public int getConnState() {
        if (bumblebeeService != null) {
            try {
                connState = bumblebeeService.getConnectState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            connState = 0;
        }
        return connState;
    }

    /**
     * On RemoteException the previously stored device is kept; without a binder curDevice is
     * cleared to null.
     */
    public BluetoothDevice getCurDevice() {
        if (bumblebeeService != null) {
            try {
                curDevice = bumblebeeService.getRemoteDevice();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            curDevice = null;
        }
        return curDevice;
    }

    /**
     * Each call is a separate binder round trip, so every getter built on it queries the service
     * again rather than using a cached copy.
     */
    public DeviceInfo getDeviceInfo() {
        if (bumblebeeService != null) {
            try {
                return bumblebeeService.getDeviceInfo(connectType);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return new DeviceInfo();
    }

    public String getDeviceLeAddr() {
        DeviceInfo deviceStatus = getDeviceInfo();
        if (deviceStatus != null) {
            return deviceStatus.getLeAddr();
        }
        return null;
    }

    public String getDeviceLeName() {
        DeviceInfo deviceStatus = getDeviceInfo();
        if (deviceStatus != null) {
            return deviceStatus.getLeName();
        }
        return null;
    }

    public String getDeviceName() {
        DeviceInfo deviceStatus = getDeviceInfo();
        if (deviceStatus != null) {
            return deviceStatus.getBrEdrName();
        }
        return null;
    }

    public BeeError getDspAudioEQ() {
        if (bumblebeeService == null) {
            return new BeeError(16);
        }
        try {
            int value = bumblebeeService.getDspAudioEQ(connectType);
            return new BeeError(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    /**
     * Created on first access and kept for this instance.
     */
    public DspConfig getDspConfig() {
        if (dspConfig == null) {
            dspConfig = new DspConfig();
        }
        return dspConfig;
    }

    public BeeError getDspParams() {
        if (bumblebeeService == null) {
            ZLogger.w("ERR_SERVICE_NOT_INITIALIZED");
            return new BeeError(16);
        }
        try {
            int value = bumblebeeService.getDspParams(connectType);
            return new BeeError(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    /**
     * Passes intType straight to the service and returns 0 when no binder is available or the call
     * fails, so callers read every feature bit as clear.
     */
    public int getFuncationIndicator(int intType) {
        if (bumblebeeService == null) {
            return 0;
        }
        try {
            return bumblebeeService.getFuncationIndicator(intType);
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The answer comes back asynchronously through onReceiveReportLan, which stores the language
     * in SettingsPref.
     */
    public BeeError getLanguage() {
        if (bumblebeeService == null) {
            return new BeeError(16);
        }
        try {
            int value = bumblebeeService.getLanguage(connectType);
            return new BeeError(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    /**
     * The address arrives through onReportLeAddr, which also flips LOAD_LE_ADDR in loadFlag.
     */
    public BeeError getLeAddr() {
        if (bumblebeeService == null) {
            ZLogger.w("ERR_SERVICE_NOT_INITIALIZED");
            return new BeeError(16);
        }
        try {
            int value = bumblebeeService.getLeAddr(connectType);
            return new BeeError(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    public BeeError getMfbSettings() {
        if (bumblebeeService == null) {
            return new BeeError(16);
        }
        try {
            int value = bumblebeeService.getMfbSettings(connectType);
            return new BeeError(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    public byte getMfbStatus() {
        DeviceInfo deviceStatus = getDeviceInfo();
        if (deviceStatus != null) {
            return deviceStatus.getMfbStatus();
        }
        return 0;
    }

    /**
     * The name arrives through onReportName; a nonzero ack for opcode 23 releases the waiter
     * instead.
     */
    public BeeError getName(byte nameType) {
        if (bumblebeeService == null) {
            ZLogger.w("ERR_SERVICE_NOT_INITIALIZED");
            return new BeeError(16);
        }
        try {
            int value = bumblebeeService.getName(connectType, nameType);
            return new BeeError(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    public BeeError getOtaDeviceInfo() {
        if (bumblebeeService == null) {
            return new BeeError(16);
        }
        try {
            int value = bumblebeeService.getOtaDeviceInfo(connectType);
            return new BeeError(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    public int getPrimaryBatStatus() {
        DeviceInfo deviceStatus = getDeviceInfo();
        if (deviceStatus != null) {
            return deviceStatus.getPrimaryBatStatus();
        }
        return 0;
    }

    public byte getRwsChannel() {
        DeviceInfo deviceStatus = getDeviceInfo();
        if (deviceStatus != null) {
            return deviceStatus.getRwsChannel();
        }
        return 0;
    }

    public byte getRwsState() {
        DeviceInfo deviceStatus = getDeviceInfo();
        if (deviceStatus != null) {
            return deviceStatus.getRwsState();
        }
        return 0;
    }

    public int getSecondaryBatStatus() {
        DeviceInfo deviceStatus = getDeviceInfo();
        if (deviceStatus != null) {
            return deviceStatus.getSecondaryBatStatus();
        }
        return 0;
    }

    public BeeError getStatus(byte statusType) {
        if (bumblebeeService == null) {
            return new BeeError(16);
        }
        try {
            int value = bumblebeeService.getStatus(connectType, statusType);
            return new BeeError(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    public BeeError getVibratorModeParameters() {
        if (bumblebeeService == null) {
            return new BeeError(16);
        }
        try {
            int value = bumblebeeService.getVibratorModeParameters(connectType);
            return new BeeError(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    public BeeError getVibratorStatus() {
        if (bumblebeeService == null) {
            return new BeeError(16);
        }
        try {
            int value = bumblebeeService.getVibratorStatus(connectType);
            return new BeeError(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    /**
     * Params are stored and passed to BumblebeeService.configure before the state check, so they
     * take effect even when the call returns false. It returns false while a bind is already in
     * progress. With no binder it moves to STATE_INIT_BINDING_SERVICE and returns the bind request
     * result; otherwise it announces the current state again and returns true.
     */
    public boolean initialize(BeeProParams params) {
        loadFlag = 0;
        beeProParams = params;
        BumblebeeService.configure(getBeeProParams());

        ZLogger.d("beeParams:" + getBeeProParams().toString());
        // The state is read before any change, so the later setState(value, true) announces the
        // same state rather than changing it.
        int value = state;
        if (value == STATE_INIT_BINDING_SERVICE) {
            ZLogger.w("STATE_INIT_BINDING_SERVICE ...");
            return false;
        } else if (bumblebeeService == null) {
            setState(STATE_INIT_BINDING_SERVICE, true);
            return bindBumblebeeService();
        }
        setState(value, true);
        return true;
    }

    /**
     * Returns false when there is no binder or the call throws, so callers cannot tell a failed
     * query from a real disconnection.
     */
    public boolean isConnected(int profile) {
        try {
            return bumblebeeService != null && bumblebeeService.isConnected(profile);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isConnectionStateChanged() {
        try {
            if (bumblebeeService != null) {
                return bumblebeeService.isConnectionStateChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The indicator is read with connectType as its argument. Example: an indicator of 0x5 has
     * bits 0x1 and 0x4 set, so this method and isVibratorSupported return true while
     * isOtaSupported returns false.
     */
    public boolean isEqIndexSupported() {
        //0x00000001 : support EQ load / switch
        if (bumblebeeService == null) {
            return false;
        }
        try {
            int indicator = bumblebeeService.getFuncationIndicator(connectType);
            if ((indicator & 0x00000001) == 0x00000001) {
                return true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isEqSettingsEnabled() {
        if (bumblebeeService == null) {
            return false;
        }
        try {
            return bumblebeeService.isEqSettingsEnabled();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * This is called from the opcode 1536 ack handler, so each such ack costs one extra binder
     * call.
     */
    public boolean isOtaSupported() {
        //0x00000002 : support ota
        if (bumblebeeService == null) {
            return false;
        }
        try {
            int indicator = bumblebeeService.getFuncationIndicator(connectType);
            if ((indicator & 0x00000002) == 0x00000002) {
                return true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isServiceRunning() {
        return bumblebeeService != null;
    }

    public boolean isVibratorSupported() {
        //0x00000004 : support vibrator
        if (bumblebeeService == null) {
            return false;
        }
        try {
            int indicator = bumblebeeService.getFuncationIndicator(connectType);
            if ((indicator & 0x00000004) == 0x00000004) {
                return true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Synchronized on this instance, the same monitor as syncData. It returns true only when the
     * binder exists and the service reports a connection on connectType; it requests no data
     * itself.
     */
    public synchronized boolean loadData() {
        if (bumblebeeService == null) {
            ZLogger.w("mService == null");
            return false;
        }

        if (!isConnected(connectType)) {
            ZLogger.w("not connected, mConnectType=" + connectType);
            return false;
        }
        return true;
    }

    /**
     * Removal uses equals; a null or unknown listener leaves the list unchanged.
     */
    public void removeManagerCallback(BumblebeeCallback cb) {
        if (managerCallbacks != null) {
            managerCallbacks.remove(cb);
        }
        ZLogger.d("mManagerCallback.size=" + (managerCallbacks != null ? managerCallbacks.size() : 0));
    }

    /**
     * The version comes back through onCmdSetVersionReport, which may flip bit 0x2000 of loadFlag
     * and releases the ack waiter.
     */
    public BeeError reqCmdSetVersion() {
        int code;
        if (bumblebeeService == null) {
            ZLogger.w("ERR_SERVICE_NOT_INITIALIZED");
            return new BeeError(16);
        }
        try {
            code = bumblebeeService.reqCmdSetVersion(connectType);
            return new BeeError(code);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    public BeeError sendATone(int freq) {
        int code;
        if (bumblebeeService == null) {
            ZLogger.w("ERR_SERVICE_NOT_INITIALIZED");
            return new BeeError(16);
        }
        try {
            code = bumblebeeService.sendATone(connectType, freq);
            return new BeeError(code);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    /**
     * The raw bytes are passed unchanged with connectType; the reply, if any, arrives through
     * onAckReceived.
     */
    public BeeError sendUserCommand(byte[] cmd) {
        int code;
        if (bumblebeeService == null) {
            return new BeeError(16);
        }
        try {
            code = bumblebeeService.sendUserCommand(connectType, cmd);
            return new BeeError(code);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    public BeeError setAudioEqSettingIndex(int index) {
        int code;
        if (bumblebeeService == null) {
            return new BeeError(16);
        }
        try {
            code = bumblebeeService.setAudioEqSettingIndex(connectType, index);
            return new BeeError(code);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    /**
     * @param audioEqData DSP EQ data
     */
    public BeeError setDspAudioEQ(byte sampleRate, byte[] audioEqData) {
        // The opcode 516 ack handler calls this with sample rate 4 to send pendingDspEqData, and
        // uses a nonzero code as the signal to drop that data.
        int code;
        if (bumblebeeService == null) {
            return new BeeError(16);
        }
        try {
            code = bumblebeeService.setDspAudioEQ(connectType, sampleRate, audioEqData);
            return new BeeError(code);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    public BeeError setLanguage(byte data) {
        int code;
        if (bumblebeeService == null) {
            return new BeeError(16);
        }
        try {
            code = bumblebeeService.setLanguage(connectType, data);
            return new BeeError(code);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    public BeeError setMfb(byte mfbStatus) {
        int code;
        if (bumblebeeService == null) {
            return new BeeError(16);
        }
        try {
            code = bumblebeeService.setMfb(connectType, mfbStatus);
            return new BeeError(code);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    /**
     * This uses a different service call from setLanguage; handleConnectionState calls this one on
     * each connected report, using the language stored in SettingsPref.
     */
    public BeeError setTtsLanguage(byte language) {
        int code;
        if (bumblebeeService == null) {
            return new BeeError(16);
        }
        try {
            code = bumblebeeService.setTtsLanguage(connectType, language);
            return new BeeError(code);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    public BeeError setVibratorDisable() {
        int code;
        if (bumblebeeService == null) {
            return new BeeError(16);
        }
        try {
            code = bumblebeeService.setVibratorDisable(connectType);
            return new BeeError(code);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    public BeeError setVibratorEnable() {
        int code;
        if (bumblebeeService == null) {
            return new BeeError(16);
        }
        try {
            code = bumblebeeService.setVibratorEnable(connectType);
            return new BeeError(code);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    /**
     * All three timing values go to the service unchanged; the stored copies in SettingsPref are
     * updated only when onMotoModeParametersReport arrives.
     */
    public BeeError setVibratorMode(int onTime, int offTime, int countNbr) {
        int code;
        if (bumblebeeService == null) {
            return new BeeError(16);
        }
        try {
            code = bumblebeeService.setVibratorMode(connectType, onTime, offTime, countNbr);
            return new BeeError(code);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    public BeeError setVolumeDown() {
        int code;
        if (bumblebeeService == null) {
            ZLogger.w("ERR_SERVICE_NOT_INITIALIZED");
            return new BeeError(16);
        }
        try {
            code = bumblebeeService.setVolumeDown(connectType);
            return new BeeError(code);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    public BeeError setVolumeUp() {
        int code;
        if (bumblebeeService == null) {
            ZLogger.w("ERR_SERVICE_NOT_INITIALIZED");
            return new BeeError(16);
        }
        try {
            code = bumblebeeService.setVolumeUp(connectType);
            return new BeeError(code);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    /**
     * The running check only logs. A foreground start is attempted in every case; ContextCompat
     * chooses startForegroundService or startService according to the platform level, and any
     * exception is logged. onServiceDisconnected calls this before rebinding.
     */
    public void startService() {
        String serviceName = "com.realsil.sdk.bbpro.BumblebeeService";
        if (isRunningService(context, serviceName)) {
            ZLogger.v(String.format("%s is alredy running", serviceName));
        }
        try {
            ZLogger.d("startForegroundService:" + serviceName);
            Intent bumbleIntent = new Intent(context, BumblebeeService.class);
            ContextCompat.startForegroundService(context, bumbleIntent);
        } catch (Exception e) {
            ZLogger.e(e.toString());
        }
    }

    public BeeError stopVibration() {
        if (bumblebeeService == null) {
            return new BeeError(16);
        }
        try {
            int value = bumblebeeService.stopVibration(connectType);
            return new BeeError(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    /**
     * Returns success without contacting the service; onDspIdle calls it when the playback mode
     * byte is 4.
     */
    public BeeError syncAudioEq() {
        return new BeeError(0);
    }

    /**
     * Only checks the binder; handleConnectionState calls this after building loadFlag.
     */
    public synchronized boolean syncData() {
        if (bumblebeeService == null) {
            ZLogger.w("mService == null");
            return false;
        }
        return true;
    }

    /**
     * The resulting passthrough status can be read through getAudioPassthroughStatus, which
     * queries DeviceInfo again.
     */
    public BeeError toggleDspPassthrough() {
        int code;
        if (bumblebeeService == null) {
            ZLogger.w("ERR_SERVICE_NOT_INITIALIZED");
            return new BeeError(16);
        }
        try {
            code = bumblebeeService.toggleDspPassthrough(connectType);
            return new BeeError(code);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    /**
     * Returns the service's code for the toggle request; the resulting vibrator state is not read
     * back here.
     */
    public BeeError toggleVibratorAndVp() {
        if (bumblebeeService == null) {
            return new BeeError(16);
        }
        try {
            int value = bumblebeeService.toggleVibratorAndVp(connectType);
            return new BeeError(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }

    public BeeError triggerBleAdvertising() {
        int code;
        if (bumblebeeService == null) {
            ZLogger.w("ERR_SERVICE_NOT_INITIALIZED");
            return new BeeError(16);
        }
        try {
            code = bumblebeeService.triggerBleAdvertising(connectType);
            return new BeeError(code);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new BeeError(1, e.getMessage());
        }
    }
}
