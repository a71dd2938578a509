/*
 * Headset settings screen built from a list of feature rows. initView fills mViewGroup with rows
 * for the features the presenter reports, falling back to a fixed default list when that list is
 * empty. Each onResume registers this activity as the presenter's voice-dial listener and
 * refreshes the speed-dial, fast-forward and rewind summaries from preferences. During that
 * refresh, stored indexes that no longer fit their string arrays are clamped or reset, and onPause
 * removes the listener. When the device supports voice dial, the speed-dial summary is written in
 * onGetVoiceDial instead, and a result for request code 13 refreshes the voice-language row.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnVoiceDialListener;
import com.lge.cc.dit.toneNtalk.model.manager.ConnectionManager;
import com.lge.cc.dit.toneNtalk.model.manager.DeviceInfoManager;
import com.lge.cc.dit.toneNtalk.presenter.Presenter;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.SubView.BaseSubView;
import com.lge.cc.dit.toneNtalk.view.SubView.FeatureListViewControl;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class ToneSettingActivity extends BaseActivity implements OnVoiceDialListener {

    private LinearLayout mViewGroup = null;

    private ArrayList<FeatureListUtil.eToneSettingList> mDefaultUIList = null;

    /**
     * Fallback row order used when the presenter returns no features; initView copies it into
     * mDefaultUIList.
     */
    private FeatureListUtil.eToneSettingList[] mFeatureListArray = new FeatureListUtil.eToneSettingList[]{
            FeatureListUtil.eToneSettingList.ACTIVITY_TRACKER_VIEW,
            FeatureListUtil.eToneSettingList.SPEED_DIAL_VIEW,
            FeatureListUtil.eToneSettingList.FF_BUTTON_VIEW,
            FeatureListUtil.eToneSettingList.REWIND_BUTTON_VIEW,
            FeatureListUtil.eToneSettingList.CALLER_INFO_VIEW,
            FeatureListUtil.eToneSettingList.VOICE_COMMAND_VIEW,
            FeatureListUtil.eToneSettingList.VP_VIEW};

    private void initView() {
        setDefaultToolbar(getString(R.string.tone_n_talk_ios_headset_setting));

        mViewGroup = (LinearLayout) findViewById(R.id.ll_notification_setting);

        mDefaultUIList = new ArrayList<>(Arrays.asList(mFeatureListArray));
        // The copy is passed through removeDuplicate and replaced by the result, so the fallback
        // list is ready before onInitLayout runs.
        mDefaultUIList = FeatureListViewControl.removeDuplicate(mDefaultUIList);

        onInitLayout();
    }

    private boolean isVoiceDial() {
        return DeviceInfoManager.getInstance(getApplication()).isVoiceDial();
    }

    private void onInitLayout() {
        // feature list of the tone setting screen
        ArrayList<FeatureListUtil.eToneSettingList> featureArray =
                mPresenter.getModelFeatureList(1);

        // Clearing first means a repeated call rebuilds the rows instead of adding a second set.
        mViewGroup.removeAllViews();

        if (!featureArray.isEmpty()) {
            FeatureListViewControl.addChildViews(ToneSettingActivity.this, mViewGroup, featureArray);
        } else {
            FeatureListViewControl.addChildViews(ToneSettingActivity.this, mViewGroup, mDefaultUIList);
        }

        mViewGroup.invalidate();
    }

    private void setActivityTracker() {

    }

    private void setCallButtonSetting() {
        // With voice dial the row is not written here; ConnectionManager is asked for the
        // voice-dial state, and onGetVoiceDial sets the speed-dial summary.
        if (isVoiceDial()) {
            ConnectionManager.getInstance(getApplicationContext()).getVoiceDial();
        } else {
            View view = FeatureListViewControl.getChildView(mViewGroup,
                    FeatureListUtil.eToneSettingList.SPEED_DIAL_VIEW);
            if (view != null) {
                String[] speedDialModes = getResources().getStringArray(R.array.speed_dial_mode);
                int mode = PreferenceHelper.instance(getApplicationContext()).speedDialMode(false);
                // A device without voice dial cannot keep the voice-dial mode, so that index is
                // swapped for the call-history index and saved before it picks the summary from
                // speed_dial_mode.
                if (mode == getResources().getInteger(R.integer.speed_dial_voice_dial)) {
                    mode = getResources().getInteger(R.integer.speed_dial_call_history);
                    PreferenceHelper.instance(getApplicationContext()).putSpeedDialMode(mode);
                }
                String summary = speedDialModes[mode];

                ((TextView) view.findViewById(R.id.list_item_summary)).setText(summary);
            }
        }
    }

    private void setFFButtonSetting() {
        View view = FeatureListViewControl.getChildView(mViewGroup,
                FeatureListUtil.eToneSettingList.FF_BUTTON_VIEW);
        if (view != null) {
            String modeStr = "";
            String[] ffButtonSettings = getResources().getStringArray(R.array.ff_button_setting);
            int FFButtonMode = PreferenceHelper.instance(getApplicationContext()).getFFButtonMode();

            // An index beyond the array is clamped to the last entry and saved; with three
            // entries, a stored 5 becomes 2.
            if (FFButtonMode > ffButtonSettings.length - 1) {
                FFButtonMode = ffButtonSettings.length - 1;
                PreferenceHelper.instance(getApplicationContext()).putFFButtonMode(FFButtonMode);
            }
            if (ffButtonSettings != null && ffButtonSettings.length > 0) {
                // A negative stored index throws here, and the catch saves 0 and shows the first
                // entry instead.
                try {
                    modeStr = ffButtonSettings[FFButtonMode];
                    ((TextView) view.findViewById(R.id.list_item_summary)).setText(modeStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    PreferenceHelper.instance(getApplicationContext()).putFFButtonMode(0);
                    modeStr = ffButtonSettings[0];
                    ((TextView) view.findViewById(R.id.list_item_summary)).setText(modeStr);
                }
            } else {
                modeStr = "";
                ((TextView) view.findViewById(R.id.list_item_summary)).setText(modeStr);
            }
        }
    }

    private void setRewindButtonSetting() {
        View view = FeatureListViewControl.getChildView(mViewGroup,
                FeatureListUtil.eToneSettingList.REWIND_BUTTON_VIEW);
        if (view != null) {
            String modeStr = "";
            // Rewind uses the same ff_button_setting option array as fast-forward, with its own
            // stored mode; the clamping and reset rules are identical.
            String[] ffButtonSettings = getResources().getStringArray(R.array.ff_button_setting);
            int RewindButtonMode = PreferenceHelper.instance(getApplicationContext()).getRewindButtonMode();

            if (RewindButtonMode > ffButtonSettings.length - 1) {
                RewindButtonMode = ffButtonSettings.length - 1;
                PreferenceHelper.instance(getApplicationContext()).putRewindButtonMode(RewindButtonMode);
            }
            if (ffButtonSettings != null && ffButtonSettings.length > 0) {
                try {
                    modeStr = ffButtonSettings[RewindButtonMode];
                    ((TextView) view.findViewById(R.id.list_item_summary)).setText(modeStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    PreferenceHelper.instance(getApplicationContext()).putRewindButtonMode(0);
                    modeStr = ffButtonSettings[0];
                    ((TextView) view.findViewById(R.id.list_item_summary)).setText(modeStr);
                }
            } else {
                modeStr = "";
                ((TextView) view.findViewById(R.id.list_item_summary)).setText(modeStr);
            }
        }
    }

    private void setVoiceLanguageSetting() {
        View voiceLangIco = null;
        voiceLangIco = FeatureListViewControl.getChildView(mViewGroup,
                FeatureListUtil.eToneSettingList.VP_VIEW);
        // The row exists only if the feature list included VP_VIEW, and it must be a BaseSubView
        // for the cast to succeed.
        if (voiceLangIco != null) {
            ((BaseSubView) voiceLangIco).refreshView();
        }
    }

    @Override
    protected void recordingStatusChanged(boolean isRecording) {
        if (isRecording) {
            finish();
        }
    }

    @Override
    protected void headsetConnectionChanged() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tone_setting);
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // returning from the voice language setting
        if (requestCode == 13) {
            // The refresh runs on a newly started thread, and nothing waits for it to finish.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    setVoiceLanguageSetting();
                }
            }).start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the presenter holds this listener only
        // while the screen is in the foreground.
        Presenter.getInstance(getApplication()).removeOnVoiceDialListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        Presenter.getInstance(getApplication()).setOnVoiceDialListener(this);
        // Re-run on every resume, so choices made on other screens appear when the user returns.
        setCallButtonSetting();
        setFFButtonSetting();
        setRewindButtonSetting();
    }

    @Override
    public void onSetVoiceDial(String result) {

    }

    @Override
    public void onGetVoiceDial(String result) {
        Log.e("onGetVoiceDial", result);
        // A result of "0" forces the voice-dial mode; any other result keeps the mode stored in
        // preferences.
        boolean isVoiceDialConnected = result.equals("0");

        View view = FeatureListViewControl.getChildView(mViewGroup,
                FeatureListUtil.eToneSettingList.SPEED_DIAL_VIEW);
        if (view != null) {
            String[] speedDialModes = getResources().getStringArray(R.array.speed_dial_mode);
            int mode = PreferenceHelper.instance(getApplicationContext()).speedDialMode(isVoiceDial());

            if (isVoiceDialConnected) {
                if (mode != getResources().getInteger(R.integer.speed_dial_voice_dial))
                    mode = getResources().getInteger(R.integer.speed_dial_voice_dial);
            }

            String summary = speedDialModes[mode];

            ((TextView) view.findViewById(R.id.list_item_summary)).setText(summary);
            // The chosen mode is saved even when unchanged, so preferences match the summary
            // shown; a stored call-history mode with result "0" is overwritten with the voice-dial
            // index.
            PreferenceHelper.instance(getApplicationContext()).putSpeedDialMode(mode);
        }
    }
}
