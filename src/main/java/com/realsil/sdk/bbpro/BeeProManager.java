/*
 * Provides a single shared manager that adds address-based connect, audio device detection, EQ
 * handling and a background data sync on top of BaseBeeProManager. New EQ gains are turned into
 * DSP bytes by getDspConfig().calculateEq, split into two 204-byte blocks and sent with
 * setDspAudioEQ. On success the first block is parsed back into an AudioEq and stored as hex in
 * SettingsPref, where getCurrentAudioEq reads it for the next change or sync. Data loading runs on
 * a new thread that walks the loadFlag bits in a fixed order, sending one request at a time and
 * waiting for its ack. A profile callback registered at construction makes the SPP link follow HFP
 * connect and disconnect events.
 */
package com.realsil.sdk.bbpro;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import com.realsil.sdk.bbpro.core.BeeError;
import com.realsil.sdk.bbpro.model.AudioEq;
import com.realsil.sdk.bbpro.model.DeviceInfo;
import com.realsil.sdk.bbpro.model.Language;
import com.realsil.sdk.bbpro.utilities.SettingsPref;
import com.realsil.sdk.core.bluetooth.BluetoothProfileCallback;
import com.realsil.sdk.core.bluetooth.BluetoothProfileManager;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.core.utility.DataConverter;
import com.realsil.sdk.core.utility.ParcelableUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Fields used here but not declared here, such as connectType, loadFlag, state, ackPending,
 * cachedEqData, pendingDspEqData and bluetoothAdapter, are inherited from BaseBeeProManager.
 */
public class BeeProManager extends BaseBeeProManager {

    /**
     * volatile is what lets the unsynchronized first check in getInstance see a fully built
     * instance published by another thread.
     */
    private static volatile BeeProManager sInstance;

    /**
     * The profile manager is initialised only if none exists yet. The second null check keeps
     * registration from failing if initialisation still leaves no instance.
     */
    private BeeProManager(Context context) {
        super(context);
        if (BluetoothProfileManager.getInstance() == null) {
            BluetoothProfileManager.initial(context);
        }
        if (BluetoothProfileManager.getInstance() != null) {
            BluetoothProfileManager.getInstance().addManagerCallback(profileCallback);
        }
    }

    /**
     * Double-checked locking, so only one manager is built even under concurrent first calls. The
     * context is used only for that first build; later calls ignore the argument until destroy
     * clears sInstance.
     */
    public static BeeProManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BeeProManager.class) {
                if (sInstance == null) {
                    sInstance = new BeeProManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Classifies by the exact device class, not the major class. For example,
     * AUDIO_VIDEO_HEADPHONES returns true, while any class outside the listed audio/video ones,
     * such as a phone, falls to default and returns false.
     */
    public static boolean isAudioDevice(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        // getBluetoothClass can return null for some devices, in which case false is returned.
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        if (bluetoothClass == null) {
            return false;
        }
        ZLogger.v("bluetoothClass: " + bluetoothClass.getDeviceClass());
        switch (bluetoothClass.getDeviceClass()) {
            case BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED:
            case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
            case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE:
            case BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE:
            case BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER:
            case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES:
            case BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO:
            case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
            case BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX:
            case BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO:
            case BluetoothClass.Device.AUDIO_VIDEO_VCR:
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA:
            case BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER:
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR:
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER:
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING:
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY:
                return true;
            default:
                return false;
        }
    }

    /**
     * Any failure to resolve the address, whether empty text, no adapter or a rejected address,
     * gives BeeError code 1 without trying to connect.
     */
    public BeeError connect(int connectType, String address) {
        BluetoothDevice device = toBluetoothDevice(address);
        if (device != null) {
            return connect(connectType, device);
        } else {
            return new BeeError(1, "BluetoothDevice is invalid");
        }
    }

    /**
     * Returns null instead of throwing. getRemoteDevice throws for a malformed address, so the
     * exception is caught and logged and the device stays null.
     */
    private BluetoothDevice toBluetoothDevice(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }

        if (bluetoothAdapter == null) {
            return null;
        }

        BluetoothDevice device = null;
        try {
            device = bluetoothAdapter.getRemoteDevice(address);
        } catch (Exception e) {
            ZLogger.e(e.toString());
        }
        return device;
    }


    /**
     * Clearing sInstance makes the next getInstance build a new manager. The profile callback
     * added in the constructor is removed here.
     */
    @Override
    public void destroy() {
        // The callback is removed first, so HFP events arriving during or after teardown no longer
        // trigger connect or disconnect on this instance.
        if (BluetoothProfileManager.getInstance() != null) {
            BluetoothProfileManager.getInstance().removeManagerCallback(profileCallback);
        }
        super.destroy();
        // Cleared only after super.destroy has finished, so getInstance keeps returning this
        // manager until teardown is complete.
        sInstance = null;
    }

    /**
     * Needs at least 204 bytes (136 + 68), and only the first 204 are used. sampleRate appears
     * only in the warning log. Returns null when the data is too short or parsing throws, and
     * callers then skip saving.
     */
    private AudioEq parseAudioEq(byte sampleRate, byte[] eqData) {
        if (eqData == null || eqData.length < 136 + 68) {
            ZLogger.w(String.format(Locale.US, "invalid eqSampleRate=0x%02x, eqData=%s", sampleRate, DataConverter.bytes2HexWithSeparate(eqData)));
            return null;
        }
        // 8-byte header followed by the 204-byte EQ data
        byte[] eqParamData = new byte[8 + 136 + 68];
        // The eight header bytes are constants, all zero except index 2.
        eqParamData[0] = (byte) 0x00;
        eqParamData[1] = (byte) 0x00;
        eqParamData[2] = (byte) 0xD0;
        eqParamData[3] = (byte) 0x00;
        eqParamData[4] = (byte) 0x00;
        eqParamData[5] = (byte) 0x00;
        eqParamData[6] = (byte) 0x00;
        eqParamData[7] = (byte) 0x00;

        // Copies the 204 EQ bytes right after the header, giving a 212-byte buffer.
        System.arraycopy(eqData, 0, eqParamData, 8, 136 + 68);

        try {
            ZLogger.v(String.format(Locale.US, "parseData: (%d), %s", eqParamData.length, DataConverter.bytes2HexWithSeparate(eqParamData)));
            // Parsed with a fixed 44100 sample frequency, whatever sampleRate was passed.
            DspConfig.SigProcEQ_T eqPara = getDspConfig().parseEq(eqParamData, 44100);
            // Only the first StageNum entries are checked. A non-positive Q is forced to 1.0; for
            // example, StageNum 2 with Q [0.0, 0.7] becomes [1.0, 0.7].
            for (int i = 0; i < eqPara.StageNum; i++) {
                if (eqPara.Q[i] <= 0.0) {
                    eqPara.Q[i] = 1.0;
                }
            }
            String log = "StageNum=" + eqPara.StageNum + ",GlobalGain=" + eqPara.GlobalGain + ",SampleFreq=" + eqPara.SampleFreq + ",Accuracy=" + eqPara.Accuracy;
            log += "\nFreq=" + Arrays.toString(eqPara.Freq);
            log += "\nGain=" + Arrays.toString(eqPara.Gain);
            log += "\nQ=" + Arrays.toString(eqPara.Q);
            log += "\nBiquadType=" + Arrays.toString(eqPara.BiquadType);
            ZLogger.v("audioSpkEQPara: " + log);
            // The stage count, frequencies, Q and gains read back from the device bytes become the
            // AudioEq that setAudioEq persists.
            return new AudioEq(eqPara.StageNum, eqPara.Freq, eqPara.Q, eqPara.Gain);
        } catch (Exception e) {
            e.printStackTrace();
            ZLogger.e(e.toString());
            return null;
        }
    }

    /**
     * Keeps the stage count, frequencies and Q of the stored EQ and swaps in the new gains. With
     * nothing stored, a default AudioEq supplies them. If calculateEq returns null, BeeError code
     * 48 is returned.
     */
    public BeeError setAudioEq(double gains[]) {
        try {
            AudioEq audioEq = getCurrentAudioEq();
            if (audioEq == null) {
                // no current audio eq, use the default values
                audioEq = new AudioEq();
            }
            ZLogger.v("gains: " + Arrays.toString(gains) + "\n" +
                    "freq: " + Arrays.toString(audioEq.getFreq()) + "\n" +
                    "q: " + Arrays.toString(audioEq.getQ()));
            byte[] eqData0 = getDspConfig().calculateEq(audioEq.getStateNum(), gains, audioEq.getFreq(), audioEq.getQ());
            if (eqData0 == null) {
                return new BeeError(48);
            }
            int len = eqData0.length;
            ZLogger.v(String.format(Locale.US, "eqData0: (%d), %s", len, DataConverter.bytes2HexWithSeparate(eqData0)));

            // calculateEq output holds a 12-byte prefix before each 204-byte block. With len ≥ 432
            // (2 × 204 + 2 × 12), block 1 is copied from offset 12 and block 2 from offset 228 (12
            // + 204 + 12). With 216 ≤ len < 432, only block 1 is filled and block 2 stays all
            // zeros. Shorter output leaves both blocks zero-filled.
            int eqDataLen = 34 * 6;
            byte[] eqData1 = new byte[eqDataLen];
            byte[] eqData2 = new byte[eqDataLen];
            if (len >= eqDataLen * 2 + 12 * 2) {
                System.arraycopy(eqData0, 12, eqData1, 0, eqDataLen);
                System.arraycopy(eqData0, 12 + eqDataLen + 12, eqData2, 0, eqDataLen);
            } else if (len >= eqDataLen + 12) {
                System.arraycopy(eqData0, 12, eqData1, 0, eqDataLen);
            }
            ZLogger.v(String.format(Locale.US, "eqData1: (%d), %s",
                    eqData1.length, DataConverter.bytes2HexWithSeparate(eqData1)));
            ZLogger.v(String.format(Locale.US, "eqData2: (%d), %s",
                    eqData2.length, DataConverter.bytes2HexWithSeparate(eqData2)));
            // The byte-array overload does the sending, the persisting and the clearing on
            // failure.
            return setAudioEq(eqData1, eqData2);
        } catch (Exception e) {
            e.printStackTrace();
            ZLogger.e(e.toString());
            return new BeeError(1, e.getMessage());
        }
    }

    /**
     * Both blocks are recorded before sending, but only eqData1 is sent here. eqData2 stays in
     * pendingDspEqData for the base class to use.
     */
    public BeeError setAudioEq(byte[] eqData1, byte[] eqData2) {
        cachedEqData = eqData1;
        pendingDspEqData = eqData2;

        // The sample rate byte is always 3 on this path.
        BeeError error = setDspAudioEQ((byte) 3, eqData1);
        if (error.code == 0) {
            // Parses the block just sent, so the stored current EQ matches what the device
            // accepted. A 204-byte block meets parseAudioEq's minimum length.
            AudioEq audioEq = parseAudioEq((byte) 3, eqData1);
            if (audioEq != null) {
                // Stored as the hex text of the marshalled Parcel, which getCurrentAudioEq turns
                // back into an AudioEq.
                byte[] data = ParcelableUtil.marshall(audioEq);
                ZLogger.v("save current audioEqData:" + DataConverter.bytes2Hex(data));
                SettingsPref.getInstance().setCurrentDspEqData(DataConverter.bytes2Hex(data));
            }
        } else {
            // On failure both buffers are dropped, so stale EQ bytes are not kept after a rejected
            // send.
            cachedEqData = null;
            pendingDspEqData = null;
            ZLogger.w(error.message);
        }
        return error;
    }

    /**
     * Re-sends the stored current EQ. With none stored, it falls back to syncDefaultAudioEq, which
     * either reads the EQ from the device or writes the stored default.
     */
    @Override
    public BeeError syncAudioEq() {
        try {
            AudioEq currentAudioEq = getCurrentAudioEq();
            if (currentAudioEq == null) {
                return syncDefaultAudioEq();
            }
            int stateNum = currentAudioEq.getStateNum();
            double[] gains = currentAudioEq.getGains();
            double[] freq = currentAudioEq.getFreq();
            double[] q = currentAudioEq.getQ();

            ZLogger.v("gains: " + Arrays.toString(gains) + "\n" +
                    "\tfreq: " + Arrays.toString(freq) + "\n" +
                    "\tq: " + Arrays.toString(q));

            // Each array needs at least 10 entries. For example, 8 gains give BeeError code 1
            // "length is invalid" before any calculation.
            if (gains.length < 10 || freq.length < 10 || q.length < 10) {
                ZLogger.w("length is invalid");
                return new BeeError(1, "length is invalid");
            }

            byte[] eqData0 = getDspConfig().calculateEq(stateNum, gains, freq, q);
            if (eqData0 == null) {
                ZLogger.w("calculateEq failed");
                return new BeeError(1, "calculateEq failed");
            }

            int len = eqData0.length;
            ZLogger.v(String.format(Locale.US, "eqData0: (%d), %s", len, DataConverter.bytes2HexWithSeparate(eqData0)));

            int eqDataLen = 34 * 6;
            byte[] eqData1 = new byte[eqDataLen];
            byte[] eqData2 = new byte[eqDataLen];
            // Same 12-byte-prefix split as in setAudioEq(double[]): 432 or more bytes fill both
            // blocks, 216 to 431 fill only the first.
            if (len >= eqDataLen * 2 + 12 * 2) {
                System.arraycopy(eqData0, 12, eqData1, 0, eqDataLen);
                System.arraycopy(eqData0, 12 + eqDataLen + 12, eqData2, 0, eqDataLen);
            } else if (len >= eqDataLen + 12) {
                System.arraycopy(eqData0, 12, eqData1, 0, eqDataLen);
            }
            ZLogger.v(String.format(Locale.US, "eqData1: (%d), %s",
                    eqData1.length, DataConverter.bytes2HexWithSeparate(eqData1)));
            ZLogger.v(String.format(Locale.US, "eqData2: (%d), %s",
                    eqData2.length, DataConverter.bytes2HexWithSeparate(eqData2)));

            // setAudioEq assigns these same two fields again and clears them if the send fails.
            cachedEqData = eqData1;
            pendingDspEqData = eqData2;
            return setAudioEq(eqData1, eqData2);
        } catch (Exception e) {
            e.printStackTrace();
            ZLogger.e(e.toString());
            return new BeeError(1, e.getMessage());
        }
    }

    /**
     * This field initializer runs before the rest of the constructor body, so profileCallback is
     * already non-null when the constructor registers it.
     */
    private BluetoothProfileCallback profileCallback = new BluetoothProfileCallback() {

        @Override
        public void onA2dpStateChanged(BluetoothDevice device, int state) {
            // A2DP changes only reach the base callback; they do not drive the SPP link.
            super.onA2dpStateChanged(device, state);
        }

        @Override
        public void onHfpConnectionStateChanged(BluetoothDevice device, int state) {
            super.onHfpConnectionStateChanged(device, state);
            // Acts only when the params enable HFP listening. STATE_CONNECTED connects using the
            // HFP device if not already connected, STATE_DISCONNECTED disconnects if connected,
            // and other states such as connecting are ignored.
            if (getBeeProParams().isListenHfp()) {
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    if (!isConnected(connectType)) {
                        ZLogger.d("auto connect spp when hfp connected");
                        connect(connectType, device);
                    }
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    if (isConnected(connectType)) {
                        ZLogger.d("auto disconect spp when hfp disconnected");
                        disconnect(connectType);
                    }
                }
            }
        }
    };

    /**
     * Replaces loadFlag entirely before syncing. For example, 0x0006 selects the LOAD_BREDR_NAME
     * (0x02) and LOAD_STATUS_BATTERY (0x04) steps only.
     */
    public void loadData(int loadFlag) {
        this.loadFlag = loadFlag;
        ZLogger.v(String.format("loadFlag=0x%04X", this.loadFlag));
        loadData();
    }

    /**
     * Synchronized, so two callers cannot both pass the state check in syncData and start two sync
     * threads at the same moment.
     */
    @Override
    public synchronized boolean loadData() {
        return syncData();
    }

    /**
     * Returns true as soon as the thread starts, before any request is sent, so the result shows
     * only that a sync began. A false from the base check stops it early. State 7, set by a
     * running sync, makes a second call return true without starting another thread.
     */
    @Override
    public boolean syncData() {
        if (!super.syncData()) {
            return false;
        }

        if (state == 7) {
            ZLogger.d("already STATE_DATA_SYNC_PROCESSING");
            return true;
        }

        // A new thread per sync keeps the blocking waitForAck calls off the caller's thread.
        Thread thread = new Thread(new SyncDataRunnable());
        thread.start();

        return true;
    }

    /**
     * Runs the selected load steps one after another in a fixed order. Each step sets ackPending,
     * sends its request, then waits for the ack before the next request goes out. A failed send
     * stops the whole sequence without reaching state 8, and the state goes back to 6.
     */
    private class SyncDataRunnable implements Runnable {
        /**
         * Becomes true only after every selected step has finished, just before state 8 is set.
         */
        boolean syncFinished = false;

        @Override
        public void run() {
            // Each step is preceded by a connection check: a lost link sets state 4 and ends the
            // run, leaving the remaining bits set in loadFlag.
            if (!isConnected(connectType)) {
                setState(4, false);
                return;
            }

            // State 7 is what syncData checks to refuse a second concurrent sync.
            setState(7, true);
            // Steps run in the written order, not in bit order; the command set version goes
            // first. Each selected bit is cleared with XOR, which is safe because the bit is known
            // to be set. ackPending is raised before the request goes out, and waitForAck blocks
            // before the next step.
            if ((loadFlag & 0x4000) == 0x4000) {
                loadFlag ^= 0x4000;
                ZLogger.d(">> LOAD_CMD_SET_VERSION");
                ackPending = true;
                BeeError error = reqCmdSetVersion();
                if (error.code == 0) {
                    waitForAck();
                } else {
                    ZLogger.w(error.message);
                    setState(6, false);
                    return;
                }
            }

            if (!isConnected(connectType)) {
                setState(4, false);
                return;
            }
            if ((loadFlag & 0x400) == 0x400) {
                loadFlag ^= 0x400;
                ZLogger.d(">> LOAD_OTA_DEVICE_INFO");
                ackPending = true;
                BeeError error = getOtaDeviceInfo();
                if (error.code == 0) {
                    waitForAck();
                } else {
                    ZLogger.w(error.message);
                    setState(6, false);
                    return;
                }
            }

            if (!isConnected(connectType)) {
                setState(4, false);
                return;
            }
            if ((loadFlag & 0x2000) == 0x2000) {
                loadFlag ^= 0x2000;
                ZLogger.d(">> LOAD_TTS_CONNECTED");
                ackPending = true;
                BeeError error = setTtsConnected();
                if (error.code == 0) {
                    waitForAck();
                } else {
                    ZLogger.w(error.message);
                    setState(6, false);
                    return;
                }
            }

            if (!isConnected(connectType)) {
                setState(4, false);
                return;
            }
            if ((loadFlag & 0x02) == 0x02) {
                loadFlag ^= 0x02;
                ackPending = true;
                ZLogger.d(">> LOAD_BREDR_NAME");
                BeeError error = getName((byte) 1);
                if (error.code == 0) {
                    waitForAck();
                } else {
                    ZLogger.w(error.message);
                    setState(6, false);
                    return;
                }
            }

            if (!isConnected(connectType)) {
                setState(4, false);
                return;
            }
            if ((loadFlag & 0x40) == 0x40) {
                loadFlag ^= 0x40;
                ZLogger.d(">> LOAD_STATUS_RWS_STATE");
                ackPending = true;
                BeeError error = getStatus((byte) 0);
                if (error.code == 0) {
                    waitForAck();
                } else {
                    ZLogger.w(error.message);
                    setState(6, false);
                    return;
                }
            }

            if (!isConnected(connectType)) {
                setState(4, false);
                return;
            }
            if ((loadFlag & 0x04) == 0x04) {
                loadFlag ^= 0x04;
                ZLogger.d(">> LOAD_STATUS_BATTERY");
                ackPending = true;
                BeeError error = getStatus((byte) 2);
                if (error.code == 0) {
                    waitForAck();
                } else {
                    ZLogger.w(error.message);
                    setState(6, false);
                    return;
                }
            }

            // Sends getLeAddr only when no LE address is known yet. Otherwise it logs the known
            // address and moves on without waiting for an ack.
            if ((loadFlag & 0x200) == 0x200) {
                loadFlag ^= 0x200;
                ZLogger.d(">> LOAD_LE_ADDR");
                ackPending = true;
                String address = getDeviceLeAddr();
                if (TextUtils.isEmpty(address)) {
                    BeeError error = getLeAddr();
                    if (error.code == 0) {
                        waitForAck();
                    } else {
                        ZLogger.w(error.message);
                        return;
                    }
                } else {
                    ZLogger.v("leAddr: " + address);
                }
            }

            if (!isConnected(connectType)) {
                setState(4, false);
                return;
            }

            if (!isConnected(connectType)) {
                setState(4, false);
                return;
            }
            if ((loadFlag & 0x08) == 0x08) {
                loadFlag ^= 0x08;
                ZLogger.d(">> LOAD_GET_AUDIO_EQ");
                ackPending = true;
                BeeError error = getDspAudioEQ();
                if (error.code == 0) {
                    waitForAck();
                } else {
                    ZLogger.w(error.message);
                    setState(6, false);
                    return;
                }
            }

            if (!isConnected(connectType)) {
                setState(4, false);
                return;
            }
            if ((loadFlag & 0x10) == 0x10) {
                loadFlag ^= 0x10;
                ZLogger.d(">> LOAD_GET_AUDIO_EQ_INDEX");
                ackPending = true;
                BeeError error = getAudioEqSettingIndex();
                if (error.code == 0) {
                    waitForAck();
                } else {
                    ZLogger.w(error.message);
                    setState(6, false);
                    return;
                }
            }

            if ((loadFlag & 0x20) == 0x20) {
                loadFlag ^= 0x20;
                ZLogger.d(">> LOAD_LANGUAGE");
                ackPending = true;
                BeeError error = getLanguage();
                if (error.code == 0) {
                    waitForAck();
                } else {
                    ZLogger.w(error.message);
                    setState(6, false);
                    return;
                }
            }

            if (!isConnected(connectType)) {
                setState(4, false);
                return;
            }
            if ((loadFlag & 0x01) == 0x01) {
                ZLogger.d(">> LOAD_LE_NAME");
                loadFlag ^= 0x01;
                ackPending = true;
                BeeError error = getName((byte) 0);
                if (error.code == 0) {
                    waitForAck();
                } else {
                    ZLogger.w(error.message);
                    setState(6, false);
                    return;
                }
            }

            if (!isConnected(connectType)) {
                setState(4, false);
                return;
            }
            if ((loadFlag & 0x80) == 0x80) {
                loadFlag ^= 0x80;
                ZLogger.d(">> LOAD_CHANNEL");
                ackPending = true;
                BeeError error = getStatus((byte) 1);
                if (error.code == 0) {
                    waitForAck();
                } else {
                    ZLogger.w(error.message);
                    setState(6, false);
                    return;
                }
            }

            if (!isConnected(connectType)) {
                setState(4, false);
                return;
            }
            if ((loadFlag & 0x100) == 0x100) {
                loadFlag ^= 0x100;
                ZLogger.d(">> LOAD_AUDIO_PASS_THROUGH");
                ackPending = true;
                BeeError error = getStatus((byte) 3);
                if (error.code == 0) {
                    waitForAck();
                } else {
                    ZLogger.w(error.message);
                    setState(6, false);
                    return;
                }
            }

            if (!isConnected(connectType)) {
                setState(4, false);
                return;
            }
            if ((loadFlag & 0x800) == 0x800) {
                loadFlag ^= 0x800;
                ZLogger.d(">> LOAD_STATUS_VIBRATOR");
                ackPending = true;
                BeeError error = getVibratorStatus();
                if (error.code == 0) {
                    waitForAck();
                } else {
                    ZLogger.w(error.message);
                    setState(6, false);
                    return;
                }

            }

            if (!isConnected(connectType)) {
                setState(4, false);
                return;
            }
            if ((loadFlag & 0x1000) == 0x1000) {
                loadFlag ^= 0x1000;
                ZLogger.d(">> LOAD_GET_VIBRATOR_PARAMS");
                ackPending = true;
                BeeError error = getVibratorModeParameters();
                if (error.code == 0) {
                    waitForAck();
                } else {
                    ZLogger.w(error.message);
                    setState(6, false);
                    return;
                }
            }

            // Reaching here means every selected bit was handled; state 8 marks completion and the
            // collected device info is logged.
            syncFinished = true;
            setState(8, true);
            ZLogger.v(true, getDeviceInfo().toString());
        }
    }


    /**
     * Bits 0x01 to 0x08 of languageMask map to ids 1 to 4 in that order. Id 0 (system) comes
     * first, and only when device info reports command set version 1 or higher. For example, mask
     * 0x05 with version 1 gives ids [0, 1, 3].
     */
    public List<Language> getSupportedLanguages(int languageMask) {
        List<Language> languages = new ArrayList<>();
        DeviceInfo deviceInfo = getDeviceInfo();

        if (deviceInfo != null) {
            if (deviceInfo.getCmdSetVersion() >= 1) {
                Language language = new Language((byte) 0, R.string.bbpro_lan_system);
                languages.add(language);
            }
        }

        if ((languageMask & 0x01) == 0x01) {
            Language language = new Language((byte) 1, R.string.bbpro_lan_english);
            languages.add(language);
        }

        if ((languageMask & 0x02) == 0x02) {
            Language language = new Language((byte) 2, R.string.bbpro_lan_chinese);
            languages.add(language);
        }

        if ((languageMask & 0x04) == 0x04) {
            Language language = new Language((byte) 3, R.string.bbpro_lan_franch);
            languages.add(language);
        }

        if ((languageMask & 0x08) == 0x08) {
            Language language = new Language((byte) 4, R.string.bbpro_lan_portuguese);
            languages.add(language);
        }
        return languages;
    }

    /**
     * Uses the same id-to-string mapping as getSupportedLanguages. Ids outside 1 to 4, including 0
     * or 5, give the system string.
     */
    public String parseLanguage(Context context, int languageIndex) {
        int resId = R.string.bbpro_lan_system;
        switch (languageIndex) {
            case 1:
                resId = R.string.bbpro_lan_english;
                break;
            case 2:
                resId = R.string.bbpro_lan_chinese;
                break;
            case 3:
                resId = R.string.bbpro_lan_franch;
                break;
            case 4:
                resId = R.string.bbpro_lan_portuguese;
                break;
            default:
                resId = R.string.bbpro_lan_system;
                break;
        }
        return context.getString(resId);
    }

    /**
     * Decodes hex, then bytes into a Parcel, then an AudioEq. Returns null when nothing is stored
     * or any decoding step throws. setAudioEq(byte[], byte[]) writes this value and
     * resetDspAudioEq clears it.
     */
    public AudioEq getCurrentAudioEq() {
        String audioEqData = SettingsPref.getInstance().getCurrentDspEqData();
        if (!TextUtils.isEmpty(audioEqData)) {
            try {
                byte[] data = DataConverter.hex2Bytes(audioEqData);
                Parcel parcel = ParcelableUtil.unmarshall(data);
                return AudioEq.CREATOR.createFromParcel(parcel);
            } catch (Exception e) {
                ZLogger.d(e.toString());
            }
        }
        return null;
    }

    /**
     * Unlike getCurrentAudioEq, a decoding failure yields a new AudioEq with its built-in values
     * instead of null. Null comes back only when no default is stored at all.
     */
    public AudioEq getDefaultAudioEq() {
        AudioEq audioEq = null;
        String audioEqData = SettingsPref.getInstance().getDefaultDspEqData();
        if (!TextUtils.isEmpty(audioEqData)) {
            try {
                byte[] data = DataConverter.hex2Bytes(audioEqData);
                Parcel parcel = ParcelableUtil.unmarshall(data);
                audioEq = AudioEq.CREATOR.createFromParcel(parcel);
            } catch (Exception e) {
                audioEq = new AudioEq();
            }
        }
        if (audioEq != null) {
            ZLogger.v("default gains: " + Arrays.toString(audioEq.getGains()));
            ZLogger.v("default freq: " + Arrays.toString(audioEq.getFreq()));
            ZLogger.v("default q: " + Arrays.toString(audioEq.getQ()));
        }
        return audioEq;
    }

    /**
     * Tries the current EQ, then the stored default, and returns null only when both are absent.
     */
    public AudioEq getValidAudioEq() {
        AudioEq audioEq = getCurrentAudioEq();
        if (audioEq != null) {
            return audioEq;
        } else {
            ZLogger.w("current AudioEq is empty");
            //current AudioEq is empty, fall back to the default AudioEq
            audioEq = getDefaultAudioEq();
            if (audioEq != null) {
                return audioEq;
            }
            ZLogger.w("default AudioEq is empty");
            return null;
        }
    }

    /**
     * Clearing the current EQ makes later getCurrentAudioEq calls return null, so syncAudioEq and
     * setAudioEq(double[]) fall back to default values.
     */
    public BeeError resetDspAudioEq() {
        SettingsPref.getInstance().setCurrentDspEqData(null);
        return syncDefaultAudioEq();
    }

    /**
     * Syncs the default AudioEq: reads it from the EVB when none is stored,
     * otherwise writes the stored default to the EVB.
     *
     * @return result of the request
     */
    public BeeError syncDefaultAudioEq() {
        String eqData = SettingsPref.getInstance().getDefaultDspEqData();
        // The stored default sample rate is narrowed to a byte when it is sent.
        int sampleRate = SettingsPref.getInstance().getDefaultDspSampleRate();
        if (TextUtils.isEmpty(eqData)) {
            ZLogger.i("get default value from evb");
            // Only the result of sending the read request is returned here.
            return getDspAudioEQ();
        } else {
            ZLogger.i("set default value to evb");
            BeeError error = setDspAudioEQ((byte) sampleRate, DataConverter.hex2Bytes(eqData));
            // A rejected write drops both EQ buffers, the same way setAudioEq does on failure.
            if (error.code != 0) {
                cachedEqData = null;
                pendingDspEqData = null;
                ZLogger.w(error.message);
            }
            return error;
        }
    }
}
