/*
 * Defines the feature set of the HBSF120 TWS device. The constructor first runs TWSModel's setup,
 * which sets the TWS classification and PUI type. It then appends main-screen and tone-setting
 * entries to the inherited lists and picks the TWS tone user guide.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;

public class HBSF120Model extends TWSModel {
    public HBSF120Model() {
        // The call to super must come first, so TWSModel's init has already run by the time the
        // lists below are filled.
        super(BaseModel.TYPE.HBSF120);

        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_IMAGE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_BUTTON_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.SOUND_CONTROL_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.NOTIFICATION_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.TONE_SETTING_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.VOICE_MEMO_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.TONE_LOCATION_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.USER_GUIDE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.BATTERY_INFO);


        //tone setting
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.CALLER_INFO_VIEW);
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.VOICE_COMMAND_VIEW);
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.VP_VIEW);
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.VIBRATION_COUNT_FROM_HEADSET);

        mUserGuide = FeatureListUtil.eUserGuide.TWS_TONE;

        // Repeats the value TWSModel's init already set; because this line runs later, whatever is
        // assigned here is the value that remains.
        mPuiType = FeatureListUtil.eTypeClassification.TWS_TYPE;
    }
}
