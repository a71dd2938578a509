/*
 * Sets up the HBS730 model with the same main-screen entries, guide and button controls as HBS700.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eMainList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eTypeClassification;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eUserGuide;

public class HBS730Model extends ClassicModel {

    public HBS730Model() {
        super(TYPE.HBS730);
        mMainUIList.add(eMainList.CONNECT_IMAGE_VIEW);
        mMainUIList.add(eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        mMainUIList.add(eMainList.CONNECT_BUTTON_VIEW);
        mMainUIList.add(eMainList.NOTIFICATION_VIEW);
        mMainUIList.add(eMainList.VOICE_MEMO_VIEW);
        mMainUIList.add(eMainList.USER_GUIDE_VIEW);
        mMainUIList.add(eMainList.VIBRATION_NOTIFICATION_DISABLED);


        mUserGuide = eUserGuide.NONE;
        // Because this matches HBS700 exactly, a change meant for both must be made in both files;
        // mEQList is not assigned.
        mPuiType = eTypeClassification.BTN_TYPE;
    }
}
