/*
 * Describes the HBS1100 classic-tone model, which keeps the base CLASSIC_TONE guide and slide PUI.
 * Compared with HBS1010 it has no battery, sound-control or EQ entries and adds reading the latest
 * message. Its tone settings replace caller info and vibration count with VP_VIEW and
 * FINE_MY_PHONE.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;

public class HBS1100Model extends ClassicModel {

    public HBS1100Model() {
        super(TYPE.HBS1100);

        this.mMainUIList.add(FeatureListUtil.eMainList.CONNECT_IMAGE_VIEW);
        this.mMainUIList.add(FeatureListUtil.eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        this.mMainUIList.add(FeatureListUtil.eMainList.CONNECT_BUTTON_VIEW);

        this.mMainUIList.add(FeatureListUtil.eMainList.NOTIFICATION_VIEW);
        this.mMainUIList.add(FeatureListUtil.eMainList.TONE_SETTING_VIEW);

        this.mMainUIList.add(FeatureListUtil.eMainList.VOICE_MEMO_VIEW);
        this.mMainUIList.add(FeatureListUtil.eMainList.USER_GUIDE_VIEW);

        this.mMainUIList.add(FeatureListUtil.eMainList.READ_LATEST_MESSAGE);
        this.mMainUIList.add(FeatureListUtil.eMainList.READ_CURRENT_TIME);
        this.mMainUIList.add(FeatureListUtil.eMainList.RECORDING_FROM_HEADSET);

        this.mToneSettingUIList.add(FeatureListUtil.eToneSettingList.SPEED_DIAL_VIEW);
        this.mToneSettingUIList.add(FeatureListUtil.eToneSettingList.FF_BUTTON_VIEW);
        this.mToneSettingUIList.add(FeatureListUtil.eToneSettingList.VP_VIEW);
        this.mToneSettingUIList.add(FeatureListUtil.eToneSettingList.FINE_MY_PHONE);

        this.mUserGuide = FeatureListUtil.eUserGuide.CLASSIC_TONE;
        this.mPuiType = FeatureListUtil.eTypeClassification.SLIDE_TYPE;
    }
}
