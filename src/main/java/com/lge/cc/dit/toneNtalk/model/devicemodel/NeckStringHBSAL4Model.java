/*
 * Abstract base for the AL4 neckstring models. Both constructors run BaseModel's constructor, then
 * init sets the AL4 neckstring classification and an UNKNOWN PUI type, which a subclass can
 * overwrite after super returns.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;

public abstract class NeckStringHBSAL4Model extends BaseModel{
    NeckStringHBSAL4Model(TYPE mType) {
        super(mType);

        init();
    }

    NeckStringHBSAL4Model(String strModelName) {
        super(strModelName);

        init();
    }

    private void init () {
        modelClassification = FeatureListUtil.eModelClassification.NECKSTRING_AL4_TONE;
        mPuiType = FeatureListUtil.eTypeClassification.UNKNOWN_TYPE;

    }
}
