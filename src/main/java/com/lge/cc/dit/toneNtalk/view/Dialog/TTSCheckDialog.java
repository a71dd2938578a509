/*
 * Dialog for checking the text-to-speech engine. Tapping the check row shows a "reading" indicator
 * and speaks a sample sentence, then hides the indicator when speech completes. A settings button
 * opens the system TTS settings. OK stores whether to show this dialog again, based on an optional
 * "don't show again" checkbox. Because mIsPaused is set in onPause, the TTS engine is
 * reinitialised when the user returns, for example after changing the engine in settings.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.utils.tts.OnTTSCompleteListener;
import com.lge.cc.dit.toneNtalk.utils.tts.TTS;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseActivity;

public class TTSCheckDialog extends BaseActivity {
    private RelativeLayout mRlTTSCheck = null;
    private RelativeLayout mRlTTSReading = null;
    private Button mBtnOK = null;
    private Button mBtnSetting = null;
    private CheckBox mCheckbox = null;
    /**
     * True from onPause until the next onResume, so the first resume after creation skips
     * reinitialising.
     */
    private boolean mIsPaused = false;

    @Override
    protected void headsetConnectionChanged() {
        // Any headset connection change closes this dialog, whatever the new state.
        finish();
    }

    @Override
    protected void recordingStatusChanged(boolean isRecording) {
        if (isRecording) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tts_check);

        setDefaultToolbar("TTS Engine Check");
        if (Build.VERSION.SDK_INT >= 21) {
            mToolbar.setElevation(0);
        }
        // Taps outside the window do not close the dialog, so it ends only through OK, a headset
        // change or recording.
        setFinishOnTouchOutside(false);

        Intent intent = getIntent();
        boolean isPrefCheck = intent.getBooleanExtra(getString(R.string.tts_check_show), false);

        mCheckbox = (CheckBox) findViewById(R.id.chk_not_show_again);
        // The checkbox is shown only when the launcher passes the extra as true. When hidden it
        // stays unchecked, so OK then stores "show again" as true.
        if (!isPrefCheck) {
            mCheckbox.setVisibility(View.GONE);
        }
        mRlTTSReading = (RelativeLayout) findViewById(R.id.rl_tts_reading);
        mRlTTSCheck = (RelativeLayout) findViewById(R.id.rl_check_tts);
        mBtnSetting = (Button) findViewById(R.id.btn_setting);
        mBtnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Starts the system TTS settings screen by action string in a new task; returning
                // from it triggers reinitialisation in onResume.
                intent.setAction("com.android.settings.TTS_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        mBtnOK = (Button) findViewById(R.id.btn_ok);
        mBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored flag is the inverse of the checkbox, so ticking "don't show again"
                // saves false.
                PreferenceHelper.instance(getApplicationContext()).putShowTTSCheckDialog(!mCheckbox.isChecked());
                finish();
            }
        });

        mRlTTSCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRlTTSReading.setVisibility(View.VISIBLE);

                // Sets the language before speaking, so the sample uses the engine's current
                // language setting.
                TTS.getInstance(getApplicationContext()).setLanguage();
                TTS.getInstance(getApplicationContext()).speakWithoutQueue(getString(R.string
                        .tts_speech_synthesis_in_lan), new OnTTSCompleteListener() {
                    @Override
                    public void onCompleted() {
                        // The completion callback is posted to the UI thread before the view is
                        // touched, since Android view changes must happen on that thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mRlTTSReading.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsPaused) {
            TTS.getInstance(getApplicationContext()).reInitTTS(getApplicationContext());
        }
        mIsPaused = false;
    }
}
