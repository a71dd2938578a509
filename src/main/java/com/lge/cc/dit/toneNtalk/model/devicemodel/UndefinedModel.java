/*
 * Fallback model that ModelFactory returns for HBS names that no specific check matches. It
 * carries a minimal main-screen list, the default classic button guide, the button PUI type and
 * the classic classification.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;

public class UndefinedModel extends BaseModel {

    public UndefinedModel() {
        // Every UndefinedModel carries the HBSTEST type, whatever name it was created for.
        super(TYPE.HBSTEST);

        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_IMAGE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_BUTTON_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.NOTIFICATION_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.TONE_SETTING_VIEW);

        mUserGuide = FeatureListUtil.eUserGuide.CLASSIC_BTN_DEFAULT;

        mPuiType = FeatureListUtil.eTypeClassification.BTN_TYPE;

        modelClassification = FeatureListUtil.eModelClassification.CLASSIC_TONE;
    }

}
