/*
 * Plays a looping ringtone from a raw resource at full stream volume on a background daemon
 * thread, then puts the volume back when stopped. getInstance keeps one shared instance bound to
 * the Activity given on its first call, and stop clears it so the next call builds a new one. play
 * sets the static flag and starts run. run picks the stream, gives up during a call, requests
 * transient focus, saves and maxes the volume, starts the MediaPlayer, then polls the flag. stop
 * clears the flag, abandons focus, restores the volume and releases the player and file
 * descriptor.
 */
package com.lge.cc.dit.toneNtalk.utils.FindMyPhonePlayer;

import android.app.Activity;
import android.app.Service;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.Logging;

import java.io.IOException;

public class FmpPlayerImp implements FmpPlayer, Runnable {
    /**
     * Supplies resources and the audio service and is finished on focus loss; it is set only when
     * a new instance is created and is cleared by stop.
     */
    private static Activity sFmwMainActivity = null;
    /**
     * Static so isPlay() can be read without an instance; run keeps its thread alive while this
     * stays true.
     */
    private static boolean sIsPlay = false;
    /**
     * Stream volume saved by setMaxVolume and written back by setBackupVolume during stop.
     */
    private static int sBackupVolume = 0;
    private static FmpPlayerImp sPlayer = null;
    private MediaPlayer mMediaPlayer = null;
    private AudioManager mAudioManager = null;
    /**
     * Chosen by setStreamType at the start of run; the same stream is used for focus, volume and
     * the MediaPlayer, so the restore in stop hits the stream that was raised.
     */
    private int mStreamType = AudioManager.STREAM_MUSIC;
    private Resources mRes = null;
    private AssetFileDescriptor mAfd = null;

    /**
     * Opens the ringtone lazily and keeps the descriptor until releaseafd, so a restarted player
     * reuses it.
     */
    private void createafd() {
        if (mRes == null) mRes = sFmwMainActivity.getResources();
        if (mAfd == null) mAfd = mRes.openRawResourceFd(R.raw.fmw_ring_my_phone);
    }

    /**
     * callerActivity is ignored while an instance already exists; only the Activity from the first
     * call after a stop is kept.
     */
    public static FmpPlayerImp getInstance(Activity callerActivity) {
        if (sPlayer == null) {
            sFmwMainActivity = callerActivity;
            sPlayer = new FmpPlayerImp();
        }
        return sPlayer;
    }

    private boolean isLollipopAndOver() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isPlay() {
        return sIsPlay;
    }

    /**
     * Closes the descriptor so createafd reopens it next time; a close failure is only printed and
     * the field is still cleared.
     */
    private void releaseafd() {
        if (mRes != null) {
            mRes = null;
        }
        if (mAfd != null) {
            try {
                mAfd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mAfd = null;
        }
    }

    /**
     * Any result other than granted is logged and makes run return before touching the volume.
     */
    private boolean requestAudioFocus() {
        Logging.d("requestAudioFocus()");
        int result = mAudioManager.requestAudioFocus(mAfChangeListener,
                mStreamType,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Logging.d("AudioManager.AUDIOFOCUS_REQUEST_GRANTED");
            return true;
        }
        Logging.e("ERROR : " + result);
        return false;
    }

    private void setBackupVolume() {
        mAudioManager.setStreamVolume(mStreamType, sBackupVolume, 0);
    }

    /**
     * Example: volume 5 of max 15 stores 5 and sets 15; stop later writes 5 back. Flags 0 means no
     * volume UI is shown.
     */
    private void setMaxVolume() {
        // save state
        sBackupVolume = mAudioManager.getStreamVolume(mStreamType);

        // set max volume
        int maxVolume = mAudioManager.getStreamMaxVolume(mStreamType);
        mAudioManager.setStreamVolume(mStreamType, maxVolume, 0);

    }

    /**
     * With a wired headset or Bluetooth A2DP on, the alarm stream is used, otherwise music; the
     * ringer-mode result is only logged.
     */
    private void setStreamType() {
        boolean isPlugged = false;
        boolean isSilentOverL = false;
        isPlugged = mAudioManager.isWiredHeadsetOn() || mAudioManager.isBluetoothA2dpOn();
        isSilentOverL = isLollipopAndOver() && mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
        mStreamType = isPlugged ? AudioManager.STREAM_ALARM : AudioManager.STREAM_MUSIC;
        Logging.d("isPlugged:" + isPlugged + ", isSilentOverL:" + isSilentOverL + ", mStreamType:" + mStreamType);
    }

    /**
     * An existing player is reset rather than recreated; on IOException or IllegalStateException
     * the error is only logged and the player stays allocated.
     */
    private void startRinging() {
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            } else {
                mMediaPlayer.reset();
            }

            createafd();

            // The stream type must be set before prepare for MediaPlayer to route it.
            mMediaPlayer.setAudioStreamType(mStreamType);
            mMediaPlayer.setLooping(true);
            // Offset and length are needed because a raw resource descriptor points into the
            // package file, not at a standalone file.
            mMediaPlayer.setDataSource(mAfd.getFileDescriptor(),
                    mAfd.getStartOffset(),
                    mAfd.getLength());
            mMediaPlayer.prepare();
            mMediaPlayer.start();

        } catch (IllegalStateException e) {
            Logging.e("startRinging() exception: " + e.getMessage());
        } catch (IOException e) {
            Logging.e("startRinging() exception: " + e.getMessage());
        }
    }

    private void stopRinging() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        releaseafd();
    }

    @Override
    public boolean isPlaying() {
        // Reports whether a player object exists, from startRinging until stopRinging, not whether
        // sound is actually coming out.
        return (mMediaPlayer == null) ? false : true;
    }

    @Override
    public synchronized void play() {
        Logging.d("play() is called");
        sIsPlay = true;
        Thread playThread = new Thread(this, "FmpPlayer");
        playThread.setDaemon(true);
        playThread.start();
    }

    @Override
    public void run() {
        try {
            Logging.d("Start Playing");
            // stop uses a non-null audio manager as its sign that focus and volume need to be
            // undone.
            mAudioManager = (AudioManager) sFmwMainActivity.getSystemService(Service.AUDIO_SERVICE);
            setStreamType();

            // Returns before any focus request or volume change.
            if (mAudioManager.getMode() == AudioManager.MODE_IN_CALL) {
                Logging.e("do not play while calling & recording!!!");
                return;
            }

            if (!requestAudioFocus()) {
                return;
            }

            setMaxVolume();
            startRinging();

            // Polls every 100 ms until stop clears the flag; an interrupted sleep falls into the
            // catch and ends the thread.
            while (sIsPlay) {
                Thread.sleep(100);
            }
        } catch (Exception e) {
            Logging.e("Stop playing...");
        }
        Logging.d("Stop Playing");
    }

    @Override
    public synchronized void stop() {
        // Cleared first so the polling loop in run exits.
        sIsPlay = false;
        Logging.d("stop() is called");

        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(mAfChangeListener);
            setBackupVolume();
            mAudioManager = null;
        }

        stopRinging();

        // Clearing both statics makes the next getInstance create a new player bound to its
        // caller's Activity.
        synchronized (FmpPlayer.class) {
            sFmwMainActivity = null;
            sPlayer = null;
        }
    }

    /**
     * Any kind of focus loss finishes the Activity; focus gains are ignored.
     */
    AudioManager.OnAudioFocusChangeListener mAfChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            Logging.d("onAudioFocusChange() : " + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    sFmwMainActivity.finish();
                    break;
            }
        }
    };
}
