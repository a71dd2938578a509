/*
 * Shows a recording that is in progress, with its file name, elapsed time and buttons to stop or
 * cancel it, and passes each action to the presenter. The file name is fetched from the presenter
 * by a chain of 100 ms polls. The time arrives through onRecordingTimer, which is registered in
 * onResume and unregistered in onDestroy. Stop and cancel start disabled and dimmed and are
 * enabled on the first tick that reports an active recording. The screen closes when the presenter
 * reports that recording stopped, when the headset drops during recording, when the cancel dialog
 * is confirmed, or when the name never arrives.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCheckBluetoothHeadsetConnectionStatusListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnRecordingTimerListener;
import com.lge.cc.dit.toneNtalk.utils.ActivityStarter;
import com.lge.cc.dit.toneNtalk.utils.DateFormatter;
import com.lge.cc.dit.toneNtalk.utils.StringUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.Dialog.RecordingCancelDialog;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseActivity;

public class RecordingActivity extends BaseActivity implements OnRecordingTimerListener {

    /**
     * The poll limit is RETRY * 6 = 30. Since the count is checked before it is incremented, the
     * 32nd empty poll in a row fails the recording, about 3.2 seconds after the first.
     */
    private static final int RETRY = 5;
    /**
     * Holds the latest formatted duration. The UI runnable in onRecordingTimer reads this field
     * when it runs, so it shows the newest value even if several ticks queue up.
     */
    private String mStrTime = "";
    private String mStrFileName = "";
    /**
     * The full path from the launching intent, looked up under a key taken from a string resource.
     */
    private String mStrFullFilePath = "";
    private String mStrPrevTime = "";

    private TextView mTvDuration = null;
    private TextView mTvFileName = null;

    private ImageView mIvCancelRecording = null;
    private ImageView mBtnStopRecording = null;

    private View mIvNowRecording = null;

    /**
     * Counts consecutive empty polls for the file name and goes back to 0 once a name is found.
     */
    private int mRetryCount = 0;

    /**
     * Runs the name polls. All of its pending callbacks are removed on failure and in onDestroy,
     * so no poll touches a finished screen.
     */
    private Handler mHandler = new Handler();

    /**
     * Stays true until the first active timer tick has enabled the stop and cancel buttons.
     */
    private boolean mIsFirst = true;
    /**
     * Stops repeated taps from stacking cancel dialogs. It is set when the dialog is launched and
     * cleared when result code 12 comes back, whatever the result.
     */
    private boolean mIsShowCancelDialog = false;

    /**
     * Asks the presenter for the headset state through a callback. If the state is not 1 while the
     * presenter is still recording, the recording is marked failed and the screen closes. If no
     * recording is running, a disconnect changes nothing here.
     */
    private void checkRecording() {
        mPresenter.isHeadsetConnected(getApplicationContext(), new OnCheckBluetoothHeadsetConnectionStatusListener() {

            @Override
            public void onCheckHeadsetConnectionState(int headsetState, int headsetType, boolean isSsrHeadset, String headsetModel, String headsetAddress) {
                // 1 = headset connected
                if (headsetState != 1) {
                    if (mPresenter.isRecording()){
                        mPresenter.recordingFail();
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Schedules a single check 100 ms later. An empty name schedules the next check from inside
     * the runnable, so at most one poll is pending at any time. A non-empty name is shortened for
     * display and stops the chain.
     */
    private void getFileRecordingFileName() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String strRecordingFullFileName = mPresenter.getRecordingFileName();
                if (!StringUtil.checkString(strRecordingFullFileName)) {
                    if (mRetryCount > RETRY * 6) {
                        mPresenter.recordingFail();
                        // Removes any callback still queued on this handler before the screen
                        // closes.
                        mHandler.removeCallbacksAndMessages(null);
                        finish();
                        return;
                    }
                    getFileRecordingFileName();
                    mRetryCount++;
                } else {
                    mStrFileName = StringUtil.getFileName(getApplicationContext(), strRecordingFullFileName);
                    mTvFileName.setText(mStrFileName);
                    mRetryCount = 0;
                }
            }
        }, 100);
    }

    @Override
    protected void headsetConnectionChanged() {
        checkRecording();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 12 is the request code given to ActivityStarter for the cancel dialog. RESULT_OK means
        // the user confirmed the cancel.
        if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                finish();
                // The recording is cancelled, then the voice record list is brought forward.
                // FLAG_ACTIVITY_CLEAR_TOP clears anything above an existing instance of that list.
                mPresenter.cancelRecording();

                Intent intent = new Intent(this, VoiceRecordActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            mIsShowCancelDialog = false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity also closes the activities below this one in the task that share its
        // affinity, so Back leaves the app flow and does not reveal an earlier screen.
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording);
        setCheckPermission(false);

        mTvDuration = (TextView) findViewById(R.id.tv_recording_time);
        mTvFileName = (TextView) findViewById(R.id.tv_recording_file_name);

        mStrFullFilePath = getIntent().getStringExtra(getResources().getString(R.string.recording_file_name));
        if (!StringUtil.checkString(mStrFileName)) {
            getFileRecordingFileName();
        } else {
            mStrFileName = StringUtil.getFileName(getApplicationContext(), mStrFullFilePath);
            mTvFileName.setText(mStrFileName);
        }

        // Shows the presenter's current duration at once, scaled by 1000 before formatting, so the
        // field has a value before the first timer tick.
        mStrTime = DateFormatter.getDurationTimeFormat(mPresenter.getCurrentRecordingDuration() * 1000);
        mStrPrevTime = mStrTime;
        mTvDuration.setText(mStrTime);

        mIvCancelRecording = (ImageView) findViewById(R.id.iv_cancel);
        // Disabled and tinted until onRecordingTimer reports an active recording, so cancel cannot
        // be tapped before recording has really started.
        mIvCancelRecording.setEnabled(false);
        mIvCancelRecording.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.primary_text_default_material_light_30), PorterDuff.Mode.SRC_IN);
        mIvCancelRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored when no recording is running. This also covers a recording that
                // has stopped but whose screen is still closing.
                if (!mPresenter.isRecording()) {
                    return;
                }
                if (!mIsShowCancelDialog) {
                    new ActivityStarter(RecordingActivity.this, RecordingCancelDialog.class, 12).setTitle(getString(R.string.tone_n_talk_ios_voice_memo_cancel_title))
                            .setSummary(getString(R.string.tone_n_talk_ios_cancel_voice_memo)).start();
                    mIsShowCancelDialog = true;
                }
            }
        });

        mBtnStopRecording = (ImageView) findViewById(R.id.btn_recording_stop);
        mBtnStopRecording.setEnabled(false);
        mBtnStopRecording.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.primary_text_default_material_light_30), PorterDuff.Mode.SRC_IN);
        mBtnStopRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mPresenter.isRecording()) {
                    return;
                }
                // The screen is not closed here. It closes in recordingStatusChanged once the
                // recording is reported as stopped.
                mPresenter.stopRecording();
            }
        });

        mIvNowRecording = findViewById(R.id.iv_now_recording);
        mIvNowRecording.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_recording));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.unRegisterOnRecordingTimerListener(this);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.registerOnRecordingStatusChangedListener(this);
    }

    @Override
    public void onRecordingTimer(boolean isRecording, String strTime) {
        if (isRecording && mIsFirst) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mIvCancelRecording.setEnabled(true);
                    mIvCancelRecording.clearColorFilter();
                    mIvCancelRecording.setContentDescription(getResources().getString(R.string.recording_cancel));
                    mBtnStopRecording.setEnabled(true);
                    mBtnStopRecording.clearColorFilter();
                    mIsFirst = false;
                }
            });
        }

        mStrTime = strTime;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvDuration.setText(mStrTime);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.registerOnRecordingTimerListener(this);

    }

    @Override
    protected void recordingStatusChanged(boolean isRecording) {
        if (!isRecording) {
            boolean hasActivity = !(PreferenceHelper.instance(getApplicationContext()).getActivityCount() <= 0);
            if (hasActivity) {
                Intent intent = new Intent(this, VoiceRecordActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        }
    }
}
