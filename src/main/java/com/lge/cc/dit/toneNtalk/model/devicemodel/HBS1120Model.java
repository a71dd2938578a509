/*
 * Sets up the feature configuration for the HBS1120 model. After passing its type to ClassicModel,
 * the constructor adds main-screen and tone-setting entries and sets the guide, control style and
 * equalizer array. HBS1125 and HBS2000 are configured with exactly the same entries, so a change
 * meant for all three must be made in each file.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eMainList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eToneSettingList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eTypeClassification;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eUserGuide;

public class HBS1120Model extends ClassicModel {

    public HBS1120Model() {
        super(TYPE.HBS1120);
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

        // These assignments run after the ClassicModel constructor, so they replace any defaults
        // it gave these fields.
        mUserGuide = eUserGuide.CLASSIC_TONE3;
        mPuiType = eTypeClassification.SLIDE_TYPE;
        mEQList = R.array.eq_setting_array;
    }
}
