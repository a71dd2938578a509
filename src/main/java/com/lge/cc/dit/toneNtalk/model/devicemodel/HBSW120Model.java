/*
 * Configures the HBSW120 classic model. After ClassicModel's constructor, it fills the main-screen
 * list, including the time readout and headset recording entries. It then fills a tone-setting
 * list with speed dial, FF button and VP entries, and sets the user guide and the button PUI type.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;

public class HBSW120Model extends ClassicModel {

    public HBSW120Model() {
        super(BaseModel.TYPE.HBSW120);

        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_IMAGE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_BUTTON_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.SOUND_CONTROL_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.SOUND_CONTROL_EQ);
        mMainUIList.add(FeatureListUtil.eMainList.NOTIFICATION_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.TONE_SETTING_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.VOICE_MEMO_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.USER_GUIDE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.READ_CURRENT_TIME);
        mMainUIList.add(FeatureListUtil.eMainList.RECORDING_FROM_HEADSET);

        // Unlike HBSXL7, the second tone-setting entry here is FF_BUTTON_VIEW rather than
        // REWIND_BUTTON_VIEW.
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.SPEED_DIAL_VIEW);
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.FF_BUTTON_VIEW);
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.VP_VIEW);

        mUserGuide = FeatureListUtil.eUserGuide.WPS_TONE;

        // Runs after super, so this value replaces anything ClassicModel's constructor placed in
        // mPuiType.
        mPuiType = FeatureListUtil.eTypeClassification.BTN_TYPE;
    }

}
