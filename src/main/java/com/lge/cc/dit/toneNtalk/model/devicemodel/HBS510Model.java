/*
 * Sets up the feature configuration for the HBS510 model. It adds main-screen entries, including
 * the tone-setting screen, with a single tone-setting entry.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eMainList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eToneSettingList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eTypeClassification;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eUserGuide;

public class HBS510Model extends ClassicModel {
    public HBS510Model() {
        super(TYPE.HBS510);
        mMainUIList.add(eMainList.CONNECT_IMAGE_VIEW);
        mMainUIList.add(eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        mMainUIList.add(eMainList.CONNECT_BUTTON_VIEW);
        mMainUIList.add(eMainList.NOTIFICATION_VIEW);
        mMainUIList.add(eMainList.TONE_SETTING_VIEW);
        mMainUIList.add(eMainList.VOICE_MEMO_VIEW);

        // VP_VIEW is the only tone-setting entry, and no USER_GUIDE_VIEW entry is added to the
        // main list.
        mToneSettingUIList.add(eToneSettingList.VP_VIEW);

        // mEQList is not assigned, so it keeps whatever ClassicModel leaves in it.
        mUserGuide = eUserGuide.NONE;
        mPuiType = eTypeClassification.SLIDE_TYPE;
    }
}
