/*
 * Turns an incoming caller's identity into a spoken clip and streams it over the connection as AMR
 * packets. speakCallerID picks a contact name, or else a digit-by-digit reading of the number, and
 * synthesizes it into a cached WAV file on a worker thread. The TTS listener's onDone then
 * compresses that file to AMR on another thread, splits it into packets and sends the first one.
 * Each later packet goes out only when sendNext or sendAgain is called with a packet index.
 * sendNext on the final index sends the end marker and calls sendStop, which deletes the cache
 * files and clears the packet list.
 */
package com.lge.cc.dit.toneNtalk.model.feature;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.lorvevel.sdk.core.link.mmi.TransportConfig;
import com.lge.cc.dit.toneNtalk.model.feature.CallerIDProcessor.AMRHelper;
import com.lge.cc.dit.toneNtalk.model.manager.ConnectionManager;
import com.lge.cc.dit.toneNtalk.utils.AddressUtil;
import com.lge.cc.dit.toneNtalk.utils.FileManager;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.StringUtil;
import com.lge.cc.dit.toneNtalk.utils.tts.TTS;
import com.lge.dit.callerid.calleridmaker.CallerIDWavMaker;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class CallerID {

    private final static String TAG = "CALLER_ID";
    private final static String mFileName = "caller_id.wav";
    private final static String ResFile = "res.wav";
    private final static String AmrFile = "amr.out";
    private final static String JNI_RESULT_SUCCESS = "AMR_COMPRESSED";
    private final static String JNI_RERSULT_RESAMPLED = "WAV_RESAMPLED";
    private FileManager mFileManager = null;
    private String mIncommingNumber = "";
    private String mCallerID = null;
    private Context mContext = null;
    private boolean mSpeaking = false;
    private CallerIDWavMaker mCallerIDMaker = null;
    /**
     * Packets from the latest compression. sendNext and sendAgain read it by index and sendStop
     * empties it; it stays null until the first compression finishes on its worker thread.
     */
    private List<byte[]> mAmrPacketsList;

    /**
     * Static so the static send methods can reach it; each construction reassigns it from the
     * ConnectionManager singleton.
     */
    private static ConnectionManager sConnectionManager;

    public CallerID(Context context) {
        // Keeps the application context rather than the caller's, so worker threads and the TTS
        // listener hold no reference to an activity.
        mContext = context.getApplicationContext();
        init();
    }

    /**
     * Returns false on API levels below ICE_CREAM_SANDWICH_MR1 or when the TTS wrapper reports a
     * system TTS, and true otherwise; speakCallerID stops when this returns true.
     */
    private boolean checkPreCondition() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
            return false;
        }
        if(TTS.getInstance(mContext).isSystemTTS())
            return false;
        return true;
    }

    private void init() {
        sConnectionManager = ConnectionManager.getInstance(mContext);
        mFileManager = FileManager.getInstance(mContext);
        mCallerIDMaker = new CallerIDWavMaker(mContext);
    }

    /**
     * Runs from the TTS listener after synthesis. Stale resampled and AMR outputs are deleted
     * first so the compressor never sees old data, and if either delete fails the whole step is
     * abandoned.
     */
    private void makeCallerID() {
        File fileToMedia = new File(mFileManager.getCachePath(mFileName));
        File fileToRes = new File(mFileManager.getCachePath(ResFile));
        File fileToAMR = new File(mFileManager.getCachePath(AmrFile));

        if (fileToRes.exists()) {
            if (!fileToRes.delete()) {
                Logging.d("RES file make Fail");
                return;
            }
        }

        if (fileToAMR.exists()) {
            if (!fileToAMR.delete()) {
                Logging.d("AMR file make Fail");
                return;
            }
        }
        if (fileToMedia.exists()) {
            Log.d(TAG, "syned file size: byte:" + fileToMedia.length());
            makeCallerIDThread(fileToMedia.toString(), fileToRes.toString(), fileToAMR.toString());
        } else {
            Log.d(TAG, "it does not exist caller_id file");
        }
    }

    /**
     * Compression and packet splitting run off the TTS callback thread. Any result other than the
     * success string stops the chain, so no packet is sent and mAmrPacketsList keeps its previous
     * value.
     */
    private void makeCallerIDThread(final String wavFile, final String resFile, final String amrFile) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                Log.d(TAG, "Start to compress");
                result = mCallerIDMaker.compress(wavFile, amrFile);
                if (!result.equals(JNI_RESULT_SUCCESS))
                    return;

                Log.d(TAG, "Start to amrprocess");
                AMRHelper amrHelper = new AMRHelper(amrFile);
                mAmrPacketsList = amrHelper.getPacketsList();
                if (mAmrPacketsList != null && mAmrPacketsList.size() > 0) {
                    Log.d(TAG, "done, total packets:" + mAmrPacketsList.size());
                    // Only packet 0 is sent here; the rest go out one at a time through sendNext
                    // or sendAgain.
                    sendPacket(mAmrPacketsList.get(0));
                }
            }
        });
        thread.start();
    }


    /**
     * Sends every packet in list order after one connection check; each send still rechecks the
     * connection on its own thread.
     */
    private static void sendBulk(List<byte[]> listPacket) {
        if (!sConnectionManager.CustomIsConnect())
            return;

        for (int i = 0; i < listPacket.size(); i++) {
            byte[] amrPacket = listPacket.get(i);
            sendPacket(amrPacket);
        }
    }

    /**
     * The lock covers only logging and starting the thread. The send itself runs on a new thread
     * per packet, which rechecks the connection before calling sendCommand.
     */
    private static synchronized void sendPacket(final byte[] bytes) {
        Logging.d("Send Packet: " + bytes.toString());
        Thread sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if(!sConnectionManager.CustomIsConnect())
                    return;

                sConnectionManager.sendCommand(0, bytes);
            }
        });
        sendThread.start();
    }

    private void startSythnThread(final String originStr) {
        Thread sythnThread = new Thread(new Runnable() {
            @Override
            public void run() {
                sythnMix(originStr);
            }
        });
        sythnThread.start();
    }

    /**
     * Runs on the thread started by startSythnThread and does nothing for null or empty input. An
     * existing WAV is removed first, and synthesis is skipped if it cannot be removed. onDone
     * checks for the utterance id "caller_id" before compressing, so the two strings must stay
     * equal.
     */
    private void sythnMix(String originStr) {
        if (originStr == null || originStr.isEmpty() || originStr.equals("")) {
            return;
        }
        originStr = originStr.trim();

        Log.d(TAG, "start to sythn");
        String utteranceId = String.format("caller_id");
        File fileToMedia = new File(mFileManager.getCachePath(mFileName));

        if (fileToMedia.exists() && !fileToMedia.delete()) {
            return;
        }

        HashMap<String, String> myHashRender = new HashMap();
        myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        int rvalue;
        rvalue = TTS.getInstance(mContext).synthesizeToFile(originStr, myHashRender, fileToMedia.toString(), mTtsCompleteListener);

        if (rvalue == TextToSpeech.ERROR) {
            Log.d(TAG, "TTS is not supported!");
        }
    }

    private UtteranceProgressListener mTtsCompleteListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            Log.d(TAG, "TTS progress start");
        }

        @Override
        public void onDone(String utteranceId) {
            Log.d(TAG, "TTS progress done");
            // Only the caller-id utterance leads to compression; any other id just restores the
            // listener.
            if (utteranceId.equals("caller_id")) {
                Log.d(TAG, "TTS start to make caller-id");
                makeCallerID();
            }
            // restoreTTSCompleteListener is called on both the done path and the error path, so it
            // runs however synthesis ends.
            TTS.getInstance(mContext).restoreTTSCompleteListener();
        }

        @Override
        public void onError(String utteranceId) {
            TTS.getInstance(mContext).restoreTTSCompleteListener();
            Log.d(TAG, "TTS progress error");
        }
    };

    /**
     * True from the start of synthesis in speakCallerID until setIncomingNumber or sendStop resets
     * it.
     */
    public boolean isSpeakCallerID() {
        return mSpeaking;
    }

    /**
     * Resends the packet at index without advancing. An index past the end is ignored, as are
     * calls made while disconnected or before any packets exist.
     */
    public void sendAgain(final int index) {
        if(!sConnectionManager.CustomIsConnect())
            return;

        if(mAmrPacketsList == null)
            return;

        if (index < mAmrPacketsList.size())
            sendPacket(mAmrPacketsList.get(index));
    }

    /**
     * index is the packet just sent. With three packets, sendNext(0) sends packet 1 and
     * sendNext(1) sends packet 2. sendNext(2) matches size - 1, so it sends
     * TransportConfig.END_PACKET and calls sendStop. Larger indexes send nothing.
     */
    public void sendNext(final int index) {
        if(!sConnectionManager.CustomIsConnect())
            return;

        if(mAmrPacketsList == null)
            return;

        if (index == mAmrPacketsList.size() - 1) {
            sendPacket(TransportConfig.END_PACKET);
            sendStop();
            Log.d(TAG, "complete caller packet send");
        } else if (index < mAmrPacketsList.size())
            sendPacket(mAmrPacketsList.get(index + 1));
    }

    /**
     * Deletes all three cache files, logging a failed delete but carrying on. It then empties the
     * packet list and clears the speaking flag, so later sendNext or sendAgain calls find no
     * packets.
     */
    public void sendStop() {
        Log.d(TAG, "Send Stop");

        File fileToMedia = new File(mFileManager.getCachePath(mFileName));
        File fileToRes = new File(mFileManager.getCachePath(ResFile));
        File fileToAMR = new File(mFileManager.getCachePath(AmrFile));

        if (fileToMedia.exists())
            if (!fileToMedia.delete())
                Logging.d("fileToMedia delete Fail");
        if (fileToRes.exists()) {
            if (!fileToRes.delete())
                Logging.d("fileToRes delete Fail");
        }

        if (fileToAMR.exists()) {
            if (!fileToAMR.delete())
                Logging.d("fileToAMR delete Fail");
        }

        mAmrPacketsList.clear();
        mSpeaking = false;
    }

    /**
     * Stores the number for the next speakCallerID and resets the speaking flag for the new call.
     */
    public void setIncomingNumber(String incomingNumber) {
        mIncommingNumber = incomingNumber;
        mSpeaking = false;
    }

    /**
     * Prefers the contact's display name; when the lookup gives null or empty, the number is read
     * digit by digit. The number is checked with StringUtil.checkString only after mCallerID is
     * set, so an invalid number still updates mCallerID but starts no synthesis.
     */
    public void speakCallerID() {
        Logging.d("Incomming Number: " + mIncommingNumber);
        String contactName = AddressUtil.displayName(mContext, mIncommingNumber);

        if (contactName != null && !contactName.isEmpty()) {
            mCallerID = contactName;
        } else {
            mCallerID = StringUtil.digitByDigit(mIncommingNumber);
        }

        Logging.d("Speak Caller ID: " + mCallerID);
        if (!StringUtil.checkString(mIncommingNumber)) {
            Logging.d("Wrong Incomming Number");
            return;
        }
        if(checkPreCondition())
            return;
        // Set before the worker thread starts, so isSpeakCallerID returns true while synthesis or
        // compression is still running, and also if either later fails.
        mSpeaking = true;
        startSythnThread(mCallerID);
    }
}
