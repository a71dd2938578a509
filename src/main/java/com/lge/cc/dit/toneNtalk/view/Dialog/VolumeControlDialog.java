/*
 * Lets the user set the music stream volume with a seek bar, in an activity styled as a dialog,
 * and closes with RESULT_OK when OK is pressed. The bar's range and starting point come from
 * AudioManager, and only drags by the user write the volume back. On create it registers with the
 * shared Presenter for recording status and unregisters on destroy. It finishes whenever recording
 * starts, or on resume if recording is already under way.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnRecordingStatusChangedListener;
import com.lge.cc.dit.toneNtalk.presenter.Presenter;

public class VolumeControlDialog extends AppCompatActivity implements OnRecordingStatusChangedListener {
    private Presenter mPresenter = null;

    private TextView mTvTitle = null;;
    private SeekBar mVolumeControlBar = null;
    private Button mBtnOk = null;

    private String mStrTitle = "";
    private boolean mIsTitleShow = true;

    private Toolbar mToolbar = null;
    private ActionBar mActionBar = null;

    private AudioManager mAudioManager = null;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == mBtnOk.getId()) {
                ClickConfirmButton();
            }
        }
    };

    /**
     * Programmatic progress changes are filtered out by fromUser. Flags of 0 set the volume
     * without showing the system volume UI or playing a sound.
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(fromUser) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature request has to come before setContentView, or the platform rejects
        // it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_volume_control);

        // Touching outside does not dismiss the dialog, so the OK button is the only way to close
        // it from inside.
        setFinishOnTouchOutside(false);

        mPresenter = Presenter.getInstance(this);
        mPresenter.registerOnRecordingStatusChangedListener(this);

        // initView runs after setContentView because it looks up the toolbar and title views in
        // that layout.
        initView();

        mBtnOk = (Button) findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(mClickListener);

        mVolumeControlBar = (SeekBar) findViewById(R.id.seekBar);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Progress maps one to one onto the stream's volume index. For example, with a maximum of
        // 15 and a current volume of 7, the bar spans 0 to 15 and starts at 7.
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        mVolumeControlBar.setMax(maxVolume);
        mVolumeControlBar.setProgress(currentVolume);
        mVolumeControlBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
    }

    private void initView() {
        Intent intent = getIntent();
        mStrTitle = intent.getStringExtra(getResources().getString(R.string.dialog_title));

        // setDefaultToolbar assigns mToolbar. The elevation call below dereferences it without a
        // null check, so the layout must contain tool_bar.
        setDefaultToolbar(mStrTitle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mToolbar.setElevation(0);
        }
    }

    /**
     * DISPLAY_SHOW_CUSTOM alone clears the title display flag, so the text that shows is the one
     * set on tv_title. tv_title is used without a null check and must exist in the layout.
     */
    protected void setDefaultToolbar(String strTitle) {
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);

        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }

        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setTitle(strTitle);
        }

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(strTitle);
    }

    private void ClickConfirmButton()
    {
        // Lets the calling activity tell a confirmed close apart from other exits.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the Presenter does not keep calling a destroyed
        // activity.
        mPresenter.unRegisterOnRecordingStatusChangedListener(this);
    }

    @Override
    public void onRecordingStatusChanged(boolean recording) {
        if (recording) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter.isRecording()) {
            finish();
        }
    }
}
