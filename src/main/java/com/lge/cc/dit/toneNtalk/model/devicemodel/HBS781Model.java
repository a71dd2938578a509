/*
 * Builds the fixed feature configuration for TYPE.HBS781: ten main-screen entries, three
 * tone-setting entries, the CLASSIC_TONE guide and the SLIDE_TYPE classification. Everything is
 * assigned once in the constructor, after ClassicModel has run.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;

public class HBS781Model extends ClassicModel {
    public HBS781Model() {
        super(TYPE.HBS781);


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

        // These are the same tone-setting entries as HBS780Model without FINE_MY_PHONE, so
        // mToneSettingUIList gets three entries here against four there.
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.SPEED_DIAL_VIEW);
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.FF_BUTTON_VIEW);
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.VP_VIEW);

        mUserGuide = FeatureListUtil.eUserGuide.CLASSIC_TONE;
        mPuiType = FeatureListUtil.eTypeClassification.SLIDE_TYPE;
    }
}
