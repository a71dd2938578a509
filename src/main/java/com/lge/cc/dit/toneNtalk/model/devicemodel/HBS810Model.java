/*
 * Holds the fixed configuration for TYPE.HBS810, built in the constructor after ClassicModel
 * initialises: ten main-screen identifiers, two tone-setting identifiers, the CLASSIC_TONE guide
 * and SLIDE_TYPE.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;

public class HBS810Model extends ClassicModel {
    public HBS810Model() {
        super(TYPE.HBS810);

        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_IMAGE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_BUTTON_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.NOTIFICATION_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.TONE_SETTING_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.VOICE_MEMO_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.USER_GUIDE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.READ_LATEST_MESSAGE);
        mMainUIList.add(FeatureListUtil.eMainList.READ_CURRENT_TIME);
        mMainUIList.add(FeatureListUtil.eMainList.RECORDING_FROM_HEADSET);

        // These two tone entries match HBS801Model and HBS850Model. The three classes differ only
        // in classification (BTN_TYPE for HBS801) and in guide (NONE for HBS850).
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.SPEED_DIAL_VIEW);
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.FF_BUTTON_VIEW);

        mUserGuide = FeatureListUtil.eUserGuide.CLASSIC_TONE;
        mPuiType = FeatureListUtil.eTypeClassification.SLIDE_TYPE;
    }
}
