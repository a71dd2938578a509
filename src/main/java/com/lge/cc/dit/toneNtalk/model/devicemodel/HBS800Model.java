/*
 * Sets up TYPE.HBS800 with the smallest configuration in this package: seven main-screen entries,
 * no tone-setting entries, user guide NONE and the BTN_TYPE classification.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;

public class HBS800Model extends ClassicModel {
    public HBS800Model() {
        super(TYPE.HBS800);



        // TONE_SETTING_VIEW is not added, and mToneSettingUIList receives no entries, so it keeps
        // whatever contents ClassicModel gave it.
        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_IMAGE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_BUTTON_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.NOTIFICATION_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.VOICE_MEMO_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.USER_GUIDE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.VIBRATION_NOTIFICATION_DISABLED);

        mUserGuide = FeatureListUtil.eUserGuide.NONE;
        mPuiType = FeatureListUtil.eTypeClassification.BTN_TYPE;
    }
}
