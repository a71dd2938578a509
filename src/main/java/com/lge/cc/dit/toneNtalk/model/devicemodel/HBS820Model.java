/*
 * Declares the TYPE.HBS820 feature set by filling inherited collections in the constructor. Its
 * contents match HBS780Model and HBS820SModel; only the type constant passed to ClassicModel
 * differs.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;

public class HBS820Model extends ClassicModel {
    public HBS820Model() {
        super(TYPE.HBS820);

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

        // Four tone-setting entries, the most any model in this package adds. FINE_MY_PHONE
        // appears only for HBS780, HBS820 and HBS820S.
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.SPEED_DIAL_VIEW);
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.FF_BUTTON_VIEW);
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.VP_VIEW);
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.FINE_MY_PHONE);

        mUserGuide = FeatureListUtil.eUserGuide.CLASSIC_TONE;
        mPuiType = FeatureListUtil.eTypeClassification.SLIDE_TYPE;
    }
}
