/*
 * Shows a full-screen alert that wakes the device and appears over the lock screen while the
 * shared FmpPlayer plays the find-my-phone sound. The screen closes on the stop controls, after 60
 * seconds via a delayed handler message, on a new intent while playing, when recording starts, or
 * when the user leaves. onDestroy stops the player, clears the window flags and drops the pending
 * timer message, so closing the screen stops the sound.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.FindMyPhonePlayer.FmpPlayer;
import com.lge.cc.dit.toneNtalk.utils.FindMyPhonePlayer.FmpPlayerImp;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseActivity;

public class FindMyPhoneActivity extends BaseActivity {

    /**
     * These flags turn the screen on, keep it on, show the window over the keyguard and dismiss
     * it; onDestroy clears the same set.
     */
    private static final int FLAGS =
            WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams
            .FLAG_KEEP_SCREEN_ON | WindowManager
            .LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams
            .FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

    private static final int DURATION_TIME = 60000; // 60sec.

    private static final int HANDLER_FINISH_RINGING = 124;

    private FmpPlayer mPlayer = null;
    private Button mBtnCancel = null;
    /**
     * Receives the delayed HANDLER_FINISH_RINGING message and closes the screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_FINISH_RINGING) {
                finish();
            }
        }
    };

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FindMyPhoneActivity.this.finish();
        }
    };

    private void setStopBtn() {
        findViewById(R.id.ll_cancel).setOnClickListener(mOnClickListener);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnCancel.setText(getString(R.string.stop));
        mBtnCancel.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void headsetConnectionChanged() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(FLAGS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_find_phone);
        setStopBtn();

        mPlayer = FmpPlayerImp.getInstance(FindMyPhoneActivity.this);

        // If the sound is already playing, this instance finishes without starting its own timer;
        // its onDestroy still calls stop on the shared player.
        if (!mPlayer.isPlaying()) {
            mPlayer.play();
            // start countdown timer
            mHandler.sendEmptyMessageDelayed(HANDLER_FINISH_RINGING, DURATION_TIME);
        } else {
            Logging.e("Skip :: Not a correct action!!!");
            finish();
        }

    }

    @Override
    public void onDestroy() {
        Logging.d("onDestroy() is called");
        getWindow().clearFlags(FLAGS);
        mPlayer.stop();

        if (mHandler != null) {
            // Drops the pending timer message so it can't call finish after the activity is gone.
            mHandler.removeMessages(HANDLER_FINISH_RINGING);
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new launch while the sound plays acts as a stop request.
        if (mPlayer.isPlaying()) {
            Logging.d("onNewIntent : " + intent.toString());
            finish();
        }
    }

    @Override
    protected void recordingStatusChanged(boolean isRecording) {
        if (isRecording) {
            finish();
        }
    }

    /**
     * Leaving the screen (for example, pressing Home) finishes it, and through onDestroy that
     * stops the sound.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        finish();
    }
}
