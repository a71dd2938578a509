/*
 * Records voice memos from a Bluetooth SCO headset and tells registered listeners when recording
 * starts or stops and how long it has run. start() checks storage, battery and StateManager
 * readiness, plays a start sound, marks the state as recording and asks ConnectionManager for SCO.
 * The MediaRecorder itself is created only when onStateChanged receives SCO_CONNECTED, after audio
 * focus is granted and FileManager yields a new file. Recording ends through private stop(...) or
 * failToRecording(), which release the recorder, stop SCO, abandon audio focus and unmute streams;
 * the focus, error, info and SCO-disconnect callbacks all lead there. StateManager's recording
 * flag, mStrFileName and the Timer-driven second counter are the state these paths read and reset,
 * while two receivers registered at construction keep the battery level current and log SD card
 * unmounts.
 */
package com.lge.cc.dit.toneNtalk.model.feature;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCustomEventListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnRecordingStatusChangedListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnRecordingTimerListener;
import com.lge.cc.dit.toneNtalk.model.manager.ConnectionManager;
import com.lge.cc.dit.toneNtalk.model.manager.StateManager;
import com.lge.cc.dit.toneNtalk.utils.DataBaseManager;
import com.lge.cc.dit.toneNtalk.utils.DateFormatter;
import com.lge.cc.dit.toneNtalk.utils.FileManager;
import com.lge.cc.dit.toneNtalk.utils.FileResult;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.StringUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.activity.RecordingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 1. class desc : Voice recorder class
 */
public class VoiceRecordManager implements AudioManager.OnAudioFocusChangeListener,
        MediaRecorder.OnErrorListener,
        MediaRecorder.OnInfoListener,
        OnCustomEventListener {
    private static final String strClass = "[" + VoiceRecordManager.class.getSimpleName() + "]";
    /**
     * Minimum free space, compared with FileManager.getFreeSize by isStorageAvailable; start()
     * refuses to record unless the free size is strictly above this value.
     */
    private static final int MIN_STORAGE_SIZE = 10000000;
    private Context mContext = null;
    /**
     * Set once SCO_CONNECTED has been handled and cleared on every SCO_DISCONNECTED, so the
     * disconnect branch can tell a link that never came up from one that dropped mid-recording.
     */
    private boolean mIsScoConnected = false;
    /**
     * Path of the file being written; set only after MediaRecorder.start succeeds and reset to an
     * empty string by stopRecording, so callers that need the path after stopping must copy it
     * first.
     */
    private String mStrFileName = "";
    private MediaRecorder mMediaRecorder = null;
    private FileManager mFileManager = null;
    private SoundPool mEffectSound = null;
    /**
     * Sound ids returned by SoundPool.load; the load listener compares incoming ids with these to
     * set the matching loaded flag.
     */
    private int mStartEffectId;
    private int mStopEffectId;
    /**
     * Stay false until SoundPool reports the sample loaded; start() and stop() skip the effect
     * sound and its delays while false.
     */
    private boolean mIsStartSoundLoaded = false;
    private boolean mIsStopSoundLoaded = false;
    private AudioManager mAudioManager = null;
    /**
     * Last battery level from the battery broadcast; starts at 100 so start() is not blocked
     * before the first broadcast arrives.
     */
    private int mBatteryLevel = 100;
    /**
     * Seconds of active recording counted by the timer task; read by getCurrentRecordingDuration
     * and reset to 0 whenever RecordingTimer runs.
     */
    private int mVoiceRecordSeconds = 0;
    private Timer mVoiceRecordTimer = null;
    private StateManager mStateManager = null;
    private ConnectionManager mConnectionManager = null;
    private ArrayList<OnRecordingStatusChangedListener> mRecordingStatusChangedListenerArrayList = new ArrayList<>();
    private ArrayList<OnRecordingTimerListener> mRecordingTimerListenerArrayList = new ArrayList<>();
    private Timer mAutoStartRecordingTimer = null;
    /**
     * Consecutive timer ticks seen while StateManager reports not recording; reset to 0 on every
     * tick that finds recording active.
     */
    private int mStatusCheck = 0;

    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * creates this manager; the timer task and stop() route status callbacks and toasts through
     * it.
     */
    private final Handler mToastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //Message 1 : Show Toast
            if (msg.arg1 == 1) {
                String string = (String) msg.obj;
                Toast toast = Toast.makeText(mContext, string, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    };

    private BroadcastReceiver mBatteryLevelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            CheckBatteryLevel(c, i);
        }
    };

    private BroadcastReceiver mSDCardMountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            CheckSDCardMount(c, i);
        }
    };

    public VoiceRecordManager(Context context, StateManager stateManager) {
        mContext = context;
        mStateManager = stateManager;
        mRecordingStatusChangedListenerArrayList.clear();
        mRecordingTimerListenerArrayList.clear();
        // init() runs last so that mContext is already set when it loads sounds, looks up services
        // and registers the receivers.
        init();
    }

    private void CheckBatteryLevel(Context context, Intent intent) {
        if (intent != null) {
            // Compares the raw action string; the level extra defaults to 0 when absent, which
            // start() then treats as too low to record. The value is stored as given, without
            // scaling.
            if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED")) {
                mBatteryLevel = intent.getIntExtra("level", 0);
            }
        }
    }

    /**
     * Identity check so callbacks from a recorder that has been replaced, or arrive after
     * mMediaRecorder was set to null, are ignored.
     */
    private boolean CheckMediaRecorder(MediaRecorder recorder) {
        return mMediaRecorder == recorder;
    }

    private void CheckSDCardMount(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        Logging.d(strClass + "action=" + action);

        // Unmount is only logged; recording is not stopped here.
        if (Intent.ACTION_MEDIA_UNMOUNTED.equalsIgnoreCase(action)) {
            Logging.d(strClass + "SD card unmounted");
        }
    }

    private void RecordingTimer(boolean isStart) {
        // Captured before the reset because the stop branch must report the final duration, e.g.
        // 42 counted ticks give 42000 ms to DateFormatter.
        int currentSeconds = mVoiceRecordSeconds;

        mVoiceRecordSeconds = 0;
        mStatusCheck = 0;

        // Any running timer is cancelled first, so calling with true twice never leaves two tasks
        // counting.
        if (mVoiceRecordTimer != null) {
            mVoiceRecordTimer.cancel();
            mVoiceRecordTimer = null;
        }

        final boolean checkStart = isStart;

        if (isStart) {
            TimerTask recordTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread. While StateManager does not report recording the
                    // tick is not counted; from the fourth such tick in a row listeners are told
                    // recording stopped, posted through mToastHandler to leave the Timer thread.
                    if (!mStateManager.isRecording()) {
                        // Report the stop after several ticks without recording
                        mStatusCheck++;
                        if (mStatusCheck > 3) {
                            mToastHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onRecordingStatusChanged(false);
                                }
                            });
                        }
                        return;
                    }

                    // A recording tick: clear the miss count, add one second and report it; e.g.
                    // the 65th tick sends getDurationTimeFormat(65000). Timer listeners are called
                    // directly on the Timer thread.
                    mStatusCheck = 0;
                    mVoiceRecordSeconds++;

                    recordingTimer(checkStart, DateFormatter.getDurationTimeFormat(mVoiceRecordSeconds * 1000));
                }
            };

            mVoiceRecordTimer = new Timer();
            // First tick after 1500 ms, then one every 1000 ms.
            mVoiceRecordTimer.schedule(recordTask, 1500, 1000);
        } else {
            // Stopping reports the captured final duration with isStart false, and the counter
            // stays at 0.
            recordingTimer(checkStart, DateFormatter.getDurationTimeFormat(currentSeconds * 1000));
            mVoiceRecordSeconds = 0;
        }
    }

    private void abandonAudioFocus() {
        Logging.d();

        if (mAudioManager != null) {
            // Released with this as the listener, matching requestAudioFocus; streams are unmuted
            // afterwards even when no AudioManager exists.
            int result = mAudioManager.abandonAudioFocus(this);
            Logging.d("abandonAudioFocus Result:" + result);
        }

        setAudioStreamMute(false);
    }

    /**
     * Steps the stored last file number back by one and removes the file; used when MediaRecorder
     * fails to prepare or start on a freshly created file.
     */
    private void deleteErrorFile(String filePath) {
        PreferenceHelper prefs = PreferenceHelper.instance(mContext);
        int Prefnum = prefs.getLastFileNum() - 1;
        prefs.putLastFileNum(Prefnum);
        mFileManager.deleteFile(filePath);
    }

    private void init() {
        // SoundPool.Builder exists from API 21; older releases use the constructor with one stream
        // on STREAM_MUSIC.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mEffectSound = new SoundPool.Builder().build();
        } else {
            mEffectSound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }

        // The listener is set before load() is called, so no load completion is missed.
        mEffectSound.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int soundId, int status) {
                if (soundId == mStartEffectId) {
                    mIsStartSoundLoaded = true;
                } else if (soundId == mStopEffectId) {
                    mIsStopSoundLoaded = true;
                }
            }
        });
        mStartEffectId = mEffectSound.load(mContext, R.raw.camstart, 1);
        mStopEffectId = mEffectSound.load(mContext, R.raw.camstop, 1);
        mFileManager = FileManager.getInstance(mContext);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level soon
        // after, not only on the next change.
        mContext.registerReceiver(mBatteryLevelReceiver, batteryFilter);

        IntentFilter sdCardMountFilter = new IntentFilter();
        sdCardMountFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media mount broadcasts carry a file: URI, so the filter needs this data scheme to match
        // them.
        sdCardMountFilter.addDataScheme("file");
        mContext.registerReceiver(mSDCardMountReceiver, sdCardMountFilter);

        mConnectionManager = ConnectionManager.getInstance(mContext);
    }

    /**
     * A null path falls back to the external storage root; the comparison is strict, so a free
     * size equal to MIN_STORAGE_SIZE fails.
     */
    private boolean isStorageAvailable(String path) {
        if (path == null) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        return mFileManager.getFreeSize(path) > MIN_STORAGE_SIZE;
    }

    /**
     * Timer first, then listeners: on stop the timer listeners get the final duration before
     * status listeners hear recording ended.
     */
    private void recordingStatusChanged(boolean isStart) {
        RecordingTimer(isStart);
        onRecordingStatusChanged(isStart);
    }

    private void recordingTimer(boolean isStart, String s) {
        onRecordingTimer(isStart, s);
    }

    @SuppressWarnings("deprecation")
    private void setAudioStreamMute(boolean mute) {
        int direction;

        // From API 23 muting goes through adjustStreamVolume with ADJUST_MUTE or ADJUST_UNMUTE;
        // earlier releases use the deprecated setStreamMute. System, music and notification
        // streams are switched together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mute) {
                direction = AudioManager.ADJUST_MUTE;
            } else {
                direction = AudioManager.ADJUST_UNMUTE;
            }

            if (mAudioManager != null) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, direction, 0);
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, 0);
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, direction, 0);
            }
        } else {
            if (mAudioManager != null) {
                mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, mute);
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
                mAudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, mute);
            }
        }
    }

    /**
     * Walks every row of the memo table and fills gaps: a duration failing StringUtil.checkString
     * is computed from the file, and a date of 0 is replaced with the file's last-modified time.
     */
    private void setDateDurationInfo() {
        DataBaseManager dbManager = DataBaseManager.getInstance(mContext);
        FileManager fileManager = FileManager.getInstance(mContext);
        Cursor cursor = dbManager.getAllColumns();

        cursor.moveToFirst();
        // An empty cursor returns here only when the name column is missing; otherwise the
        // do-while body still runs once.
        if (cursor.getCount() <= 0) {
            if (cursor.getColumnIndex(dbManager.getDBColumnName()) < 0) {
                cursor.close();
                return;
            }
        }

        do {
            try {
                String name = cursor.getString(cursor.getColumnIndex(dbManager.getDBColumnName()));
                String duration = cursor.getString(cursor.getColumnIndex(dbManager.getDBColumnDuration()));

                if (!StringUtil.checkString(duration)) {
                    String formatedDuration = DateFormatter.getDurationTimeFormatForVoiceMemo(fileManager.getDuration(name));
                    dbManager.updateDBDuration(name, formatedDuration);
                }

                if (cursor.getLong(cursor.getColumnIndex(dbManager.getDBColumnDate())) == 0) {
                    long lastModified = fileManager.getDate(name).getTime();
                    dbManager.updateDBDate(name, lastModified);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } while (cursor.moveToNext());

        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    private boolean startRecording() {
        // All three steps run regardless of earlier failures and the result is true only if every
        // one succeeds; startRecordingFile still runs after a failed call or focus check.
        boolean result = true;

        if (mStateManager.isCall()) {
            Logging.d("isCall fail");
            result = false;
        }

        if (!requestAudioFocus()) {
            Logging.d("requestAudioFocus fail");
            result = false;
        }

        if (!startRecordingFile()) {
            Logging.d("startRecordingFile fail");
            result = false;
        }

        Logging.d("startRecording Result:" + result);
        return result;
    }

    private boolean startRecordingFile() {
        FileResult fr = mFileManager.createNextFile();
        // A nonzero errorCode or a null path means there is no file to record into; stop(null,
        // null) then ends the session already flagged as recording by start().
        if (fr.errorCode != 0) {
            Logging.d("startRecordingFile Error result = " + fr.errorCode);
            stop(null, null);
            return false;
        }

        String strFilePath = fr.filePath;
        Logging.d(">>>>> FilePath=" + strFilePath);
        if (strFilePath == null) {
            stop(null, null);
            Logging.d("recording failure (cannot create file)");
            return false;
        }

        try {
            // Listeners are attached first so errors from this recorder reach onError and onInfo.
            // MediaRecorder needs this order: source, then output format, then output file and
            // encoder, then prepare, then start; other orders throw IllegalStateException.
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setOnInfoListener(this);
            mMediaRecorder.setOnErrorListener(this);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mMediaRecorder.setOutputFile(strFilePath);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

            mMediaRecorder.prepare();
            mMediaRecorder.start();
            Logging.d(strClass + "startRecordingFile() try mMediaRecorder");
        } catch (Exception e) {
            e.printStackTrace();
            Logging.d("mMediaRecorder failToRecording()");
            failToRecording();
            deleteErrorFile(strFilePath);
            return false;
        }

        // Only a started recorder publishes its path, so mStrFileName is non-empty only while a
        // file is being written.
        mStrFileName = strFilePath;
        return true;
    }

    private boolean stop(final String strToast, final String strTTS) {

        // When not recording, only focus is dropped and streams unmuted; returning false tells
        // callers nothing was stopped so they can notify listeners themselves.
        if (!mStateManager.isRecording()) {
            abandonAudioFocus();
            Logging.d("stop: not recording");
            return false;
        }

        // State is cleared before the recorder stops, so onError or onInfo fired during teardown
        // see isRecording false and do not run failToRecording again.
        mStateManager.StopRecording();

        stopRecording();

        mConnectionManager.StopSco();

        Logging.d("with out toast");

        Logging.d(strClass + "stop()");

        // These sleeps block the calling thread: 100 ms before dropping focus, then 300 ms before
        // and 500 ms after the stop sound when it is loaded.
        try {
            Thread.sleep(100, 0);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        abandonAudioFocus();
        if (mIsStopSoundLoaded) {
            Logging.d("Stop effect sound");

            try {
                Thread.sleep(300, 0);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            mEffectSound.play(mStopEffectId, 1.0f, 1.0f, 1, 0, 1);

            try {
                Thread.sleep(500, 0);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }

        // Cancels the timer, reports the final duration and tells status listeners recording
        // ended.
        recordingStatusChanged(false);

        // The toast is sent through mToastHandler so it shows on that handler's thread; a string
        // failing StringUtil.checkString skips it.
        if (StringUtil.checkString(strToast)) {
            Message msg = mToastHandler.obtainMessage();
            msg.arg1 = 1;
            msg.obj = strToast;
            mToastHandler.sendMessage(msg);
        }

        return true;
    }

    private void stopRecording() {
        Logging.d(strClass + "stopRecording()");
        // MediaRecorder.stop throws RuntimeException when no valid data was captured; catching it
        // lets release() still run and the field be cleared.
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException rex) {
                rex.printStackTrace();
            }

            mMediaRecorder.release();
            mMediaRecorder = null;
        }

        mStrFileName = "";
    }

    public void autoRecordingStart() {
        Logging.d("Start Auto Recording");
        // Cancels any pending attempt, then fires once after 5000 ms. The task requests SCO unless
        // a call is active, and recording continues in onStateChanged on SCO_CONNECTED; an active
        // call or a refused SCO request ends in failToRecording.
        cancelAutoRecording();

        TimerTask autoRecordingTask = new TimerTask() {
            @Override
            public void run() {
                // Clears the timer field so a later autoRecordingStart begins from scratch.
                cancelAutoRecording();

                if (!mStateManager.isCall() && mConnectionManager.StartSco(VoiceRecordManager.this)) {
                    return;
                }

                Logging.d("Auto Cancel Recording");
                failToRecording();
            }

        };

        mAutoStartRecordingTimer = new Timer();
        mAutoStartRecordingTimer.schedule(autoRecordingTask, 5000);
    }

    public void cancelAutoRecording() {
        // Does nothing beyond logging when no attempt is pending; otherwise the Timer is cancelled
        // and dropped.
        if (mAutoStartRecordingTimer != null) {
            mAutoStartRecordingTimer.cancel();
            mAutoStartRecordingTimer = null;
        }

        Logging.d("Recording Audio Finished");
    }

    public void cancelRecording() {
        // Path copied first because stop clears mStrFileName through stopRecording.
        String strFileName = mStrFileName;
        boolean stop = stop(mContext.getString(R.string.tone_n_talk_ios_voice_memo_cancelled), mContext.getString(R.string.tone_n_talk_recording_cancel_tts));

        PreferenceHelper prefs = PreferenceHelper.instance(mContext);
        // The stored file number is decremented even when stop returned false.
        prefs.putLastFileNum(prefs.getLastFileNum() - 1);

        File file = new File(strFileName);

        if (file.exists()) {
            if (!file.delete()) {
                Logging.d("Cancel Delete File Fail");
            }
        }

        // When nothing was stopped and the state is idle, listeners still get a stop event.
        if (!stop && !mStateManager.isRecording()) {
            recordingStatusChanged(false);
        }

        Logging.d("Voice Memo Cancel Result = " + stop);
    }

    public void failToRecording() {
        //Recording fail
        mStateManager.StopRecording();

        stopRecording();
        mConnectionManager.StopSco();

        try {
            Thread.sleep(100, 0);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        abandonAudioFocus();
        recordingStatusChanged(false);

        Logging.d("failToRecording()");
    }

    public int getCurrentRecordingDuration() {
        // Seconds counted by the timer task; 0 again after any stop.
        return mVoiceRecordSeconds;
    }

    public String getRecordingFileName() {
        return mStrFileName;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // LOSS_TRANSIENT falls through into LOSS, so any focus loss while recording ends it via
        // public stop(), which saves the memo; GAIN is only logged.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (!mStateManager.isRecording()) {
                    return;
                }
            case AudioManager.AUDIOFOCUS_LOSS:
                if (!mStateManager.isRecording()) {
                    return;
                }
                stop();
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                Logging.d("AUDIOFOCUS_GAIN");
                break;
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        Logging.w("what=" + what + ", extra=" + extra);

        if (!CheckMediaRecorder(mr)) {
            return;
        }

        // Errors arriving while not recording are ignored; otherwise the recording is torn down.
        if (mStateManager.isRecording()) {
            Logging.d("onError failToRecording()");
            failToRecording();
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        Logging.w("what=" + what + ", extra=" + extra);

        if (!CheckMediaRecorder(mr)) {
            return;
        }

        if (!mStateManager.isRecording()) {
            return;
        }

        // MAX_FILESIZE_APPROACHING is only a warning; any other info event, such as a size or
        // duration limit being reached, ends the recording.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_APPROACHING) {
            return;
        }

        Logging.d("onInfo failToRecording()");
        failToRecording();
    }

    @Override
    public void onReceiveCustomBluetoothEvent(String event, String... extra) {

    }

    public void onRecordingStatusChanged(boolean isRecordingStart) {
        // Listeners are called in registration order on the caller's thread.
        for (OnRecordingStatusChangedListener listener : mRecordingStatusChangedListenerArrayList) {
            listener.onRecordingStatusChanged(isRecordingStart);
        }
    }

    public void onRecordingTimer(boolean isStart, String sRecordingDuration) {
        for (OnRecordingTimerListener listener : mRecordingTimerListenerArrayList) {
            listener.onRecordingTimer(isStart, sRecordingDuration);
        }
    }

    @Override
    public void onStateChanged(CUSTOM_STATE state) {
        switch (state) {
            case SCO_CONNECTED:
                // SCO_CONNECTED is where recording actually begins; startRecording needs audio
                // focus and a new file.
                boolean ret = startRecording();
                mIsScoConnected = true;

                // Success also requires a file path; RecordingActivity is then opened only when
                // the activity count in preferences is above 0, and the timer and status listeners
                // start either way.
                if (ret && StringUtil.checkString(mStrFileName)) {
                    PreferenceHelper prefs = PreferenceHelper.instance(mContext);
                    int appCount = prefs.getActivityCount();
                    if (appCount > 0) {
                        Intent intent = new Intent(mContext, RecordingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(mContext.getString(R.string.recording_file_name), mStrFileName);
                        mContext.startActivity(intent);
                    }
                    recordingStatusChanged(true);
                } else {
                    Logging.d("SCO_CONNETED, Recording fail : file name = " + mStrFileName);
                    // Failure ends the session that start() flagged as recording.
                    stop(null, null);
                }
                break;

            case SCO_DISCONNECTED:
                // A disconnect with no prior connect means SCO never came up: the session is
                // stopped and a retry toast shown, and if stop had nothing to do listeners still
                // get a stop event.
                if (!mIsScoConnected) {
                    boolean stop = stop(null, null);
                    Toast.makeText(mContext, mContext.getString(R.string.tone_n_talk_ios_cannot_record_retry_later), Toast.LENGTH_SHORT).show();
                    if (!stop && !mStateManager.isRecording()) {
                        recordingStatusChanged(false);
                    }
                    Logging.d("SCO_DISCONNECTED without Connect Sco");
                } else {
                    // After a real connection, a link dropped while recording goes through public
                    // stop(), so the memo is saved to the database.
                    if (mStateManager.isRecording()) {
                        stop();
                        Logging.d("SCO_DISCONNECTED with Recording");
                    } else {
                        Logging.d("SCO_DISCONNECTED without Recording");
                    }
                }
                mIsScoConnected = false;
                break;

            default:
                break;
        }
    }

    public void releaseOnRecordingStatusChangedListener(OnRecordingStatusChangedListener listener) {
        mRecordingStatusChangedListenerArrayList.remove(listener);
    }

    public void releaseOnRecordingTimerListener(OnRecordingTimerListener listener) {
        mRecordingTimerListenerArrayList.remove(listener);
    }

    public boolean requestAudioFocus() {
        Logging.d();

        // No focus during a call. Streams are muted before the request and unmuted again if it is
        // not granted.
        if (mStateManager.isCall()) {
            return false;
        }
        setAudioStreamMute(true);

        if (mAudioManager == null) {
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }

        if (mAudioManager != null) {
            int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            Logging.d("result=" + result);

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                return true;
            }
        }

        setAudioStreamMute(false);
        return false;
    }

    public void setOnRecordingStatusChangedListener(OnRecordingStatusChangedListener listener) {
        // A listener already in the list is not added again; removal uses the same equality.
        if (mRecordingStatusChangedListenerArrayList.indexOf(listener) < 0) {
            mRecordingStatusChangedListenerArrayList.add(listener);
        }
    }

    public void setOnRecordingTimerListener(OnRecordingTimerListener listener) {
        if (mRecordingTimerListenerArrayList.indexOf(listener) < 0) {
            mRecordingTimerListenerArrayList.add(listener);
        }
    }

    public boolean start() {
        // Guards run in order: free space on external storage, battery level, then
        // StateManager.readyToRecording; each failure shows a toast and returns false without
        // changing state.
        String pathDefaultPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!isStorageAvailable(pathDefaultPath)) {
            String strStorageFull = mContext.getString(R.string.voice_memo_error_storage_already_full).replace("$storage", pathDefaultPath);
            Toast.makeText(mContext, strStorageFull, Toast.LENGTH_SHORT).show();
            return false;
        }

        // A level of 5 or less refuses recording; e.g. 5 fails, 6 passes.
        if (mBatteryLevel <= 5) {
            Logging.d("batteryLevel=" + mBatteryLevel);
            Toast.makeText(mContext, mContext.getString(R.string.tone_n_talk_ios_cannot_record_battery), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mStateManager.readyToRecording()) {
            Logging.d(strClass + "start()");

            // The start sound plays with 300 ms before and 500 ms after, blocking this thread,
            // only once it has loaded.
            if (mIsStartSoundLoaded) {
                Logging.d("Start effect sound");

                try {
                    Thread.sleep(300, 0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mEffectSound.play(mStartEffectId, 1.0f, 1.0f, 1, 0, 1);

                try {
                    Thread.sleep(500, 0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Recording state is set before SCO is requested, so the session counts as active
            // while waiting for SCO_CONNECTED; a refused request tears it down with
            // failToRecording, yet start() still returns true.
            mStateManager.StartRecording();

            // Recording begins once Bluetooth SCO is connected
            if (!mConnectionManager.StartSco(this)) {
                //Recording failed
                failToRecording();
                return true;
            }

            return true;
        }

        Logging.d(strClass + "Recording Status Fail!!");
        {
            Toast.makeText(mContext, mContext.getString(R.string.tone_n_talk_ios_cannot_record_retry_later), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    public void stop() {
        // Copied before stopping because stopRecording clears mStrFileName; the memo is inserted
        // into the database only when something was actually stopped and the path is non-empty.
        String strFileName = mStrFileName;
        boolean stop = stop(mContext.getString(R.string.tone_n_talk_ios_voice_memo_saved_toast), mContext.getString(R.string.tone_n_talk_recording_saved_tts));

        if (stop) {
            if (!TextUtils.isEmpty(strFileName)) {
                DataBaseManager dbManager = DataBaseManager.getInstance(mContext);
                dbManager.insertColumn(strFileName);
                Logging.d("Voice Memo Insert DataBase: " + strFileName);
            }
        }

        if (!stop && !mStateManager.isRecording()) {
            recordingStatusChanged(false);
        }

        Logging.d("Voice Memo Stop Result = " + stop);

    }
}
