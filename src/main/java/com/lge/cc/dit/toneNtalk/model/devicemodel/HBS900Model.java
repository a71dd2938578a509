/*
 * Describes the HBS900 headset as data. The constructor passes TYPE.HBS900 up to ClassicModel,
 * then fills the inherited feature lists and the guide and PUI type fields; the class has no
 * methods of its own.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eMainList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eToneSettingList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eTypeClassification;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eUserGuide;

public class HBS900Model extends ClassicModel {
    /**
     * Runs after the superclass constructor, so both lists must already exist when add is called
     * on them, and entries are appended in the order shown.
     */
    public HBS900Model() {
        super(TYPE.HBS900);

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

        // This guide and the two tone settings above are what set this model apart from
        // HBS910Model.
        mUserGuide = eUserGuide.CLASSIC_TONE_WITHOUT_RECORDING;
        mPuiType = eTypeClassification.SLIDE_TYPE;
    }
}
