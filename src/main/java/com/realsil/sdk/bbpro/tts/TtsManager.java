/*
 * Turns caller-ID packets from a device into synthesized speech and streams the resulting audio
 * file back to that device packet by packet. processCallerId parses a packet and posts a phone
 * number (looked up in contacts) or a sanitized name to a background HandlerThread. That thread
 * asks the engine to synthesize it; on success the engine callback starts a sender thread that
 * reads the cached .aac file. The sender hands each packet to TtsCallback.onPacketReady and blocks
 * until receiveAck, pause, resume or abort wakes it. Device requests routed through
 * processTtsReqAction move the shared int state from open-session to prepared, or pause, resume or
 * abort the transfer. The 0x0200 bit of that state marks the synthesis-and-send path, and the flow
 * mechanism decides which packet format is used.
 */
package com.realsil.sdk.bbpro.tts;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.realsil.sdk.bbpro.ConstantParam;
import com.realsil.sdk.bbpro.core.protocol.CommandContract;
import com.realsil.sdk.bbpro.core.protocol.TtsProfile;
import com.realsil.sdk.bbpro.tts.codec.AudioCodec;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.core.utility.DataConverter;
import com.realsil.sdk.core.utility.PhoneUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Manager of Text to speech
 */
public class TtsManager {
    /**
     * 初始状态，未处于语音合成及发送通路
     */
    public static final int STA_ORIGIN_STATE = 0x0101;

    /**
     * 语音合成过程中的状态
     */
    public static final int STA_TTS_MASK = 0x0200;

    /**
     * Bit for states outside the synthesis path: STA_ORIGIN_STATE (0x0101) and
     * STATE_TTS_SESSION_CLOSED (0x0102) both carry it, and neither has 0x0200, so processCallerId
     * accepts new caller IDs in either.
     */
    public static final int STA_IDLE_MASK = 0x0100;
    /**
     * Each step of the send path is 0x0200 plus a step number, giving 0x0201 to 0x0204, so a
     * single bit test on 0x0200 tells whether any of them is active.
     */
    public static final int STATE_SYNTHESIZE_TTS = STA_TTS_MASK | 0x01;
    public static final int STATE_TTS_OPEN_SESSION = STA_TTS_MASK | 0x02;
    public static final int STATE_TTS_SESSION_PREPARED = STA_TTS_MASK | 0x03;
    public static final int STATE_TTS_SEND_ENCODED_DATA = STA_TTS_MASK | 0x04;

    public static final int STATE_TTS_SESSION_CLOSED = STA_IDLE_MASK | 0x02;

    /**
     * Passed to TtsCallback.onError when startSynthesis runs with no engine set.
     */
    public static final int ERR_NO_TTS_ENGINE = 0x01;
    /**
     * Looper thread that runs startSynthesis, fed by handler with message what 1 carrying the text
     * to speak.
     */
    private HandlerThread thread;
    private Handler handler;

    private BaseTtsEngine ttsEngine;
    private Context context;

    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully built instance.
     */
    private static volatile TtsManager instance = null;

    private TtsCallback callback = null;
    /**
     * Volatile because startSynthesis reads it directly, while the synchronized setState and
     * getState are used everywhere else.
     */
    private volatile int state = STA_ORIGIN_STATE;
    /**
     * Set by pause and cleared by resume and by BaseTtsRunnable.handleFrames; while true, both
     * senders wait on lockTrans before each packet, for up to 60 s.
     */
    private boolean paused;
    /**
     * Cleared by sendPacket before each packet; signalAck, pause and resume set it under lockAck
     * to release a sender waiting for the device.
     */
    private boolean ackReceived;
    /**
     * Counts parsed caller-ID packets since the last reset. A number is used only when it is the
     * first packet (count 1), and a name only while the count is at most 2. The count is reset by
     * a name, by a successful synthesis and by abort.
     */
    private int mCallerIdCount = 0;
    private String mCallerId = null;
    private String mFileName = null;
    /**
     * Guards ackReceived and is the monitor sendPacket waits on for each device ack.
     */
    private final Object lockAck = new Object();
    /**
     * Guards paused and is the monitor the frame loops wait on while paused.
     */
    private final Object lockTrans = new Object();
    /**
     * Monitor the sender thread waits on until the device's request moves the state to
     * STATE_TTS_SESSION_PREPARED.
     */
    private final Object lockOpenSession = new Object();
    /**
     * Set by abort and cleared at the start of each BaseTtsRunnable.run; both frame loops test it
     * to stop early.
     */
    private boolean aborted = false;
    /**
     * Language byte handed to the engine's synthesize call.
     */
    private byte mLanguage = 0x01;

    /**
     * 0 selects TtsRunnable1 and the first request-type table in processTtsReqAction; 1 selects
     * TtsRunnable2 and the second table.
     */
    private int mFlowMechanism = 0;
    /**
     * Registered with the engine by setTtsEngine. A zero result code starts a new sender thread
     * for the produced file; any other code aborts.
     */
    private BaseTtsEngine.TtsEngineCallback mCallback = new BaseTtsEngine.TtsEngineCallback() {
        @Override
        public void onTtsResult(TtsResult result) {
            super.onTtsResult(result);
            if (result.code == 0) {
                mFileName = result.filename;
                // Reset so the caller-ID packets of the next call are counted from zero and the
                // first number is accepted again.
                mCallerIdCount = 0;
                Thread threadRunnable;
                // The setter clamps the value to 0 or 1, so exactly one branch starts a thread.
                switch (mFlowMechanism) {
                    case 0:
                        threadRunnable = new Thread(new TtsRunnable1(mFileName));
                        threadRunnable.start();
                        break;
                    case 1:
                        threadRunnable = new Thread(new TtsRunnable2(mFileName));
                        threadRunnable.start();
                        break;
                }
            } else {
                ZLogger.w("text to speech failed : " + result.toString());
                abort();
            }
        }
    };

    /**
     * Keeps the context for contact lookups and starts the looper thread that synthesis requests
     * are posted to.
     */
    private TtsManager(Context context) {
        ZLogger.v(true, "init TtsManager");
        this.context = context;
        setState(STA_ORIGIN_STATE);
        thread = new HandlerThread("tts-thread");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what 1 is posted by this class; it carries the text for startSynthesis.
                switch (msg.what) {
                    case 1:
                        startSynthesis((String) msg.obj);
                        break;
                    default:
                        ZLogger.d(true, "receive message : " + msg.what);
                        break;
                }
            }
        };
    }

    /*
     * thread safe, double check
     */
    public static TtsManager getInstance(Context context) {
        // Only the context of the first call is kept; later calls return the existing instance and
        // ignore their argument.
        if (instance == null) {
            synchronized (TtsManager.class) {
                if (instance == null) {
                    instance = new TtsManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 打断命令
     */
    public void abort() {
        ZLogger.v(true, "abort tts ...");
        setState(STA_ORIGIN_STATE);
        mCallerIdCount = 0;
        mCallerId = null;
        mFileName = null;
        aborted = true;
        resume();
        if (callback != null) {
            callback.onAbort();
        }
        ZLogger.d(true, "abortTTS end, aborted=" + aborted);
    }

    /**
     * 关闭
     */
    public void close() {
        ZLogger.d(true, "close");
        // Aborting first releases any blocked sender thread before the looper thread is stopped.
        abort();
        thread.quit();
    }

    /**
     * Function: TTS flow control 收到设备回复的ACK信号
     */
    private void signalAck() {
        // Marks the ack and wakes the sender waiting in sendPacket, so it moves on to the next
        // packet before its 5 s timeout.
        try {
            synchronized (lockAck) {
                ackReceived = true;
                lockAck.notifyAll();
            }
        } catch (Exception e) {
            ZLogger.e(e.toString());
        }
    }

    /**
     * Synchronized with getState so readers on the sender, looper and caller threads see one
     * consistent value; the log shows old and new codes with the new state's name.
     */
    private synchronized void setState(int nextState) {
        ZLogger.v(true,
                String.format("[TTS] 0x%04X > 0x%04x %s", state, nextState, parseState(nextState)));
        this.state = nextState;
    }

    public synchronized int getState() {
        return state;
    }

    private void sendHandlerMessage(int what, int arg1, int arg2, Object obj) {
        // Messages go to the looper thread, so the caller returns without waiting for synthesis.
        if (handler != null) {
            Message msg = handler.obtainMessage(what, arg1, arg2, obj);
            handler.sendMessage(msg);
        } else {
            ZLogger.w(true, "handler is null, can't send message");
        }
    }

    /*
     * 关闭文件流
     */
    private void closeStream(BufferedInputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Besides setting paused, it also releases a sender waiting for an ack. That sender then stops
     * at the lockTrans check before its next packet instead of sitting out the ack timeout.
     */
    public void pause() {
        synchronized (lockTrans) {
            paused = true;
            lockTrans.notifyAll();
        }
        synchronized (lockAck) {
            ackReceived = true;
            lockAck.notifyAll();
        }
    }

    /**
     * Statuses 0 and 5 both release the ack wait, so the next packet is sent either way. Status 4
     * pauses the transfer until resume. Any other status is only logged, leaving the sender to its
     * 5 s timeout.
     */
    public void receiveAck(int ackStatus) {
        switch (ackStatus) {
            case 0:
                ZLogger.v(true, "ACK_SUCCESS");
                signalAck();
                break;
            case 4:
                ZLogger.d(true, "ACK_STATUS_BUSY, wait to resume");
                pause();
                break;
            case 5:
                ZLogger.d(true, "ACK_ERROR");
                signalAck();
                break;
            default:
                ZLogger.w(true, "ack status=" + ackStatus);
                break;
        }
    }

    public void setCallback(TtsCallback callback) {
        this.callback = callback;
    }

    /**
     * Clears paused and wakes both monitors, so a sender waiting either for resume or for an ack
     * continues at once.
     */
    public void resume() {
        synchronized (lockTrans) {
            paused = false;
            lockTrans.notifyAll();
        }
        synchronized (lockAck) {
            ackReceived = true;
            lockAck.notifyAll();
        }
    }

    /**
     * 解析来电信息
     *
     * @param dataCallerId byte data
     */
    public synchronized void processCallerId(byte dataCallerId[]) {
        // Ignores caller IDs while on the synthesis path: for example 0x0204 & 0x0200 = 0x0200 is
        // ignored, while 0x0102 & 0x0200 = 0 is processed.
        if ((state & 0x0200) == 0x0200) {
            ZLogger.d(true, String.format("is STA_TTS_MASK, ignore: 0x%04X", state));
            return;
        }
        // An unparsable packet returns before mCallerIdCount is incremented, so it does not count
        // toward the limits.
        TtsProfile.CallerId callerId = TtsProfile.CallerId.builderPacket(dataCallerId);
        if (callerId == null) {
            return;
        }
        mCallerIdCount++;
        ZLogger.d(true, String.format(Locale.US, "(%d) 0x%02X : phone=%s", mCallerIdCount, callerId.getType(),
                callerId.getCallerId()));
        // Type 0 is handled as a phone number; any other type is handled as a display name.
        if (callerId.getType() == 0)
            saveCallerId(callerId.getCallerId());
        else
            saveSanitizedContact(callerId.getCallerId());
    }

    /*
     * 保存mCallerId
     */
    private synchronized void saveCallerId(String phone) {
        // Only the first packet of a call is used: a number repeated as the second packet has
        // count 2 and is dropped.
        if (mCallerIdCount != 1) {
            ZLogger.d("ignore callerId: " + mCallerId + ", getCallerIdNum =" + mCallerIdCount);
            return;
        }

        mCallerId = phone;
        ZLogger.d("save callerId: " + mCallerId);

        // Uses the contact found for the number when there is one, and falls back to speaking the
        // number itself when the lookup returns null.
        String contact = PhoneUtils.queryContact(context, mCallerId);
        if (contact == null) {
            contact = mCallerId;
        }
        // arg1 and arg2 are not read by the handler; only what and the text matter.
        sendHandlerMessage(1, -1, -1, contact);
    }

    /**
     * 解析联系人信息,不允许出现以下字符：*  / \ : * ？ " <> |
     *
     * @param name contact
     */
    private synchronized void saveSanitizedContact(String name) {
        // Because a name resets the count to 0, a number (count 1) followed by a name (count 2)
        // lets the name through and starts the count again.
        if (mCallerIdCount > 2) {
            return;
        }
        mCallerIdCount = 0;
        ZLogger.v("mCallerIdCount: " + mCallerIdCount);
        StringBuilder buffer = new StringBuilder();
        // The string is tested char by char with contains, not as a regex, so the brackets are
        // stripped too. For example "A/B[1]?" becomes "AB1".
        String illegalStr = "[/\\:*\"<>|?]";
        for (int i = 0, len = name.length(); i < len; ++i) {
            char c = name.charAt(i);
            if (!illegalStr.contains(String.valueOf(c))) {
                buffer.append(c);
            }
        }
        // A name made only of stripped characters, or an empty one, triggers no synthesis.
        if (buffer.length() >= 1) {
            ZLogger.d(true, "save contact : " + buffer.toString());
            sendHandlerMessage(1, -1, -1, buffer.toString());
        }
    }

    public void processTtsReqAction(byte[] data) {
        // Byte 0 is the request type; its meaning depends on mFlowMechanism.
        if (data == null || data.length < 1) {
            return;
        }
        byte type = data[0];
        switch (mFlowMechanism) {
            case 0:
                switch (type) {
                    case 0:
                        ZLogger.d(true, String.format("TYPE_SEND_TTS: 0x%04X", getState()));
                        // The mask lets both waiting states through: 0x0202 & 0x0202 and 0x0203 &
                        // 0x0202 both give 0x0202. Origin (0x0101 → 0), closed (0x0102 → 0x0002)
                        // and sending (0x0204 → 0x0200) return without effect.
                        if ((getState() & 0x0202) != STATE_TTS_OPEN_SESSION) {
                            return;
                        }
                        // Set before notifying so the woken sender sees the prepared state. If
                        // this arrives before the sender starts waiting, run re-checks the state
                        // under the lock and skips the wait.
                        setState(STATE_TTS_SESSION_PREPARED);
                        try {
                            //wake up the runnable waiting for the session to open
                            synchronized (lockOpenSession) {
                                lockOpenSession.notifyAll();
                            }
                        } catch (Exception e) {
                            ZLogger.e(e.toString());
                        }
                        break;
                    case 1:
                        ZLogger.d(true, "TYPE_ABORT_TTS");
                        abort();
                        break;
                    default:
                        ZLogger.w(true, "invalid type : " + type);
                        break;
                }
                break;
            case 1:
                switch (type) {
                    case 0:
                        // In this mechanism open and close requests are only logged; the
                        // open-to-prepared step happens on type 5.
                        ZLogger.d(true, "TYPE_OPEN_SESSION");
                        break;
                    case 1:
                        ZLogger.d(true, "TYPE_PAUSE_SESSION");
                        pause();
                        break;
                    case 2:
                        ZLogger.d(true, "TYPE_RESUME_SESSION");
                        resume();
                        break;
                    case 3:
                        ZLogger.d(true, "TYPE_ABORT_TTS");
                        abort();
                        break;
                    case 4:
                        ZLogger.d(true, "TYPE_CLOSE_SESSION");
                        break;
                    case 5:
                        ZLogger.d(true, String.format("TYPE_SEND_ENCODED_DATA: 0x%04X", getState()));
                        // Same state gate as the type 0 request of mechanism 0.
                        if ((getState() & 0x0202) != STATE_TTS_OPEN_SESSION) {
                            return;
                        }
                        setState(STATE_TTS_SESSION_PREPARED);
                        try {
                            //wake up the runnable waiting for the session to open
                            synchronized (lockOpenSession) {
                                lockOpenSession.notifyAll();
                            }
                        } catch (Exception e) {
                            ZLogger.e(e.toString());
                        }
                        break;
                    default:
                        ZLogger.w(true, "invalid type : " + type);
                        break;
                }
                break;
            default:
                ZLogger.w(true, "invalid flow mechanism : " + mFlowMechanism);
                break;
        }
    }

    /**
     * Registers mCallback so synthesis results start the sender thread; passing null clears the
     * engine without touching the old one's callback.
     */
    public void setTtsEngine(BaseTtsEngine ttsEngine) {
        this.ttsEngine = ttsEngine;
        if (this.ttsEngine != null) {
            this.ttsEngine.setTtsEngineCallback(mCallback);
        }
    }

    /**
     * 设置语言
     *
     * @param language language
     */
    public void setTtsLanguage(byte language) {
        mLanguage = language;
    }

    /**
     * 设置TTS传输模式
     *
     * @param flowMechanism 0或者1
     */
    public void setTtsFlowMechanism(int flowMechanism) {
        // Out-of-range values are clamped, for example 5 becomes 1 and -3 becomes 0.
        if (flowMechanism < 0) {
            flowMechanism = 0;
        } else if (flowMechanism > 1) {
            flowMechanism = 1;
        }
        mFlowMechanism = flowMechanism;
    }

    public BaseTtsEngine getTtsEngine() {
        return ttsEngine;
    }

    /**
     * Runs on the looper thread. It skips a request only while synthesis is already under way; in
     * any other state it starts a new synthesis, and with no engine it resets to origin and
     * reports ERR_NO_TTS_ENGINE.
     */
    private void startSynthesis(String str) {
        if (state == TtsManager.STATE_SYNTHESIZE_TTS) {
            ZLogger.w("mState has alreay been set TTSConstant.STATE_SYNTHESIZE_TTS");
            return;
        }
        if (getTtsEngine() != null) {
            setState(STATE_SYNTHESIZE_TTS);
            getTtsEngine().synthesize(str, mLanguage);
        } else {
            setState(STA_ORIGIN_STATE);
            ZLogger.w("TTS Engine was not set");
            if (callback != null) {
                callback.onError(ERR_NO_TTS_ENGINE);
            }
        }
    }

    private void sendPacket(byte[] data) {
        // Cleared before the packet is handed out so an ack raised during onPacketReady is not
        // lost; the check under lockAck then skips the wait.
        ackReceived = false;
        if (callback != null) {
            callback.onPacketReady(data);
        }
        synchronized (lockAck) {
            if (!ackReceived) {
                ZLogger.v(true, "waitAck...");
                try {
                    // The wait ends on ack, pause, resume, abort or after 5 s; a timeout does not
                    // stop the transfer, and the next packet is sent anyway.
                    lockAck.wait(5000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    ZLogger.e(e.toString());
                }
            }
        }
    }

    /**
     * Sender for flow mechanism 1. The file starts with a 10-byte header, followed by frames that
     * each carry a 2-byte big-endian length prefix, and it ends with the AudioCodec.TAILER bytes.
     */
    private class TtsRunnable2 extends BaseTtsRunnable {
        /**
         * Decoded from the header only for logging.
         */
        private int totalLen, frameNum;

        public TtsRunnable2(String path) {
            super(path);
        }

        @Override
        public boolean sessionOpen() {
            super.sessionOpen();
            byte[] headerData = new byte[10];
            try {
                mReadLength = inputStream.read(headerData);
                // A short header fails sessionOpen, and run then aborts without sending any
                // frames.
                if (mReadLength != 10) {
                    ZLogger.w("read header failed.");
                    return false;
                }
                ZLogger.d(String.format(Locale.US, "header:(%d)%s",
                        10, DataConverter.bytes2Hex(headerData)));
                // Reads header bytes 1 to 3 and bytes 4 to 5 big-endian; for example bytes 00 01
                // 20 give totalLen 288, and bytes 00 05 give frameNum 5.
                totalLen = ((headerData[1] << 16) & 0xFFFFFF) |
                        ((headerData[2] << 8) & 0xFFFFFF) | (headerData[3] & 0xFFFFFF);
                frameNum = ((headerData[4] << 8) & 0xFFFF) | (headerData[5] & 0xFFFF);
                ZLogger.d(String.format(Locale.US, "totalLen=%d, frameNum=%d", totalLen, frameNum));
                // The header is sent unchanged as the opening packet and, unlike mechanism 0,
                // waits for its ack through sendPacket.
                byte transData[] = TtsProfile.build(0, 0, 10, headerData);
                byte[] packetData = CommandContract.buildPacket((short) 11, transData);
                sendPacket(packetData);
            } catch (IOException e) {
                e.printStackTrace();
                ZLogger.e(e.toString());
                return false;
            }
            return true;
        }

        @Override
        public boolean sessionClose() {
            ZLogger.v("tailer:" + DataConverter.bytes2Hex(AudioCodec.TAILER));
            // Sends the tailer as the closing packet and waits for its ack like every other
            // packet.
            byte transData[] = TtsProfile.build(4, 0, 2, AudioCodec.TAILER);
            byte[] packetData = CommandContract.buildPacket((short) 11, transData);
            sendPacket(packetData);
            return true;
        }

        @Override
        public boolean handleFrames() {
            super.handleFrames();
            int index = 0;
            boolean currFrameLast = false;
            byte[] frameNumBuf = new byte[2];
            // Ends on abort, on the tailer, at end of stream or when a read returns -1.
            while (!aborted && !currFrameLast) {
                try {
                    mReadLength = inputStream.read(frameNumBuf);
                    if (mReadLength != -1) {
                        // A two-byte read equal to TAILER ends the frames without sending it;
                        // sessionClose sends the tailer separately.
                        if (Arrays.equals(AudioCodec.TAILER, frameNumBuf)) {
                            ZLogger.d("find tailer");
                            break;
                        }
                        // The 0xFF00 and 0xFF masks stop sign extension of the bytes: 0x01 0x2C
                        // gives 300, and the frame buffer is 302 bytes with the prefix kept at its
                        // start.
                        int frameLen = ((frameNumBuf[0] << 8) & 0xFF00) | (frameNumBuf[1] & 0xFF);
                        byte[] oneFrame = new byte[frameLen + 2];
                        System.arraycopy(frameNumBuf, 0, oneFrame, 0, frameNumBuf.length);
                        mReadLength = inputStream.read(oneFrame, 2, frameLen);
                        if (mReadLength != -1) {
                            synchronized (lockTrans) {
                                // Checked before each frame; wait ends on resume or abort, or
                                // after 60 s, after which the frame is sent even if still paused.
                                if (paused) {
                                    ZLogger.v(true, "wait trans Ack...");
                                    try {
                                        lockTrans.wait(60000L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        ZLogger.e(e.toString());
                                    }
                                    if (paused) {
                                        ZLogger.w(true, "wait trans timeout");
                                    }
                                }
                            }
                            SendOneFrame(index, oneFrame, oneFrame.length);
                            index++;
                        }
                        // Treats an empty buffer as the last frame, so a file without a tailer
                        // still ends the loop.
                        if (inputStream.available() == 0) {
                            ZLogger.d("available() == 0");
                            currFrameLast = true;
                        }
                    } else {
                        ZLogger.w("no data to send.");
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ZLogger.e(e.toString());
                    return false;
                }
            }
            return true;
        }

        /**
         * Splits one frame into chunks of at most 512 bytes, each sent with its own ack wait. A
         * single chunk is type 5; with more, the first is type 6, the middle ones 7 and the last
         * 8. For example 1200 bytes go out as 512 (type 6), 512 (type 7) and 176 (type 8), and
         * exactly 512 bytes go out as one type 5 chunk.
         */
        private void SendOneFrame(int currFrameIndex, byte[] oneFrame, int realFrameLen) {
            ZLogger.v(String.format(Locale.US, "frame>%d (%d)%s", currFrameIndex, realFrameLen, DataConverter.bytes2Hex(oneFrame)));
            int readPos = 0;
            int index = 0;
            int maxSendBuffer = 512; //Max send buffer
            int sendBufSize;
            byte packageType;
            int remain;
            do {
                remain = realFrameLen - readPos;
                remain = Math.max(remain, 0);
                if (remain <= maxSendBuffer) {
                    if (index == 0) {
                        packageType = 5;
                    } else {
                        packageType = 8;
                    }
                    sendBufSize = remain;
                } else {
                    if (index == 0) {
                        packageType = 6;
                    } else {
                        packageType = 7;
                    }
                    sendBufSize = maxSendBuffer;
                }
                byte[] sendBuffer = new byte[sendBufSize];
                System.arraycopy(oneFrame, readPos, sendBuffer, 0, sendBufSize);
                byte packetData[] = TtsProfile.build(packageType, index,
                        sendBufSize, sendBuffer);
                byte cmdPacket[] = TtsProfile.buildPacket2(packetData, packetData.length);
                sendPacket(cmdPacket);
                readPos += sendBufSize;
                // The chunk index restarts at 0 for each frame and is passed to TtsProfile.build
                // with each chunk.
                index++;
            } while (readPos <= realFrameLen - 1);
        }
    }

    /**
     * Sender for flow mechanism 0: it announces the session with a two-byte packet, then streams
     * the raw file in reads of up to 512 bytes.
     */
    private class TtsRunnable1 extends BaseTtsRunnable {
        public TtsRunnable1(String path) {
            super(path);
        }

        @Override
        public boolean sessionOpen() {
            super.sessionOpen();
            byte data[] = new byte[]{0, 0};
            // Sent straight to the callback rather than through sendPacket, so there is no ack
            // wait; run then waits for the device's type 0 request.
            byte[] packetData = CommandContract.buildPacket((short) 11, data);
            if (callback != null) {
                callback.onPacketReady(packetData);
            }
            return true;
        }

        @Override
        public boolean handleFrames() {
            super.handleFrames();
            int readPos = 0;
            int index = 0;
            boolean currFrameFinished = false;
            boolean currFrameFirst = true;
            boolean currFrameLast;
            do {
                int maxSendBuffer = 512; //Max send buffer
                byte[] buffer = new byte[maxSendBuffer];
                try {
                    // Type 0 is a lone packet, 1 the first, 2 a middle and 3 the last. If reads
                    // return 512, 512 and 76 bytes, the types are 1, 2 and 3; a 300-byte file
                    // gives one type 0 packet.
                    mReadLength = inputStream.read(buffer);
                    index++;
                    // An empty buffer after the read marks this packet as last and ends the loop
                    // after it is sent.
                    if (inputStream.available() == 0) {
                        currFrameLast = true;
                        currFrameFinished = true;
                    } else {
                        currFrameLast = false;
                    }
                    if (mReadLength != -1) {
                        byte packageType;
                        // Sized to the bytes actually read, so the last packet is no longer than
                        // its data.
                        byte[] sendBuffer = new byte[mReadLength];
                        System.arraycopy(buffer, readPos, sendBuffer, 0, mReadLength);
                        if (currFrameFirst) {
                            // a first packet that is also the last one is type 0
                            packageType = (byte) (currFrameLast ? 0 : 1);
                            currFrameFirst = false;
                        } else {
                            if (currFrameLast) {
                                packageType = 3;
                            } else {
                                packageType = 2;
                            }
                        }

                        //pack data
                        byte packetData[] = TtsProfile.buildPacket1(packageType, sendBuffer, sendBuffer.length);
                        ZLogger.v("packetNum=" + index + ", type, " + packageType + ": " + DataConverter.bytes2Hex(packetData));
                        synchronized (lockTrans) {
                            if (paused) {
                                ZLogger.v(true, "wait trans Ack...");
                                try {
                                    lockTrans.wait(60000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    ZLogger.e(e.toString());
                                }
                                if (paused) {
                                    ZLogger.w(true, "wait trans timeout");
                                }
                            }
                        }
                        sendPacket(packetData);
                    } else {
                        // At end of stream available() is 0, so the loop has already been marked
                        // finished and stops after this pass.
                        ZLogger.w("no data to send.");
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    ZLogger.e(e.toString());
                    return false;
                }

            } while (!currFrameFinished && !aborted);
            return true;
        }
    }

    /**
     * Drives one transfer: run opens the file, calls sessionOpen, waits for the device to move the
     * state to prepared, then runs handleFrames and sessionClose. Subclasses call super in
     * sessionOpen and handleFrames so the state changes happen.
     */
    private class BaseTtsRunnable implements Runnable {
        /**
         * Holds the id given at construction and shadows the outer mFileName, which abort may
         * clear while this thread runs.
         */
        protected String mFileName;
        protected int mReadLength = -1;
        protected BufferedInputStream inputStream;

        public BaseTtsRunnable(String id) {
            this.mFileName = id;
        }

        @Override
        public void run() {
            // Cleared here because abort ran at the end of the previous transfer; left set, the
            // frame loops would stop at once.
            aborted = false;
            if (!openStream()) {
                ZLogger.w("load aac file failed");
                abort();
                return;
            }

            if (!sessionOpen()) {
                ZLogger.w("session open failed");
                abort();
                return;
            }

            //wait device send tts request
            if (getState() == STATE_TTS_OPEN_SESSION) {
                try {
                    ZLogger.d("wait to open session");
                    synchronized (lockOpenSession) {
                        if (getState() == STATE_TTS_OPEN_SESSION) {
                            lockOpenSession.wait(30000L);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Any other state here, from a timeout or an abort that reset the state, skips the
            // frames but still sends the close.
            if (getState() == STATE_TTS_SESSION_PREPARED) {
                if (handleFrames()) {
                    // After an abort the close is skipped, because abort has already reset the
                    // session.
                    if (!aborted) {
                        sessionClose();
                    }
                } else {
                    ZLogger.w("handleFrames failed");
                    sessionClose();
                }
            } else {
                ZLogger.w("wait session open timeout");
                sessionClose();
            }
            closeStream(inputStream);
            // Every path through run ends here or in an earlier abort, so the state always returns
            // to origin once the sender thread finishes.
            abort();
            ZLogger.d("send tts data finished.");
        }

        public boolean sessionOpen() {
            setState(STATE_TTS_OPEN_SESSION);
            return true;
        }

        public boolean sessionClose() {
            setState(STATE_TTS_SESSION_CLOSED);
            return true;
        }

        public boolean handleFrames() {
            setState(STATE_TTS_SEND_ENCODED_DATA);
            // Clears any pause left from an earlier transfer so the first packet is not held back.
            paused = false;
            return true;
        }

        private boolean openStream() {
            if (mFileName == null) {
                ZLogger.w(true, "mFileName invalid");
                return false;
            }
            // A missing file returns null, which makes run abort before any packet is sent.
            inputStream = openInputStream(mFileName);
            if (inputStream == null) {
                ZLogger.w(true, "getInputStream fail");
                return false;
            }

            try {
                ZLogger.d("inputStream.available():" + inputStream.available());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    private BufferedInputStream openInputStream(String id) {
        ZLogger.v(true, "getInputStream with fileName : " + id);
        // For example the id "abc" opens VOICE_FILE_SAVE_CACHE + "/abc.aac".
        String fileName = ConstantParam.VOICE_FILE_SAVE_CACHE + "/" + id + ".aac";
        File file = new File(fileName);
        try {
            return new BufferedInputStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            ZLogger.e(true, "FileNotFoundException");
            return null;
        }
    }

    /**
     * 打印状态值
     *
     * @param state 状态
     * @return 打印值
     */
    public static String parseState(int state) {
        // Used by setState for logging; mask values and any other code map to "Unknown".
        switch (state) {
            case TtsManager.STA_ORIGIN_STATE:
                return "STA_ORIGIN_STATE";
            case TtsManager.STATE_SYNTHESIZE_TTS:
                return "STATE_SYNTHESIZE_TTS";
            case TtsManager.STATE_TTS_OPEN_SESSION:
                return "STATE_TTS_OPEN_SESSION";
            case TtsManager.STATE_TTS_SESSION_PREPARED:
                return "STATE_TTS_SESSION_PREPARED";
            case TtsManager.STATE_TTS_SEND_ENCODED_DATA:
                return "STATE_TTS_SEND_ENCODED_DATA";
            case TtsManager.STATE_TTS_SESSION_CLOSED:
                return "STATE_TTS_SESSION_CLOSED";
            default:
                return "Unknown";
        }
    }
}
