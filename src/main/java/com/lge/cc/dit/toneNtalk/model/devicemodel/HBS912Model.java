/*
 * Sets up the HBS912 model on top of ClassicModel by appending feature entries to the inherited
 * main and tone-setting lists and choosing the guide and PUI type. Apart from the TYPE passed to
 * super, every entry and value matches HBS910Model.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eMainList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eToneSettingList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eTypeClassification;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eUserGuide;

public class HBS912Model extends ClassicModel {

    /**
     * Relies on ClassicModel's constructor having created mMainUIList and mToneSettingUIList,
     * since add is called on them with no null check.
     */
    public HBS912Model() {
        super(TYPE.HBS912);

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
        mToneSettingUIList.add(eToneSettingList.VP_VIEW);
        mToneSettingUIList.add(eToneSettingList.FINE_MY_PHONE);

        mUserGuide = eUserGuide.CLASSIC_TONE;
        mPuiType = eTypeClassification.SLIDE_TYPE;
    }
}
