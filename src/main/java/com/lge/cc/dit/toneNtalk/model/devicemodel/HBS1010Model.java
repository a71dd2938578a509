/*
 * Describes the HBS1010 classic-tone model and uses the CLASSIC_TONE4 guide. On top of the connect
 * views, its main list adds battery info, sound control with EQ, notifications, tone settings,
 * voice memo, user guide, current-time readout and headset recording. Its tone settings add speed
 * dial, the FF button, caller info and the headset vibration count.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;

public class HBS1010Model extends ClassicModel {

    public HBS1010Model() {
        super(TYPE.HBS1010);

        this.mMainUIList.add(FeatureListUtil.eMainList.CONNECT_IMAGE_VIEW);
        this.mMainUIList.add(FeatureListUtil.eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        this.mMainUIList.add(FeatureListUtil.eMainList.CONNECT_BUTTON_VIEW);

        this.mMainUIList.add(FeatureListUtil.eMainList.BATTERY_INFO);

        this.mMainUIList.add(FeatureListUtil.eMainList.SOUND_CONTROL_VIEW);
        this.mMainUIList.add(FeatureListUtil.eMainList.SOUND_CONTROL_EQ);

        this.mMainUIList.add(FeatureListUtil.eMainList.NOTIFICATION_VIEW);
        this.mMainUIList.add(FeatureListUtil.eMainList.TONE_SETTING_VIEW);
        this.mMainUIList.add(FeatureListUtil.eMainList.VOICE_MEMO_VIEW);
        this.mMainUIList.add(FeatureListUtil.eMainList.USER_GUIDE_VIEW);

        this.mMainUIList.add(FeatureListUtil.eMainList.READ_CURRENT_TIME);
        this.mMainUIList.add(FeatureListUtil.eMainList.RECORDING_FROM_HEADSET);

        this.mToneSettingUIList.add(FeatureListUtil.eToneSettingList.SPEED_DIAL_VIEW);
        this.mToneSettingUIList.add(FeatureListUtil.eToneSettingList.FF_BUTTON_VIEW);
        this.mToneSettingUIList.add(FeatureListUtil.eToneSettingList.CALLER_INFO_VIEW);
        this.mToneSettingUIList.add(FeatureListUtil.eToneSettingList.VIBRATION_COUNT_FROM_HEADSET);

        this.mUserGuide = FeatureListUtil.eUserGuide.CLASSIC_TONE4;
        this.mPuiType = FeatureListUtil.eTypeClassification.SLIDE_TYPE;

        // This is the same array as the BaseModel default, so its EQ labels match those of models
        // that set none.
        this.mEQList = R.array.eq_setting_array;
    }
}
