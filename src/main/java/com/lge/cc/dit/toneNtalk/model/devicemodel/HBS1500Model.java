/*
 * Sets up the feature configuration for the HBS1500 model. It passes its type to ClassicModel,
 * then adds main-screen entries, including battery info, and four tone-setting entries, and sets
 * the CLASSIC_TONE4 guide, slide controls and the standard equalizer array. HBS1700 is configured
 * the same way.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eMainList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eToneSettingList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eTypeClassification;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eUserGuide;

public class HBS1500Model extends ClassicModel {

    public HBS1500Model() {
        super(TYPE.HBS1500);
        mMainUIList.add(eMainList.CONNECT_IMAGE_VIEW);
        mMainUIList.add(eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        mMainUIList.add(eMainList.CONNECT_BUTTON_VIEW);
        mMainUIList.add(eMainList.BATTERY_INFO);
        mMainUIList.add(eMainList.SOUND_CONTROL_VIEW);
        mMainUIList.add(eMainList.SOUND_CONTROL_EQ);
        mMainUIList.add(eMainList.NOTIFICATION_VIEW);
        mMainUIList.add(eMainList.TONE_SETTING_VIEW);
        mMainUIList.add(eMainList.VOICE_MEMO_VIEW);
        mMainUIList.add(eMainList.USER_GUIDE_VIEW);
        mMainUIList.add(eMainList.READ_CURRENT_TIME);
        mMainUIList.add(eMainList.RECORDING_FROM_HEADSET);

        mToneSettingUIList.add(eToneSettingList.SPEED_DIAL_VIEW);
        mToneSettingUIList.add(eToneSettingList.FF_BUTTON_VIEW);
        // Caller info and the headset vibration count are what set this model apart from the
        // HBS1120 group, which adds only the first two tone-setting entries.
        mToneSettingUIList.add(eToneSettingList.CALLER_INFO_VIEW);
        mToneSettingUIList.add(eToneSettingList.VIBRATION_COUNT_FROM_HEADSET);

        // Only HBS1500 and HBS1700 use the CLASSIC_TONE4 guide.
        mUserGuide = eUserGuide.CLASSIC_TONE4;
        mPuiType = eTypeClassification.SLIDE_TYPE;
        mEQList = R.array.eq_setting_array;
    }
}
