/*
 * Stand-in for the Realtek DFU SDK's GATT DFU adapter (shrunk name utils.d_2 with the methods the
 * app calls) (not the vendor's code). Connecting reads the target's OTA information over GATT
 * with the first commit's GattDfuTask, which also performs each OTA the app starts.
 *
 * States: 2 initialised, 256 reading the target, 512 target information read, 1024 OTA running,
 * 1025 OTA ended.
 */
package com.realsil.sdk.dfu.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.dfu.c.f_2;
import com.realsil.sdk.dfu.c.g_2;
import com.realsil.sdk.dfu.c.h_2;

import java.util.ArrayList;
import java.util.List;

import dfu.gatt.GattDfuTask;

public final class d_2 extends b_2 {
    public static final int STATE_CONNECTING = 256;
    public static final int STATE_CONNECTED = 512;
    public static final int STATE_OTA_PROCESSING = 1024;
    public static final int STATE_OTA_FINISHED = 1025;

    private static d_2 sInstance;

    private volatile boolean mReading;
    private volatile GattDfuTask mTask;

    private final com.realsil.sdk.dfu.a.a_2 mTaskListener = new com.realsil.sdk.dfu.a.a_2() {
        @Override
        public void a(int error) {
            boolean connectionError = (error & 0x800) != 0;
            notifyError(connectionError ? 0 : 1, connectionError ? error & 0x7FF : error);
            finished();
        }

        @Override
        public void a(f_2 otaDeviceInfo) {
            mOtaDeviceInfo = otaDeviceInfo;
            notifyTargetInfo(otaDeviceInfo);
        }

        @Override
        public void a(int state, h_2 processInfo) {
            notifyProcessState(state, processInfo);
            if (state == 258 || state == 259 || state == 523) {
                finished();
            }
        }

        @Override
        public void a(com.realsil.sdk.dfu.c.d_2 progressInfo) {
            notifyProgress(progressInfo);
        }
    };

    private d_2(Context context) {
        super(context);
    }

    public static synchronized d_2 a(Context context) {
        if (sInstance == null) {
            sInstance = new d_2(context);
        }
        return sInstance;
    }

    /**
     * Connects to the device and reads its OTA information (reported through onTargetInfoChanged,
     * then state 512), then lets the link go. clearTargetInfo drops the information read before.
     */
    public void a(BluetoothDevice device, boolean clearTargetInfo) {
        if (device == null || !l()) {
            ZLogger.w("cannot connect now");
            return;
        }
        if (clearTargetInfo) {
            mOtaDeviceInfo = null;
        }
        final String address = device.getAddress();
        mReading = true;
        setState(STATE_CONNECTING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                readTargetInfo(address);
            }
        }, "dfu-target-info").start();
    }

    /**
     * Connects again to the device at this address.
     */
    public void a(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && address != null) {
            a(adapter.getRemoteDevice(address), false);
        }
    }

    /**
     * The work modes the target supports.
     */
    public List<g_2> i() {
        f_2 info = mOtaDeviceInfo;
        return info != null ? info.getSupportedWorkModes() : new ArrayList<g_2>();
    }

    /**
     * Whether nothing is running, so an OTA can start.
     */
    public boolean l() {
        GattDfuTask task = mTask;
        return !mReading && (task == null || !task.isAlive());
    }

    /**
     * Starts an OTA with this configuration; false when busy or no device address is set.
     */
    public boolean a(com.realsil.sdk.dfu.c.c_2 config) {
        if (config == null || config.getAddress() == null || !l()) {
            return false;
        }
        GattDfuTask task = new GattDfuTask(mContext, mTaskListener, config);
        mTask = task;
        setState(STATE_OTA_PROCESSING);
        task.start();
        return true;
    }

    private void readTargetInfo(String address) {
        com.realsil.sdk.dfu.c.c_2 config = new com.realsil.sdk.dfu.c.c_2();
        config.a(address);
        GattDfuTask session = new GattDfuTask(mContext, mTaskListener, config);
        session.onSetup();
        int error = 0;
        try {
            session.connectRemoteDevice(address);
            session.prepareEnvironment();
        } catch (com.realsil.sdk.dfu.b_2 e) {
            ZLogger.w("read target info failed: " + e);
            error = e.a();
        }
        session.terminateConnection(error);
        mReading = false;
        if (error == 0) {
            setState(STATE_CONNECTED);
        } else {
            setState(STATE_INITIALIZED);
            mTaskListener.a(error);
        }
    }

    private void finished() {
        if (e() == STATE_OTA_PROCESSING) {
            setState(STATE_OTA_FINISHED);
        }
    }
}
