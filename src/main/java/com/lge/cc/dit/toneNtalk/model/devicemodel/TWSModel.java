/*
 * Abstract base for TWS models such as HBSF120: each constructor runs BaseModel's constructor,
 * then init marks the model TWS_TONE with the TWS PUI type.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;

public abstract class TWSModel extends BaseModel {

    TWSModel(TYPE mType) {
        super(mType);

        init();
    }

    TWSModel(String strModelName) {
        super(strModelName);

        init();
    }

    private void init () {
        modelClassification = FeatureListUtil.eModelClassification.TWS_TONE;

        mPuiType = FeatureListUtil.eTypeClassification.TWS_TYPE;
    }
}
