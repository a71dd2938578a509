/*
 * Lets the user pick what the fast-forward button does, and saves that choice in preferences. The
 * choice is the position of an item in the ff_button_setting string array. setMode reads the
 * stored value, caps it to the last valid position and marks it as selected before createItemList
 * builds the radio list. Once the list is built, a check saves the choice and closes the screen,
 * unless a recording is in progress. The screen also closes as soon as recording starts.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseRadioButtonActivity;

public class FFButtonSettingActivity extends BaseRadioButtonActivity implements View.OnClickListener {

    public static final int MODE_VOICE_MEMO = 0;
    public static final int MODE_CURRENT_TIME = 1;

    public int mMode = MODE_VOICE_MEMO;
    public ImageView mIvInfo = null;

    @Override
    protected boolean changeCheck(int checkId) {
        boolean checked = super.changeCheck(checkId);
        // Ignores checks made while the list is still being built, so restoring the saved
        // selection neither writes it back nor closes the screen.
        // RewindButtonSettingActivity saves its own button in its override.
        if (checked && mIsInitialized && !(this instanceof RewindButtonSettingActivity)) {
            // The checked id doubles as the mode value, so item ids must match positions in
            // ff_button_setting.
            mMode = checkId;
            // While recording, the choice is only held in mMode; nothing is saved and the screen
            // stays open.
            if (!mPresenter.isRecording()) {
                PreferenceHelper.instance(getApplicationContext()).putFFButtonMode(mMode);
                finish();
            }
        }
        return checked;
    }

    @Override
    protected void headsetConnectionChanged() {

    }

    @Override
    protected void initView() {
        setDefaultToolbar(getString(R.string.tone_n_talk_ios_button_settings));
        mIvInfo = (ImageView) findViewById(R.id.iv_ff_setting_tone);
        switch (mPresenter.getModelPuiType()) {
            case BTN_TYPE:
                mIvInfo.setImageResource(R.drawable.img_toneandtalk_setting_ffbutton_classic_b);
                break;
            case SLIDE_TYPE:
                mIvInfo.setImageResource(R.drawable.img_toneandtalk_setting_ffbutton_classic_s);
            default:
                break;
        }

        setLastDividerVisible(true);
        setItemWithStringArray(getResources().getStringArray(R.array.ff_button_setting));
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_ff_btn_setting_item_list);
        // Must run before createItemList so mSelectedValue already holds the stored choice when
        // the radio items are drawn.
        setMode();
        createItemList(layout, mSelectedValue);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_actionbar_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ffbutton_setting);
        initView();
    }

    @Override
    protected void recordingStatusChanged(boolean isRecording) {
        if (isRecording) {
            finish();
        }
    }

    /**
     * Example: with a two-entry array and a stored value of 5, the condition 5 > 1 holds, so mMode
     * becomes 1 and 1 is written back to preferences.
     */
    public void setMode() {
        mMode = PreferenceHelper.instance(getApplicationContext()).getFFButtonMode();
        mSelectedValue = mMode;
        if (mMode > getResources().getStringArray(R.array.ff_button_setting).length - 1) {
            mMode = getResources().getStringArray(R.array.ff_button_setting).length - 1;
            PreferenceHelper.instance(getApplicationContext()).putFFButtonMode(mMode);
        }
    }
}
