/*
 * Shows and edits the vibration-notification settings: an on/off switch mirrored in a preference,
 * a summary of the vibration count and a summary of the apps chosen for vibration. initView
 * refreshes both summaries on create, on resume, when the headset connection changes and when the
 * notification setting changes. When the headset supports VIBRATION_COUNT_FROM_HEADSET, the count
 * is requested through the presenter and arrives later in onVibrationNotificationCount; otherwise
 * it is read from the local preference. Clicking a row either toggles the switch or opens the
 * count dialog or the app list.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.ActivityStarter;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;
import com.lge.cc.dit.toneNtalk.view.Dialog.VibrationCountSettingDialog;

public class VibrationSettingActivity extends NotificationSettingActivity {

    private LinearLayout mLLAppSettingVib;
    private LinearLayout mLLCountVib;

    private TextView mTvVibration;
    private TextView mTvVibrationCountSummary;
    private TextView mTvVibrationAppSummary;

    private Switch mSwitchVibration;

    /**
     * Stays -1 until the headset reports a count; the latest reported value, even an out-of-range
     * one, is handed to the count dialog as an extra.
     */
    private int mVibrationCountFromHeadset = -1;

    private void initView() {
        setNotificationAppsText(mTvVibrationAppSummary, false);
        setVibrationCountText();
    }

    /**
     * With headset support nothing is shown here; the label is set when the presenter calls back
     * onVibrationNotificationCount.
     */
    private void setVibrationCountText() {
        if (mPresenter.isSupportFeature(FeatureListUtil.eToneSettingList.VIBRATION_COUNT_FROM_HEADSET)) {
            mPresenter.getVibrationNotifCounter();
        } else {
            int vibrationCount = mPreferenceHelper.vibrateMessenger();
            // The stored count is 1-based while the label array is 0-based, so a stored 2 shows
            // vibrationCountList[1].
            vibrationCount -= 1;

            String[] vibrationCountList = getResources().getStringArray(R.array.vibration_count);

            // A stored value of 0 or less would give a negative index, so it is clamped to the
            // first label.
            if (vibrationCount < 0) {
                vibrationCount = 0;
            }
            mTvVibrationCountSummary.setText(vibrationCountList[vibrationCount]);
        }
    }

    @Override
    protected void headsetConnectionChanged() {
        initView();
    }

    /**
     * Recording status changes are ignored on this screen.
     */
    @Override
    protected void recordingStatusChanged(boolean isRecording) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // While the notification service is off, switch changes are neither stored nor reflected
        // in the label.
        if (!mPreferenceHelper.isNotificationServiceOn()) {
            return;
        }

        if (buttonView.getId() == R.id.sc_vibration_onoff) {
            mPreferenceHelper.putIsVibrateServiceOn(isChecked);
            // false selects the vibration service, the counterpart of the read service that
            // VoiceSettingActivity passes true for.
            setNotificationSetting(false);
            mTvVibration.setText(mSwitchVibration.isChecked() ? getString(R.string.switch_on) : getString(R.string.switch_off));
            mSwitchVibration.setContentDescription(mSwitchVibration.isChecked() ? getString(R.string.switch_on) : getString(R.string.switch_off));
        }

    }

    @Override
    public void onClick(View v) {
        ActivityStarter starter = null;
        if (v.getId() == R.id.item_vibraion_notification_count) {
            starter = new ActivityStarter(this, VibrationCountSettingDialog.class).putExtra(getString(R.string.vibration_count_from_headset), mVibrationCountFromHeadset);
        } else if (v.getId() == R.id.item_vibraion_notification_app_setting) {
            starter = new ActivityStarter(this, AppsNotificationActivity.class).putExtra("is_read_service_settings", false);
        } else if (v.getId() == R.id.item_vibraion_notification) {
            // Flips the stored value, then sets the switch from what was stored. setChecked fires
            // onCheckedChanged, which (when the service is on) writes the same value and refreshes
            // the label again.
            mPreferenceHelper.putIsVibrateServiceOn(!mSwitchVibration.isChecked());
            mSwitchVibration.setChecked(mPreferenceHelper.isVibrateServiceOn());
            setNotificationSetting(false);
            mTvVibration.setText(mSwitchVibration.isChecked() ? getString(R.string.switch_on) : getString(R.string.switch_off));
            mSwitchVibration.setContentDescription(mSwitchVibration.isChecked() ? getString(R.string.switch_on) : getString(R.string.switch_off));
            // Returns early because this row starts no screen.
            return;
        } else {
            super.onClick(v);
        }

        if (starter != null) {
            starter.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vibration_setting);
        setDefaultToolbar(getString(R.string.tone_n_talk_ios_vib_notification));

        mLLAppSettingVib = findViewById(R.id.item_vibraion_notification_app_setting);
        mTvVibrationCountSummary = findViewById(R.id.tv_vibration_count_summary);
        mTvVibrationAppSummary = findViewById(R.id.tv_vibration_app_summary);

        mLLCountVib = findViewById(R.id.item_vibraion_notification_count);
        mTvVibration = findViewById(R.id.tv_vibration_notification);

        mSwitchVibration = findViewById(R.id.sc_vibration_onoff);
        // The listener is attached before setChecked, so if the stored value differs from the
        // switch's initial state, onCheckedChanged runs and writes that same value back.
        mSwitchVibration.setOnCheckedChangeListener(this);
        mSwitchVibration.setChecked(mPreferenceHelper.isVibrateServiceOn());
        mTvVibration.setText(mSwitchVibration.isChecked() ? getString(R.string.switch_on) : getString(R.string.switch_off));
        mSwitchVibration.setContentDescription(mSwitchVibration.isChecked() ? getString(R.string.switch_on) : getString(R.string.switch_off));

        initView();
    }

    @Override
    public void onNotificationSettingChanged() {
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    void setNotificationSetting(boolean isRead) {
        super.setNotificationSetting(isRead);
    }

    /**
     * Receives the headset's count. A value of 1 to 3 selects the label at count - 1, posted to
     * the UI thread.
     */
    @Override
    public void onVibrationNotificationCount(int count) {
        mVibrationCountFromHeadset = count;
        final String[] stringArray = getResources().getStringArray(R.array.vibration_count);
        int value = 1;
        // Otherwise no label is set. Values below 1 become 1 and values above 3 become 3, e.g. 0
        // becomes 1 and 5 becomes 3, and the corrected value is sent through the presenter.
        if (mVibrationCountFromHeadset >= 1 && mVibrationCountFromHeadset <= 3) {
            final int index = mVibrationCountFromHeadset - 1;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTvVibrationCountSummary.setText(stringArray[index]);
                }
            });
        } else {
            // Out-of-range count from the headset is clamped to the nearest valid value
            if (mVibrationCountFromHeadset > 3) {
                value = 3;
            }
            mPresenter.setVibrationCount(value);
        }
    }
}
