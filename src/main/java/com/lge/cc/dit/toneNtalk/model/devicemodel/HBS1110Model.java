/*
 * Sets up the feature configuration for the HBS1110 model. The constructor passes its type to
 * ClassicModel, adds entries to the inherited main-screen and tone-setting lists, and then picks
 * the user guide, control style and equalizer array. The class defines nothing else, so any
 * behaviour comes from the superclass or from code that reads these fields.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eMainList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eToneSettingList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eTypeClassification;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eUserGuide;

public class HBS1110Model extends ClassicModel {

    public HBS1110Model() {
        super (TYPE.HBS1110);
        mMainUIList.add(eMainList.CONNECT_IMAGE_VIEW);
        mMainUIList.add(eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        mMainUIList.add(eMainList.CONNECT_BUTTON_VIEW);
        mMainUIList.add(eMainList.SOUND_CONTROL_VIEW);
        mMainUIList.add(eMainList.SOUND_CONTROL_EQ);
        // Of the models in this group, only this one adds a volume control, and it adds reading
        // the latest message but no BATTERY_INFO entry.
        mMainUIList.add(eMainList.SOUND_CONTROL_VOLUME);
        mMainUIList.add(eMainList.NOTIFICATION_VIEW);
        mMainUIList.add(eMainList.TONE_SETTING_VIEW);
        mMainUIList.add(eMainList.VOICE_MEMO_VIEW);
        mMainUIList.add(eMainList.USER_GUIDE_VIEW);
        mMainUIList.add(eMainList.READ_LATEST_MESSAGE);
        mMainUIList.add(eMainList.READ_CURRENT_TIME);
        mMainUIList.add(eMainList.RECORDING_FROM_HEADSET);

        mToneSettingUIList.add(eToneSettingList.SPEED_DIAL_VIEW);
        mToneSettingUIList.add(eToneSettingList.FF_BUTTON_VIEW);
        mToneSettingUIList.add(eToneSettingList.CALLER_INFO_VIEW);
        mToneSettingUIList.add(eToneSettingList.VP_VIEW);
        mToneSettingUIList.add(eToneSettingList.FINE_MY_PHONE);
        mToneSettingUIList.add(eToneSettingList.VIBRATION_COUNT_FROM_HEADSET);

        mUserGuide = eUserGuide.CLASSIC_TONE;
        mPuiType = eTypeClassification.SLIDE_TYPE;
        // Only this model uses the platinum equalizer array; every other model here that sets
        // mEQList uses eq_setting_array.
        mEQList = R.array.eq_setting_array_platinum;
    }
}
