/*
 * Sets up a reduced configuration for the HBS500 model: main-screen entries only, with no user
 * guide and slide controls.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eMainList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eTypeClassification;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eUserGuide;

public class HBS500Model extends ClassicModel {

    public HBS500Model() {
        super (TYPE.HBS500);
        mMainUIList.add(eMainList.CONNECT_IMAGE_VIEW);
        mMainUIList.add(eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        mMainUIList.add(eMainList.CONNECT_BUTTON_VIEW);
        mMainUIList.add(eMainList.NOTIFICATION_VIEW);
        mMainUIList.add(eMainList.VOICE_MEMO_VIEW);
        mMainUIList.add(eMainList.USER_GUIDE_VIEW);
        // No tone-setting entries are added and mEQList is never assigned, so both keep whatever
        // ClassicModel leaves in them.
        mMainUIList.add(eMainList.VIBRATION_NOTIFICATION_DISABLED);

        mUserGuide = eUserGuide.NONE;
        mPuiType = eTypeClassification.SLIDE_TYPE;
    }
}
