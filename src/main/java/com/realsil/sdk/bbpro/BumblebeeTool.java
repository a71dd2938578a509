/*
 * Client-side proxy that binds to BumblebeeService, forwards commands to the bound IBumblebee
 * binder and relays the service's events to one BumblebeeCallback. Binding is asynchronous: the
 * constructor starts it, and commands only reach the service after onServiceConnected stores the
 * binder and registers callbackStub. Until then, and after onDestroy or a service disconnect,
 * command methods return BeeError(16), false, 0 or null without contacting the service. If the
 * service dies, the connection restarts it as a foreground service and binds again. The static
 * mDevice is shared by all instances and is written by both connection events and getRemoteDevice.
 */
package com.realsil.sdk.bbpro;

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
import com.realsil.sdk.core.logger.ZLogger;

/**
 * Providing services to connect BeeTool. BumblebeeTool can perform the function you need according to the relevant interface provided in this class.
 */
@SuppressWarnings("unused")
public class BumblebeeTool {
    /**
     * Last device seen by any instance, written by onConnectionStateChanged events and by
     * getRemoteDevice; because it is static, one instance's update is visible to every other
     * instance.
     */
    public static BluetoothDevice mDevice;
    /**
     * Held per instance, so unbinding or losing the service in one instance does not make other
     * instances report not connected.
     */
    private IBumblebee boundService;
    /**
     * Receiver for relayed events. onDestroy sets it to null, after which each forwarding method
     * in callbackStub drops its event.
     */
    private BumblebeeCallback callback;
    private Context context;
    /**
     * The same object is passed to bindService and to unbindService, as Android requires for
     * unbinding, and doUnbind also locks on it.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            ZLogger.d(true, "onServiceConnected：" + className.getPackageName());
            boundService = IBumblebee.Stub.asInterface(service);
            if (null != boundService) {
                try {
                    // The class name is the registration key, and onServiceDisconnected and
                    // doUnbind unregister with the same key and stub. If this call throws, the
                    // binder stays stored but unregistered, so commands are still sent while no
                    // events are relayed.
                    boundService.registerCallback(BumblebeeTool.class.getName(), callbackStub);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // The listener is told only after registration has been attempted, so it can issue
            // commands from inside this notification.
            if (null != callback) {
                callback.onServiceConnectionStateChanged(true, BumblebeeTool.this);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            ZLogger.d(true, "onServiceDisconnected：" + className.getPackageName());
            try {
                // Unregistering may fail on a binder whose process has died; the error is ignored
                // so the reference is still cleared and the listener still notified.
                if (null != boundService) {
                    boundService.unregisterCallback(BumblebeeTool.class.getName(), callbackStub);
                }
            } catch (RemoteException e) {
            }
            // Cleared so each command returns its unbound default immediately until the rebind
            // below completes.
            boundService = null;
            if (null != callback) {
                callback.onServiceConnectionStateChanged(false, BumblebeeTool.this);
            }
            // Recovery path: ContextCompat starts the service again (startForegroundService on
            // Android O and later, startService before), then a new bind is issued, and
            // onServiceConnected registers the stub once more.
            ZLogger.d("restart BumblebeeService...");
            Intent intent = new Intent(context, BumblebeeService.class);
            ContextCompat.startForegroundService(context, intent);
            doBind();
        }
    };

    /**
     * Relays each service event to callback when it is non-null. Only onConnectionStateChanged
     * also keeps state, writing the device to mDevice.
     */
    private IBumblebeeCallback.Stub callbackStub = new IBumblebeeCallback.Stub() {

        @Override
        public void onAckReceived(int code, byte result) {
            if (null != callback) {
                callback.onAckReceived(code, result);
            }
        }

        @Override
        public void onCmdSetVersionReport(int version) throws RemoteException {
            if (null != callback) {
                callback.onCmdSetVersionReport(version);
            }
        }

        @Override
        public void onConnectionStateChanged(BluetoothDevice device,
                                             int oldState, int newState) throws RemoteException {
            // Stored before the listener check, so mDevice is updated even when no listener is
            // set.
            mDevice = device;
            if (null != callback) {
                callback.onConnectionStateChanged(device, oldState,
                        newState);
            }
        }

        @Override
        public void onDeviceStatusChanged() throws RemoteException {
            if (null != callback) {
                callback.onDeviceStatusChanged();
            }
        }

        @Override
        public void onDspAudioEqReport(byte index, byte[] eqData) {
            if (null != callback) {
                callback.onDspAudioEqReport(index, eqData);
            }
        }

        @Override
        public void onDspAudioSettingIndexReport(int mode, int modeSettingIndex) {
            if (null != callback) {
                callback.onDspAudioSettingIndexReport(mode, modeSettingIndex);
            }
        }

        @Override
        public void onDspIdle(byte[] response) {
            if (null != callback) {
                callback.onDspIdle(response);
            }
        }

        @Override
        public void onDspParamsReport(EqParams params) {
            if (null != callback) {
                callback.onDspParamsReport(params);
            }
        }

        @Override
        public void onEventReported(int event, byte[] params) {
            if (null != callback) {
                callback.onEventReported(event, params);
            }
        }

        @Override
        public void onMotoModeParametersReport(int mode, int param, int position) {
            if (null != callback) {
                callback.onMotoModeParametersReport(mode, param, position);
            }
        }

        @Override
        public void onMotorStatusReport(boolean isReady) {
            if (null != callback) {
                callback.onMotorStatusReport(isReady);
            }
        }

        @Override
        public void onMotorVibrationStatusReport(boolean isStarted) {
            if (null != callback) {
                callback.onMotorVibrationStatusReport(isStarted);
            }
        }

        @Override
        public void onReceiveReportLan(byte result, byte langMode) {
            if (null != callback) {
                callback.onReceiveReportLan(result, langMode);
            }
        }

        @Override
        public void onReportLeAddr(String addr) {
            if (null != callback) {
                callback.onReportLeAddr(addr);
            }
        }

        @Override
        public void onReportName(String name) {
            if (null != callback) {
                callback.onReportName(name);
            }
        }

        @Override
        public void onReportOtaDeviceInfo(byte[] data) {
            if (null != callback) {
                callback.onReportOtaDeviceInfo(data);
            }
        }

        @Override
        public void onToneAndTalkKeyEventReport(int keyEvent) {
            if (null != callback) {
                callback.onToneAndTalkKeyEventReport(keyEvent);
            }
        }

        @Override
        public void onToneAndTalkMfbSettingsReport(byte mfbKeyIndex) throws RemoteException {
            if (null != callback) {
                callback.onToneAndTalkMfbSettingsReport(mfbKeyIndex);
            }
        }
    };

    /**
     * Package-private; outside callers go through getBumblebeeProxy. The bind started here
     * completes later, so boundService is still null when the constructor returns and immediate
     * commands get BeeError(16).
     */
    BumblebeeTool(Context context, BumblebeeCallback callback) {
        ZLogger.d(true, "init BumblebeeTool");
        this.context = context;
        this.callback = callback;
        doBind();
    }

    /**
     * Returns null instead of throwing when either argument is null; otherwise each call creates a
     * new instance with its own binding, while mDevice remains shared.
     */
    public static BumblebeeTool getBumblebeeProxy(Context context, BumblebeeCallback callback) {
        if (context == null || callback == null) {
            return null;
        }
        return new BumblebeeTool(context, callback);
    }

    public static void transmitClass(Class cls) {
    }

    /**
     * Called at construction and again after a service disconnect. BIND_AUTO_CREATE creates the
     * service if it is not running, and the action is set to the IBumblebee interface name before
     * binding.
     */
    private void doBind() {
        ZLogger.v(true, "doBind");
        // Invoked with null before every bind, including rebinds after a disconnect.
        BumblebeeService.configure(null);
        Intent intent = new Intent(context, BumblebeeService.class);
        intent.setAction(IBumblebee.class.getName());
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void doUnbind() {
        ZLogger.d(true,"doUnbind");
        // The ServiceConnection is unbound even if the service was never connected or has
        // already died.
        synchronized (serviceConnection) {
            try {
                // Unregistering happens before unbinding, while the binder may still be reachable,
                // so the service stops calling callbackStub.
                if (boundService != null) {
                    boundService.unregisterCallback(BumblebeeTool.class.getName(), callbackStub);
                    boundService = null;
                }
                // Runs whether or not a binder was held. Unbinding a connection that is not bound,
                // for example on a second onDestroy or in finalize after onDestroy, throws
                // IllegalArgumentException, and the catch below only logs it.
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                ZLogger.e(true,"Unable to unbind BumblebeeService " + e.toString());
            }
        }
    }

    /**
     * Command methods share one pattern: with no binder they return BeeError(16) without a remote
     * call; otherwise the service's int result is wrapped in a BeeError, and a RemoteException
     * from the binder reaches the caller.
     */
    public BeeError changeDeviceName(int dev, byte devVal, String name) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        // The call runs synchronously on the caller's thread and blocks until the service returns
        // its int result.
        int val = boundService.changeDeviceName(dev, devVal, name);
        ret = new BeeError(val);
        return ret;
    }

    public BeeError changeRwsChannelSetting(int channelMode) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.changeRwsChannelSetting(channelMode);
        ret = new BeeError(val);
        return ret;
    }

    public BeeError checkVibration(int pwmDuty) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.checkVibration(pwmDuty);
        ret = new BeeError(val);
        return ret;
    }

    public BeeError clearDspAudioEQ(int index) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.clearDspAudioEQ(index);
        ret = new BeeError(val);
        return ret;
    }

    /**
     * Unlike the other commands, this does nothing and reports nothing when unbound.
     */
    public void disconnect(int dev) throws RemoteException {
        if (null != boundService) {
            boundService.disconnect(dev);
        }
    }

    /**
     * When an instance that was not destroyed is garbage collected, this unbinds it. After an
     * explicit onDestroy, it repeats the unbind, and the resulting failure is only logged.
     */
    @Override
    public void finalize() {
        ZLogger.d(true,"finalize");
        onDestroy();
    }

    public BeeError getAudioEqSettingIndex(int dev) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.getAudioEqSettingIndex(dev);
        ret = new BeeError(val);
        return ret;
    }

    /**
     * Returns null both when unbound and when the remote call throws; exceptions are printed, not
     * rethrown. The argument passed to the service is fixed at 1.
     */
    public DeviceInfo getDeviceInfo() {
        DeviceInfo deviceInfo = null;
        try {
            if (null != boundService) {
                deviceInfo = boundService.getDeviceInfo(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    /**
     * Yields 0 when unbound or when the call throws, which is the same value a reported state of 0
     * would give.
     */
    public int getConnectState() {
        int i = 0;
        try {
            if (null != boundService) {
                i = boundService.getConnectState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    public BeeError getDspAudioEQ(int index) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.getDspAudioEQ(index);
        ret = new BeeError(val);
        return ret;
    }

    public BeeError getDspParams(int index) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.getDspParams(index);
        ret = new BeeError(val);
        return ret;
    }

    /**
     * Returns the service's raw int instead of a BeeError, and 0 when unbound; a RemoteException
     * still propagates.
     */
    public int getFuncationIndicator(int index) throws RemoteException {
        int ret = 0;
        if (null == boundService) {
            return 0;
        }
        ret = boundService.getFuncationIndicator(index);
        return ret;
    }

    public BeeError getLanguage(int param) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.getLanguage(param);
        ret = new BeeError(val);
        return ret;
    }

    /**
     * Same fallback as getConnectState: 0 when unbound or when the call throws.
     */
    public int getLastConnectState() {
        int i = 0;
        try {
            if (null != boundService) {
                i = boundService.getLastConnectState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    public BeeError getLeAddr(int dev) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.getLeAddr(dev);
        ret = new BeeError(val);
        return ret;
    }

    public BeeError getMfbSettings(int mfbKeyIndex) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.getMfbSettings(mfbKeyIndex);
        ret = new BeeError(val);
        return ret;
    }

    public BeeError getName(int dev, byte param) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.getName(dev, param);
        ret = new BeeError(val);
        return ret;
    }

    public BeeError getOtaDeviceInfo(int unused) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.getOtaDeviceInfo(unused);
        ret = new BeeError(val);
        return ret;
    }

    /**
     * Refreshes the shared mDevice: the service's device when bound, null when unbound. If the
     * remote call throws, mDevice keeps its previous value, and that value is returned.
     */
    public BluetoothDevice getRemoteDevice() {
        try {
            if (null != boundService) {
                mDevice = boundService.getRemoteDevice();
            } else {
                mDevice = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDevice;
    }

    public BeeError getStatus(int param, byte param1) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.getStatus(param, param1);
        ret = new BeeError(val);
        return ret;
    }

    public BeeError getVibratorModeParameters(int param) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.getVibratorModeParameters(param);
        ret = new BeeError(val);
        return ret;
    }

    public BeeError getVibratorStatus(int param) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.getVibratorStatus(param);
        ret = new BeeError(val);
        return ret;
    }

    /**
     * Returns false when unbound, but a RemoteException from the query propagates, unlike
     * isConnectionStateChanged, which swallows errors.
     */
    public boolean isConnected(int dev) throws RemoteException {
        boolean ret= false;
        if (null == boundService) {
            return false;
        }
        ret = boundService.isConnected(dev);
        return ret;
    }

    /**
     * Returns false when unbound or when the call throws.
     */
    public boolean isConnectionStateChanged() {
        boolean mConnectionStateChanged = false;
        try {
            if (null != boundService) {
                mConnectionStateChanged = boundService.isConnectionStateChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mConnectionStateChanged;
    }


    /**
     * The callback is cleared first, so no events are delivered while unbinding or afterwards. The
     * instance should not be used after this call, because commands fail once the binder is
     * cleared.
     */
    public void onDestroy() {
        ZLogger.d(true,"close");
        this.callback = null;
        doUnbind();
    }

    public BeeError sendATone(int id, int param) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.sendATone(id, param);
        ret = new BeeError(val);
        return ret;
    }

    /**
     * The param array is handed to the binder as given, with feat selecting the command on the
     * service side.
     */
    public BeeError sendUserCommand(int feat, byte[] param) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.sendUserCommand(feat, param);
        ret = new BeeError(val);
        return ret;
    }

    public BeeError setAudioEqSettingIndex(int param1, int param) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.setAudioEqSettingIndex(param1, param);
        ret = new BeeError(val);
        return ret;
    }

    public BeeError setDspAudioEQ(int id, byte index, byte[] data) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.setDspAudioEQ(id, index, data);
        ret = new BeeError(val);
        return ret;
    }

    public BeeError setLanguage(int id, byte param) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.setLanguage(id, param);
        ret = new BeeError(val);
        return ret;
    }

    public BeeError setMfb(int id, byte param) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.setMfb(id, param);
        ret = new BeeError(val);
        return ret;
    }

    public BeeError setTtsConnected(int param) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.setTtsConnected(param);
        ret = new BeeError(val);
        return ret;
    }

    public BeeError setTtsLanguage(int unused, byte param) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.setTtsLanguage(unused, param);
        ret = new BeeError(val);
        return ret;
    }

    public BeeError setVibratorDisable(int param) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.setVibratorDisable(param);
        ret = new BeeError(val);
        return ret;
    }

    public BeeError setVibratorEnable(int param) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.setVibratorEnable(param);
        ret = new BeeError(val);
        return ret;
    }

    /**
     * All four arguments are passed through unchanged, including the one named unused.
     */
    public BeeError setVibratorMode(int param0, int param1, int param, int unused) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.setVibratorMode(param0, param1, param, unused);
        ret = new BeeError(val);
        return ret;
    }

    public BeeError setVolumeDown(int param) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.setVolumeDown(param);
        ret = new BeeError(val);
        return ret;
    }

    public BeeError setVolumeUp(int param) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.setVolumeUp(param);
        ret = new BeeError(val);
        return ret;
    }

    /**
     * mDevice is not updated here; only connection-state events and getRemoteDevice write it.
     */
    public BeeError startConnect(BluetoothDevice device, int dev) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.startConnect(device, dev);
        ret = new BeeError(val);
        return ret;
    }

    public BeeError stopVibration(int param) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.stopVibration(param);
        ret = new BeeError(val);
        return ret;
    }

    public BeeError syncDspAudioEQ(int index) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.syncDspAudioEQ(index);
        ret = new BeeError(val);
        return ret;
    }

    public BeeError toggleDspPassthrough(int index) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.toggleDspPassthrough(index);
        ret = new BeeError(val);
        return ret;
    }

    public BeeError toggleVibratorAndVp(int index) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.toggleVibratorAndVp(index);
        ret = new BeeError(val);
        return ret;
    }

    public BeeError triggerBleAdvertising(int index) throws RemoteException {
        BeeError ret = null;
        if (null == boundService) {
            return new BeeError(16);
        }
        int val = boundService.triggerBleAdvertising(index);
        ret = new BeeError(val);
        return ret;
    }
}
