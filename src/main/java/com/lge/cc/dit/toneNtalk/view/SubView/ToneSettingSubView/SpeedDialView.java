package com.lge.cc.dit.toneNtalk.view.SubView.ToneSettingSubView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.ActivityStarter;
import com.lge.cc.dit.toneNtalk.view.SubView.BaseSubView;
import com.lge.cc.dit.toneNtalk.view.activity.SpeedDialActivity;

/**
 * Call button row of the headset settings; opens SpeedDialActivity. ToneSettingActivity writes the
 * current speed dial mode into its summary.
 */
public class SpeedDialView extends BaseSubView {

    public SpeedDialView(Context context) {
        super(context);
    }

    @Override
    protected void RefreshSubView(int profile, int state, boolean result, String deviceName, String deviceAddress) {
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.list_item_title)).setText(R.string.tone_n_talk_ios_setting_call_btn);
    }

    @Override
    public void onClick(View view) {
        new ActivityStarter(mParent, SpeedDialActivity.class).start();
    }

    @Override
    protected void setView(Context context) {
        addView(LayoutInflater.from(context).inflate(R.layout.list_item_tone_setting, null));
    }
}
