/*
 * Sets up the feature configuration for the HBS1125 model. It passes its type to ClassicModel,
 * then fills the inherited main-screen and tone-setting lists and sets the guide, control style
 * and equalizer array. Its entries match HBS1120 and HBS2000 exactly.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eMainList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eToneSettingList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eTypeClassification;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eUserGuide;

public class HBS1125Model extends ClassicModel {

    public HBS1125Model() {
        super(TYPE.HBS1125);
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

        // Only speed dial and the FF button are added here; HBS1500 and HBS1700 also add caller
        // info and the headset vibration count.
        mToneSettingUIList.add(eToneSettingList.SPEED_DIAL_VIEW);
        mToneSettingUIList.add(eToneSettingList.FF_BUTTON_VIEW);

        mUserGuide = eUserGuide.CLASSIC_TONE3;
        mPuiType = eTypeClassification.SLIDE_TYPE;
        // This assignment runs after the superclass constructor, so it replaces any equalizer
        // array ClassicModel may have set.
        mEQList = R.array.eq_setting_array;
    }
}
