/*
 * Configures TYPE.HBS830 with battery and sound-control entries: nine main-screen identifiers,
 * three tone-setting identifiers, the CLASSIC_TONE2 guide, SLIDE_TYPE and an equaliser list. It
 * matches HBS835Model and HBS835SModel entry for entry.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;

public class HBS830Model extends ClassicModel {
    public HBS830Model() {
        super(TYPE.HBS830);
        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_IMAGE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_BUTTON_VIEW);
        // BATTERY_INFO, SOUND_CONTROL_VIEW and SOUND_CONTROL_EQ take the place of VOICE_MEMO_VIEW,
        // READ_LATEST_MESSAGE, READ_CURRENT_TIME and RECORDING_FROM_HEADSET, which the
        // CLASSIC_TONE models add.
        mMainUIList.add(FeatureListUtil.eMainList.BATTERY_INFO);
        mMainUIList.add(FeatureListUtil.eMainList.SOUND_CONTROL_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.SOUND_CONTROL_EQ);
        mMainUIList.add(FeatureListUtil.eMainList.NOTIFICATION_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.TONE_SETTING_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.USER_GUIDE_VIEW);

        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.FF_BUTTON_VIEW);
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.CALLER_INFO_VIEW);
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.VIBRATION_COUNT_FROM_HEADSET);

        mUserGuide = FeatureListUtil.eUserGuide.CLASSIC_TONE2;
        mPuiType = FeatureListUtil.eTypeClassification.SLIDE_TYPE ;
        // mEQList holds an Android array resource id, not the array itself. It has to be resolved
        // through Resources to get the entries.
        mEQList = R.array.eq_setting_array;
    }
}
