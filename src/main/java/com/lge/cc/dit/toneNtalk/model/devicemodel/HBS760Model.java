/*
 * Sets up the feature configuration for the HBS760 model. Its main-screen and tone-setting entries
 * are the same as HBS750's, but it uses slide controls and a distinct user guide.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eMainList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eToneSettingList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eTypeClassification;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eUserGuide;

public class HBS760Model extends ClassicModel {

    public HBS760Model() {
        super(TYPE.HBS760);
        mMainUIList.add(eMainList.CONNECT_IMAGE_VIEW);
        mMainUIList.add(eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        mMainUIList.add(eMainList.CONNECT_BUTTON_VIEW);
        mMainUIList.add(eMainList.NOTIFICATION_VIEW);
        mMainUIList.add(eMainList.TONE_SETTING_VIEW);
        mMainUIList.add(eMainList.VOICE_MEMO_VIEW);
        mMainUIList.add(eMainList.USER_GUIDE_VIEW);
        mMainUIList.add(eMainList.READ_LATEST_MESSAGE);
        mMainUIList.add(eMainList.READ_CURRENT_TIME);
        mMainUIList.add(eMainList.RECORDING_FROM_HEADSET);

        mToneSettingUIList.add(eToneSettingList.SPEED_DIAL_VIEW);
        mToneSettingUIList.add(eToneSettingList.FF_BUTTON_VIEW);

        // Only this model uses CLASSIC_TONE_WITHOUT_RECORDING, while the main list above still
        // includes RECORDING_FROM_HEADSET; mEQList keeps whatever ClassicModel leaves in it.
        mUserGuide = eUserGuide.CLASSIC_TONE_WITHOUT_RECORDING;
        mPuiType = eTypeClassification.SLIDE_TYPE;
    }
}
