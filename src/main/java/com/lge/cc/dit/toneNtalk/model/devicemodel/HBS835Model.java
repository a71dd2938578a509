/*
 * Builds the TYPE.HBS835 configuration in the constructor: nine main-screen identifiers including
 * battery and sound control, three tone-setting identifiers, CLASSIC_TONE2, SLIDE_TYPE and the
 * eq_setting_array resource id.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;

public class HBS835Model extends ClassicModel {
    public HBS835Model() {
        super(TYPE.HBS835);

        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_IMAGE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_BUTTON_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.BATTERY_INFO);
        mMainUIList.add(FeatureListUtil.eMainList.SOUND_CONTROL_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.SOUND_CONTROL_EQ);
        mMainUIList.add(FeatureListUtil.eMainList.NOTIFICATION_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.TONE_SETTING_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.USER_GUIDE_VIEW);

        // This tone list leaves out SPEED_DIAL_VIEW, which the CLASSIC_TONE models put first, and
        // adds CALLER_INFO_VIEW and VIBRATION_COUNT_FROM_HEADSET instead.
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.FF_BUTTON_VIEW);
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.CALLER_INFO_VIEW);
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.VIBRATION_COUNT_FROM_HEADSET);

        mUserGuide = FeatureListUtil.eUserGuide.CLASSIC_TONE2;
        mPuiType = FeatureListUtil.eTypeClassification.SLIDE_TYPE;
        mEQList = R.array.eq_setting_array;
    }
}
