/*
 * Shows and edits the voice read-out notification settings: a master switch for the read service,
 * three option switches (read when the display is off, beep only, reduce volume while music plays)
 * and summaries for the beep sound, read speed and selected apps. Each option switch writes its
 * own preference directly, while the master switch also calls setNotificationSetting(true).
 * initView re-reads the summaries on create, on resume, on a headset connection change and on a
 * notification setting change. Rows open the app list, the sound dialog or the speed dialog, or
 * toggle the master switch. The screen closes itself when recording starts.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.ActivityStarter;
import com.lge.cc.dit.toneNtalk.utils.BeepSoundUtil;
import com.lge.cc.dit.toneNtalk.utils.ViewControlUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.Dialog.AlarmSoundSettingDialog;
import com.lge.cc.dit.toneNtalk.view.Dialog.TTSSpeedSettingDialog;

public class VoiceSettingActivity extends NotificationSettingActivity {

    private LinearLayout mTvVoiceApp;
    private RelativeLayout mSoundLayout;
    private RelativeLayout mSreenLayout;
    private RelativeLayout mMusicLayout;
    private LinearLayout mLLSound;
    private LinearLayout mLLTTSSpeed;

    private TextView mTvVoice;
    private TextView mTvBeepSoundSummary;
    private TextView mTvReadSpeedSummary;
    private TextView mTvVoiceAppSummary;

    private Switch mSc_screen_off;
    private Switch mSc_sound_only;
    private Switch mSc_music_mute;

    private Switch mSwitchVoice;

    private void initView() {
        setBeepSoundText();
        setTTSSpeed();
        setNotificationAppsText(mTvVoiceAppSummary, true);
    }

    private void setBeepSoundText() {
        // if the sound beep selected matches with the value list of sound beep
        int beepSoundIndex = BeepSoundUtil.getBeepSoundValueList(this).indexOf(mPreferenceHelper.beepSound());
        // The label is looked up by the stored beep value's position in BeepSoundUtil's value
        // list. A value missing from the list (index -1) or past the end of the label array shows
        // "Error".
        String[] beepsoundList = getResources().getStringArray(R.array.beep_sound);
        String text = (beepSoundIndex >= 0 && beepSoundIndex <= beepsoundList.length - 1) ? beepsoundList[beepSoundIndex] : "Error";
        mTvBeepSoundSummary.setText(text);
    }

    private void setTTSSpeed() {
        // The stored speed is used directly as the index into the tts_speed labels, e.g. 0 selects
        // the first label.
        int voiceSpeed = mPreferenceHelper.voiceSpeed();
        String[] ttsSpeedList = getResources().getStringArray(R.array.tts_speed);
        mTvReadSpeedSummary.setText(ttsSpeedList[voiceSpeed]);
    }

    /**
     * Passes the clicked view to ViewControlUtil.compoundButtonClick.
     */
    public void compoundClick(View v) {
        ViewControlUtil.compoundButtonClick(v);
    }


    @Override
    protected void headsetConnectionChanged() {
        initView();
    }

    @Override
    protected void recordingStatusChanged(boolean isRecording) {
        // Only the start of recording closes this screen; the end of recording does nothing.
        if (isRecording) {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // With the notification service off, changes to any of the four switches are not stored.
        if (!mPreferenceHelper.isNotificationServiceOn()) {
            return;
        }

        // The option switches write through PreferenceHelper.instance(getApplicationContext())
        // rather than the inherited mPreferenceHelper.
        if (buttonView.getId() == R.id.switch_screen_off_setting) {
            PreferenceHelper.instance(getApplicationContext()).putReadWhenDisplayOff(isChecked);
        }
        else if (buttonView.getId() == R.id.switch_sound_only_setting) {
            PreferenceHelper.instance(getApplicationContext()).putBeepOnly(isChecked);
        }
        else if (buttonView.getId() == R.id.switch_music_setting) {
            PreferenceHelper.instance(getApplicationContext()).putReduceVolumeWhenMusicPlaying(isChecked);
        }
        else if (buttonView.getId() == R.id.sc_voice_onoff) {
            mPreferenceHelper.putIsReadServiceOn(isChecked);
            // true selects the read service, in contrast to the false passed by
            // VibrationSettingActivity.
            setNotificationSetting(true);
            mTvVoice.setText(mSwitchVoice.isChecked() ? getString(R.string.switch_on) : getString(R.string.switch_off));
            mSwitchVoice.setContentDescription(mSwitchVoice.isChecked() ? getString(R.string.switch_on) : getString(R.string.switch_off));
        }

    }

    @Override
    public void onClick(View v) {
        ActivityStarter starter = null;
        if (v.getId() == R.id.item_voice_notificaion_app_setting) {
            starter = new ActivityStarter(this, AppsNotificationActivity.class).putExtra("is_read_service_settings", true);
        } else if (v.getId() == R.id.item_voice_notificaion_sound_setting) {
            starter = new ActivityStarter(this, AlarmSoundSettingDialog.class);
        } else if (v.getId() == R.id.item_voice_notificaion_tts_speed) {
            starter = new ActivityStarter(this, TTSSpeedSettingDialog.class);
        } else if (v.getId() == R.id.item_voice_notificaion) {
            // Toggles the stored value and then drives the switch from it. setChecked re-enters
            // onCheckedChanged, which stores the same value again when the service is on.
            mPreferenceHelper.putIsReadServiceOn(!mSwitchVoice.isChecked());
            mSwitchVoice.setChecked(mPreferenceHelper.isReadServiceOn());
            setNotificationSetting(true);
            mTvVoice.setText(mSwitchVoice.isChecked() ? getString(R.string.switch_on) : getString(R.string.switch_off));
            mSwitchVoice.setContentDescription(mSwitchVoice.isChecked() ? getString(R.string.switch_on) : getString(R.string.switch_off));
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
        setContentView(R.layout.activity_voice_setting);
        setDefaultToolbar(getString(R.string.tone_n_talk_ios_voice_notification));

        mSc_screen_off = findViewById(R.id.switch_screen_off_setting);
        // Each option switch is set before its listener is attached, so restoring its state here
        // writes nothing back.
        mSc_screen_off.setChecked(PreferenceHelper.instance(getApplicationContext()).isReadWhenDisplayOff());
        mSc_screen_off.setOnCheckedChangeListener(this);

        mSc_sound_only = findViewById(R.id.switch_sound_only_setting);
        mSc_sound_only.setChecked(PreferenceHelper.instance(getApplicationContext()).isBeepOnly());
        mSc_sound_only.setOnCheckedChangeListener(this);

        mSc_music_mute = findViewById(R.id.switch_music_setting);
        mSc_music_mute.setChecked(PreferenceHelper.instance(getApplicationContext()).isReduceVolumeWhenMusicPlaying());
        mSc_music_mute.setOnCheckedChangeListener(this);

        mTvVoiceApp = findViewById(R.id.item_voice_notificaion_app_setting);

        mSoundLayout = findViewById(R.id.rl_sound_only);
        mSreenLayout = findViewById(R.id.rl_screen_off);
        mMusicLayout = findViewById(R.id.rl_root_layout);

        mTvBeepSoundSummary = findViewById(R.id.tv_beep_sound_summary);
        mTvVoiceAppSummary = findViewById(R.id.tv_voice_app_summary);
        mTvReadSpeedSummary = findViewById(R.id.tv_read_speed_summary);

        mLLSound = findViewById(R.id.item_voice_notificaion_sound_setting);
        mLLTTSSpeed = findViewById(R.id.item_voice_notificaion_tts_speed);
        mTvVoice = findViewById(R.id.tv_voice_notification);

        mSwitchVoice = findViewById(R.id.sc_voice_onoff);
        // Here the listener is attached first, so if the stored value differs from the switch's
        // initial state, setChecked writes that value back and calls setNotificationSetting(true).
        mSwitchVoice.setOnCheckedChangeListener(this);
        mSwitchVoice.setChecked(mPreferenceHelper.isReadServiceOn());

        mTvVoice.setText(mSwitchVoice.isChecked() ? getString(R.string.switch_on) : getString(R.string.switch_off));
        mSwitchVoice.setContentDescription(mSwitchVoice.isChecked() ? getString(R.string.switch_on) : getString(R.string.switch_off));

        initView();
    }

    @Override
    public void onNotificationSettingChanged() {
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading on every resume keeps the summaries in line with preferences changed while
        // this screen was not in front.
        initView();
    }

    @Override
    void setNotificationSetting(boolean isRead) {
        super.setNotificationSetting(isRead);
    }
}
