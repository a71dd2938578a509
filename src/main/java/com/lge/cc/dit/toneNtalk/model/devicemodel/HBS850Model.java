/*
 * Fills the TYPE.HBS850 configuration in the constructor: ten main-screen entries and two
 * tone-setting entries as in HBS810Model, with SLIDE_TYPE but no user guide.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;

public class HBS850Model extends ClassicModel {
    public HBS850Model() {
        super(TYPE.HBS850);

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

        // USER_GUIDE_VIEW stays on the main list above even though mUserGuide is NONE, the same
        // guide value HBS800Model uses; the two are set independently here.
        mUserGuide = FeatureListUtil.eUserGuide.NONE;
        mPuiType = FeatureListUtil.eTypeClassification.SLIDE_TYPE;
    }
}
