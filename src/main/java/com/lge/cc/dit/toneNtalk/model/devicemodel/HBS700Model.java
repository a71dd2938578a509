/*
 * Sets up the HBS700 model with the same main-screen entries and guide as HBS500, but with button
 * controls.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eMainList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eTypeClassification;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eUserGuide;

public class HBS700Model extends ClassicModel {

    public HBS700Model() {
        super(TYPE.HBS700);
        mMainUIList.add(eMainList.CONNECT_IMAGE_VIEW);
        mMainUIList.add(eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        mMainUIList.add(eMainList.CONNECT_BUTTON_VIEW);
        mMainUIList.add(eMainList.NOTIFICATION_VIEW);
        mMainUIList.add(eMainList.VOICE_MEMO_VIEW);
        mMainUIList.add(eMainList.USER_GUIDE_VIEW);
        mMainUIList.add(eMainList.VIBRATION_NOTIFICATION_DISABLED);


        mUserGuide = eUserGuide.NONE;
        // BTN_TYPE is the only setting that differs from HBS500. No tone-setting entries or
        // equalizer array are set here.
        mPuiType = eTypeClassification.BTN_TYPE;
    }
}
