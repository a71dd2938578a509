/*
 * Configures one headset model's feature set: the constructor hands TYPE.HBS780 to ClassicModel,
 * then fills the inherited main-screen and tone-setting collections with feature identifiers and
 * picks a user guide and a PUI classification. Nothing is read from a device; every value is fixed
 * when the object is constructed.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;

public class HBS780Model extends ClassicModel {
    public HBS780Model() {
        super(TYPE.HBS780);


        // These adds depend on mMainUIList already existing when the superclass constructor
        // returns; if it were still null here, the first add would throw a NullPointerException.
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

        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.SPEED_DIAL_VIEW);
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.FF_BUTTON_VIEW);
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.VP_VIEW);
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.FINE_MY_PHONE);

        mUserGuide = FeatureListUtil.eUserGuide.CLASSIC_TONE;
        mPuiType = FeatureListUtil.eTypeClassification.SLIDE_TYPE;
    }
}
