package com.lge.cc.dit.toneNtalk.view.SubView.ToneSettingSubView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnVoiceLanguageSettingListener;
import com.lge.cc.dit.toneNtalk.utils.ActivityStarter;
import com.lge.cc.dit.toneNtalk.view.Dialog.VoiceLanguageSettingDialog;
import com.lge.cc.dit.toneNtalk.view.SubView.BaseSubView;

import java.util.ArrayList;

/**
 * Voice prompt language row of the headset settings: shows the headset's current language and
 * opens VoiceLanguageSettingDialog with request code 13, after which ToneSettingActivity refreshes
 * this row.
 */
public class VoicePromptView extends BaseSubView implements OnVoiceLanguageSettingListener {

    private TextView mTvSummary = null;
    private ArrayList<String> mLanguageList = new ArrayList<>();
    private int mCurrentLanguage = -1;

    public VoicePromptView(Context context) {
        super(context);
    }

    private void setSummary() {
        mParent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCurrentLanguage >= 0 && mCurrentLanguage < mLanguageList.size()) {
                    mTvSummary.setText(mLanguageList.get(mCurrentLanguage));
                }
            }
        });
    }

    @Override
    protected void RefreshSubView(int profile, int state, boolean result, String deviceName, String deviceAddress) {
        // The headset answers in onGetLanguageSet and onGetCurrentLanguage.
        if (state == 1) {
            mPresenter.requestVoiceLanguage();
        }
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.list_item_title)).setText(R.string.tone_n_talk_ios_vp_language);
        mTvSummary = (TextView) findViewById(R.id.list_item_summary);

        mPresenter.registerOnVoiceLanguageSettingListener(this);
    }

    @Override
    public void onClick(View view) {
        new ActivityStarter(mParent, VoiceLanguageSettingDialog.class, 13).start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mPresenter.unRegisterOnVoiceLanguageSettingListener(this);
    }

    @Override
    protected void setView(Context context) {
        addView(LayoutInflater.from(context).inflate(R.layout.list_item_tone_setting, null));
    }

    @Override
    public void onGetLanguageSet(int index) {
        mLanguageList = mPresenter.getLanguageSet(index);
        setSummary();
    }

    @Override
    public void onGetCurrentLanguage(int index) {
        mCurrentLanguage = index;
        setSummary();
    }
}
