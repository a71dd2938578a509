/*
 * Sets up the feature configuration for the HBS770 model. It adds the same main-screen entries as
 * HBS760, and its tone settings extend that model's two entries with two more.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eMainList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eToneSettingList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eTypeClassification;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eUserGuide;

public class HBS770Model extends ClassicModel {

    public HBS770Model() {
        super(TYPE.HBS770);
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
        // VP_VIEW and FINE_MY_PHONE are added after the shared speed dial and FF button entries,
        // which matches HBS1110 except for the vibration count.
        mToneSettingUIList.add(eToneSettingList.VP_VIEW);
        mToneSettingUIList.add(eToneSettingList.FINE_MY_PHONE);

        // The CLASSIC_TONE guide is shared with HBS1110, but this model sets no equalizer array.
        mUserGuide = eUserGuide.CLASSIC_TONE;
        mPuiType = eTypeClassification.SLIDE_TYPE;
    }
}
