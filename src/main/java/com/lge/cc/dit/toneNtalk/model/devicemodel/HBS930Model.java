/*
 * Describes the HBS930 model on top of ClassicModel. The constructor appends main and tone-setting
 * entries to the inherited lists and picks the CLASSIC_TONE4 guide and SLIDE_TYPE. It also sets
 * mEQList to an array resource, which HBS920Model and HBS925Model do not do.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eMainList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eToneSettingList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eTypeClassification;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eUserGuide;

public class HBS930Model extends ClassicModel {
    public HBS930Model() {
        super(TYPE.HBS930);
        mMainUIList.add(eMainList.CONNECT_IMAGE_VIEW);
        mMainUIList.add(eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        mMainUIList.add(eMainList.CONNECT_BUTTON_VIEW);
        // BATTERY_INFO is added here, and READ_LATEST_MESSAGE is left out of this model's main
        // list.
        mMainUIList.add(eMainList.BATTERY_INFO);
        mMainUIList.add(eMainList.SOUND_CONTROL_VIEW);
        mMainUIList.add(eMainList.SOUND_CONTROL_EQ);
        mMainUIList.add(eMainList.NOTIFICATION_VIEW);
        mMainUIList.add(eMainList.TONE_SETTING_VIEW);
        mMainUIList.add(eMainList.VOICE_MEMO_VIEW);
        mMainUIList.add(eMainList.USER_GUIDE_VIEW);
        mMainUIList.add(eMainList.READ_CURRENT_TIME);
        mMainUIList.add(eMainList.RECORDING_FROM_HEADSET);

        mToneSettingUIList.add(eToneSettingList.SPEED_DIAL_VIEW);
        mToneSettingUIList.add(eToneSettingList.FF_BUTTON_VIEW);
        // In place of VP_VIEW and FINE_MY_PHONE, this model's tone settings use CALLER_INFO_VIEW
        // and VIBRATION_COUNT_FROM_HEADSET.
        mToneSettingUIList.add(eToneSettingList.CALLER_INFO_VIEW);
        mToneSettingUIList.add(eToneSettingList.VIBRATION_COUNT_FROM_HEADSET);

        mUserGuide = eUserGuide.CLASSIC_TONE4;

        mPuiType = eTypeClassification.SLIDE_TYPE;
        // mEQList holds an Android resource id from R.array, not the array contents.
        mEQList = R.array.eq_setting_array;
    }
}
