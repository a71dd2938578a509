/*
 * Configures the HBSS80 classic model after ClassicModel's constructor runs: a short main-screen
 * list of connect views and voice memo, no tone-setting entries, the classic user guide and the
 * slide PUI type.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;

public class HBSS80Model extends ClassicModel {
    public HBSS80Model() {
        super(BaseModel.TYPE.HBSS80);

        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_IMAGE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_BUTTON_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.VOICE_MEMO_VIEW);

        mUserGuide = FeatureListUtil.eUserGuide.CLASSIC_TONE;

        mPuiType = FeatureListUtil.eTypeClassification.SLIDE_TYPE;
    }

}
