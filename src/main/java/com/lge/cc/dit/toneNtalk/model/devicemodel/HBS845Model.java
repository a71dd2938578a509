/*
 * Configures the model that passes TYPE.HBSSL5 to ClassicModel: eight main-screen entries
 * including sound control and recording, no tone-setting entries, the HBS845 guide and BTN_TYPE.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;

public class HBS845Model extends ClassicModel {
    public HBS845Model() {
        super(TYPE.HBSSL5);

        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_IMAGE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_BUTTON_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.SOUND_CONTROL_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.SOUND_CONTROL_EQ);
        mMainUIList.add(FeatureListUtil.eMainList.NOTIFICATION_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.USER_GUIDE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.RECORDING_FROM_HEADSET);

        // The guide value here belongs to this class alone rather than being one of the shared
        // CLASSIC_TONE variants.
        mUserGuide = FeatureListUtil.eUserGuide.HBS845;
        mPuiType = FeatureListUtil.eTypeClassification.BTN_TYPE;
    }
}
