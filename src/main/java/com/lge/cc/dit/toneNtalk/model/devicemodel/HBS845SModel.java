/*
 * Uses the same entries as HBS845Model but passes TYPE.HBSSL6S to ClassicModel and selects the
 * HBS845S user guide. It has eight main-screen entries, no tone settings and BTN_TYPE.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;

public class HBS845SModel extends ClassicModel {
    public HBS845SModel() {
        super(TYPE.HBSSL6S);

        // SOUND_CONTROL_EQ is added, but mEQList is never assigned in this class, so the equaliser
        // list is whatever ClassicModel leaves in it.
        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_IMAGE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_BUTTON_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.SOUND_CONTROL_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.SOUND_CONTROL_EQ);
        mMainUIList.add(FeatureListUtil.eMainList.NOTIFICATION_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.USER_GUIDE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.RECORDING_FROM_HEADSET);

        mUserGuide = FeatureListUtil.eUserGuide.HBS845S;
        mPuiType = FeatureListUtil.eTypeClassification.BTN_TYPE;
    }
}
