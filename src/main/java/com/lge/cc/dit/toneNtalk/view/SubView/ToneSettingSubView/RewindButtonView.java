package com.lge.cc.dit.toneNtalk.view.SubView.ToneSettingSubView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.ActivityStarter;
import com.lge.cc.dit.toneNtalk.view.SubView.BaseSubView;
import com.lge.cc.dit.toneNtalk.view.activity.RewindButtonSettingActivity;

/**
 * Rewind button row of the headset settings; opens RewindButtonSettingActivity.
 * ToneSettingActivity writes the current button mode into its summary.
 */
public class RewindButtonView extends BaseSubView {

    public RewindButtonView(Context context) {
        super(context);
    }

    @Override
    protected void RefreshSubView(int profile, int state, boolean result, String deviceName, String deviceAddress) {
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.list_item_title)).setText(R.string.fast_rewind);
    }

    @Override
    public void onClick(View view) {
        new ActivityStarter(mParent, RewindButtonSettingActivity.class).start();
    }

    @Override
    protected void setView(Context context) {
        addView(LayoutInflater.from(context).inflate(R.layout.list_item_tone_setting, null));
    }
}
