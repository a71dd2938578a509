/*
 * Radio-button dialog for choosing the TTS speech rate. Options come from the tts_speed string
 * array, and the list opens with the saved speed index selected. A real change saves that index to
 * preferences, applies it to the TTS instance at once, and closes the dialog. The dialog also
 * closes when recording starts.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.utils.tts.TTS;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseRadioButtonActivity;

public class TTSSpeedSettingDialog extends BaseRadioButtonActivity implements View.OnClickListener{
    private TTS mTts = null;

    @Override
    protected void recordingStatusChanged(boolean isRecording) {
        if (isRecording) {
            finish();
        }
    }

    /**
     * Left empty, so unlike some other dialogs this one stays open when the headset connection
     * changes.
     */
    @Override
    protected void headsetConnectionChanged() {

    }

    @Override
    protected boolean changeCheck(int index) {
        boolean isChanged = super.changeCheck(index);
        if (isChanged && mIsInitialized) {
            // The list position is used directly as the speed value, both in preferences and in
            // TTS.setSpeed, so the array order must match the speed scale.
            PreferenceHelper.instance(getApplicationContext()).putVoiceSpeed(index);
            mTts.setSpeed(index);
            finish();
        }
        return isChanged;
    }

    @Override
    protected void initView() {
        setItemWithStringArray(getResources().getStringArray(R.array.tts_speed));

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_radio_button_list);

        mSelectedValue = PreferenceHelper.instance(getApplicationContext()).voiceSpeed();
        createItemList(linearLayout, mSelectedValue);

        setDefaultToolbar(getString(R.string.tone_n_talk_ios_speech_rate));
        if (Build.VERSION.SDK_INT >= 21) {
            mToolbar.setElevation(0);
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_default);
        // mTts must be set before initView, because a selection change uses it.
        mTts = TTS.getInstance(getApplicationContext());
        initView();
    }
}
