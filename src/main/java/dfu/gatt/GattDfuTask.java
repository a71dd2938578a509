/*
 * Drives a Bluetooth LE firmware upgrade on its own thread. run() calls runUpgradeLoop(), and each
 * pass of that loop connects to the device, switching it into OTA mode first when mOtaWorkMode is
 * 0. The pass then reads device info and versions, negotiates packet and buffer sizes, and streams
 * one image over the data characteristic, with control-point commands before and after it. Every
 * GATT operation is asynchronous, so each request clears a flag, issues the call and waits on a
 * lock with a timeout. gattCallback, which runs on a thread other than the task's, stores the
 * result or an error code in shared fields such as mErrorState and then notifies that lock.
 * Failures are thrown as b_2 carrying a numeric code, and handleException or terminateWithError
 * decides whether to retry, reset the device or stop.
 */
package dfu.gatt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.realsil.sdk.core.bluetooth.BluetoothUuid;
import com.realsil.sdk.core.bluetooth.GlobalGatt;
import com.realsil.sdk.core.bluetooth.impl.BluetoothGattImpl;
import com.realsil.sdk.core.bluetooth.scanner.ScannerParams;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.core.utility.DataConverter;
import com.realsil.sdk.dfu.c.f_2;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import base.BaseDfuTask;
import util.CrcUtils;

/**
 * The public fields below are shared between the task thread and gattCallback. Volatile flags and
 * the lock objects such as mNotificationLock carry each handshake between the two threads. Each
 * new connection or discovery overwrites these fields.
 */
public class GattDfuTask extends BaseDfuTask implements com.realsil.sdk.dfu.a.a.a_2 {
    /**
     * Delay in milliseconds between the connected callback and the start of service discovery,
     * posted through handler. connectWithRetry sleeps the same 1600 ms between attempts, but
     * writes it as a literal.
     */
    private static final long SEND_CONNECTION_PARAMETER_WAITING_TIME = 1600;

    /**
     * sendImageChunk requests this MTU on API 23 and later. When getDfuConfig().o() is true,
     * onMtuChanged sets mMaxPacketSize to the granted MTU minus 3, so a granted 256 gives 253-byte
     * packets.
     */
    static final int MTU_SIZE_MAX = 256;

    /**
     * Set in onSetup. While it is non-null, connectGatt and closeGatt go through this shared
     * instance instead of BluetoothDevice.connectGatt and BluetoothGatt.close.
     */
    public GlobalGatt globalGatt;

    /**
     * The connection in use, replaced by each connectGatt. Every command, read and teardown below
     * works on this field, so after closeGatt it refers to a closed connection until the next
     * connect.
     */
    public BluetoothGatt gatt;
    /**
     * The OTA characteristics below are looked up again on each successful discovery. A null field
     * means the device does not expose that characteristic, and the readers return or skip instead
     * of failing.
     */
    public BluetoothGattCharacteristic pnpIdCharacteristic;
    public BluetoothGattService otaService;
    public BluetoothGattCharacteristic enterOtaModeCharacteristic;
    public BluetoothGattCharacteristic macAddrCharacteristic;
    public BluetoothGattCharacteristic appVersionCharacteristic;
    public BluetoothGattCharacteristic patchVersionCharacteristic;
    public BluetoothGattCharacteristic patchExtensionVersionCharacteristic;
    public BluetoothGattCharacteristic deviceInfoCharacteristic;
    /**
     * Holds the contiguous run of image-version characteristics starting at short UUID 0xFFE0.
     * readVersions reads them and joins the values in list order when getOtaDeviceInfo().i is
     * non-zero.
     */
    public List<BluetoothGattCharacteristic> imageVersionCharacteristics;

    /**
     * Filled by findDfuCharacteristics. checkDfuCharacteristics turns a missing service into 262
     * and a missing characteristic into 263 before any upload uses them.
     */
    public BluetoothGattService dfuService;
    public BluetoothGattCharacteristic controlPointCharacteristic;
    public BluetoothGattCharacteristic dataCharacteristic;

    /**
     * Initial UUIDs. onSetup and every successful discovery replace them from getDfuConfig(). A
     * string that UUID.fromString rejects only logs the exception, so the earlier values stay in
     * place.
     */
    public UUID otaServiceUuid = com.realsil.sdk.dfu.a.a.a_2.c_2.b;
    public UUID dfuServiceUuid = com.realsil.sdk.dfu.a.a.a_2.a_3.a;
    public UUID dfuDataUuid = com.realsil.sdk.dfu.a.a.a_2.a_3.b;
    public UUID dfuControlPointUuid = com.realsil.sdk.dfu.a.a.a_2.a_3.c;

    /**
     * Holds the last reply stored by handleNotification. sendCommandWithRetry clears it before
     * each write, which lets waitForNotification tell whether the reply already arrived before it
     * began waiting.
     */
    public volatile byte[] notificationValue = null;
    /**
     * Only onDescriptorWrite sets this flag, and only for the descriptor that
     * setCharacteristicNotification2 writes. It is cleared before each write so that a stale true
     * cannot satisfy the next wait.
     */
    public volatile boolean cccdReceived = false;
    public volatile boolean notificationReceived = false;

    /**
     * Cleared by requestMtu and set by onMtuChanged whatever the status, so the waiting thread
     * wakes even when the MTU request fails.
     */
    public volatile boolean mtuReceived = false;

    /**
     * Bound to the main looper and used only to delay bondStateRunnable; cancel() removes that
     * pending callback.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Posted 1600 ms after the connected callback. It starts discovery only if the connection
     * state is still 513, so a disconnect or any state change in the meantime makes it do nothing.
     */
    public Runnable bondStateRunnable = new Runnable() {
        @Override
        public void run() {
            if (mConnectionState == 513) {
                ZLogger.v(">> mBondState: " + getBondState(mTargetAddress));
                startServiceDiscovery();
            }
        }
    };

    /**
     * Every callback below records its outcome in shared fields and then notifies the lock its
     * waiter sleeps on. Error codes are the GATT status OR-ed with 0x400 for reads, writes and
     * descriptors, or with 0x800 for connection events.
     */
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // The granted MTU includes the 3-byte ATT write header, hence mtu - 3. mMaxPacketSize
        // changes only on success and only when getDfuConfig().o() is true; otherwise the earlier
        // packet size stays.
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                ZLogger.v("mtu=" + mtu);
                if (getDfuConfig().o()) {
                    mMaxPacketSize = mtu - 3;
                    if (debugEnabled) {
                        ZLogger.d("onMtuChanged MAX_PACKET_SIZE: " + mMaxPacketSize);
                    }
                }
            }
            // Set even on a failed status so that requestMtu stops waiting. Because mErrorState is
            // not touched here, requestMtu then returns true.
            mtuReceived = true;
            notifyNotificationLock();
        }

        // must be thread safe
        public final synchronized void handleNotification(final byte[] value) {
            // Anything shorter than two bytes cannot carry a type and an opcode. It is dropped
            // without waking a waiter, and that waiter then runs into its timeout.
            if (value == null || value.length < 2) {
                ZLogger.w("notification data invalid");
                return;
            }
            int responseType = (value[0] & 0xFF);
            int requestOpCode = (value[1] & 0xFF);

            ZLogger.v(debugEnabled, String.format("responseType = %02X , requestOpCode = %02X",
                    responseType, requestOpCode));

            // Only response type 0x10 is handled. Any other type is dropped without waking a
            // waiter.
            switch (responseType) {
                case 0x10: {
                    switch (requestOpCode) {
                        // Stored exactly like the default case, so the readNotificationResponse in
                        // sendConnectionParamUpdate still receives this reply. The log text does
                        // not change the handling.
                        case 0x07: {
                            synchronized (mNotificationLock) {
                                ZLogger.i("ignore connection parameters notification");
                                notificationValue = value;
                                notificationReceived = true;
                                mNotificationLock.notifyAll();
                            }
                        }
                        break;
                        // An unsolicited busy-state report. It updates mRemoteBusy under
                        // mRemoteBusyLock and leaves notificationValue alone, so it never
                        // completes a pending command wait.
                        case 0x08: {
                            byte busyMode = 0;
                            // busyMode defaults to 0 when the third byte is missing, so a two-byte
                            // report clears mRemoteBusy.
                            if (value.length >= 3) {
                                busyMode = value[2];
                            }

                            ZLogger.d("remote state changed, busyMode=" + busyMode);
                            synchronized (mRemoteBusyLock) {
                                mRemoteBusy = (busyMode == 0x01);
                                mRemoteBusyLock.notifyAll();
                            }
                        }
                        break;
                        // Every other opcode is taken as the reply to the last command. A later
                        // notification overwrites an earlier reply that no waiter has taken yet.
                        default: {
                            synchronized (mNotificationLock) {
                                notificationValue = value;
                                notificationReceived = true;
                                mNotificationLock.notifyAll();
                            }
                        }
                        break;
                    }
                }
                break;
                default:
                    break;
            }
        }

        // On success the value is kept in mReadValue for readCharacteristic. On failure
        // mErrorState becomes 0x400 | status, for example 0x405 for status 5, and mReadValue stays
        // null as readCharacteristic left it.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mReadValue = characteristic.getValue();
            } else {
                mErrorState = 0x400 | status;
                ZLogger.e(String.format(Locale.US, "read Characteristic error:0x%04X", mErrorState));
            }
            // The flag is set and the lock notified in both outcomes, so readCharacteristic does
            // not wait out its full 15 seconds after a failed read.
            synchronized (mCharacteristicReadCalledLock) {
                mCharacteristicReadCalled = true;
                mCharacteristicReadCalledLock.notifyAll();
            }
        }

        // value is what the characteristic holds after the write, which is the packet set by
        // writeCharacteristicPacket. Its length is therefore the number of bytes just written.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Clearing the flag ends the loop in sendCommandWithRetry. Only writes to the data
                // characteristic also advance the progress info.
                mWriteRetransFlag = false;
                if (dfuDataUuid != null && dfuDataUuid.equals(characteristic.getUuid())) {
                    // data packet has been sent to remote, update the sent bytes
                    if (value != null) {
                        getDfuProgressInfo().a(value.length);
                        onPacketSent();
                    } else {
                        ZLogger.w("characteristic'value is null, exception");
                    }
                }
            } else {
                // 257 is BluetoothGatt.GATT_FAILURE and 0x8F is GATT_CONNECTION_CONGESTED. On the
                // data characteristic, a failure asks for a resend while congestion counts the
                // packet as sent. On other characteristics neither status changes
                // mWriteRetransFlag or mErrorState, so sendCommandWithRetry writes the same
                // command again.
                if (status == 257 || status == 0x8F) {
                    if (dfuDataUuid != null && dfuDataUuid.equals(characteristic.getUuid())) {
                        if (status != 0x8F) {
                            mWriteRetransFlag = true;
                            ZLogger.d(debugEnabled, "write image packet error, status="
                                    + status + ", please retry.");
                        } else {
                            // no need to resend
                            mWriteRetransFlag = false;
                            if (value != null) {
                                getDfuProgressInfo().a(value.length);
                                onPacketSent();
                            } else {
                                ZLogger.w("characteristic'value is null, exception");
                            }
                        }
                    }
                } else {
                    // Any other failed status is recorded in mErrorState. sendCommandWithRetry
                    // sees the non-zero code and throws it.
                    mErrorState = 0x400 | status;
                    ZLogger.w(String.format("Characteristic write error: 0x%04X", mErrorState));
                }
            }

            // Signalled in every branch, so a failed write wakes the waiter at once instead of
            // after 15 seconds.
            synchronized (mWriteLock) {
                mWriteCallbackFlag = true;
                mWriteLock.notifyAll();
            }
        }

        // Connection events drive the connect handshake. A successful connect only schedules
        // discovery and returns without notifying mConnectionLock. connectGatt therefore keeps
        // waiting until onServicesDiscovered, a failure or its 32-second timeout wakes it.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                switch (newState) {
                    case BluetoothGatt.STATE_CONNECTED:
                        // After an abort, a late connect is ignored, and connectGatt is left to
                        // its timeout or to another event.
                        if (mAborted) {
                            ZLogger.w("task already aborted, ignore");
                            return;
                        }

                        // A second connected event while the state is already 513 falls through to
                        // the notify below. That wakes connectGatt before discovery has set 514,
                        // and connectGatt then reports 264.
                        if (mConnectionState != 513) {
                            setConnectionState(513);
                            // Without a handler, discovery starts at once instead of after the
                            // 1600 ms delay.
                            if (handler != null) {
                                ZLogger.d("delay to discover service for : " + SEND_CONNECTION_PARAMETER_WAITING_TIME);
                                handler.postDelayed(bondStateRunnable, SEND_CONNECTION_PARAMETER_WAITING_TIME);
                            } else {
                                startServiceDiscovery();
                            }
                            return;
                        }

                        break;
                    case BluetoothGatt.STATE_DISCONNECTED:
                        // sendImageChunk sets process state 521 for the transfer. A disconnect
                        // during that state is recorded as 0x800 | status so the pending wait
                        // fails; a disconnect at any other time only changes the connection state.
                        if (mProcessState == 521) {
                            mErrorState = status | 0x800;
                            ZLogger.d(debugEnabled, "disconnect in OTA process, mErrorState: " + mErrorState);
                        }

                        setConnectionState(0);
                        break;
                    default:
                        break;
                }
            } else {
                // A failed status sets 0x800 | status whatever newState is, for example 0x885 for
                // status 133. The connection state drops to 0 only when newState reports a
                // disconnect.
                if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    setConnectionState(0);
                }

                mErrorState = 0x800 | status;
            }

            // Reached for disconnects, failed statuses and repeated connected events, and wakes
            // connectGatt if it is waiting.
            synchronized (mConnectionLock) {
                mConnectionCallbackReceived = true;
                mConnectionLock.notifyAll();
            }
        }

        // The UUIDs are re-read from the config before the search, so a changed config takes
        // effect at each connection. The return codes of the find methods are ignored, and 514 is
        // set even when services are missing. checkOtaCharacteristics and checkDfuCharacteristics
        // report any gaps afterwards.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A callback that arrives after an abort is ignored, which leaves connectGatt to its
            // timeout.
            if (mAborted) {
                ZLogger.w("task already aborted, ignore");
                return;
            }

            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    otaServiceUuid = UUID.fromString(getDfuConfig().b());
                    dfuServiceUuid = UUID.fromString(getDfuConfig().c());
                    dfuDataUuid = UUID.fromString(getDfuConfig().d());
                    dfuControlPointUuid = UUID.fromString(getDfuConfig().e());
                } catch (Exception e) {
                    e.printStackTrace();
                    ZLogger.e(e.toString());
                }
                findOtaCharacteristics(gatt);
                findDfuCharacteristics(gatt);
                findDeviceInfoCharacteristics(gatt);
                setConnectionState(514);
            } else {
                // A discovery failure becomes 0x800 | status and leaves the state at 513, so
                // connectGatt returns this code.
                mErrorState = 0x800 | status;
            }
            synchronized (mConnectionLock) {
                mConnectionCallbackReceived = true;
                mConnectionLock.notifyAll();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            handleNotification(characteristic.getValue());
        }

        // Only a successful write of descriptor UUID a_2.a, the one setCharacteristicNotification2
        // writes, sets cccdReceived. mNotificationLock is notified in every case so the waiter
        // rechecks both the flag and the error.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (com.realsil.sdk.dfu.a.a.a_2.a.equals(descriptor.getUuid())) {
                    cccdReceived = true;
                }
            } else {
                mErrorState = 0x400 | status;
            }

            notifyNotificationLock();
        }
    };

    /**
     * Stops the task for good. An abort overrides the code with 4128, state 260 is reported for
     * any other code, and an optional reset command goes out before the link is torn down.
     * mAborted is set last, so every later mAborted check ends its loop.
     */
    public final void terminateWithError(int errorState, boolean needReset) {
        if (mAborted) {
            errorState = 4128;
        }
        if (errorState != 4128) {
            // The user-abort code 4128 skips the state-260 report.
            notifyStateChanged(260, true);
        }
        ZLogger.d(String.format("error = 0x%04X, needReset=%b", errorState, needReset));
        if (needReset) {
            // Sent before terminateConnection because the command needs the open connection.
            // sendResetSystem ignores the abort flag and swallows its own errors.
            sendResetSystem();
        }
        // Stops scanning, which scanOtaDevice may have started.
        mScannerPresenter.scanDevice(false);
        closeInputStream((InputStream) mCurBinInputStream);
        terminateConnection(errorState);

        // Read into a local once, so the null check and the call use the same listener even if
        // mDfuListener changes in between.
        com.realsil.sdk.dfu.a.a_2 callback = mDfuListener;
        if (callback != null) {
            callback.a(errorState);
        }

        mAborted = true;
    }

    public GattDfuTask(Context context, com.realsil.sdk.dfu.a.a_2 dfuListener, com.realsil.sdk.dfu.c.c_2 dfuConfig) {
        super(context, dfuConfig, dfuListener);
    }

    /**
     * Gathers what the upgrade needs from the connected device, in this order: device info, then
     * the MAC address when getOtaDeviceInfo().h is 4 through 9, then versions. The listener
     * receives the mode info before the bin streams are reloaded. mOtaEnvironmentPrepared becomes
     * true only if nothing threw along the way.
     */
    public final void prepareEnvironment() throws com.realsil.sdk.dfu.b_2 {
        mOtaEnvironmentPrepared = false;
        setProcessState(517);
        try {
            // A fixed 1.5-second pause before the first characteristic or control-point traffic;
            // an interrupt only shortens it.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mOtaModeInfo = new f_2(2);
        readDeviceInfo();
        // Only h values 4, 5, 6, 7, 8 and 9 read the MAC characteristic; all other values skip it.
        if (getOtaDeviceInfo().h == 5 || getOtaDeviceInfo().h == 9
                || getOtaDeviceInfo().h == 4 || getOtaDeviceInfo().h == 6
                || getOtaDeviceInfo().h == 7 || getOtaDeviceInfo().h == 8) {
            readRemoteMacAddress();
        }
        readVersions();

        ZLogger.d(debugEnabled, getOtaDeviceInfo().toString());

        com.realsil.sdk.dfu.a.a_2 listener = mDfuListener;
        if (listener != null) {
            listener.a(mOtaModeInfo);
        }
        // re-calculate necessary parameter after got ota work mode
        reloadBinInputStreams();

        // Each loaded reader gets g() after the reload. A null or empty list is skipped.
        List<com.realsil.sdk.dfu.b.a_2> binInputStreams = mBinInputStreams;
        if (binInputStreams != null && binInputStreams.size() > 0) {
            for (com.realsil.sdk.dfu.b.a_2 reader : mBinInputStreams) {
                reader.g();
            }
        }

        mOtaEnvironmentPrepared = true;
        ZLogger.d("Ota Environment prepared.");
    }

    /**
     * Brings up the connection that the current image needs. Returns false after failWithError
     * when no image stream is available. A failed connection or missing services are thrown as
     * b_2, and runUpgradeLoop handles them.
     */
    public final boolean loadOtaServices() throws com.realsil.sdk.dfu.b_2 {
        // Mode 0 needs two connections for the first image. The first is to the normal device,
        // which is told to enter OTA mode; the second is to the OTA device found by scanning. Once
        // mOtaModeEntered is true, later passes go straight to the OTA device.
        if (mOtaWorkMode == 0) {
            if (mOtaModeEntered) {
                // A null or empty target address, as runUpgradeLoop leaves it after switching
                // modes, starts a scan of up to 31000 ms before connecting.
                if (TextUtils.isEmpty(mTargetAddress)) {
                    scanOtaDevice(31000L);
                }

                connectOtaDevice(mTargetAddress);
                // The environment is read once until something clears mOtaEnvironmentPrepared;
                // later passes only advance to the next bin stream.
                if (!mOtaEnvironmentPrepared) {
                    prepareEnvironment();
                } else {
                    loadNextBinInputStream();
                }
                // A null current stream after loading is reported as 4097, and the pass stops.
                if (mCurBinInputStream == null) {
                    failWithError(4097);
                    return false;
                }
            } else {
                // Mode 0 before OTA mode: the normal device must expose the OTA service and its
                // enter-OTA characteristic, or the 262 or 263 status is thrown.
                connectRemoteDevice(mTargetAddress);
                int status = checkOtaCharacteristics();
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    throw new com.realsil.sdk.dfu.b_2("load ota service failed", status);
                }
                if (!mOtaEnvironmentPrepared) {
                    prepareEnvironment();
                } else {
                    loadNextBinInputStream();
                }
                if (mCurBinInputStream == null) {
                    failWithError(4097);
                    return false;
                }
                // enterOtaMode closes the link, so the OTA device is then found by a 31-second
                // scan and connected afresh. A false return from enterOtaMode fails the pass with
                // 280.
                if (!enterOtaMode()) {
                    failWithError(280);
                    return false;
                }
                scanOtaDevice(31000L);
                connectOtaDevice(mTargetAddress);
            }

            // Both mode 0 paths end connected to the OTA device. That device must expose the DFU
            // service, the control point and the data characteristic.
            int status = checkDfuCharacteristics();
            if (status != BluetoothGatt.GATT_SUCCESS) {
                throw new com.realsil.sdk.dfu.b_2("load dfu service failed", status);
            }
            mOtaModeEntered = true;
        } else {
            // Any non-zero work mode skips the OTA switch and expects the DFU service on the
            // device directly. The services are checked before the environment is prepared because
            // readDeviceInfo uses the control point in mode 18.
            connectRemoteDevice(mTargetAddress);
            int status = checkDfuCharacteristics();
            if (status != BluetoothGatt.GATT_SUCCESS) {
                throw new com.realsil.sdk.dfu.b_2("load dfu service failed", status);
            }
            if (!mOtaEnvironmentPrepared) {
                prepareEnvironment();
            } else {
                loadNextBinInputStream();
            }
            if (mCurBinInputStream == null) {
                failWithError(4097);
                return false;
            }
        }

        return true;
    }

    /**
     * Scanner settings for scanning done by the base class. The 31000 ms scan period matches the
     * timeout that loadOtaServices passes to scanOtaDevice.
     */
    @Override
    public ScannerParams getScannerParams() {
        ScannerParams params = new ScannerParams(17);
        params.setScanPeriod(31000L);
        return params;
    }

    /**
     * Tears down the current connection after a fixed one-second pause. It disconnects and waits,
     * refreshes the GATT cache unconditionally because fromUser is true, then closes. errorState
     * is only logged.
     */
    public final void terminateConnection(int errorState) {
        try {
            // A command written just before, such as the reset or activate command, gets one
            // second on the open link before the disconnect.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        ZLogger.d(String.format("terminateConnection, error = 0x%04X", errorState));
        if (gatt != null) {
            disconnectGatt(gatt);
            refreshGatt(gatt, true);
            closeGatt(gatt);
        }
    }

    /**
     * Thread body: initialize, mark state 514, start from mDeviceAddress and run the upgrade loop.
     * Any exception that escapes, unchecked ones included, ends in failWithError(0).
     */
    @Override
    public void run() {
        super.run();
        try {
            this.setName("GattDfuTask");
            ZLogger.i("GattDfuTask running.");
            // A non-zero result from initialize ends the task with that code before any connection
            // is made.
            int errorState = initialize();
            if (errorState != 0) {
                failWithError(errorState);
                return;
            }

            setProcessState(514);

            mTargetAddress = mDeviceAddress;
            // mOtaModeEntered is only read in mode 0, where it starts false so the first pass
            // sends the enter-OTA command.
            mOtaModeEntered = (mOtaWorkMode != 0);
            runUpgradeLoop();
            closeInputStream((InputStream) mCurBinInputStream);
        } catch (Exception e) {
            e.printStackTrace();
            ZLogger.e(e.toString());
            failWithError(0);
        }

        ZLogger.d(debugEnabled, "DfuThread stopped");
        // Process state 525, if it is still set at exit, is replaced by 259 as the final state.
        if (mProcessState == 525) {
            setProcessState(259);
        }
    }

    /**
     * Runs after the base class accepts the completion. Both outcomes send a control-point
     * command, so the device is first reconnected with three attempts if the state is not 514.
     * Success activates the image and reports 258. Failure resets the device, waits for it to
     * disconnect and ends with 274.
     */
    @Override
    public boolean onCompleted(boolean isSuccess) {
        if (!super.onCompleted(isSuccess)) {
            return false;
        }

        if (mConnectionState != 514) {
            ZLogger.d(debugEnabled, "start to re-connect the RCU which going to active image, current state is: "
                    + mConnectionState);
            int status = connectWithRetry(mTargetAddress, 3);
            if (status != 0) {
                ZLogger.e("Something error in OTA process, errorCode: " + status + "mProcessState" + mProcessState);
                terminateWithError(status, true);
                return false;
            }
        }

        if (isSuccess) {
            // An error while activating is only printed, and 258 is set regardless.
            try {
                sendImageActiveReset();
            } catch (com.realsil.sdk.dfu.b_2 e) {
                e.printStackTrace();
            }
            setProcessState(258);
        } else {
            sendResetSystem();
            if (!isDisconnected()) {
                waitUntilDisconnected();
            }
            terminateWithError(274, false);
        }
        return true;
    }

    /**
     * Resolves the shared GlobalGatt and the config UUIDs before the thread runs. A bad UUID
     * string is logged and the defaults stay; mInitialized is set in every case.
     */
    @Override
    public void onSetup() {
        super.onSetup();
        globalGatt = GlobalGatt.getInstance();

        try {
            otaServiceUuid = UUID.fromString(getDfuConfig().b());
            dfuServiceUuid = UUID.fromString(getDfuConfig().c());
            dfuDataUuid = UUID.fromString(getDfuConfig().d());
            dfuControlPointUuid = UUID.fromString(getDfuConfig().e());
        } catch (Exception e) {
            e.printStackTrace();
            ZLogger.e(e.toString());
        }
        mInitialized = true;
    }

    /**
     * Removing the pending bondStateRunnable first keeps a delayed discovery from starting after
     * the cancel.
     */
    @Override
    public boolean cancel() {
        if (handler != null) {
            handler.removeCallbacks(bondStateRunnable);
        }
        boolean result = super.cancel();
        return result;
    }

    /**
     * Uploads images one pass at a time until none is pending. After each image, the pass picks
     * how the next one starts: by activating and resetting, by switching the device to advertiser
     * mode when the next image would not fit, or by changing nothing. A thrown b_2 counts as a
     * failed try, and handleException decides whether the loop runs again. The loop sleeps one
     * second between passes.
     */
    public final boolean runUpgradeLoop() {
        boolean complete = false;
        int tryCount = 0;
        do {
            // Checked at the start of each pass, so an abort between passes resets the device and
            // ends the task with 4128.
            if (!isNotAborted()) {
                terminateWithError(4128, true);
                return false;
            }
            try {
                if (!loadOtaServices()) {
                    return false;
                }
                if (!sendImageChunk()) {
                    return false;
                }

                // Adds this image's c() value to the running total that the fit check below
                // compares against.
                mBytesSentBuffer += getDfuProgressInfo().c();

                // f() true is the case logged as no pending image. The total goes to g(), and the
                // session ends either with state 523 or, when mActiveImageEnabled is set, by
                // activating the image and reporting 258.
                if (getDfuProgressInfo().f()) {
                    ZLogger.d("no pendding image file to upload.");
                    getDfuProgressInfo().g(mBytesSentBuffer);

                    int state;
                    if (!mActiveImageEnabled) {
                        state = 523;
                    } else {
                        sendImageActiveReset();
                        state = 258;
                    }

                    setProcessState(state);
                    complete = true;
                } else {
                    ZLogger.d("has pendding image file to upload");
                    // With k() == 1, the task returns to the original address and work mode and
                    // zeroes the running total. It then activates the image, which closes the
                    // connection, and resets for the next image, so the next pass reconnects from
                    // scratch.
                    if (getOtaDeviceInfo().k() == 1) {
                        mTargetAddress = mDeviceAddress;
                        mOtaModeEntered = (mOtaWorkMode != 0);
                        mBytesSentBuffer = 0;
                        // In mode 18, prepareEnvironment runs again on the next pass instead of
                        // only loading the next stream.
                        if (mOtaWorkMode == 18) {
                            mOtaEnvironmentPrepared = false;
                        }
                        sendImageActiveReset();
                        resetForNextImage();
                    } else if (getOtaDeviceInfo().k() == 3 && mNextBinInputStream != null) {
                        ZLogger.v(String.format(Locale.US, "nextBinSize=%d, mBytesSentBuffer=%d, otaTempBufferSize=%d",
                                mNextBinInputStream.i(), mBytesSentBuffer, getOtaDeviceInfo().u * 4 * 1024));
                        // The limit is getOtaDeviceInfo().u * 4 * 1024. With u at 64 that is
                        // 262144 bytes, so a 100000-byte next image after 200000 bytes sent
                        // triggers the switch. Smaller totals leave the target and the counters
                        // unchanged for the next pass.
                        if (mNextBinInputStream.i() + mBytesSentBuffer > getOtaDeviceInfo().u * 4 * 1024) {
                            ZLogger.i("make device to enter the ota advertiser mode, " +
                                    "and let the app continue update image");
                            // Clearing the target makes the next loadOtaServices scan for the
                            // device again. Setting mOtaModeEntered to true sends that pass down
                            // the already-in-OTA path.
                            mTargetAddress = null;
                            mOtaModeEntered = true;
                            mBytesSentBuffer = 0;

                            if (mOtaWorkMode == 18) {
                                mOtaEnvironmentPrepared = false;
                            }
                            // set work mode to 1
                            sendImageActivateMode((byte) 0x01);
                            resetForNextImage();
                        }
                    }
                }
            } catch (com.realsil.sdk.dfu.b_2 e) {
                // Counts failed passes for handleException, which allows a second attempt only in
                // mode 0 and only for recoverable codes.
                tryCount++;
                if (handleException(e, tryCount)) {
                    return complete;
                }
            }

            // One second between passes, including after a caught failure, before the next
            // connect.
            try {
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (!complete);
        return complete;
    }

    /**
     * Sends one image over the connected DFU service, and the order of steps matters.
     * Control-point notifications must be on before any command waits for a reply. The MTU sets
     * the packet size before packets are cut, and buffer-check support decides which upload
     * routine runs. reportTargetImageInfo returns the offset that chooses between starting fresh
     * and continuing. After the upload, the method records the image in mode 18, updates the sent
     * total and asks the device to validate.
     */
    public final boolean sendImageChunk() throws com.realsil.sdk.dfu.b_2 {
        if (!isNotAborted()) {
            terminateWithError(4128, true);
            return false;
        }

        // When getOtaDeviceInfo().e() is true, authenticate must succeed first, or the pass fails
        // with 4113.
        if (getOtaDeviceInfo().e() && !authenticate()) {
            failWithError(4113);
            return false;
        }

        // Process state 521 makes onConnectionStateChange record a disconnect during the transfer
        // as an error.
        setProcessState(521);

        ZLogger.d(String.format("mOtaWorkMode=%s, ICType=%s",
                com.realsil.sdk.dfu.a_2.a(mOtaWorkMode),
                com.realsil.sdk.dfu.a_2.c(getOtaDeviceInfo().h)));

        if (debugEnabled) {
            ZLogger.v(getDfuProgressInfo().toString());
        }

        // Throws when the descriptor write fails; every following command waits for a reply
        // notification on this characteristic.
        setCharacteristicNotification2(gatt, controlPointCharacteristic, true);

        // requestMtu is only tried on API 23 and later. Its result is not checked, so a refused
        // request keeps the earlier mMaxPacketSize.
        if (Build.VERSION.SDK_INT >= 23) {
            requestMtu(gatt, MTU_SIZE_MAX);
        }

        // An h of 3 or less uses the function-version query and, when that returns 1, the
        // buffer-size report. Higher h values use buffer-check mode only when
        // getOtaDeviceInfo().c() is true. A result of 1 selects a buffer-checked upload routine
        // below.
        if (getOtaDeviceInfo().h <= 3) {
            mRemoteOtaFunctionInfo = reportOtaFunctionVersion();
            ZLogger.v(debugEnabled, "mRemoteOtaFunctionInfo=" + mRemoteOtaFunctionInfo);
            if (mRemoteOtaFunctionInfo == 1) {
                reportBufferSize();
            }
        } else {
            ZLogger.d("isBufferCheckEnabled=" + getOtaDeviceInfo().c());
            if (!getOtaDeviceInfo().c()) {
                mRemoteOtaFunctionInfo = 0;
            } else {
                mRemoteOtaFunctionInfo = enableBufferCheckMode();
            }
            ZLogger.v(debugEnabled, "mRemoteOtaFunctionInfo=" + mRemoteOtaFunctionInfo);
        }

        // Only mode 0 sends the connection-parameter update, and errors in its reply are ignored.
        if (mOtaWorkMode == 0) {
            sendConnectionParamUpdate();
        }

        getDfuProgressInfo().a();

        // Must come before the offset checks below, because the device's reply sets
        // mImageUpdateOffset.
        reportTargetImageInfo(getDfuProgressInfo().l());

        // When getDfuConfig().w() is false, the device's offset is discarded and every image
        // starts from zero.
        if (!getDfuConfig().w()) {
            mImageUpdateOffset = 0;
            ZLogger.d(String.format(Locale.US,
                    "BreakpointResume disable: mImageUpdateOffset=0x%08X(%d)",
                    mImageUpdateOffset, mImageUpdateOffset));
        }

        // An offset of zero starts a fresh image, so the start command carrying the 12-byte header
        // goes out first.
        if (mImageUpdateOffset == 0) {
            sendStartDfu();
        }

        // A 10-second pause applies only in mode 16 with h of 3 or less, when getDfuConfig().k()
        // is true and getDfuProgressInfo().j() is above zero.
        if ((mOtaWorkMode == 16)
                && (getOtaDeviceInfo().h <= 3)
                && getDfuConfig().k()
                && getDfuProgressInfo().j() > 0) {
            try {
                Thread.sleep(10 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The offset counts the 12-byte header, so 12 is subtracted before comparing with e().
        // With e() at 5000, an offset of 5012 or more skips the upload and goes straight to
        // validation.
        if ((mImageUpdateOffset - 12) >= getDfuProgressInfo().e()) {
            ZLogger.d("Last send reach the bottom");
            // image is 100% send over
        } else if (getOtaDeviceInfo().h <= 3) {
            // For h of 3 or less, mode 17 resumes at the device offset while other modes send the
            // from-start variant. mRemoteOtaFunctionInfo then picks the upload routine.
            if (mOtaWorkMode == 17) {
                sendReceiveImageResume(getDfuProgressInfo().l());
            } else {
                sendReceiveImageFromStart(getDfuProgressInfo().l());
            }
            if (mRemoteOtaFunctionInfo == 1) {
                uploadImageWithBufferCheck(gatt, dataCharacteristic, mCurBinInputStream);
            } else {
                uploadFirmwareImage(gatt, dataCharacteristic, mCurBinInputStream);
            }
        } else if (getOtaDeviceInfo().h != 4
                && getOtaDeviceInfo().h != 6
                && getOtaDeviceInfo().h != 7
                && getOtaDeviceInfo().h != 8
                && getOtaDeviceInfo().h != 5
                && getOtaDeviceInfo().h != 9) {
            // This branch and the final else make the same calls, so any h above 3 runs the update
            // variant, with or without buffer check.
            sendReceiveImageForUpdate(getDfuProgressInfo().l());
            if (mRemoteOtaFunctionInfo != 1) {
                uploadFirmwareImageForUpdate(gatt, dataCharacteristic, mCurBinInputStream);
            } else {
                uploadImageWithBufferCheckUpdate(gatt, dataCharacteristic, mCurBinInputStream);
            }
        } else {
            sendReceiveImageForUpdate(getDfuProgressInfo().l());
            if (mRemoteOtaFunctionInfo != 1) {
                uploadFirmwareImageForUpdate(gatt, dataCharacteristic, mCurBinInputStream);
            } else {
                uploadImageWithBufferCheckUpdate(gatt, dataCharacteristic, mCurBinInputStream);
            }
        }

        // Mode 18 stores the current stream's e() in mSentImageRecords at index j().
        if (mOtaWorkMode == 18) {
            mSentImageRecords[getDfuProgressInfo().j()] = mCurBinInputStream.e();
        }

        // update BytesSentBuffer after send image success
        getDfuProgressInfo().b();

        if (mOtaWorkMode == 17) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Validation runs for every image, including one whose upload the offset check skipped; a
        // rejected image throws.
        validateFwImage(getDfuProgressInfo().l());

        return true;
    }

    /**
     * Ends the task without sending the reset command.
     */
    public final void failWithError(int state) {
        terminateWithError(state, false);
    }

    /**
     * Returns true when the loop must stop and false when runUpgradeLoop may try again. 4128 stops
     * with a reset, while 4097 and 265 stop without one. Other codes in mode 0 get one retry while
     * tryCount is below 2 and isUnrecoverableError returns false; that retry only drops the
     * connection. Otherwise the device is reset, in mode 0 the task waits for the disconnect, and
     * the task ends with the code.
     */
    public final boolean handleException(com.realsil.sdk.dfu.b_2 e, int tryCount) {
        ZLogger.e(com.realsil.sdk.dfu.a_2.b(mProcessState) + ", " + e.toString());
        int errorCode = e.a();
        if (errorCode == 4128) {
            terminateWithError(errorCode, true);
            return true;
        }
        if (errorCode != 4097 && errorCode != 265) {
            // retry once more when the error is recoverable
            if (mOtaWorkMode == 0 && tryCount < 2 && !isUnrecoverableError(errorCode)) {
                terminateConnection(errorCode);
                return false;
            }
            sendResetSystem();
            if (mOtaWorkMode == 0) {
                waitUntilDisconnected();
            }
            terminateWithError(errorCode, false);
            return true;
        }
        terminateWithError(errorCode, false);
        return true;
    }

    /**
     * Starts discovery on the current connection, and onServicesDiscovered finishes the handshake.
     * When discovery cannot start, no callback will come, so this method records 258 and wakes
     * connectGatt itself.
     */
    public final boolean startServiceDiscovery() {
        if (gatt == null) {
            ZLogger.w("mBluetoothGatt == null");
            mErrorState = 258;
            try {
                synchronized (mConnectionLock) {
                    mConnectionCallbackReceived = true;
                    mConnectionLock.notifyAll();
                }
            } catch (Exception e) {
                ZLogger.e(e.toString());
            }
            return false;
        }

        // An abort before the delayed discovery returns without waking connectGatt, which then
        // waits for its timeout.
        if (mAborted) {
            ZLogger.w("task already aborted, ignore");
            return false;
        }

        ZLogger.d(debugEnabled, "Attempting to start service discovery...");
        boolean discoverServices = gatt.discoverServices();
        ZLogger.d(debugEnabled, "discoverServices " + (discoverServices ? "succeed" : "failed"));
        if (!discoverServices) {
            mErrorState = 258;
            try {
                synchronized (mConnectionLock) {
                    mConnectionCallbackReceived = true;
                    mConnectionLock.notifyAll();
                }
            } catch (Exception e) {
                ZLogger.e(e.toString());
            }
        }
        return discoverServices;
    }

    /**
     * Opens a connection and blocks until discovery completes or fails, then returns 0 or an error
     * code. Success needs three things: a callback ended the wait, a gatt object exists, and the
     * state reached 514. A missing callback gives 260, any other shortfall gives 264, and an
     * interrupt gives 259.
     */
    public final int connectGatt(String address) {
        // The error and callback flags are reset before connecting, so results from an earlier
        // connection cannot end this wait.
        setConnectionState(256);
        mErrorState = 0;
        mConnectionCallbackReceived = false;

        ZLogger.d(debugEnabled, "Connecting to device..." + address);
        BluetoothGatt initGatt = null;
        BluetoothDevice device;
        try {
            device = mBluetoothAdapter.getRemoteDevice(address);
        } catch (Exception e) {
            ZLogger.e(e.toString());
            device = null;
        }

        if (globalGatt != null) {
            // Unregistering first keeps the same callback from being registered twice with the
            // shared instance across retries.
            globalGatt.unRegisterCallback(address, gattCallback);
            globalGatt.connect(address, gattCallback);
            initGatt = globalGatt.getBluetoothGatt(address);
            gatt = initGatt;
            try {
                synchronized (mConnectionLock) {
                    // The wait is skipped when a callback or an error has already arrived. The 32
                    // seconds cover the connect, the 1.6-second discovery delay and the discovery
                    // itself.
                    if (!mConnectionCallbackReceived && mErrorState == 0) {
                        ZLogger.d(debugEnabled, "wait for connect gatt for 32000 ms");
                        mConnectionLock.wait(32000);
                    }
                }
            } catch (InterruptedException e) {
                ZLogger.e("Sleeping interrupted : " + e.toString());
                mErrorState = 259;
            }
        } else {
            // An address that getRemoteDevice rejects leaves gatt null and mErrorState at 0, so
            // the checks below report 260.
            if (device == null) {
                ZLogger.w("device is null");
                gatt = null;
            } else {
                initGatt = device.connectGatt(mContext, false, gattCallback);
                gatt = initGatt;
                try {
                    synchronized (mConnectionLock) {
                        if (!mConnectionCallbackReceived && mErrorState == 0) {
                            ZLogger.d(debugEnabled, "wait for connect gatt for 32000 ms");
                            mConnectionLock.wait(32000);
                        }
                    }
                } catch (InterruptedException e) {
                    ZLogger.e("Sleeping interrupted : " + e.toString());
                    mErrorState = 259;
                }
            }
        }

        // get error code, need to exit
        if (mErrorState == BluetoothGatt.GATT_SUCCESS) {
            if (!mConnectionCallbackReceived) {
                ZLogger.w("wait for connect, but can not connect with no callback");
                mErrorState = 260;
            } else if (initGatt == null || mConnectionState != 514) {
                ZLogger.w("connect with some error, please check. mConnectionState="
                        + mConnectionState);
                mErrorState = 264;
            }
        }

        if (mErrorState != BluetoothGatt.GATT_SUCCESS) {
            int connectionState = mConnectionState;
        } else {
            ZLogger.v(debugEnabled, "connected the RCU which going to upgrade");
        }

        return mErrorState;
    }

    /**
     * Returns at once when the state is 0 or 1280, the values set by a disconnect callback and by
     * closeGatt. Otherwise it marks 1024, disconnects and blocks until disconnected. A null gatt
     * only sets the state to 0.
     */
    public final void disconnectGatt(BluetoothGatt gatt) {
        if (mConnectionState == 0 || mConnectionState == 1280) {
            ZLogger.d(debugEnabled, "already disconnect");
            return;
        }

        if (gatt != null) {
            setConnectionState(1024);
            ZLogger.v(debugEnabled, "disconnect()");
            gatt.disconnect();
            waitUntilDisconnected();
        } else {
            ZLogger.d(debugEnabled, "gatt == null");
            setConnectionState(0);
        }
    }

    /**
     * Releases the connection through GlobalGatt when that is available. The state is set to 1280
     * even for a null gatt, so a following disconnectGatt returns at once.
     */
    public final void closeGatt(BluetoothGatt gatt) {
        if (gatt != null) {
            String address = gatt.getDevice().getAddress();

            ZLogger.d(debugEnabled, "close gatt connection: " + address);
            if (globalGatt != null) {
                globalGatt.closeGatt(address);
            } else {
                gatt.close();
            }
        }

        setConnectionState(1280);
    }

    /**
     * Enable or disable notifications for a given characteristic.
     */
    public final void setCharacteristicNotification2(
            BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled)
            throws com.realsil.sdk.dfu.b_2 {
        // A characteristic without the notify property returns here without any error, so no
        // notifications are enabled for it.
        int charaProp = characteristic.getProperties();
        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            ZLogger.w("check properties failed: " + charaProp);
            return;
        }

        ZLogger.v(debugEnabled, "setCharacteristicNotification() - uuid: " + characteristic.getUuid() + " enabled: " + enabled);
        // The descriptor counts as enabled when it holds two bytes, with a positive first byte and
        // a zero second byte, as ENABLE_NOTIFICATION_VALUE {0x01, 0x00} does. The write is skipped
        // when the stored value already matches the request.
        boolean is_enabled = false;
        mErrorState = 0;
        cccdReceived = false;

        gatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(com.realsil.sdk.dfu.a.a.a_2.a);
        if (descriptor != null) {
            if (descriptor.getValue() != null) {
                if ((descriptor.getValue().length == 2) && (descriptor.getValue()[0] > 0)
                        && (descriptor.getValue()[1] == 0)) {
                    is_enabled = true;
                }
            }
            ZLogger.d("current cccd state: " + is_enabled);

            if (enabled && is_enabled) {
                ZLogger.w("cccd already enabled");
                return;
            }

            if (!enabled && !is_enabled) {
                ZLogger.w("cccd already disable");
                return;
            }

            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE :
                    BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

            // The wait runs only when writeDescriptor started. If the write could not start, or
            // the descriptor is missing, cccdReceived stays false and the check below reports 266.
            if (gatt.writeDescriptor(descriptor)) {
                synchronized (mNotificationLock) {
                    // wait for the response (see onDescriptorWrite)
                    if (mErrorState == BluetoothGatt.GATT_SUCCESS && !cccdReceived) {
                        ZLogger.d(debugEnabled, "wait write Characteristic Notification 15000ms");
                        try {
                            mNotificationLock.wait(15000);
                        } catch (InterruptedException e) {
                            ZLogger.e("wait writeDescriptor interrupted: " + e.toString());
                        }
                    }
                }
            }
        }

        // A timeout without any callback becomes 266. A failed status from onDescriptorWrite keeps
        // its 0x400 code and is thrown instead.
        if (mErrorState == BluetoothGatt.GATT_SUCCESS && !cccdReceived) {
            ZLogger.e((enabled ? "Enabling " : "Disabling") + " notifications failed");
            mErrorState = 266;
        }

        if (mErrorState != BluetoothGatt.GATT_SUCCESS) {
            throw new com.realsil.sdk.dfu.b_2("Unable to set notifications state", mErrorState);
        }
        ZLogger.v(debugEnabled, (enabled ? "Enabe" : "Disable") + " notifications success");
    }

    /**
     * fromUser forces a cache refresh; otherwise only an unbonded device is refreshed.
     */
    public final void refreshGatt(BluetoothGatt gatt, boolean fromUser) {
        if (fromUser || gatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
            BluetoothGattImpl.refresh(gatt);
        }
    }

    /**
     * Writes the enter-OTA command, waits for the device to drop the link, then closes it. Returns
     * false when the characteristic is missing or the write could not start at all (267). Returns
     * true when the write went out or failed in some other way, for example with no callback
     * before the link dropped.
     */
    public final boolean enterOtaMode() throws com.realsil.sdk.dfu.b_2 {
        if (mAborted) {
            throw new com.realsil.sdk.dfu.b_2("user aborted", 4128);
        }

        if (enterOtaModeCharacteristic == null) {
            return false;
        }

        setProcessState(518);

        boolean needDisConnect;

        ZLogger.d("<< OPCODE_ENTER_OTA_MODE(0x01), enable device to enter OTA mode");

        try {
            // No reply notification is read for this command; only the write itself is awaited.
            needDisConnect = sendControlPointCommand(
                    enterOtaModeCharacteristic, com.realsil.sdk.dfu.a.a.a_2.c_2.k, false);
        } catch (com.realsil.sdk.dfu.b_2 e) {
            // mErrorState is cleared so the following disconnect wait and close do not inherit the
            // error.
            needDisConnect = e.a() != 267;

            ZLogger.e("<< OPCODE_ENTER_OTA_MODE(0x01) failed, ignore it :" + e.getMessage());
            mErrorState = 0;
        }

        try {
            Thread.sleep(1 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The old handle is closed here because the next connection goes to the OTA device.
        waitUntilDisconnected();
        closeGatt(gatt);

        return needDisConnect;
    }

    /**
     * Blocks up to 15 seconds for onMtuChanged. Returns false when the request could not start or
     * no callback came. A callback with a failed status still returns true and leaves
     * mMaxPacketSize unchanged.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final boolean requestMtu(BluetoothGatt gatt, int mtu) {
        mErrorState = 0;
        mtuReceived = false;
        ZLogger.d(debugEnabled, "requestMtu: " + mtu);
        if (!gatt.requestMtu(mtu)) {
            ZLogger.w("requestMtu failed");
            return false;
        }

        try {
            synchronized (mNotificationLock) {
                // The wait is skipped when the callback already arrived before the lock was taken.
                if (!mtuReceived && mErrorState == 0) {
                    ZLogger.i(debugEnabled, "wait mtu request callback for 15000ms");
                    mNotificationLock.wait(15000);
                }
            }
        } catch (InterruptedException e) {
            ZLogger.e("requestMtu: Sleeping interrupted, e = " + e);
        }

        if (!mtuReceived && mErrorState == 0) {
            ZLogger.d(debugEnabled, "requestMtu No CallBack");
            return false;
        }

        return true;
    }

    /**
     * Writes at most size bytes of value. The result says only whether the write was queued;
     * onCharacteristicWrite reports the outcome later.
     */
    public final boolean writeCharacteristicPacket(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int size) {
        if (gatt == null) {
            ZLogger.w("gatt == null");
            return false;
        }

        if (characteristic == null) {
            ZLogger.w("characteristic == null");
            return false;
        }

        byte[] data = value;
        // Longer buffers are cut to size, so a 244-byte packet buffer holding a final 40 bytes
        // sends only those 40.
        if (value.length > size) {
            data = new byte[size];
            System.arraycopy(value, 0, data, 0, size);
        }

        if (debugEnabled) {
            ZLogger.v(String.format(Locale.US, "[TX]%s >> (%d)%s",
                    characteristic.getUuid(), data.length, DataConverter.bytes2Hex(data)));
        }

        characteristic.setValue(data);

        return gatt.writeCharacteristic(characteristic);
    }

    /**
     * Writes one packet and blocks until onCharacteristicWrite answers, writing again while that
     * callback asks for a resend. Failures are thrown as b_2: 267 when the write cannot start, 261
     * when no callback arrives within 15 seconds, and 259 on an interrupt. The fifth pass always
     * throws, with 268 if nothing else failed. A null value or a negative maxSize returns false
     * without writing.
     */
    public final boolean sendCommandWithRetry(
            BluetoothGatt gatt,
            BluetoothGattCharacteristic characteristic,
            byte[] value,
            int maxSize,
            boolean ignoreAborted) throws com.realsil.sdk.dfu.b_2 {

        if (!ignoreAborted) {
            if (mAborted) {
                throw new com.realsil.sdk.dfu.b_2("user aborted", 4128);
            }
        }

        if (value == null || maxSize < 0) {
            ZLogger.w("value == null || size < 0");
            return false;
        }

        // Clearing the stored reply before the write lets waitForNotification accept a reply that
        // arrives before it starts waiting.
        notificationValue = null;
        // Starts true so the loop runs at least once; only onCharacteristicWrite clears it.
        mWriteRetransFlag = true;
        boolean isSend = false;
        int retryTime = 0;

        while (mWriteRetransFlag) {
            // Reset before each write. The wait below sleeps only while this flag is still false
            // under mWriteLock, so a fast callback is not missed.
            mWriteCallbackFlag = false;
            if (retryTime > 0) {
                try {
                    ZLogger.d(debugEnabled, "re-send command just wait a while");
                    Thread.sleep(1 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!ignoreAborted) {
                    if (mAborted) {
                        throw new com.realsil.sdk.dfu.b_2("user aborted", 4128);
                    }
                }
            }

            isSend = writeCharacteristicPacket(gatt, characteristic, value, maxSize);
            if (isSend) {
                synchronized (mWriteLock) {
                    try {
                        // the callback may already have arrived before waiting
                        if (!mWriteCallbackFlag && mConnectionState == 514) {
                            mWriteLock.wait(15000);
                        }
                    } catch (InterruptedException e) {
                        ZLogger.e("mWriteLock Sleeping interrupted,e:" + e);
                        if (mErrorState == 0) {
                            mErrorState = 259;
                        }
                    }
                }

                // Without a callback, whether the wait timed out or was skipped because the state
                // was not 514, the command fails with 261.
                if (mErrorState == 0 && !mWriteCallbackFlag) {
                    ZLogger.e("send command but no callback");
                    mErrorState = 261;
                }
            } else {
                ZLogger.w("writePacket failed");
                mErrorState = 267;
                isSend = false;
            }

            // retryTime counts passes. Passes 0 through 3 increment it, and the pass where it is 4
            // sets 268 when no other error occurred, so at most five writes are made.
            if (mErrorState == 0 && retryTime > 3) {
                ZLogger.e("send command reach max try time");
                mErrorState = 268;
            } else {
                retryTime++;
            }

            if (mErrorState != BluetoothGatt.GATT_SUCCESS) {
                throw new com.realsil.sdk.dfu.b_2("Error while send command", mErrorState);
            }
        }
        return isSend;
    }

    /**
     * Sends the whole value. A null value maps to size -1, which makes sendCommandWithRetry return
     * false.
     */
    public final boolean sendCommand(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic,
                                     byte[] value,
                                     boolean ignoreAborted) throws com.realsil.sdk.dfu.b_2 {
        int size = -1;
        if (value != null) {
            size = value.length;
        }
        return sendCommandWithRetry(gatt, characteristic, value, size, ignoreAborted);
    }

    /**
     * Every control-point command goes through the current gatt field.
     */
    public final boolean sendControlPointCommand(
            BluetoothGattCharacteristic characteristic,
            byte[] commandValue,
            boolean ignoreAborted) throws com.realsil.sdk.dfu.b_2 {
        return sendCommand(gatt, characteristic, commandValue, ignoreAborted);
    }

    /**
     * Waits up to 10 seconds for the reply to the last command.
     */
    public final byte[] readNotificationResponse() throws com.realsil.sdk.dfu.b_2 {
        return waitForNotification(10000);
    }

    /**
     * Returns the reply that handleNotification stored since the last command write, waiting up to
     * timeout ms if none is there yet. No reply within the time throws 767, and an interrupt
     * throws 259.
     */
    public final byte[] waitForNotification(int timeout) throws com.realsil.sdk.dfu.b_2 {
        mErrorState = 0;
        // Starting at true means that a reply already present, or a state other than 514, skips
        // the wait and passes the check below. Only an actual wait sets it false for
        // handleNotification to set again. Without state 514, the stored value is returned as is,
        // and it may be null.
        notificationReceived = true;

        try {
            synchronized (mNotificationLock) {
                if (mErrorState == 0 && notificationValue == null && mConnectionState == 514) {
                    notificationReceived = false;
                    ZLogger.v(debugEnabled, "wait for notification, wait for " + timeout + "ms");
                    mNotificationLock.wait(timeout);
                }

                if (mErrorState == 0 && !notificationReceived) {
                    ZLogger.e("wait for notification, but not come");
                    mErrorState = 767;
                }
            }
        } catch (InterruptedException e) {
            ZLogger.e("readNotificationResponse interrupted, " + e.toString());
            mErrorState = 259;
        }

        if (mErrorState != BluetoothGatt.GATT_SUCCESS) {
            throw new com.realsil.sdk.dfu.b_2("Unable to receive notification", mErrorState);
        }
        return notificationValue;
    }

    /**
     * Reads one characteristic synchronously. A missing gatt, a missing characteristic or one
     * without the read property returns null without an error. Otherwise the method returns the
     * value, or throws 279 when the read cannot start, 261 when no callback came, 259 on an
     * interrupt, or the 0x400 code set by onCharacteristicRead.
     */
    public final byte[] readCharacteristic(BluetoothGatt gatt,
                                           BluetoothGattCharacteristic characteristic) throws com.realsil.sdk.dfu.b_2 {
        if (mAborted) {
            throw new com.realsil.sdk.dfu.b_2("user aborted", 4128);
        }

        if (gatt == null) {
            ZLogger.w("gatt == null");
            return null;
        }

        if (characteristic == null) {
            ZLogger.w("characteristic == null");
            return null;
        }

        int charaProp = characteristic.getProperties();
        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
            ZLogger.w("characteristic not support PROPERTY_READ");
            return null;
        }

        mErrorState = 0;
        mReadValue = null;
        mCharacteristicReadCalled = false;
        if (gatt.readCharacteristic(characteristic)) {
            synchronized (mCharacteristicReadCalledLock) {
                try {
                    // The wait is skipped when the callback already arrived or the state is not
                    // 514.
                    if (mErrorState == 0 && !mCharacteristicReadCalled && mConnectionState == 514) {
                        mCharacteristicReadCalledLock.wait(15000);
                    }
                } catch (InterruptedException e) {
                    ZLogger.e("mCharacteristicReadCalledLock Sleeping interrupted,e:" + e);
                    mErrorState = 259;
                }
            }
            if (mErrorState == 0 && !mCharacteristicReadCalled) {
                ZLogger.w("read value but no callback");
                mErrorState = 261;
            }
        } else {
            ZLogger.w("readCharacteristic failed");
            mErrorState = 279;
        }
        if (mErrorState != 0) {
            throw new com.realsil.sdk.dfu.b_2("Error while send command", mErrorState);
        }
        return mReadValue;
    }

    /**
     * Connects to the normal device with up to two rounds of three attempts, six in all, with
     * waitBeforeRetry between the rounds. An abort code of 4128 ends it at once.
     */
    public final void connectRemoteDevice(String address) throws com.realsil.sdk.dfu.b_2 {
        if (mAborted) {
            throw new com.realsil.sdk.dfu.b_2("user aborted", 4128);
        }

        setProcessState(516);
        int status = connectWithRetry(address, 3);
        if (status != BluetoothGatt.GATT_SUCCESS) {
            if (status == 4128) {
                throw new com.realsil.sdk.dfu.b_2("aborted, connectRemoteDevice failed", status);
            }

            // waitBeforeRetry runs only after the first full round has failed and the task was not
            // aborted.
            waitBeforeRetry();

            status = connectWithRetry(address, 3);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                if (status == 4128) {
                    throw new com.realsil.sdk.dfu.b_2("aborted, connectRemoteDevice failed", status);
                }
                throw new com.realsil.sdk.dfu.b_2("connectRemoteDevice failed", status);
            }
        }
    }

    /**
     * Connects to the OTA-mode device with a single round of three attempts, after marking process
     * state 520.
     */
    public final void connectOtaDevice(String address) throws com.realsil.sdk.dfu.b_2 {
        if (mAborted) {
            throw new com.realsil.sdk.dfu.b_2("user aborted", 4128);
        }

        setProcessState(520);
        int status = connectWithRetry(address, 3);
        if (status != BluetoothGatt.GATT_SUCCESS) {
            if (status == 4128) {
                throw new com.realsil.sdk.dfu.b_2("aborted, connectRemoteDevice failed", status);
            }
            throw new com.realsil.sdk.dfu.b_2("connectOtaRemoteDevice failed", status);
        }
    }

    /**
     * Returns 0 on the first success, the last failure code after retry failed attempts, or 4128
     * when aborted. Between attempts the failed connection is closed and the loop sleeps 1.6
     * seconds.
     */
    public final int connectWithRetry(String address, int retry) {
        int tryConnectTime = 0;
        int status;
        while (isNotAborted()) {
            status = connectGatt(address);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                return 0;
            }
            // GATT_ERROR (133)
            if ((status & ~0x800) != 133) {
                // Masking off the 0x800 bit gives the raw status. 0x885 becomes 133, which skips
                // this disconnect; any other code disconnects first.
                disconnectGatt(gatt);
            } else {
                ZLogger.w("connect fail with GATT_ERROR, do not need disconnect");
            }
            // Closing after every failure releases the handle before the next connectGatt creates
            // another.
            closeGatt(gatt);
            try {
                Thread.sleep(1600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            tryConnectTime++;
            ZLogger.d("tryConnectTime=" + tryConnectTime);
            if (tryConnectTime >= retry) {
                return status;
            }
        }
        // Reached only when isNotAborted turns false, before or between attempts.
        status = 4128;
        return status;
    }

    /**
     * Sends the reset opcode with ignoreAborted true, so it also goes out after an abort, and
     * swallows any failure. Teardown paths rely on it not throwing.
     */
    public final void sendResetSystem() {
        try {
            ZLogger.d("<< OPCODE_DFU_RESET_SYSTEM (0x05)");
            byte[] value = {0x05};
            sendControlPointCommand(controlPointCharacteristic, value, true);
        } catch (com.realsil.sdk.dfu.b_2 e) {
            ZLogger.e("Send OPCODE_DFU_RESET_SYSTEM failed, ignore it, errorcode= " + e.a());
            mErrorState = 0;
        }
    }

    /**
     * Fills getOtaDeviceInfo(). Mode 18 asks over the control point; other modes read the
     * device-info characteristic, return false when it is absent, and pass field t to
     * setMaxBufferCheckSize. A failed or empty reply throws 270.
     */
    public final boolean readDeviceInfo() throws com.realsil.sdk.dfu.b_2 {
        if (mOtaWorkMode == 18) {
            if (mAborted) {
                throw new com.realsil.sdk.dfu.b_2("user aborted", 4128);
            }

            byte[] value = new byte[1];
            value[0] = (byte) 0x0D;
            ZLogger.d(String.format(Locale.US, "<< OPCODE_DFU_DEVICE_INFO (0x%02X)", value[0]));

            sendControlPointCommand(controlPointCharacteristic, value, false);

            ZLogger.d(debugEnabled, "... waiting OPCODE_DFU_DEVICE_INFO response");
            byte[] responseData = readNotificationResponse();

            // Byte 2 of the reply is the status, and the device info starts at byte 3.
            if (responseData[2] != 1) {
                ZLogger.e("Get dev info failed");
                throw new com.realsil.sdk.dfu.b_2("get remote dev info failed", 270);
            }
            getOtaDeviceInfo().a(responseData, 3);
        } else {
            if (deviceInfoCharacteristic == null) {
                return false;
            }
            ZLogger.v(debugEnabled, "start to read remote dev info");

            byte[] value = readCharacteristic(gatt, deviceInfoCharacteristic);
            if (value == null) {
                ZLogger.e("Get dev info failed");
                throw new com.realsil.sdk.dfu.b_2("get remote dev info failed", 270);
            }
            getOtaDeviceInfo().a(value);
            setMaxBufferCheckSize(getOtaDeviceInfo().t);
        }
        return true;
    }

    /**
     * Copies the first six bytes of the MAC characteristic. A missing value or one under six bytes
     * throws 277; an absent characteristic returns false.
     */
    public final boolean readRemoteMacAddress() throws com.realsil.sdk.dfu.b_2 {
        if (macAddrCharacteristic == null) {
            return false;
        }
        ZLogger.v(debugEnabled, "start to read remote dev Mac Addr info");

        byte[] value = readCharacteristic(gatt, macAddrCharacteristic);
        if (value == null || value.length < 6) {
            ZLogger.e("Get remote dev Mac Addr info failed, do nothing.");
            throw new com.realsil.sdk.dfu.b_2("remote dev Mac Addr info error", 277);
        }

        byte[] macAddress = new byte[6];
        System.arraycopy(value, 0, macAddress, 0, 6);

        getOtaDeviceInfo().d(macAddress);
        return true;
    }

    /**
     * When getOtaDeviceInfo().i is 0, the patch, app and patch-extension characteristics are read
     * one by one. Otherwise the image-version characteristics are joined into one array. Absent
     * characteristics are skipped.
     */
    public final void readVersions() throws com.realsil.sdk.dfu.b_2 {
        if (getOtaDeviceInfo().i == 0) {
            if (patchVersionCharacteristic != null) {
                ZLogger.v("read patch version");
                byte[] data = readCharacteristic(gatt, patchVersionCharacteristic);
                if (data != null) {
                    try {
                        ByteBuffer bb = ByteBuffer.wrap(data);
                        bb.order(ByteOrder.LITTLE_ENDIAN);

                        int patchVersion;
                        // Values are little-endian and 16 bits wide unless h is 5 or 9, which read
                        // 32 bits, so the bytes 34 12 give 0x1234. A parse error is logged and
                        // leaves that version unset.
                        if (getOtaDeviceInfo().h <= 3
                                || (getOtaDeviceInfo().h != 5
                                && getOtaDeviceInfo().h != 9)) {
                            patchVersion = (bb.getShort(0) & 0xffff);
                        } else {
                            patchVersion = (bb.getInt(0));
                        }

                        getOtaDeviceInfo().c(patchVersion);
                    } catch (Exception e) {
                        ZLogger.e(e.toString());
                    }
                }
            }

            if (appVersionCharacteristic != null) {
                ZLogger.v("read app version");
                byte[] data = readCharacteristic(gatt, appVersionCharacteristic);
                if (data != null) {
                    try {
                        ByteBuffer bb = ByteBuffer.wrap(data);
                        bb.order(ByteOrder.LITTLE_ENDIAN);

                        int appVersion;
                        if (getOtaDeviceInfo().h <= 3
                                || (getOtaDeviceInfo().h != 5
                                && getOtaDeviceInfo().h != 9)) {
                            appVersion = (bb.getShort(0) & 0xffff);
                        } else {
                            appVersion = (bb.getInt(0));
                        }

                        getOtaDeviceInfo().b(appVersion);
                    } catch (Exception e) {
                        ZLogger.e(e.toString());
                    }
                }
            }

            if (patchExtensionVersionCharacteristic != null) {
                ZLogger.v("read patch extension version");
                byte[] data = readCharacteristic(gatt, patchExtensionVersionCharacteristic);
                if (data != null) {
                    ByteBuffer bb = ByteBuffer.wrap(data);
                    bb.order(ByteOrder.LITTLE_ENDIAN);

                    int patchExtensionVersion = (bb.getShort(0) & 0xffff);

                    getOtaDeviceInfo().d(patchExtensionVersion);
                }
            }
        } else {
            // Replies are appended in list order, so two 4-byte replies become one 8-byte array.
            // When nothing could be read, versions stays null and b(null) is called.
            byte[] versions = null;
            if (imageVersionCharacteristics != null
                    && imageVersionCharacteristics.size() > 0) {
                for (BluetoothGattCharacteristic characteristic : imageVersionCharacteristics) {
                    ZLogger.v(debugEnabled, "read image version : "
                            + characteristic.getUuid().toString());
                    byte[] data = readCharacteristic(gatt, characteristic);
                    if (data != null) {
                        if (versions == null) {
                            versions = data;
                        } else {
                            byte[] cavt = new byte[versions.length + data.length];
                            System.arraycopy(versions, 0, cavt, 0, versions.length);
                            System.arraycopy(data, 0, cavt, versions.length, data.length);
                            versions = cavt;
                        }
                    }
                }

                getOtaDeviceInfo().b(versions);
            } else {
                getOtaDeviceInfo().b(null);
                ZLogger.w("no ImageVersionCharacteristics to read");
            }
        }
    }

    /**
     * Finds the device-information service and its PnP ID characteristic, returning 262 or 263
     * when one is absent. onServicesDiscovered ignores the returned code.
     */
    public final int findDeviceInfoCharacteristics(BluetoothGatt gatt) {
        int status = BluetoothGatt.GATT_SUCCESS;

        BluetoothGattService disService = gatt.getService(
                com.realsil.sdk.dfu.a.a.a_2.b_2.a);
        if (disService == null) {
            ZLogger.w("DEVICE_INFORMATION_SERVICE not found:"
                    + com.realsil.sdk.dfu.a.a.a_2.b_2.a);
            return 262;
        }
        ZLogger.d(debugEnabled, "find DEVICE_INFORMATION_SERVICE: "
                + com.realsil.sdk.dfu.a.a.a_2.b_2.a.toString());

        pnpIdCharacteristic = disService.getCharacteristic(com.realsil.sdk.dfu.a.a.a_2.b_2.e);
        if (pnpIdCharacteristic == null) {
            ZLogger.w("DIS_PNP_ID_CHARACTERISTIC not found:"
                    + com.realsil.sdk.dfu.a.a.a_2.b_2.e);
            return 263;
        } else {
            ZLogger.d(debugEnabled, "find DIS_PNP_ID_CHARACTERISTIC: "
                    + com.realsil.sdk.dfu.a.a.a_2.b_2.e.toString());
        }

        return status;
    }

    /**
     * Checks what mode 0 needs before switching: the OTA service (262 if missing) and its
     * enter-OTA characteristic (263 if missing).
     */
    public final int checkOtaCharacteristics() {
        int status = BluetoothGatt.GATT_SUCCESS;

        if (otaService == null) {
            ZLogger.w("OTA SERVICE not found:" + otaServiceUuid.toString());
            return 262;
        }

        if (enterOtaModeCharacteristic == null) {
            ZLogger.w("not found OTA_CONTROL_ENTER_OTA_MODE_CHARACTERISTIC : "
                    + com.realsil.sdk.dfu.a.a.a_2.c_2.c.toString());
            return 263;
        }

        return status;
    }

    /**
     * Checks what every upload needs: the DFU service (262 if missing), plus the control point and
     * the data characteristic (263 if either is missing).
     */
    public final int checkDfuCharacteristics() {
        int status = BluetoothGatt.GATT_SUCCESS;

        if (dfuService == null) {
            ZLogger.w("DFU_SERVICE not found:" + dfuServiceUuid.toString());
            return 262;
        }

        if (controlPointCharacteristic == null) {
            ZLogger.w("not found DFU_CONTROL_POINT_UUID : "
                    + dfuControlPointUuid.toString());
            return 263;
        } else {
            ZLogger.d(debugEnabled, "find DFU_CONTROL_POINT_UUID: "
                    + dfuControlPointUuid.toString());
        }

        if (dataCharacteristic == null) {
            ZLogger.w("not found DFU_DATA_UUID :" + dfuDataUuid.toString());
            return 263;
        } else {
            ZLogger.d(debugEnabled, "find DFU_DATA_UUID: " + dfuDataUuid.toString());
        }

        return status;
    }

    /**
     * Looks up the DFU service by the configured UUIDs and sets the write types. The control point
     * uses acknowledged writes, so the wait in sendCommandWithRetry ends on the device's response;
     * the data characteristic writes without response.
     */
    public final int findDfuCharacteristics(BluetoothGatt gatt) {
        int status = BluetoothGatt.GATT_SUCCESS;

        dfuService = gatt.getService(dfuServiceUuid);
        if (dfuService == null) {
            ZLogger.w("DFU_SERVICE not found:" + dfuServiceUuid);
            return 262;
        } else {
            ZLogger.d(debugEnabled, "find DFU_SERVICE: " + dfuServiceUuid.toString());
        }

        controlPointCharacteristic = dfuService.getCharacteristic(dfuControlPointUuid);
        if (controlPointCharacteristic == null) {
            ZLogger.w("not found DFU_CONTROL_POINT_UUID: " + dfuControlPointUuid.toString());
            return 263;
        } else {
            ZLogger.d(debugEnabled, "find DFU_CONTROL_POINT_UUID: " + dfuControlPointUuid.toString());
            controlPointCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }

        dataCharacteristic = dfuService.getCharacteristic(dfuDataUuid);
        if (dataCharacteristic == null) {
            ZLogger.w("not found DFU_DATA_UUID: " + dfuDataUuid.toString());
            return 263;
        } else {
            ZLogger.d(debugEnabled, "find DFU_DATA_UUID: " + dfuDataUuid.toString());
            dataCharacteristic.setWriteType(
                    BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        }

        return status;
    }

    /**
     * Looks up each optional OTA characteristic, logging and storing null when one is absent. When
     * the service itself is missing the method returns early, and the fields keep whatever an
     * earlier discovery stored.
     */
    public final void findOtaCharacteristics(BluetoothGatt gatt) {
        otaService = gatt.getService(otaServiceUuid);
        if (otaService == null) {
            ZLogger.w("OTA_SERVICE not found: " + otaServiceUuid.toString());
            return;
        } else {
            ZLogger.d(debugEnabled, "find OTA_SERVICE: " + otaServiceUuid.toString());
        }

        enterOtaModeCharacteristic = otaService.getCharacteristic(com.realsil.sdk.dfu.a.a.a_2.c_2.c);
        if (enterOtaModeCharacteristic != null) {
            if (debugEnabled) {
                ZLogger.d("find OTA_CONTROL_ENTER_OTA_MODE_CHARACTERISTIC = "
                        + com.realsil.sdk.dfu.a.a.a_2.c_2.c);
                ZLogger.d(BluetoothGattImpl.parseProperty2(
                        enterOtaModeCharacteristic.getProperties()));
            }
            // Written without response, so the write callback for the enter-OTA command does not
            // wait for an answer from the device.
            enterOtaModeCharacteristic.setWriteType(
                    BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        } else {
            if (mOtaWorkMode == 0) {
                ZLogger.w("OTA_CONTROL_ENTER_OTA_MODE_CHARACTERISTIC not found: "
                        + com.realsil.sdk.dfu.a.a.a_2.c_2.c);
            }
        }

        macAddrCharacteristic = otaService.getCharacteristic(com.realsil.sdk.dfu.a.a.a_2.c_2.d);
        if (macAddrCharacteristic != null) {
            if (debugEnabled) {
                ZLogger.d("find OTA_MAC_ADDR_CHARACTERISTIC_UUID = "
                        + com.realsil.sdk.dfu.a.a.a_2.c_2.d);
                ZLogger.d(BluetoothGattImpl.parseProperty2(
                        macAddrCharacteristic.getProperties()));
            }
        } else {
            ZLogger.w("OTA_MAC_ADDR_CHARACTERISTIC_UUID not found:"
                    + com.realsil.sdk.dfu.a.a.a_2.c_2.d);
        }

        patchVersionCharacteristic = otaService.getCharacteristic(com.realsil.sdk.dfu.a.a.a_2.c_2.e);
        if (patchVersionCharacteristic != null) {
            if (debugEnabled) {
                ZLogger.d("find OTA_PATCH_VERSION_CHARACTERISTIC_UUID: "
                        + com.realsil.sdk.dfu.a.a.a_2.c_2.e.toString());
                ZLogger.d(BluetoothGattImpl.parseProperty2(
                        patchVersionCharacteristic.getProperties()));
            }
        } else {
            ZLogger.w("OTA_READ_PATCH_CHARACTERISTIC_UUID not found:"
                    + com.realsil.sdk.dfu.a.a.a_2.c_2.e);
        }

        appVersionCharacteristic = otaService.getCharacteristic(com.realsil.sdk.dfu.a.a.a_2.c_2.f);
        if (appVersionCharacteristic != null) {
            if (debugEnabled) {
                ZLogger.d("find OTA_APP_VERSION_CHARACTERISTIC_UUID: "
                        + com.realsil.sdk.dfu.a.a.a_2.c_2.f.toString());
                ZLogger.d(BluetoothGattImpl.parseProperty2(
                        appVersionCharacteristic.getProperties()));
            }
        } else {
            ZLogger.w("OTA_READ_APP_CHARACTERISTIC_UUID not found: "
                    + com.realsil.sdk.dfu.a.a.a_2.c_2.f);
        }

        patchExtensionVersionCharacteristic = otaService.getCharacteristic(com.realsil.sdk.dfu.a.a.a_2.c_2.g);
        if (patchExtensionVersionCharacteristic != null) {
            if (debugEnabled) {
                ZLogger.d("find OTA_PATCH_EXTENSION_VERSION_CHARACTERISTIC_UUID: "
                        + com.realsil.sdk.dfu.a.a.a_2.c_2.g.toString());
                ZLogger.d(BluetoothGattImpl.parseProperty2(
                        patchExtensionVersionCharacteristic.getProperties()));
            }
        } else {
            ZLogger.w("OTA_PATCH_EXTENSION_VERSION_CHARACTERISTIC_UUID not found:"
                    + com.realsil.sdk.dfu.a.a.a_2.c_2.g);
        }

        deviceInfoCharacteristic = otaService.getCharacteristic(com.realsil.sdk.dfu.a.a.a_2.c_2.i);
        if (deviceInfoCharacteristic != null) {
            if (debugEnabled) {
                ZLogger.d("find OTA_DEVICE_INFO_CHARACTERISTIC_UUID: "
                        + com.realsil.sdk.dfu.a.a.a_2.c_2.i);
                ZLogger.d(BluetoothGattImpl.parseProperty2(
                        deviceInfoCharacteristic.getProperties()));
            }
        } else {
            ZLogger.w("OTA_DEVICE_INFO_CHARACTERISTIC_UUID not found:"
                    + com.realsil.sdk.dfu.a.a.a_2.c_2.i);
        }

        imageVersionCharacteristics = new ArrayList<>();
        // Probes 0xFFE0 through 0xFFEE in order and stops at the first gap. At most 15
        // characteristics are collected, and one after a gap is never found.
        for (int i = 0xFFE0; i < 0xFFEF; i++) {
            UUID uuid = BluetoothUuid.fromShortValue(i);
            BluetoothGattCharacteristic characteristic = otaService.getCharacteristic(uuid);
            if (characteristic != null) {
                ZLogger.d(debugEnabled, "find image version characteristic: "
                        + uuid.toString());
                imageVersionCharacteristics.add(characteristic);
            } else {
                ZLogger.w(debugEnabled, "not found image version characteristic:" + uuid.toString());
                break;
            }
        }
    }

    /**
     * Sends the fixed connection-parameter request and waits for its reply. Errors while waiting
     * for the reply are cleared and ignored, but a failed write still throws.
     */
    public final void sendConnectionParamUpdate() throws com.realsil.sdk.dfu.b_2 {
        if (mAborted) {
            throw new com.realsil.sdk.dfu.b_2("user aborted", 4128);
        }

        ZLogger.d("<< OPCODE_DFU_CONNECTION_PARAMETER_UPDATE(0x07)");

        byte[] value = {0x07, 0x06, 0x00, 0x11, 0x00, 0x00, 0x00, (byte) 0xF4, 0x01};
        sendControlPointCommand(controlPointCharacteristic, value, false);

        try {
            ZLogger.d(debugEnabled, "... waiting OPCODE_DFU_CONNECTION_PARAMETER_UPDATE(0x07) response");
            readNotificationResponse();
        } catch (com.realsil.sdk.dfu.b_2 e) {
            ZLogger.w("ignore connection parameters update exception: " + e.getMessage());
            mErrorState = 0;
        }
    }

    /**
     * Asks for the function version and waits 1.6 seconds for the reply. A status byte of 1 at
     * index 2 gives 1. Any other status, or a missing reply, gives 0 and clears the error so the
     * upload continues without buffer checks.
     */
    public final int reportOtaFunctionVersion() throws com.realsil.sdk.dfu.b_2 {
        byte[] value = new byte[1];

        if (controlPointCharacteristic == null) {
            ZLogger.w("no mControlPointCharacteristic found");
            return 0;
        }

        if (mAborted) {
            throw new com.realsil.sdk.dfu.b_2("user aborted", 4128);
        }

        value[0] = (byte) 0x09;
        ZLogger.d("<< OPCODE_DFU_REPORT_OTA_FUNCTION_VERSION(0x09)");
        sendControlPointCommand(controlPointCharacteristic, value, false);

        try {
            ZLogger.d(debugEnabled, "Reading OPCODE_DFU_REPORT_OTA_FUNCTION_VERSION notification");
            byte[] data = waitForNotification(1600);
            byte status = data[2];
            if (status == 1) {
                ByteBuffer bb = ByteBuffer.wrap(data);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                return 1;
            } else {
                ZLogger.w("reportOtaFunctionVersion failed, status: " + status);
            }
        } catch (com.realsil.sdk.dfu.b_2 e) {
            String msg = "Reading OPCODE_DFU_REPORT_OTA_FUNCTION_VERSION notification failed, " +
                    "just think remote is normal function.";
            ZLogger.e(msg);
            mErrorState = 0;
        }

        return 0;
    }

    /**
     * Uses the same 0x09 opcode as reportOtaFunctionVersion, but only for h above 3. On status 1
     * it reads two little-endian 16-bit fields: bytes 3-4 are the maximum buffer size and bytes
     * 5-6 the buffer-check packet size, so the bytes 00 10 give 4096. Returns 1 in that case and 0
     * otherwise.
     */
    public final int enableBufferCheckMode() throws com.realsil.sdk.dfu.b_2 {
        if (controlPointCharacteristic == null) {
            ZLogger.w("no mControlPointCharacteristic found");
            return 0;
        }

        int remoteOtaFunctionVersion = 0;
        if (mAborted) {
            throw new com.realsil.sdk.dfu.b_2("user aborted", 4128);
        }

        ZLogger.d("<< OPCODE_DFU_ENABLE_BUFFER_CHECK_MODE(0x09)");
        byte[] value = new byte[1];
        value[0] = (byte) 0x09;
        sendControlPointCommand(controlPointCharacteristic, value, false);

        try {
            ZLogger.d(debugEnabled, "... Reading OPCODE_DFU_ENABLE_BUFFER_CHECK_MODE notification");
            byte[] data = waitForNotification(1600);
            byte status = data[2];
            if (status == 1) {
                ByteBuffer bb = ByteBuffer.wrap(data);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                short highByte = (short) (data[4] & 0xFF);
                short lowByte = (short) (data[3] & 0xFF);
                int maxBufferSize = ((highByte << 8) | lowByte);
                highByte = (short) (data[6] & 0xFF);
                lowByte = (short) (data[5] & 0xFF);
                int bufferCheckMtuSize = ((highByte << 8) | lowByte);
                ZLogger.v(debugEnabled, "maxBufferSize=" + maxBufferSize
                        + ", bufferCheckMtuSize=" + bufferCheckMtuSize);

                setMaxBufferCheckSize(maxBufferSize);
                setBufferCheckMtuSize(bufferCheckMtuSize);

                remoteOtaFunctionVersion = 1;
            }
        } catch (com.realsil.sdk.dfu.b_2 e) {
            String msg = "Read DFU_REPORT_OTA_FUNCTION_VERSION failed, just think " +
                    "remote is normal function.";
            ZLogger.e(msg);
            mErrorState = 0;
        }
        return remoteOtaFunctionVersion;
    }

    /**
     * Reads a little-endian 32-bit buffer size starting at byte 3 of the reply. A status other
     * than 1 throws status | 0x200, for example 0x203 for status 3.
     */
    public final void reportBufferSize() throws com.realsil.sdk.dfu.b_2 {
        if (mAborted) {
            throw new com.realsil.sdk.dfu.b_2("user aborted", 4128);
        }

        ZLogger.d("<<  OPCODE_DFU_REPORT_CURRENT_BUFFER_SIZE(0x0A)");
        byte[] commandByte = new byte[1];
        commandByte[0] = (byte) 0x0A;
        sendControlPointCommand(controlPointCharacteristic, commandByte, false);

        ZLogger.d(debugEnabled, "... Reading OPCODE_DFU_REPORT_CURRENT_BUFFER_SIZE notification");
        byte[] data = readNotificationResponse();
        byte status = data[2];
        if (status != 1) {
            String msg = "Get remote buffer size info failed, status: " + status;
            ZLogger.e(msg);
            throw new com.realsil.sdk.dfu.b_2("Get remote buffer size info failed",
                    status | 0x200);
        }

        ByteBuffer bb = ByteBuffer.wrap(data);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        int maxBufferCheckSize = bb.getInt(3);

        ZLogger.d(String.format(Locale.US, "maxBufferCheckSize=(0x%04X, %d)",
                maxBufferCheckSize, maxBufferCheckSize));

        setMaxBufferCheckSize(maxBufferCheckSize);
    }

    /**
     * Sends opcode 0x01 followed by 16 bytes: the first 12 bytes of the stream's c() and then four
     * zero bytes. All 16 are encrypted when getOtaDeviceInfo().e() is true. A status byte other
     * than 1 throws 766.
     */
    public final void sendStartDfu() throws com.realsil.sdk.dfu.b_2 {
        if (mAborted) {
            throw new com.realsil.sdk.dfu.b_2("user aborted", 4128);
        }

        ZLogger.v("<< OPCODE_DFU_START_DFU(0x01)");

        byte[] length = new byte[16];
        byte[] buffer = mCurBinInputStream.c();
        System.arraycopy(buffer, 0, length, 0, 12);
        byte[] value = new byte[17];
        value[0] = (byte) 0x01;
        byte[] data = getOtaDeviceInfo().e() ? mCipher.a(length, 0, length.length) : length;
        System.arraycopy(data, 0, value, 1, length.length);
        sendControlPointCommand(controlPointCharacteristic, value, false);
        ZLogger.v(debugEnabled, "... Reading OPCODE_DFU_START_DFU(0x01) notification");
        byte[] result = readNotificationResponse();
        byte status = result[2];
        if (status != 1) {
            String msg = String.format(
                    "0x%02X(not supported), start dfu failed", status);
            ZLogger.e(msg);
            throw new com.realsil.sdk.dfu.b_2("start dfu failed", 766);
        }
    }

    /**
     * Sends opcode 0x06 with the handle in little-endian order, so 0x1234 goes out as 34 12. The
     * reply sets mOriginalFwVersion and mImageUpdateOffset.
     */
    public final void reportTargetImageInfo(int flashPatternID) throws com.realsil.sdk.dfu.b_2 {
        if (mAborted) {
            throw new com.realsil.sdk.dfu.b_2("user aborted", 4128);
        }

        ZLogger.d(debugEnabled, "<< OPCODE_DFU_REPORT_TARGET_IMAGE_INFO(0x06)");
        byte[] value = new byte[3];
        value[0] = (byte) 0x06;
        value[1] = (byte) (flashPatternID & 0xFF);
        value[2] = (byte) ((flashPatternID >> 8) & 0xFF);

        sendControlPointCommand(controlPointCharacteristic, value, false);

        ZLogger.d(debugEnabled, "... Reading OPCODE_DFU_REPORT_TARGET_IMAGE_INFO(0x06) notification");
        byte[] resData = readNotificationResponse();
        int dataSize = (resData != null) ? resData.length : 0;
        byte status;
        // A reply of two bytes or fewer is treated as status -2, which fails the check below with
        // 766.
        if (dataSize > 2) {
            status = resData[2];
        } else {
            status = (byte) -2;
        }

        if (status != 1) {
            String msg = String.format("0x%02X, Get target image info failed", 766);
            ZLogger.e(msg);
            throw new com.realsil.sdk.dfu.b_2("Get target image info failed", 766);
        }

        ByteBuffer bb = ByteBuffer.wrap(resData);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // Replies of 11 bytes or more take the offset from byte 7, while replies of 9 or 10 bytes
        // take it from byte 5. In both cases the 16-bit value at byte 3 goes to
        // mOriginalFwVersion. Shorter replies leave both fields unchanged.
        if (dataSize >= 11) {
            int remoteImageHeaderSize = bb.getShort(3) & 0xFFFF;
            mOriginalFwVersion = remoteImageHeaderSize;

            int remoteImageOffset = (bb.getInt(7));
            mImageUpdateOffset = remoteImageOffset;
        } else if (dataSize >= 9) {
            int remoteImageHeaderSize = bb.getShort(3) & 0xFFFF;
            mOriginalFwVersion = remoteImageHeaderSize;
            int remoteImageOffset = bb.getInt(5);
            mImageUpdateOffset = remoteImageOffset;
        }

        ZLogger.d(String.format(Locale.US,
                "mOriginalFwVersion=%d, mImageUpdateOffset=0x%08X(%d)",
                mOriginalFwVersion, mImageUpdateOffset, mImageUpdateOffset));
    }

    /**
     * Tells the device to receive from the start. A zero offset is sent as 12, so the header
     * already sent by sendStartDfu is skipped. If c() differs from the device offset, the stream
     * is reloaded and skipped forward to that offset.
     */
    public final void sendReceiveImageFromStart(int handle) throws com.realsil.sdk.dfu.b_2 {
        sendReceiveFwImage(handle, mImageUpdateOffset == 0 ? 12 : mImageUpdateOffset);
        if (getDfuProgressInfo().c() != mImageUpdateOffset) {
            ZLogger.d("mBytesSent != mImageUpdateOffset, reload image bin file");
            mInputStreamReady = false;
            reloadBinInputStreams();
            skipToOffset(mImageUpdateOffset, false);
        }

        ZLogger.v(getDfuProgressInfo().toString());
    }

    /**
     * Works like sendReceiveImageFromStart, but sends the device offset unchanged, zero included,
     * and then makes the 12-byte adjustments through a(12) and d(12).
     */
    public final void sendReceiveImageResume(int handle) throws com.realsil.sdk.dfu.b_2 {
        sendReceiveFwImage(handle, mImageUpdateOffset);
        if (getDfuProgressInfo().c() != mImageUpdateOffset) {
            ZLogger.d("mBytesSent != mImageUpdateOffset, reload image bin file");
            reloadBinInputStreams();
            skipToOffset(mImageUpdateOffset, false);
        }
        if (getDfuProgressInfo().c() != 0) {
            getDfuProgressInfo().a(12);
        }
        getDfuProgressInfo().d(12);
        ZLogger.d(getDfuProgressInfo().toString());
    }

    /**
     * Unlike the from-start variant, a zero offset is replaced by 12 in mImageUpdateOffset itself,
     * and the upload routines read that field next.
     */
    public final void sendReceiveImageForUpdate(int handle) throws com.realsil.sdk.dfu.b_2 {
        int offset = mImageUpdateOffset;
        if (offset == 0) {
            // the first packet starts after the 12-byte header
            mImageUpdateOffset = 12;
            ZLogger.d(debugEnabled, String.format(Locale.US, "Fisrt Packet, mImageUpdateOffset=0x%08X(%d)",
                    mImageUpdateOffset, mImageUpdateOffset));
        } else {
            ZLogger.d(debugEnabled, String.format(Locale.US, "mImageUpdateOffset=0x%08X(%d)",
                    offset, mImageUpdateOffset));
        }
        sendReceiveFwImage(handle, mImageUpdateOffset);
        int bytesSent = getDfuProgressInfo().c();
        int updateOffset = mImageUpdateOffset;
        // An offset of -1 is left out of the realignment.
        if (bytesSent != updateOffset && updateOffset != -1) {
            ZLogger.d("mBytesSent != mImageUpdateOffset, reload image bin file");
            mInputStreamReady = false;
            reloadBinInputStreams();
            skipToOffset(mImageUpdateOffset, false);
        }
    }

    /**
     * Writes opcode 0x02, the 16-bit handle and the 32-bit offset, all little-endian, so offset 12
     * becomes 0C 00 00 00. No reply is awaited.
     */
    public final void sendReceiveFwImage(int handle, int offset) throws com.realsil.sdk.dfu.b_2 {
        if (mAborted) {
            throw new com.realsil.sdk.dfu.b_2("user aborted", 4128);
        }

        byte[] value = new byte[7];
        value[0] = (byte) 0x02;
        value[1] = (byte) (handle & 0xFF);
        value[2] = (byte) (handle >> 8 & 0xFF);
        value[3] = (byte) (offset & 0xFF);
        value[4] = (byte) (offset >> 8 & 0xFF);
        value[5] = (byte) (offset >> 16 & 0xFF);
        value[6] = (byte) (offset >> 24 & 0xFF);

        ZLogger.d("<< OPCODE_DFU_RECEIVE_FW_IMAGE (0x02)");
        sendControlPointCommand(controlPointCharacteristic, value, false);
    }

    /**
     * Status 1 passes, status 5 throws 517, and any other status throws 766.
     */
    public final void validateFwImage(int imageHandle) throws com.realsil.sdk.dfu.b_2 {
        if (mAborted) {
            throw new com.realsil.sdk.dfu.b_2("user aborted", 4128);
        }

        byte[] value = new byte[3];
        value[0] = (byte) 0x03;
        value[1] = (byte) (imageHandle & 0xFF);
        value[2] = (byte) (imageHandle >> 8 & 0xFF);
        ZLogger.d("<< OPCODE_DFU_VALIDATE_FW_IMAGE (0x03)");
        sendControlPointCommand(controlPointCharacteristic, value, false);

        ZLogger.d(debugEnabled, "... waiting DFU_VALIDATE_FW_IMAGE response");
        byte result[] = readNotificationResponse();
        byte status = result[2];

        if (status == 1) {
            return;
        } else if (status == 5) {
            String msg = String.format("0x%02X, Validate FW failed", status);
            ZLogger.e(msg);
            throw new com.realsil.sdk.dfu.b_2("Validate FW failed", 517);
        } else {
            String msg = String.format(
                    "0x%02X(not supported), Validate FW failed", status);
            ZLogger.e(msg);
            throw new com.realsil.sdk.dfu.b_2("Validate FW failed", 766);
        }
    }

    /**
     * Activate variant that carries a work-mode byte; runUpgradeLoop passes 0x01 before the device
     * moves to the next image.
     */
    public final void sendImageActivateMode(byte workMode) throws com.realsil.sdk.dfu.b_2 {
        byte[] value = new byte[2];
        value[0] = (byte) 0x04;
        value[1] = workMode;

        activateImage(value);
    }

    /**
     * Single-byte activate command, without a work-mode byte.
     */
    public final void sendImageActiveReset() throws com.realsil.sdk.dfu.b_2 {
        byte[] value = new byte[1];
        value[0] = (byte) 0x04;

        activateImage(value);
    }

    /**
     * Sends the activate command, then closes the connection and the current stream. Send errors
     * are ignored, except an abort, which ends the task with a reset and returns before the
     * teardown.
     */
    public final void activateImage(byte[] value) throws com.realsil.sdk.dfu.b_2 {
        setProcessState(524);
        if (mAborted) {
            throw new com.realsil.sdk.dfu.b_2("user aborted", 4128);
        }

        try {
            ZLogger.d("<< OPCODE_DFU_ACTIVE_IMAGE_RESET(0x04)");
            sendControlPointCommand(controlPointCharacteristic, value, false);
        } catch (com.realsil.sdk.dfu.b_2 e) {
            if (e.a() == 4128) {
                terminateWithError(4128, true);
                return;
            }

            ZLogger.d("Send the last command have some error, ignore it, " + e.a());
            mErrorState = 0;
        }

        terminateConnection(0);

        closeInputStream((InputStream) mCurBinInputStream);
        ZLogger.i("image active success");
    }

    /**
     * Asks for the device's CRC of the buffer just sent. The local crc is not sent; it is compared
     * with bytes 3-4 of the reply, read little-endian, so CD AB gives 0xABCD. Returns false on a
     * mismatch or on a status other than 1.
     */
    public final boolean checkCurrentBuffer(int crc) throws com.realsil.sdk.dfu.b_2 {
        if (mAborted) {
            throw new com.realsil.sdk.dfu.b_2("user aborted", 4128);
        }

        String msg = String.format("<< OPCODE_DFU_CHECK_CURRENT_BUFFER(0x0B) , crc=0x%04X", crc);
        boolean isSuccess = false;
        byte status;
        ZLogger.d(msg);

        byte[] commandByte = new byte[1];
        commandByte[0] = (byte) 0x0B;
        sendControlPointCommand(controlPointCharacteristic, commandByte, false);

        ZLogger.d(debugEnabled, "... waiting CHECK_CURRENT_BUFFER response");
        byte[] result = readNotificationResponse();
        status = result[2];
        if (status == 1) {
            int low = result[3] & 0xFF;
            // The 0xFF00 mask drops the sign bits that promoting result[4] to int can bring in.
            int crcResult = ((result[4] << 8) & 0xFF00) | low;
            if (crcResult == crc) {
                isSuccess = true;
            } else {
                msg = "CRC check error, local: " + crc + ", remote : " + crcResult;
            }
        } else {
            msg = "check current buffer failed, status: " + status;
        }

        if (!isSuccess) {
            ZLogger.w(msg);
        }

        return isSuccess;
    }

    /**
     * Confirms or rejects the buffer: the second byte is 0 when the check passed and 1 when it
     * failed.
     */
    public final void sendEnsureCurrentBuffer(boolean cresult) throws com.realsil.sdk.dfu.b_2 {
        if (mAborted) {
            throw new com.realsil.sdk.dfu.b_2("user aborted", 4128);
        }

        ZLogger.d("<< OPCODE_DFU_ENSURE_CURRENT_BUFFER(0x0C)");
        byte[] commandByte = new byte[2];
        commandByte[0] = (byte) 0x0C;
        commandByte[1] = (byte) ((cresult ? 0 : 1) & 0xFF);
        sendControlPointCommand(controlPointCharacteristic, commandByte, false);
    }

    /**
     * Reports the length and local CRC of a buffer, then reads back a status and the device's
     * offset. Returns true for status 1 and false for 5, 6 and 7, so the caller resends. Status 8
     * throws 0x208 and anything else throws 766.
     */
    public final boolean checkBufferCrc(byte[] buffer, int length) throws com.realsil.sdk.dfu.b_2 {
        if (mAborted) {
            throw new com.realsil.sdk.dfu.b_2("user aborted", 4128);
        }

        if (buffer == null) {
            ZLogger.w("buffer == null");
            return false;
        }

        boolean isSuccess = false;

        if (debugEnabled) {
            ZLogger.v(String.format(Locale.US, "bufferCheck (%d) >> (%d) %s",
                    length, buffer.length, DataConverter.bytes2Hex(buffer)));
        }
        short crc = calculateCrc(buffer, length);

        ZLogger.d(debugEnabled, "<< OPCODE_DFU_REPORT_BUFFER_CRC(0x0A)");
        // Length and CRC go out as little-endian 16-bit values, so a length of 2048 is sent as 00
        // 08.
        byte[] commandByte = new byte[5];
        commandByte[0] = (byte) 0x0A;
        commandByte[1] = (byte) (length & 0xFF);
        commandByte[2] = (byte) (length >> 8);
        commandByte[3] = (byte) (crc & 0xFF);
        commandByte[4] = (byte) ((crc >> 8) & 0xFF);
        sendControlPointCommand(controlPointCharacteristic, commandByte, false);

        ZLogger.d(debugEnabled, "... waiting OPCODE_DFU_REPORT_BUFFER_CRC(0x0A) response");
        byte[] result = readNotificationResponse();
        byte status = result[2];
        ByteBuffer bb = ByteBuffer.wrap(result);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // The offset is stored before the status is checked, so even a failed check moves
        // mImageUpdateOffset. uploadImageWithBufferCheckUpdate then realigns the stream to that
        // offset on the retry.
        mImageUpdateOffset = bb.getInt(3);

        ZLogger.d(debugEnabled, String.format(Locale.US,
                "status:0x%04X, mImageUpdateOffset=0x%08X(%d)",
                status, mImageUpdateOffset, mImageUpdateOffset));

        switch (status) {
            case 1: {
                isSuccess = true;
            }
            break;

            case 5:
            case 6:
            case 7: {
                isSuccess = false;
            }
            break;

            // failed to erase flash block
            case 8: {
                throw new com.realsil.sdk.dfu.b_2(
                        "DFU_STATUS_FLASH_ERASE_ERROR",
                        status | 0x200);
            }

            default: {
                throw new com.realsil.sdk.dfu.b_2(
                        "ERROR_OPCODE_RESPONSE_NOT_SUPPORTED",
                        766);
            }
        }

        return isSuccess;
    }

    /**
     * Buffer-checked upload used when h is 3 or less. It reads a block of up to
     * mCurrentMaxBufferSize bytes, sends it in packets of mMaxPacketSize, then compares CRCs and
     * confirms. A failed block is resent from memory, and the method loops until mUploadFinished
     * is set.
     */
    public final void uploadImageWithBufferCheck(BluetoothGatt gatt,
                                                 BluetoothGattCharacteristic characteristic,
                                                 com.realsil.sdk.dfu.b.a_2 binReader) throws com.realsil.sdk.dfu.b_2 {
        ZLogger.d(debugEnabled, String.format(Locale.US,
                "updateImageWithCheckBufferForBee1, packetSize=%d, mCurrentMaxBufferSize=%d",
                mMaxPacketSize, mCurrentMaxBufferSize));
        mErrorState = 0;
        mUploadFinished = false;
        byte[] crcBuffer;
        byte[] value = new byte[mMaxPacketSize];

        crcBuffer = new byte[mCurrentMaxBufferSize];
        while (!mUploadFinished) {
            if (mAborted) {
                throw new com.realsil.sdk.dfu.b_2("user aborted", 4128);
            }

            // Outside mode 17, prepareBinInputStream runs before each block is read.
            if (mOtaWorkMode != 17) {
                prepareBinInputStream(binReader);
            }

            ZLogger.v(debugEnabled, getDfuProgressInfo().toString());

            int bytesRead;
            int checkImageBufferSize;
            try {
                checkImageBufferSize = binReader.read(crcBuffer);

                // The block is cut to h() when that is smaller than what was read.
                if (getDfuProgressInfo().h() < checkImageBufferSize) {
                    checkImageBufferSize = getDfuProgressInfo().h();
                    String msg = "Reach the bottom of the image,"
                            + "  checkImageBufferSize: " + checkImageBufferSize;
                    ZLogger.i(debugEnabled, msg);
                }
            } catch (IOException e) {
                throw new com.realsil.sdk.dfu.b_2("Error while reading file", 257);
            }

            int bufferRetransTime = 0;
            int pos;
            boolean bufferSuccess;
            byte[] tempBuffer = new byte[mCurrentMaxBufferSize];

            while (true) {
                pos = 0;
                // A 1000-byte block with 244-byte packets goes out as 244, 244, 244, 244 and 24.
                while (pos < checkImageBufferSize) {
                    bytesRead = Math.min(value.length, checkImageBufferSize - pos);
                    System.arraycopy(crcBuffer, pos, value, 0, bytesRead);

                    // Only the first 16 bytes of each packet are encrypted, and only when the
                    // packet holds at least 16 bytes.
                    if (getOtaDeviceInfo().e() && bytesRead >= 16) {
                        byte[] data = mCipher.a(value, 0, 16);
                        System.arraycopy(data, 0, value, 0, 16);
                    } else if (bytesRead <= 0) {
                        ZLogger.e(
                                "Error while reading file with bufferSize= " + bytesRead);
                        throw new com.realsil.sdk.dfu.b_2("Error while reading file", 257);
                    }
                    System.arraycopy(value, 0, tempBuffer, pos, bytesRead);

                    sendCommandWithRetry(gatt, characteristic, value, bytesRead, false);
                    postProgressUpdate();

                    pos += bytesRead;
                }

                ZLogger.v(debugEnabled, "pos: " + pos +
                        ", checkImageBufferSize: " + checkImageBufferSize);

                // The CRC is taken over crcBuffer as read from the file, before any encryption.
                bufferSuccess = checkCurrentBuffer(CrcUtils.calculateCrc(crcBuffer, 0, checkImageBufferSize));
                if (!bufferSuccess) {
                    // A failed block is taken back out of the progress count before it is sent
                    // again.
                    getDfuProgressInfo().a(0 - checkImageBufferSize);
                    bufferRetransTime++;
                    ZLogger.w("check failed, retransBufferCheckTimes: "
                            + bufferRetransTime);
                }
                // The confirmation is sent after every check, pass or fail, before the retry limit
                // is applied.
                sendEnsureCurrentBuffer(bufferSuccess);

                // bufferRetransTime is declared per block, so the third failed check of the same
                // block throws 275.
                if (bufferRetransTime >= 3) {
                    ZLogger.e("Error while buffer check, reach max try times: " +
                            bufferRetransTime + ", MAX_BUFFER_CHECK_RETRANS_TIME: 3");
                    throw new com.realsil.sdk.dfu.b_2("Error while buffer check", 275);
                }

                if (bufferSuccess) {
                    break;
                }
            }
        }
    }

    /**
     * Buffer-checked upload used when h is above 3. Each round reads a block, sends it in chunks
     * of mBufferCheckMtuSize and lets checkBufferCrc decide the result. The offset returned by the
     * device steers where the next block is read from.
     */
    public final void uploadImageWithBufferCheckUpdate(BluetoothGatt gatt,
                                                       BluetoothGattCharacteristic characteristic,
                                                       com.realsil.sdk.dfu.b.a_2 binReader) throws com.realsil.sdk.dfu.b_2 {
        ZLogger.v("updateImageWithCheckBufferForBeeUpdate");
        mErrorState = 0;
        mUploadFinished = false;
        int bufferRetransTime = 0;

        byte[] crcBuffer;
        int length;

        boolean bufferSuccess;

        while (!mUploadFinished) {
            if (mAborted) {
                throw new com.realsil.sdk.dfu.b_2("user aborted", 4128);
            }

            byte[] value = new byte[mCurrentMaxBufferSize];
            do {
                String msg = String.format(Locale.US,
                        "mCurrentMaxBufferSize=%d, mImageUpdateOffset=0x%08X(%d)",
                        mCurrentMaxBufferSize, mImageUpdateOffset, mImageUpdateOffset);
                ZLogger.v(debugEnabled, msg);

                try {
                    // After a failed check, or when the device offset is not c() + 12, the stream
                    // is reloaded and skipped to the device offset so the next block starts there.
                    if (bufferRetransTime > 0
                            || (mImageUpdateOffset != -1
                            && mImageUpdateOffset != getDfuProgressInfo().c() + 12)) {
                        // reset input stream to the update offset
                        ZLogger.d("the last sent to remote may not alignment, reinstall input stream");
                        reloadBinInputStreams();
                        skipToOffset(mImageUpdateOffset, true);
                    }
                    // At offset 0 the block starts with the 12-byte header from c(), followed by
                    // up to value.length - 12 bytes of image. Offset 12 reads value.length - 12
                    // bytes. Any other offset reads up to mCurrentMaxBufferSize, bounded by i().
                    if (mImageUpdateOffset == 0) {
                        System.arraycopy(mCurBinInputStream.c(), 0, value, 0, 12);
                        int remaindLength = value.length - 12;
                        byte[] temp = new byte[remaindLength];
                        int hasRead = mCurBinInputStream.a(temp, remaindLength);
                        if (hasRead > 0) {
                            System.arraycopy(temp, 0, value, 12, hasRead);
                            length = 12 + hasRead;
                        } else {
                            length = 12;
                        }

                        getDfuProgressInfo().d(12);
                        getDfuProgressInfo().b(0);
                    } else if (mImageUpdateOffset != 12) {
                        int packetSize = Math.min(mCurrentMaxBufferSize, mCurBinInputStream.i());
                        length = mCurBinInputStream.a(value, packetSize);
                    } else {
                        int packetSize = value.length - 12;
                        length = mCurBinInputStream.a(value, packetSize);
                        getDfuProgressInfo().b(0);
                    }

                    ZLogger.d(debugEnabled, String.format(Locale.US, "checkImageBufferSize=%d", length));

                    // Cut to h() when that is smaller than the amount read.
                    if (getDfuProgressInfo().h() < length) {
                        length = getDfuProgressInfo().h();
                        ZLogger.v(debugEnabled, "reach bottom, only read some,  checkImageBufferSize: " + length);
                    }
                } catch (IOException e) {
                    throw new com.realsil.sdk.dfu.b_2("Error while reading file", 257);
                }

                ZLogger.d(getDfuProgressInfo().toString());
                // length check
                if (length <= 0) {
                    // A zero or negative length leaves the inner loop when g() is true and throws
                    // 257 otherwise.
                    if (!getDfuProgressInfo().g()) {
                        ZLogger.e("Error while reading file with size: " + length);
                        throw new com.realsil.sdk.dfu.b_2("Error while reading file", 257);
                    }
                    ZLogger.i("image file has already been send over");
                    break;
                }

                crcBuffer = new byte[mCurrentMaxBufferSize];

                // A 2048-byte block with mBufferCheckMtuSize at 244 goes out as eight chunks of
                // 244 and one chunk of 96.
                byte[] bufferBlock = new byte[mBufferCheckMtuSize];
                int pos = 0;
                int bytesRead;
                while (pos < length) {
                    bytesRead = Math.min(bufferBlock.length, length - pos);
                    System.arraycopy(value, pos, bufferBlock, 0, bytesRead);

                    // Encrypts 16-byte blocks from the start of each chunk, and a trailing part
                    // under 16 bytes stays plain. When f() is 0, only the first block of the chunk
                    // is encrypted.
                    if (getOtaDeviceInfo().e()) {
                        int encryptPos = 0;
                        do {
                            if (encryptPos >= bytesRead) {
                                break;
                            }
                            int encryptSize = Math.min(bytesRead - encryptPos, 16);
                            if (encryptSize < 16) {
                                ZLogger.d("encryptSize < 16, no need to encrypt:" + encryptSize);
                                break;
                            }

                            byte[] encryData;
                            encryData = mCipher.a(bufferBlock, encryptPos, 16);
                            System.arraycopy(encryData, 0, bufferBlock, encryptPos, 16);

                            encryptPos = encryptPos + 16;
                        } while (getOtaDeviceInfo().f() != 0);
                    }

                    sendCommandWithRetry(gatt, characteristic, bufferBlock, bytesRead, false);
                    // crcBuffer collects the bytes as sent, encrypted or not, so the CRC that
                    // checkBufferCrc computes covers the sent bytes.
                    System.arraycopy(bufferBlock, 0, crcBuffer, pos, bytesRead);

                    pos += bytesRead;
                    postProgressUpdate();
                }
                bufferSuccess = checkBufferCrc(crcBuffer, length);
                // A passed check resets the counter, so 275 needs three failed checks in a row.
                if (!bufferSuccess) {
                    getDfuProgressInfo().a(0 - length);
                    bufferRetransTime++;
                    ZLogger.w("check failed, retransTimes: " + bufferRetransTime);
                } else {
                    bufferRetransTime = 0;
                }

                if (bufferRetransTime >= 3) {
                    String errorMsg = "Error while buffer check, reach max try times: " +
                            bufferRetransTime + ", MAX_BUFFER_CHECK_RETRANS_TIME: 3";
                    ZLogger.e(errorMsg);
                    throw new com.realsil.sdk.dfu.b_2("Error while buffer check", 275);
                }
            } while (!bufferSuccess);
        }
    }

    /**
     * Plain upload without buffer checks, used when h is 3 or less. It reads one packet at a time,
     * encrypts it if needed, writes it and reports progress. The loop ends when mUploadFinished is
     * set or the file is exhausted, and the before/after hooks wrap each packet.
     */
    public final void uploadFirmwareImage(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic,
                                          com.realsil.sdk.dfu.b.a_2 binReader) throws com.realsil.sdk.dfu.b_2 {
        ZLogger.d(String.format(Locale.US, "uploadFirmwareImage: %s",
                com.realsil.sdk.dfu.a_2.a(mOtaWorkMode)));
        beforeUploadImage();

        mErrorState = 0;
        mUploadFinished = false;
        byte[] value = new byte[mMaxPacketSize];
        int bytesRead;

        while (!mUploadFinished) {
            if (mAborted) {
                throw new com.realsil.sdk.dfu.b_2("user aborted", 4128);
            }

            if (mOtaWorkMode != 17) {
                prepareBinInputStream(binReader);
            }

            ZLogger.v(debugEnabled, getDfuProgressInfo().toString());

            beforeSendPacket();
            try {
                // Mode 17 builds the first packet from the 12-byte header plus mMaxPacketSize - 12
                // bytes of image. At offsets where offset % 256 is non-zero and a multiple of 240,
                // only 16 bytes are read. For example, 240 and 496 qualify, while 256 and 480 do
                // not.
                if (mOtaWorkMode == 17) {
                    int offset = getDfuProgressInfo().c();
                    if (offset == 0) {
                        byte[] tempBuffer = new byte[mMaxPacketSize];
                        binReader.a(tempBuffer, mMaxPacketSize - 12);
                        byte[] webInfo = binReader.c();
                        System.arraycopy(webInfo, 0, value, 0, 12);
                        System.arraycopy(tempBuffer, 0, value, 12, mMaxPacketSize - 12);
                        bytesRead = mMaxPacketSize;
                    } else if (offset % 256 != 0 && offset % 256 % 240 == 0) {
                        bytesRead = binReader.a(value, 16);
                    } else {
                        bytesRead = binReader.a(value);
                    }
                } else {
                    bytesRead = binReader.a(value, value.length);
                }

                // When h() is below a full packet, bytesRead becomes h(), which can be 0 and then
                // reaches the check below.
                if (getDfuProgressInfo().h() < mMaxPacketSize) {
                    ZLogger.d(debugEnabled, "reach the end of the file, only read some");
                    bytesRead = getDfuProgressInfo().h();
                }

                // With g() true the method returns; otherwise an empty read throws 257.
                if (bytesRead <= 0) {
                    if (getDfuProgressInfo().g()) {
                        ZLogger.i("image file has already been send over");
                        return;
                    } else {
                        ZLogger.e("Error while reading file with size: " + bytesRead);
                        throw new com.realsil.sdk.dfu.b_2("Error while reading file", 257);
                    }
                }

                // Encrypts each whole 16-byte block, so 40 bytes encrypt the blocks at 0 and 16
                // and leave the last 8 plain. With f() at 0, only the first block is encrypted.
                if (getOtaDeviceInfo().e()) {
                    for (int remain = bytesRead; remain > 0; remain -= 16) {
                        if (remain >= 16) {
                            int encryptPos = bytesRead - remain;
                            System.arraycopy(mCipher.a(value, encryptPos, 16), 0, value, encryptPos, 16);
                            if (getOtaDeviceInfo().f() == 0) {
                                break;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new com.realsil.sdk.dfu.b_2("Error while reading file", 257);
            }

            // bytesRead limits the write, so a short final read does not send stale bytes left in
            // the buffer.
            sendCommandWithRetry(gatt, characteristic, value, bytesRead, false);
            postProgressUpdate();
            afterSendPacket();
        }
    }

    /**
     * Counterpart of uploadFirmwareImage for h above 3. Outside mode 17, a zero mImageUpdateOffset
     * also starts with the 12-byte header packet. No prepareBinInputStream call is made before
     * each packet.
     */
    public final void uploadFirmwareImageForUpdate(BluetoothGatt gatt,
                                                   BluetoothGattCharacteristic characteristic,
                                                   com.realsil.sdk.dfu.b.a_2 binReader) throws com.realsil.sdk.dfu.b_2 {
        ZLogger.d(String.format(
                Locale.US,
                "uploadFirmwareImageForBeeUpdate: %s", com.realsil.sdk.dfu.a_2.a(mOtaWorkMode)));
        beforeUploadImage();

        mErrorState = 0;
        mUploadFinished = false;
        byte[] value = new byte[mMaxPacketSize];
        int bytesRead;
        while (!mUploadFinished) {
            if (mAborted) {
                throw new com.realsil.sdk.dfu.b_2("user aborted", 4128);
            }

            beforeSendPacket();
            if (debugEnabled) {
                ZLogger.v(getDfuProgressInfo().toString());
            }
            try {
                if (mOtaWorkMode == 17) {
                    int offset = getDfuProgressInfo().c();
                    if (offset != 0) {
                        bytesRead = offset % 256 != 0 && offset % 256 % 240 == 0
                                ? binReader.a(value, 16) : binReader.a(value);
                    } else {
                        byte[] tempBuffer = new byte[mMaxPacketSize];
                        binReader.a(tempBuffer, mMaxPacketSize - 12);
                        byte[] webInfo = binReader.c();
                        System.arraycopy(webInfo, 0, value, 0, 12);
                        System.arraycopy(tempBuffer, 0, value, 12, mMaxPacketSize - 12);
                        bytesRead = mMaxPacketSize;
                    }
                } else if (mImageUpdateOffset != 0) {
                    bytesRead = binReader.a(value, value.length);
                } else {
                    byte[] tempBuffer = new byte[mMaxPacketSize];
                    binReader.a(tempBuffer, mMaxPacketSize - 12);
                    byte[] webInfo = binReader.c();
                    System.arraycopy(webInfo, 0, value, 0, 12);
                    System.arraycopy(tempBuffer, 0, value, 12, mMaxPacketSize - 12);
                    bytesRead = mMaxPacketSize;
                }

                // check bytesRead
                if (getDfuProgressInfo().h() < mMaxPacketSize) {
                    ZLogger.d("reach the end of the file, only read some");
                    bytesRead = getDfuProgressInfo().h();
                }

                if (bytesRead <= 0) {
                    if (getDfuProgressInfo().g()) {
                        ZLogger.i("image file has already been send over");
                        return;
                    } else {
                        ZLogger.e("Error while reading file with size: " + bytesRead);
                        throw new com.realsil.sdk.dfu.b_2("Error while reading file", 257);
                    }
                }

                if (getOtaDeviceInfo().e()) {
                    for (int remain = bytesRead; remain > 0; remain -= 16) {
                        if (remain >= 16) {
                            int encryptPos = bytesRead - remain;
                            System.arraycopy(mCipher.a(value, encryptPos, 16), 0, value, encryptPos, 16);
                            if (getOtaDeviceInfo().f() == 0) {
                                break;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new com.realsil.sdk.dfu.b_2("Error while reading file", 257);
            }

            sendCommandWithRetry(gatt, characteristic, value, bytesRead, false);

            postProgressUpdate();

            afterSendPacket();
        }
    }
}
