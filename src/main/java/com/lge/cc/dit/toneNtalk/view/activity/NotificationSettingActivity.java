/*
 * Shows voice and vibration notification switches and saves their on/off state through
 * PreferenceHelper. The settings block is hidden when the app is not a notification listener, or,
 * below API 18, not an accessibility service, as reported by SystemUtil. onCreate builds the
 * action bar, registers the headset listener, wires the views and runs the inherited
 * accessibilityAndNotiMangerSetting. onResume reloads from preferences, re-checks the listener
 * status and registers for setting-change callbacks; onPause unregisters them. Headset changes and
 * setting-change callbacks also re-run initView, and onDestroy saves the current listener status.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.devicemodel.BaseModel;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnBluetoothHeadsetStatusInfoListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnNotificationSettingChangedListener;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;
import com.lge.cc.dit.toneNtalk.utils.SystemUtil;
import com.lge.cc.dit.toneNtalk.utils.ViewControlUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.AppsBean;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseAccessibilityActivity;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingActivity extends BaseAccessibilityActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        OnBluetoothHeadsetStatusInfoListener,
        OnNotificationSettingChangedListener {

    private TextView mTvTitle = null;
    private TextView mTvVibrationSummary = null;
    private TextView mTvVoiceSummary = null;

    private TextView mTvVoiceNoti = null;
    private TextView mTvVibrationNoti = null;

    private ImageView mImgViewBack = null;

    private Switch mSwitchVoice = null;
    private Switch mSwitchVibraion = null;

    private LinearLayout mLLNotificationSetting = null;
    /**
     * Selectors for setNotificationSetting: true picks the voice switch and the read-service
     * preference, false picks the vibration switch and the vibrate-service preference.
     */
    private static final boolean VOICE = true;
    private static final boolean VIBRATION = false;
    private RelativeLayout mVoiceNotificationLayout = null;
    private RelativeLayout mVibrationNotificationLayout = null;

    PreferenceHelper mPreferenceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);

        this.initActionBar();

        // Registered for the whole activity lifetime; onDestroy unregisters it.
        mPresenter.registerOnHeadsetInfoListener(this);

        initComponent();

        accessibilityAndNotiMangerSetting();
    }

    /**
     * Reloads both switches and the model-specific summary texts whenever the connected headset
     * changes.
     */
    protected void headsetConnectionChanged() {
        initView();
    }


    private void initComponent(){
        mSwitchVoice = findViewById(R.id.setting_voice_onoff);
        // Set from the layout's initial checked state, before preferences are applied;
        // onCheckedChanged refreshes it when the switch actually changes.
        mSwitchVoice.setContentDescription(mSwitchVoice.isChecked() ?
                getResources().getString(R.string.switch_on) :
                getResources().getString(R.string.switch_off));
        mSwitchVibraion = findViewById(R.id.setting_vibration_onoff);
        mSwitchVibraion.setContentDescription(mSwitchVibraion.isChecked() ?
                getResources().getString(R.string.switch_on) :
                getResources().getString(R.string.switch_off));
        mLLNotificationSetting = findViewById(R.id.ll_notification_setting);
        mPreferenceHelper = PreferenceHelper.instance(getApplicationContext());

        // Attached before initView runs, so setChecked calls in setNotificationSetting also reach
        // onCheckedChanged whenever they change the checked state.
        mSwitchVoice.setOnCheckedChangeListener(this);
        mSwitchVibraion.setOnCheckedChangeListener(this);

        mTvVibrationSummary = findViewById(R.id.tv_vibration_notification_summary);
        mTvVoiceSummary = findViewById(R.id.tv_voice_notification_summary);

        mVoiceNotificationLayout = findViewById(R.id.voice_notificaion_layout);
        mVibrationNotificationLayout = findViewById(R.id.vibraion_notification_layout);

        mTvVoiceNoti = findViewById(R.id.tv_voice_notification);
        mTvVibrationNoti = findViewById(R.id.tv_vibration_notification_title);

        // The model name is compared as a string against enum names, and this runs only from
        // onCreate. A later headset change does not re-evaluate whether the vibration row is
        // hidden.
        if(BaseModel.TYPE.HBSAL4.toString().equals(mPresenter.getModelName())
                || BaseModel.TYPE.HBSPAL4.toString().equals(mPresenter.getModelName())
                || BaseModel.TYPE.HBSAL5.toString().equals(mPresenter.getModelName())
                || BaseModel.TYPE.HBSPAL5.toString().equals(mPresenter.getModelName())
                || BaseModel.TYPE.HBSFL7.toString().equals(mPresenter.getModelName())
                || BaseModel.TYPE.HBSPFL7.toString().equals(mPresenter.getModelName())
                || BaseModel.TYPE.HBSPFL7P.toString().equals(mPresenter.getModelName())){
            mVibrationNotificationLayout.setVisibility(View.GONE);
        }


    }

    private void initView(){
        // Only HBSF110 gets the neckband/earbud wording; other models keep the summary text from
        // the layout.
        if(BaseModel.TYPE.HBSF110.toString().equals(mPresenter.getModelName())){
            mTvVibrationSummary.setText(getString(R.string.tone_n_talk_ios_set_vib_neckband));
            mTvVoiceSummary.setText(getString(R.string.tone_n_talk_ios_set_earbud_noti));
        }

        // Voice runs first, then vibration. setContentDescriptions runs last so it reads the final
        // switch descriptions and enabled states.
        setNotificationSetting(VOICE);
        setNotificationSetting(VIBRATION);
        setContentDescriptions();
    }

    private void initActionBar() {

        setToolbar();

        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            // The custom view replaces the default title. The title and back views are looked up
            // only when an action bar exists.
            mActionBar.setCustomView(R.layout.actionbar_switch);
            mActionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);

            mTvTitle = findViewById(R.id.tv_title);
            mTvTitle.setText(getResources().getString(R.string.tone_n_talk_ios_notification_setting));

            mImgViewBack = (ImageView) findViewById(R.id.iv_actionbar_back);
            mImgViewBack.setOnClickListener(mOnClickListener);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Handles only the action-bar back arrow; the notification rows go through onClick.
     */
    View.OnClickListener mOnClickListener = (v) -> {
        switch (v.getId()) {
            case R.id.iv_actionbar_back:
                finish();
                break;
        }
    };

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // Each row opens its own detail screen; intent is reused by both branches.
            case R.id.vibraion_notification_layout: {
                intent = new Intent(NotificationSettingActivity.this, VibrationSettingActivity.class);
                startActivity(intent);
            }break;

            case R.id.voice_notificaion_layout: {
                intent = new Intent(NotificationSettingActivity.this, VoiceSettingActivity.class);
                startActivity(intent);
            }break;
            default:break;
        }
    }

    /*
     Added for checking notification Application ON/OFF status
     */

    @Override
    public void onDestroy() {
        // Saves the current listener status so later reads of isNotificationServiceOn reflect the
        // system state at the time this screen closes.
        mPresenter.unRegisterOnHeadsetInfoListener(this);
        // Need to know the status of notifcation listner
        mPreferenceHelper.putIsNotificationServiceOn(TmpCheckAccessibility());
        super.onDestroy();
    }

    /*
       Added for checking notification Status
    */
    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so only a resumed instance receives
        // setting-change callbacks.
        mPresenter.unRegisterOnNotificationSettingChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initView shows the stored state first. CheckAccessibility(true) then either refreshes
        // both switches, if the service is enabled, or stores the current status and reloads the
        // view.
        initView();
        CheckAccessibility(true);
        mPresenter.registerOnNotificationSettingListener(this);

    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Toggles are ignored while the notification service flag is off. This also keeps the
        // forced uncheck in setNotificationSetting from overwriting the saved preference.
        if(!mPreferenceHelper.isNotificationServiceOn()) return;

        if (buttonView.getId() == R.id.setting_voice_onoff) {
            mPreferenceHelper.putIsReadServiceOn(isChecked);
            // Re-reads the just-saved value so the switch, the container visibility and the
            // vibration feature rules stay consistent.
            setNotificationSetting(VOICE);

            mSwitchVoice.setContentDescription(mSwitchVoice.isChecked() ?
                    getResources().getString(R.string.switch_on) :
                    getResources().getString(R.string.switch_off));

        } else if (buttonView.getId() == R.id.setting_vibration_onoff) {
            mPreferenceHelper.putIsVibrateServiceOn(isChecked);
            setNotificationSetting(VIBRATION);

            mSwitchVibraion.setContentDescription(mSwitchVibraion.isChecked() ?
                    getResources().getString(R.string.switch_on) :
                    getResources().getString(R.string.switch_off));

        }

    }

    void setNotificationSetting(boolean type) {
        // The conditional operator binds looser than &&, so the feature check applies only to
        // vibration. For example, a stored vibrate value of true with
        // VIBRATION_NOTIFICATION_DISABLED supported yields false, while voice is just
        // isReadServiceOn.
        boolean isOn = type ? mPreferenceHelper.isReadServiceOn() :
                mPreferenceHelper.isVibrateServiceOn()
                        && !mPresenter.isSupportFeature(FeatureListUtil.eMainList.VIBRATION_NOTIFICATION_DISABLED);

        Switch sw = type ? mSwitchVoice : mSwitchVibraion;
        sw.setChecked(isOn);

        boolean isNotificationServiceOn = mPreferenceHelper.isNotificationServiceOn();
        mPresenter.setNotificationView();


        // Shows or hides the whole settings block from the stored service flag. When the flag is
        // off, the switch is shown unchecked but the stored preference is left as it was.
        ViewControlUtil.toggleView(mLLNotificationSetting, isNotificationServiceOn);
        if (!isNotificationServiceOn) sw.setChecked(false);

        // If only vibration is not supported.
        LinearLayout ll_separator = findViewById(R.id.ll_notification_setting_vibration);
        // Runs on every call, voice included. When vibration is disabled for the device, the
        // stored vibrate flag is cleared and the vibration item and its separator are hidden;
        // otherwise the separator is shown again.
        if(mPresenter.isSupportFeature(FeatureListUtil.eMainList.VIBRATION_NOTIFICATION_DISABLED)) {
            mPreferenceHelper.putIsVibrateServiceOn(false);
            ViewControlUtil.toggleView((RelativeLayout)findViewById(R.id.item_vibraion_notification), false);
            if(ll_separator != null)
                ll_separator.setVisibility(View.GONE);
        }
        else if(ll_separator != null)
            ll_separator.setVisibility(View.VISIBLE);
    }


    @Override
    public void onBluetoothHeadsetBatteryLevel(int batteryLevel, int state) {

    }

    @Override
    public void onBluetoothHeadsetVolumeLevel(int volumeLevel, int maxVolumeLevel) {

    }

    @Override
    public void onBluetoothHeadsetEQSetting(int eqMode) {

    }

    @Override
    public void onVibrationNotificationCount(int vibrateCount) {
    }

    @Override
    public void onCallerNameStatus(boolean isOn) {

    }

    @Override
    public void onVoiceCommandStatus(boolean isOn) {

    }

    @Override
    public void onNotificationSettingChanged() {
        initView();
    }


    /*
   Activity is started for get result..
   check accessibility service is enabled in callback and proceed notification status...
*/
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent intent) {
        super.onActivityResult(reqCode, resultCode, intent);
        // For request code 6, re-reads the listener status on return and saves it.
        if(reqCode == 6) {
            mPreferenceHelper.putIsNotificationServiceOn(TmpCheckAccessibility());
        }
    }

    @Override
    protected void StartAccessibitiyDeviceSettingActivity(String action, int requestCode) {
        // Launched for a result so that onActivityResult can re-check the listener status
        // afterward.
        startActivityForResult(new Intent(action), requestCode);
    }

    @Override
    protected void recordingStatusChanged(boolean isRecording) {
        // The screen closes as soon as recording starts; a stop notification does nothing.
        if(isRecording)
        {
            finish();
        }
    }

    /**
     * Counts launcher activities whose package is marked checked in the stored notification app
     * list for the given type. The app's own package and the contacts app are skipped. Stored
     * entries for packages with no launcher activity are not counted. Example: stored A=true,
     * B=false, C=true with only A and B installed gives 1.
     */
    void setNotificationAppsText(TextView tv, boolean type) {
        PackageManager mPManager = getApplicationContext().getPackageManager();
        Intent mIntent= new Intent(Intent.ACTION_MAIN, null);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launchables = mPManager.queryIntentActivities(mIntent,0);

        ArrayList<AppsBean> notification = mPreferenceHelper.getNotificationApps(type);
        int noupdate_count = notification.size();
        int count = 0;
        for(ResolveInfo item : launchables) {
            if(getPackageName().equals(item.activityInfo.applicationInfo.packageName)) continue;
            if("com.android.contacts".equals(item.activityInfo.applicationInfo.packageName)) continue;

            boolean isChecked = false;
            // Linear search in which the first matching entry wins. getIsCheck goes through
            // parseBoolean, so any text other than "true" (case-insensitive) counts as unchecked.
            for(int idx = 0; idx < noupdate_count; idx++) {
                if(notification.get(idx).getPackageName().equals(item.activityInfo.applicationInfo.packageName)) {
                    isChecked = Boolean.parseBoolean(notification.get(idx).getIsCheck());
                    break;
                }
            }
            if(isChecked) count += 1;
        }

        tv.setText(String.format(getResources().getString(R.string.tone_n_talk_ios_selected_apps_2), count));
    }

    private boolean TmpCheckAccessibility() {
        // Notification listeners exist from API 18 (JELLY_BEAN_MR2); older releases fall back to
        // the accessibility service check.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return SystemUtil.isContainedInAccessibility(getApplicationContext());
        }
        else {
            return SystemUtil.isContainedInNotificationListeners(getApplicationContext());
        }
    }

    /**
     * If the relevant service is enabled, applies it and returns. Otherwise, with isTmp false,
     * nothing happens; with true, the status is stored and the view reloaded.
     */
    private void CheckAccessibility(boolean isTmp) {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if(SystemUtil.isContainedInAccessibility(getApplicationContext())) {
                setAccessibilitySetting();
                return;
            }
            if(isTmp == false) return;
        }
        else {
            if(SystemUtil.isContainedInNotificationListeners(getApplicationContext())) {
                setAccessibilitySetting();
                return;
            }
            if(isTmp == false) return;
        }
        // Reaching here means the check above failed, so the stored flag normally becomes false
        // and initView hides the settings block.
        mPreferenceHelper.putIsNotificationServiceOn(TmpCheckAccessibility());
        initView();
    }

    @Override
    protected void setAccessibilitySetting() {
        super.setAccessibilitySetting();

        // After the base handling, both switches are re-applied from preferences.
        setNotificationSettingAll();
    }

    private void setContentDescriptions(){
        // Builds the voice row's TalkBack text. With the summary enabled it reads as title,
        // summary, switch state and the talkback hint; otherwise it is only the switch state. The
        // vibration row below follows the same pattern.
        StringBuilder contentDescription = new StringBuilder();
        if(mTvVoiceSummary.isEnabled()){
            contentDescription.append(mTvVoiceNoti.getText()).append(", ").
                    append(mTvVoiceSummary.getText()).append(", ").
                    append(mSwitchVoice.getContentDescription()).append(", ").
                    append(getResources().getString(R.string.switch_talkback));
        }else{
            contentDescription.append(mSwitchVoice.getContentDescription());
        }
        mVoiceNotificationLayout.setContentDescription(contentDescription);

        StringBuilder contentDescription1 = new StringBuilder();
        if(mTvVibrationSummary.isEnabled()){
            contentDescription1.append(mTvVibrationNoti.getText()).append(", ").
                    append(mTvVibrationSummary.getText()).append(", ").
                    append(mSwitchVibraion.getContentDescription()).append(", ").
                    append(getResources().getString(R.string.switch_talkback));
        }else{
            contentDescription1.append(mSwitchVibraion.getContentDescription());
        }
        mVibrationNotificationLayout.setContentDescription(contentDescription1);
    }

    private void setNotificationSettingAll(){
        setNotificationSetting(VOICE);
        setNotificationSetting(VIBRATION);
    }
}
