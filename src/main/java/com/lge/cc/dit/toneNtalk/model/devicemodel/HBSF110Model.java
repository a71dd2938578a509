/*
 * Describes the HBSF110 model on TWSModel. The constructor appends fourteen main entries and four
 * tone-setting entries to the inherited lists, then picks the TWS_TONE guide and the TWS_TYPE PUI
 * type.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eMainList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eToneSettingList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eTypeClassification;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eUserGuide;

public class HBSF110Model extends TWSModel {
    public HBSF110Model() {
        super(TYPE.HBSF110);

        mMainUIList.add(eMainList.CONNECT_IMAGE_VIEW);
        mMainUIList.add(eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        mMainUIList.add(eMainList.CONNECT_BUTTON_VIEW);
        mMainUIList.add(eMainList.SOUND_CONTROL_VIEW);
        mMainUIList.add(eMainList.SOUND_CONTROL_EQ);
        // SOUND_CONTROL_VOLUME and TONE_LOCATION_VIEW appear only in this model's main list.
        mMainUIList.add(eMainList.SOUND_CONTROL_VOLUME);
        mMainUIList.add(eMainList.NOTIFICATION_VIEW);
        mMainUIList.add(eMainList.TONE_SETTING_VIEW);
        mMainUIList.add(eMainList.VOICE_MEMO_VIEW);
        mMainUIList.add(eMainList.TONE_LOCATION_VIEW);
        mMainUIList.add(eMainList.USER_GUIDE_VIEW);
        mMainUIList.add(eMainList.READ_LATEST_MESSAGE);
        mMainUIList.add(eMainList.READ_CURRENT_TIME);
        // BATTERY_INFO comes last here, while HBS930Model adds it right after the connect entries;
        // RECORDING_FROM_HEADSET is not added at all.
        mMainUIList.add(eMainList.BATTERY_INFO);

        mToneSettingUIList.add(eToneSettingList.CALLER_INFO_VIEW);
        // VOICE_COMMAND_VIEW is found only in this model, and SPEED_DIAL_VIEW and FF_BUTTON_VIEW
        // are absent from its tone settings.
        mToneSettingUIList.add(eToneSettingList.VOICE_COMMAND_VIEW);
        mToneSettingUIList.add(eToneSettingList.VP_VIEW);
        mToneSettingUIList.add(eToneSettingList.VIBRATION_COUNT_FROM_HEADSET);


        mUserGuide = eUserGuide.TWS_TONE;
        mPuiType = eTypeClassification.TWS_TYPE;
    }
}
