package com.lge.cc.dit.toneNtalk.view.SubView.ToneSettingSubView;

import android.content.Context;

import com.lge.cc.dit.toneNtalk.R;

/**
 * Voice command row of the headset settings: a switch that turns the headset's voice command on
 * or off, showing the state the headset reports.
 */
public class VoiceCommandView extends CallerInfoView {

    public VoiceCommandView(Context context) {
        super(context);
    }

    @Override
    protected void setHeadsetState(boolean isOn) {
        mPresenter.setVoiceCommand(isOn);
    }

    @Override
    protected void requestHeadsetState() {
        mPresenter.getVoiceCommandStatus();
    }

    @Override
    protected int getTitle() {
        return R.string.tone_n_talk_voice_command;
    }

    @Override
    public void onCallerNameStatus(boolean isOn) {
    }

    @Override
    public void onVoiceCommandStatus(boolean isOn) {
        showHeadsetState(isOn);
    }
}
