/*
 * Configures the HBSA100 model on top of ClassicModel. The constructor appends main and
 * tone-setting entries to the inherited lists and selects the CLASSIC_BTN_ACTIVITY guide with
 * BTN_TYPE, where the HBS9xx models use SLIDE_TYPE.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eMainList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eToneSettingList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eTypeClassification;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eUserGuide;

public class HBSA100Model extends ClassicModel {
    public HBSA100Model() {
        super(TYPE.HBSA100);
        // MAIN_VIEW_PAGER is appended first, ahead of the connect entries; no other model in these
        // files adds it.
        mMainUIList.add(eMainList.MAIN_VIEW_PAGER);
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

        // ACTIVITY_TRACKER_VIEW leads the tone-setting list, and the four entries after it match
        // HBS910Model.
        mToneSettingUIList.add(eToneSettingList.ACTIVITY_TRACKER_VIEW);
        mToneSettingUIList.add(eToneSettingList.SPEED_DIAL_VIEW);
        mToneSettingUIList.add(eToneSettingList.FF_BUTTON_VIEW);
        mToneSettingUIList.add(eToneSettingList.VP_VIEW);
        mToneSettingUIList.add(eToneSettingList.FINE_MY_PHONE);

        mUserGuide = eUserGuide.CLASSIC_BTN_ACTIVITY;
        mPuiType = eTypeClassification.BTN_TYPE;
    }
}
