/*
 * Gives TYPE.HBS801 the same ten main-screen entries and two tone-setting entries as HBS810Model,
 * but classifies it as BTN_TYPE rather than SLIDE_TYPE. The constructor assigns everything once,
 * after the superclass call.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;

public class HBS801Model extends ClassicModel {
    public HBS801Model() {
        super(TYPE.HBS801);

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

        // Only SPEED_DIAL_VIEW and FF_BUTTON_VIEW are added; VP_VIEW and FINE_MY_PHONE, which
        // HBS780Model adds, are left out.
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.SPEED_DIAL_VIEW);
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.FF_BUTTON_VIEW);

        mUserGuide = FeatureListUtil.eUserGuide.CLASSIC_TONE;
        mPuiType = FeatureListUtil.eTypeClassification.BTN_TYPE;
    }
}
