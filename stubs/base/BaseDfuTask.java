/*
 * Stand-in for the Realtek DFU SDK's BaseDfuTask: the thread under a DFU task (the first commit's
 * dfu.gatt.GattDfuTask), holding its state, locks, image streams and progress, and reporting to
 * the adapter's listener (not the vendor's code).
 */
package base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.realsil.sdk.core.bluetooth.scanner.ScannerParams;
import com.realsil.sdk.core.bluetooth.scanner.ScannerPresenter;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.dfu.c.d_2;
import com.realsil.sdk.dfu.c.f_2;
import com.realsil.sdk.dfu.c.h_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.CrcUtils;

public abstract class BaseDfuTask extends Thread {
    private static final int HEADER_SIZE = com.realsil.sdk.dfu.b.a_2.HEADER_SIZE;

    protected final Context mContext;
    protected final BluetoothAdapter mBluetoothAdapter;
    protected final com.realsil.sdk.dfu.a.a_2 mDfuListener;
    protected final boolean debugEnabled;

    protected final Object mConnectionLock = new Object();
    protected final Object mNotificationLock = new Object();
    protected final Object mWriteLock = new Object();
    protected final Object mCharacteristicReadCalledLock = new Object();
    protected final Object mRemoteBusyLock = new Object();

    protected volatile int mConnectionState;
    protected volatile int mErrorState;
    protected volatile int mProcessState;
    protected volatile boolean mAborted;
    protected volatile boolean mConnectionCallbackReceived;
    protected volatile boolean mCharacteristicReadCalled;
    protected volatile boolean mWriteCallbackFlag;
    protected volatile boolean mWriteRetransFlag;
    protected volatile boolean mRemoteBusy;
    protected volatile boolean mUploadFinished;
    protected volatile byte[] mReadValue;

    protected String mDeviceAddress;
    protected String mTargetAddress;
    protected int mOtaWorkMode;
    protected boolean mOtaModeEntered;
    protected boolean mOtaEnvironmentPrepared;
    protected boolean mInitialized;
    /**
     * Images are activated as soon as they are sent: the app has no later step to do it.
     */
    protected boolean mActiveImageEnabled = true;

    protected f_2 mOtaModeInfo;
    protected List<com.realsil.sdk.dfu.b.a_2> mBinInputStreams;
    protected com.realsil.sdk.dfu.b.a_2 mCurBinInputStream;
    protected com.realsil.sdk.dfu.b.a_2 mNextBinInputStream;
    protected boolean mInputStreamReady;
    protected int[] mSentImageRecords;

    protected int mImageUpdateOffset;
    protected int mOriginalFwVersion;
    protected int mRemoteOtaFunctionInfo;
    protected int mMaxPacketSize = 20;
    protected int mCurrentMaxBufferSize;
    protected int mBufferCheckMtuSize = 20;
    protected int mBytesSentBuffer;

    protected AesCipher mCipher;
    protected ScannerPresenter mScannerPresenter;

    private final com.realsil.sdk.dfu.c.c_2 mDfuConfig;
    private final d_2 mDfuProgressInfo = new d_2();
    private final Object mScanLock = new Object();
    private String mScanTarget;
    private String mScannedAddress;
    private int mImageIndex;
    private int mTotalSize;
    private int mLastPercent = -1;

    protected BaseDfuTask(Context context, com.realsil.sdk.dfu.c.c_2 dfuConfig, com.realsil.sdk.dfu.a.a_2 dfuListener) {
        mContext = context;
        mDfuConfig = dfuConfig;
        mDfuListener = dfuListener;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        debugEnabled = com.realsil.sdk.dfu.c_2.isDebugEnabled();
        mDeviceAddress = dfuConfig.getAddress();
        mOtaWorkMode = dfuConfig.getWorkMode();
        mOtaModeInfo = new f_2(2);
    }

    @Override
    public void run() {
        onSetup();
    }

    public void onSetup() {
        mScannerPresenter = new ScannerPresenter(getScannerParams(), new ScannerPresenter.ScannerCallback() {
            @Override
            public void onNewDevice(BluetoothDevice device) {
                synchronized (mScanLock) {
                    if (mScanTarget != null && mScanTarget.equalsIgnoreCase(device.getAddress())) {
                        mScannedAddress = device.getAddress();
                        mScanLock.notifyAll();
                    }
                }
            }
        });
    }

    public ScannerParams getScannerParams() {
        return new ScannerParams(0);
    }

    /**
     * Stops the task; it ends at its next check, and waits in progress are woken.
     */
    public boolean cancel() {
        if (mAborted) {
            return false;
        }
        mAborted = true;
        notifyStateChanged(525, true);
        for (Object lock : new Object[]{mConnectionLock, mNotificationLock, mWriteLock,
                mCharacteristicReadCalledLock, mRemoteBusyLock, mScanLock}) {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
        return true;
    }

    /**
     * Whether the sent images may now be activated (or the update given up): only while they
     * wait for activation.
     */
    public boolean onCompleted(boolean isSuccess) {
        ZLogger.d("onCompleted: " + isSuccess);
        return mProcessState == 523 && !mAborted;
    }

    /**
     * Loads the image file; 4097 when it holds no image to send.
     */
    protected int initialize() {
        mErrorState = 0;
        mImageIndex = 0;
        mBinInputStreams = null;
        mSentImageRecords = null;
        reloadBinInputStreams();
        if (mCurBinInputStream == null) {
            ZLogger.w("no image to send in " + mDfuConfig.getFilePath());
            return 4097;
        }
        mSentImageRecords = new int[mBinInputStreams.size()];
        Arrays.fill(mSentImageRecords, -1);
        return 0;
    }

    public com.realsil.sdk.dfu.c.c_2 getDfuConfig() {
        return mDfuConfig;
    }

    public d_2 getDfuProgressInfo() {
        return mDfuProgressInfo;
    }

    public f_2 getOtaDeviceInfo() {
        return mOtaModeInfo;
    }

    protected boolean isNotAborted() {
        return !mAborted;
    }

    protected void setProcessState(int state) {
        notifyStateChanged(state, true);
    }

    protected void notifyStateChanged(int state, boolean notify) {
        ZLogger.d(debugEnabled, com.realsil.sdk.dfu.a_2.b(mProcessState) + " > " + com.realsil.sdk.dfu.a_2.b(state));
        mProcessState = state;
        if (notify && mDfuListener != null) {
            mDfuListener.a(state, new h_2(state, mDfuProgressInfo));
        }
    }

    protected void setConnectionState(int state) {
        ZLogger.v(debugEnabled, String.format("connection state 0x%04X > 0x%04X", mConnectionState, state));
        mConnectionState = state;
    }

    protected boolean isDisconnected() {
        return mConnectionState == 0 || mConnectionState == 1280;
    }

    /**
     * Waits up to 5 s for the link to go down.
     */
    protected void waitUntilDisconnected() {
        long end = System.currentTimeMillis() + 5000;
        synchronized (mConnectionLock) {
            while (!isDisconnected()) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    ZLogger.w("still connected after waiting");
                    return;
                }
                try {
                    mConnectionLock.wait(left);
                } catch (InterruptedException e) {
                    ZLogger.e(e.toString());
                    return;
                }
            }
        }
    }

    protected void waitBeforeRetry() {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            ZLogger.e(e.toString());
        }
    }

    protected int getBondState(String address) {
        if (address == null || mBluetoothAdapter == null) {
            return BluetoothDevice.BOND_NONE;
        }
        return mBluetoothAdapter.getRemoteDevice(address).getBondState();
    }

    /**
     * Errors the device answered or that resending cannot mend (file, buffer check) are not
     * retried.
     */
    protected boolean isUnrecoverableError(int error) {
        return (error & 0x200) != 0 || error == 257 || error == 275 || error == 4113;
    }

    protected void notifyNotificationLock() {
        synchronized (mNotificationLock) {
            mNotificationLock.notifyAll();
        }
    }

    protected void setMaxBufferCheckSize(int size) {
        mCurrentMaxBufferSize = size;
    }

    protected void setBufferCheckMtuSize(int size) {
        mBufferCheckMtuSize = size;
    }

    /**
     * Encrypted images need the cipher for this device, keyed by its MAC address.
     */
    protected boolean authenticate() {
        String mac = getOtaDeviceInfo().getMacAddress();
        if (mac == null) {
            ZLogger.w("no MAC address to authenticate with");
            return false;
        }
        mCipher = AesCipher.forDevice(mac);
        return mCipher != null;
    }

    /**
     * Scans for the device in OTA mode (the MAC address it reported, else the device address)
     * and sets mTargetAddress; error 265 when it is not seen within timeout ms.
     */
    protected void scanOtaDevice(long timeout) throws com.realsil.sdk.dfu.b_2 {
        String mac = getOtaDeviceInfo().getMacAddress();
        setProcessState(519);
        String found;
        synchronized (mScanLock) {
            mScanTarget = mac != null ? mac : mDeviceAddress;
            mScannedAddress = null;
            ZLogger.d("scan for " + mScanTarget);
            if (!mScannerPresenter.scanDevice(true)) {
                throw new com.realsil.sdk.dfu.b_2("scanner not available", 265);
            }
            long end = System.currentTimeMillis() + timeout;
            try {
                while (mScannedAddress == null && !mAborted) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        break;
                    }
                    mScanLock.wait(left);
                }
            } catch (InterruptedException e) {
                ZLogger.e(e.toString());
            }
            found = mScannedAddress;
            mScanTarget = null;
        }
        mScannerPresenter.scanDevice(false);
        if (mAborted) {
            throw new com.realsil.sdk.dfu.b_2("user aborted", 4128);
        }
        if (found == null) {
            throw new com.realsil.sdk.dfu.b_2("ota device not found", 265);
        }
        mTargetAddress = found;
    }

    /**
     * Opens the images of the configured file (only the configured one when the file index is not
     * -1) the first time, rewinds them afterwards, skips images already recorded as sent, and
     * makes the current image the one to send.
     */
    protected void reloadBinInputStreams() {
        if (mBinInputStreams == null) {
            List<com.realsil.sdk.dfu.b.a_2> images =
                    com.realsil.sdk.dfu.b.a_2.readImages(mDfuConfig.getFilePath());
            int index = mDfuConfig.getFileIndex();
            if (index >= 0) {
                List<com.realsil.sdk.dfu.b.a_2> selected = new ArrayList<>();
                for (int i = 0; i < images.size(); i++) {
                    if (i == index) {
                        selected.add(images.get(i));
                    } else {
                        images.get(i).close();
                    }
                }
                images = selected;
            }
            mBinInputStreams = images;
            mTotalSize = 0;
            for (com.realsil.sdk.dfu.b.a_2 image : images) {
                mTotalSize += image.getDataLength();
            }
        } else {
            for (com.realsil.sdk.dfu.b.a_2 image : mBinInputStreams) {
                image.g();
            }
        }
        while (mSentImageRecords != null && mImageIndex < mBinInputStreams.size()
                && mSentImageRecords[mImageIndex] == mBinInputStreams.get(mImageIndex).e()) {
            mImageIndex++;
        }
        selectImage();
        mInputStreamReady = true;
    }

    protected void loadNextBinInputStream() {
        mImageIndex++;
        selectImage();
    }

    protected void prepareBinInputStream(com.realsil.sdk.dfu.b.a_2 binInputStream) throws com.realsil.sdk.dfu.b_2 {
        if (!mInputStreamReady) {
            reloadBinInputStreams();
            skipToOffset(mImageUpdateOffset, false);
        }
    }

    /**
     * Moves the current image to the device offset (which counts the 12-byte header) and sets the
     * bytes sent to match.
     */
    protected void skipToOffset(int offset, boolean notify) throws com.realsil.sdk.dfu.b_2 {
        com.realsil.sdk.dfu.b.a_2 image = mCurBinInputStream;
        if (image == null) {
            return;
        }
        int skip = Math.max(0, offset - HEADER_SIZE);
        int left = skip;
        byte[] buffer = new byte[4096];
        try {
            while (left > 0) {
                int read = image.a(buffer, Math.min(left, buffer.length));
                if (read <= 0) {
                    break;
                }
                left -= read;
            }
        } catch (IOException e) {
            throw new com.realsil.sdk.dfu.b_2("Error while reading file", 257);
        }
        mDfuProgressInfo.b(skip - left);
        if (notify) {
            postProgressUpdate();
        }
    }

    protected void closeInputStream(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                ZLogger.w(e.toString());
            }
        }
    }

    /**
     * Clears what belongs to the image just sent before the next one starts.
     */
    protected void resetForNextImage() {
        mImageUpdateOffset = 0;
        mRemoteOtaFunctionInfo = 0;
        mUploadFinished = false;
        mErrorState = 0;
    }

    /**
     * Keeps data packets within the configured size.
     */
    protected void beforeUploadImage() {
        int max = mDfuConfig.getMaxPacketSize();
        if (max > 0 && mMaxPacketSize > max) {
            mMaxPacketSize = max;
        }
    }

    /**
     * Waits (up to 30 s) while the device reports itself busy.
     */
    protected void beforeSendPacket() {
        synchronized (mRemoteBusyLock) {
            if (mRemoteBusy && !mAborted) {
                ZLogger.d("remote busy, wait");
                try {
                    mRemoteBusyLock.wait(30000);
                } catch (InterruptedException e) {
                    ZLogger.e(e.toString());
                }
            }
        }
    }

    /**
     * Pauses for the configured packet interval.
     */
    protected void afterSendPacket() {
        int interval = mDfuConfig.getPacketInterval();
        if (interval > 0) {
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                ZLogger.e(e.toString());
            }
        }
    }

    /**
     * A data packet reached the device.
     */
    protected void onPacketSent() {
        mUploadFinished = mDfuProgressInfo.g();
    }

    /**
     * Reports progress to the listener when the percentage has changed.
     */
    protected void postProgressUpdate() {
        int percent = mDfuProgressInfo.d();
        if (percent != mLastPercent && mDfuListener != null) {
            mLastPercent = percent;
            mDfuListener.a(mDfuProgressInfo);
        }
    }

    protected short calculateCrc(byte[] buffer, int length) {
        return (short) CrcUtils.calculateCrc(buffer, 0, length);
    }

    private void selectImage() {
        int count = mBinInputStreams.size();
        mCurBinInputStream = mImageIndex < count ? mBinInputStreams.get(mImageIndex) : null;
        mNextBinInputStream = mImageIndex + 1 < count ? mBinInputStreams.get(mImageIndex + 1) : null;
        if (mCurBinInputStream != null) {
            mDfuProgressInfo.setImage(mImageIndex, count, mCurBinInputStream.e(),
                    mCurBinInputStream.getDataLength(), mTotalSize);
        }
    }
}
