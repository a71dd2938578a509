/*
 * A call-button settings screen where the user picks one of up to four speed-dial modes
 * (designated contact, favorites, call history, voice dial) by tapping rows that act as radio
 * buttons. Row and gear-icon taps go through mClickListener. When DeviceInfoManager reports voice
 * dial, each tap is only remembered in selectView and sent through ConnectionManager.setVoiceDial.
 * The selection is applied later in onSetVoiceDial, the listener registered with Presenter in
 * onCreate and removed in onDestroy. changeCheck saves each effective mode change to
 * PreferenceHelper, and onActivityResult turns a picked phone contact into JSON stored as the
 * designated contact.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnVoiceDialListener;
import com.lge.cc.dit.toneNtalk.model.manager.ConnectionManager;
import com.lge.cc.dit.toneNtalk.model.manager.DeviceInfoManager;
import com.lge.cc.dit.toneNtalk.presenter.Presenter;
import com.lge.cc.dit.toneNtalk.utils.ActivityStarter;
import com.lge.cc.dit.toneNtalk.utils.AddressUtil;
import com.lge.cc.dit.toneNtalk.utils.ContactBeanUtil;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseRadioButtonActivity;

import java.util.ArrayList;

public class SpeedDialActivity extends BaseRadioButtonActivity implements OnVoiceDialListener {
    private RadioButton mChkDirectDial = null;
    private RadioButton mChkFavoriteCall = null;
    private RadioButton mChkCallHistory = null;
    private RadioButton mChkVoiceDial = null;

    private ImageView mSettingDirectDial = null;
    private ImageView mSettingFavoriteCall = null;
    private ImageView mIvToneInfo = null;

    private RelativeLayout mRlDirectCall = null;
    private RelativeLayout mRlFavoriteCall = null;
    private RelativeLayout mRlHistroyCall = null;
    private RelativeLayout mRlVoiceDial = null;

    private TextView mTvDesignateCallSetting = null;
    private TextView mTvFavoriteCallSetting = null;
    private TextView mTvCallLogSetting = null;
    private TextView mTvInfo = null;

    /**
     * View tapped while a voice-dial request is outstanding; null means nothing is pending, and
     * onSetVoiceDial resets it to null after applying the choice.
     */
    private View selectView;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // In voice-dial mode the radio change is deferred: setVoiceDial gets true only when
            // the voice-dial row itself was tapped, and onSetVoiceDial performs the selection once
            // the device answers.
            if (isVoiceDial()) {
                selectView = view;
                ConnectionManager.getInstance(getApplicationContext()).setVoiceDial(view.getId() == mRlVoiceDial.getId());
            } else {
                // The gear icon and its row both select direct dial, but only the gear opens
                // DirectCallActivity. The early return keeps the later branches from being tested.
                if (view.getId() == mSettingDirectDial.getId() || view.getId() == mRlDirectCall.getId()) {
                    onBaseRadioButtonClick(mRlDirectCall);
                    if (view.getId() == mSettingDirectDial.getId()) {
                        new ActivityStarter(SpeedDialActivity.this, DirectCallActivity.class).start();
                    }
                    return;
                }

                if (view.getId() == mSettingFavoriteCall.getId() || view.getId() == mRlFavoriteCall.getId()) {
                    onBaseRadioButtonClick(mRlFavoriteCall);
                    if (view.getId() == mSettingFavoriteCall.getId()) {
                        new ActivityStarter(SpeedDialActivity.this, FavoriteCallActivity.class).start();
                    }
                } else if (view.getId() == mRlHistroyCall.getId()) {
                    onBaseRadioButtonClick(mRlHistroyCall);
                } else if (view.getId() == mRlVoiceDial.getId()) {
                    onBaseRadioButtonClick(mRlVoiceDial);
                }
            }
        }
    };

    /**
     * Read from DeviceInfoManager on every call rather than cached, so the listener, initView and
     * the preference lookup each see the current value.
     */
    private boolean isVoiceDial() {
        return (DeviceInfoManager.getInstance(getApplication()).isVoiceDial());
    }


    /**
     * Mode 0 shows the dash-prefixed twice-call hint and every other mode the favorite-call
     * notice; tv_info is looked up here if the field is still null.
     */
    private void setTextInfo(int mode) {
        if (mTvInfo == null) {
            mTvInfo = (TextView) this.findViewById(R.id.tv_info);
        }

        if (mode == 0) {
            mTvInfo.setText(" -   " + getString(R.string.tone_n_talk_ios_twice_call_btn));
        } else {
            mTvInfo.setText(getString(R.string.tone_n_talk_ios_notice_favorite_call));
        }
    }

    /**
     * The string is parsed by ContactBeanUtil and written back as JSON under the speed-dial
     * selected-contact preference.
     */
    private void saveSetting(String contactData) {
        ContactBeanUtil contactBeanUtil = new ContactBeanUtil(contactData);
        PreferenceHelper.instance(getApplicationContext()).putSpeedDialSelectedContact(contactBeanUtil.toJsonString());
    }

    /**
     * Null or empty input leaves both the label and the stored preference untouched; otherwise the
     * label shows the raw string until onResume replaces it with the name from AddressUtil.
     */
    private void showDirectDialContact(String contactData) {
        if (TextUtils.isEmpty(contactData)) {
            return;
        }

        mTvDesignateCallSetting.setText(contactData);
        saveSetting(contactData);
    }

    /**
     * Headset connection changes need no action on this screen.
     */
    @Override
    protected void headsetConnectionChanged() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_dial_main);

        initView();
        // Registered after initView so the callback's view fields are set; onDestroy removes it
        // before calling super.
        Presenter.getInstance(getApplication()).setOnVoiceDialListener(this);
    }

    @Override
    public void onDestroy() {
        Presenter.getInstance(getApplication()).removeOnVoiceDialListener();
        super.onDestroy();
    }

    @Override
    public void onSetVoiceDial(String voiceDial) {

        // Callbacks not triggered by a tap on this screen are ignored.
        if (selectView == null) {
            return;
        }

        // Only the reply "0" applies the choice; any other reply returns before selectView is
        // cleared, leaving the tap pending.
        if (!voiceDial.equals("0")) {
            return;
        }

        // Same dispatch as the non-voice-dial branch of mClickListener: the gear icons also open
        // their settings screens, while rows only change the selection.
        if (selectView.getId() == mSettingDirectDial.getId() || selectView.getId() == mRlDirectCall.getId()) {
            onBaseRadioButtonClick(mRlDirectCall);
            if (selectView.getId() == mSettingDirectDial.getId()) {
                new ActivityStarter(SpeedDialActivity.this, DirectCallActivity.class).start();
            }
        } else if (selectView.getId() == mSettingFavoriteCall.getId() || selectView.getId() == mRlFavoriteCall.getId()) {
            onBaseRadioButtonClick(mRlFavoriteCall);
            if (selectView.getId() == mSettingFavoriteCall.getId()) {
                new ActivityStarter(SpeedDialActivity.this, FavoriteCallActivity.class).start();
            }
        } else if (selectView.getId() == mRlHistroyCall.getId()) {
            onBaseRadioButtonClick(mRlHistroyCall);
        } else if (selectView.getId() == mRlVoiceDial.getId()) {
            onBaseRadioButtonClick(mRlVoiceDial);
        }

        // Cleared so a repeated callback cannot replay the same selection.
        selectView = null;

    }

    @Override
    public void onGetVoiceDial(String voiceDial) {
        // The reported value is only logged.
        Log.e("onGetVoiceDial", voiceDial);
    }

    @Override
    protected void recordingStatusChanged(boolean started) {
        // close this screen once recording starts
        if (started) {
            finish();
        }
    }

    @Override
    protected boolean changeCheck(int nId) {
        // Only when the base class reports a real change is nId saved as the speed-dial mode and
        // used for the info text. For example, choosing mode 0 shows the twice-call hint. Any
        // active speed-dial mode in Presenter is also cancelled so it does not keep running under
        // the old setting.
        boolean checkChanged = super.changeCheck(nId);

        if (checkChanged) {
            PreferenceHelper.instance(getApplicationContext()).putSpeedDialMode(nId);
            setTextInfo(nId);
            if (Presenter.getInstance(getApplicationContext()).isSpeedDialMode()) {
                Presenter.getInstance(getApplicationContext()).cancelSpeedDialMode();
            }
        }

        return checkChanged;
    }

    /**
     * Only delegates to the base class; kept as a hook for this screen's callers.
     */
    @Override
    protected void onBaseRadioButtonClick(View nItem) {
        super.onBaseRadioButtonClick(nItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // request code 1 is the phone picker started in launchSinglePhonePicker()
        if (requestCode != 1) {
            return;
        }

        // A cancelled pick or a result without an Intent leaves the stored contact unchanged.
        if (data == null || Activity.RESULT_OK != resultCode) {
            return;
        }

        Cursor cursor = getContentResolver().query(data.getData(),
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);

        if (cursor == null) {
            return;
        }

        // Only the first row is read, and columns are read by position in the projection order: 0
        // contact id, 1 display name, 2 number.
        cursor.moveToFirst();
        String id = cursor.getString(0);
        String name = cursor.getString(1);
        String phoneNumber = cursor.getString(2);
        // The bean's JSON goes to showDirectDialContact, which parses it again in saveSetting
        // before storing.
        ContactBeanUtil contactBeanUtil = new ContactBeanUtil(this, id, name, phoneNumber);
        showDirectDialContact(contactBeanUtil.toJsonString());
        cursor.close();
    }

    @Override
    protected void initView() {
        setDefaultToolbar(getString(R.string.tone_n_talk_ios_setting_call_btn));

        mRlDirectCall = (RelativeLayout) findViewById(R.id.rl_direct_call);
        mRlDirectCall.setOnClickListener(mClickListener);

        mRlFavoriteCall = (RelativeLayout) findViewById(R.id.rl_favorite_call);
        mRlFavoriteCall.setOnClickListener(mClickListener);

        mRlHistroyCall = (RelativeLayout) findViewById(R.id.rl_history_call);
        mRlHistroyCall.setOnClickListener(mClickListener);

        mRlVoiceDial = (RelativeLayout) findViewById(R.id.rl_voice_dial);
        mRlVoiceDial.setOnClickListener(mClickListener);

        // The voice-dial row is hidden when unsupported, but its radio button still joins the list
        // handed to setRadioButton.
        if (!isVoiceDial()) {
            mRlVoiceDial.setVisibility(View.GONE);
        }

        mChkDirectDial = (RadioButton) this.findViewById(R.id.rb_direct);
        mChkFavoriteCall = (RadioButton) this.findViewById(R.id.rb_favorite);
        mChkCallHistory = (RadioButton) this.findViewById(R.id.rb_history);
        mChkVoiceDial = (RadioButton) this.findViewById(R.id.rb_voice_dial);

        ArrayList<RadioButton> radioButtonArrayList = new ArrayList<>();
        radioButtonArrayList.add(mChkDirectDial);
        radioButtonArrayList.add(mChkFavoriteCall);
        radioButtonArrayList.add(mChkCallHistory);
        radioButtonArrayList.add(mChkVoiceDial);

        // The stored mode depends on voice-dial support and drives both the initially checked
        // button and the info text set further down.
        int speedDialMode = PreferenceHelper.instance(getApplicationContext()).speedDialMode(isVoiceDial());
        setRadioButton(radioButtonArrayList, speedDialMode);


        mSettingDirectDial = (ImageView) findViewById(R.id.btn_direct_setting);
        mSettingFavoriteCall = (ImageView) findViewById(R.id.btn_favorite_setting);
        mIvToneInfo = (ImageView) this.findViewById(R.id.iv_toneplus);
        mTvInfo = (TextView) findViewById(R.id.tv_info);
        // Default text, replaced by setTextInfo(speedDialMode) a few lines below.
        mTvInfo.setText(getString(R.string.tone_n_talk_ios_notice_favorite_call));

        // The illustration follows the connected model class: TWS tone models get their own image,
        // all others the classic one.
        if (mPresenter.getConnectedModelClassification() == FeatureListUtil.eModelClassification.TWS_TONE) {
            mIvToneInfo.setImageResource(R.drawable.img_toneandtalk_setting_callbutton_tws);
        } else {
            mIvToneInfo.setImageResource(R.drawable.img_toneandtalk_setting_callbutton_classic);
        }

        setTextInfo(speedDialMode);

        mSettingDirectDial.setOnClickListener(mClickListener);
        mSettingFavoriteCall.setOnClickListener(mClickListener);

        mTvDesignateCallSetting = (TextView) this.findViewById(R.id.tv_designated_call_setting);
        mTvFavoriteCallSetting = (TextView) this.findViewById(R.id.tv_favorite_call_setting);
        mTvCallLogSetting = (TextView) this.findViewById(R.id.tv_call_log_setting);

        // The radio buttons do not take taps themselves, so the checked state changes only through
        // the row listener and the base class.
        mChkDirectDial.setClickable(false);
        mChkFavoriteCall.setClickable(false);
        mChkCallHistory.setClickable(false);
        mChkVoiceDial.setClickable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Labels are refreshed on each resume so names chosen in DirectCallActivity or
        // FavoriteCallActivity appear on return.
        mTvDesignateCallSetting.setText(AddressUtil.directDialContactName(getApplicationContext()));
        mTvFavoriteCallSetting.setText(AddressUtil.favoriteCallContactsName(getApplicationContext()));
        mTvCallLogSetting.setText(AddressUtil.callHistoryName(getApplicationContext()));
    }

    /**
     * Restricts the pick to phone-number entries, so the returned URI can be queried for the id,
     * name and number columns read in onActivityResult.
     */
    private void launchSinglePhonePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, 1);
    }
}
