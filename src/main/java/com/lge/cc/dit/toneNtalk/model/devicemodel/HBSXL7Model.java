/*
 * Configures the HBSXL7 model, which ModelFactory also returns for HBSPL7 names. ClassicModel's
 * constructor runs first. This constructor then fills the same main-screen list as HBSW120 and a
 * tone-setting list with a rewind button, and sets the XL7 user guide, the button PUI type and the
 * shared EQ array resource.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;

public class HBSXL7Model extends ClassicModel {

    public HBSXL7Model() {
        super(BaseModel.TYPE.HBSXL7);

        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_IMAGE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_BUTTON_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.BATTERY_INFO);
        mMainUIList.add(FeatureListUtil.eMainList.SOUND_CONTROL_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.SOUND_CONTROL_EQ);
        mMainUIList.add(FeatureListUtil.eMainList.NOTIFICATION_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.TONE_SETTING_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.VOICE_MEMO_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.USER_GUIDE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.READ_CURRENT_TIME);
        mMainUIList.add(FeatureListUtil.eMainList.RECORDING_FROM_HEADSET);

        // Differs from HBSW120's tone-setting list only in its middle entry, REWIND_BUTTON_VIEW
        // instead of FF_BUTTON_VIEW.
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.SPEED_DIAL_VIEW);
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.REWIND_BUTTON_VIEW);
        mToneSettingUIList.add(FeatureListUtil.eToneSettingList.VP_VIEW);

        mUserGuide = FeatureListUtil.eUserGuide.HBSXL7;

        mPuiType = FeatureListUtil.eTypeClassification.BTN_TYPE;

        // Resource ID of the shared EQ array; HBSFL7 points at its own FL7 array instead.
        mEQList = R.array.eq_setting_array;

    }

}
