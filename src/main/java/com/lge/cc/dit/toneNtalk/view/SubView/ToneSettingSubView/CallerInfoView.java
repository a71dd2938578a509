package com.lge.cc.dit.toneNtalk.view.SubView.ToneSettingSubView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnBluetoothHeadsetStatusInfoListener;
import com.lge.cc.dit.toneNtalk.view.SubView.BaseSubView;

/**
 * Caller information row of the headset settings: a switch that turns the headset's caller name
 * announcement on or off, showing the state the headset reports.
 */
public class CallerInfoView extends BaseSubView implements OnBluetoothHeadsetStatusInfoListener {

    private Switch mSwitch = null;
    private TextView mTvSummary = null;

    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setHeadsetState(isChecked);
            setSummary(isChecked);
        }
    };

    public CallerInfoView(Context context) {
        super(context);
    }

    /** Sends the switch's new state to the headset. */
    protected void setHeadsetState(boolean isOn) {
        mPresenter.setCallerID(isOn);
    }

    /** Asks the headset for its state; it answers through the headset info listener. */
    protected void requestHeadsetState() {
        mPresenter.getCallerNameStatus();
    }

    protected int getTitle() {
        return R.string.tone_n_talk_caller_info;
    }

    private void setSummary(boolean isOn) {
        mTvSummary.setText(isOn ? mContext.getString(R.string.switch_on) : mContext.getString(R.string.switch_off));
    }

    @Override
    protected void RefreshSubView(int profile, int state, boolean result, String deviceName, String deviceAddress) {
        if (state == 1) {
            requestHeadsetState();
        }
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.list_item_title)).setText(getTitle());
        mTvSummary = (TextView) findViewById(R.id.list_item_summary);

        mSwitch = (Switch) findViewById(R.id.sw_tone_setting_item);
        mSwitch.setVisibility(View.VISIBLE);
        mSwitch.setOnCheckedChangeListener(mCheckedChangeListener);
        setSummary(mSwitch.isChecked());

        mPresenter.registerOnHeadsetInfoListener(this);
    }

    @Override
    public void onClick(View view) {
        mSwitch.toggle();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mPresenter.unRegisterOnHeadsetInfoListener(this);
    }

    @Override
    protected void setView(Context context) {
        addView(LayoutInflater.from(context).inflate(R.layout.list_item_tone_setting, null));
    }

    @Override
    public void onCallerNameStatus(boolean isOn) {
        showHeadsetState(isOn);
    }

    protected void showHeadsetState(final boolean isOn) {
        mParent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing the headset's state must not send it back.
                mSwitch.setOnCheckedChangeListener(null);
                mSwitch.setChecked(isOn);
                mSwitch.setOnCheckedChangeListener(mCheckedChangeListener);
                setSummary(isOn);
            }
        });
    }

    @Override
    public void onVoiceCommandStatus(boolean isOn) {
    }

    @Override
    public void onVibrationNotificationCount(int count) {
    }

    @Override
    public void onBluetoothHeadsetEQSetting(int eqMode) {
    }

    @Override
    public void onBluetoothHeadsetBatteryLevel(int index, int level) {
    }

    @Override
    public void onBluetoothHeadsetVolumeLevel(int level, int max) {
    }
}
