/*
 * Intermediate base that marks a model as earbud tone and sets its PUI type to unknown, replacing
 * BaseModel's slide default; concrete subclasses can still overwrite both afterwards.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;

public abstract class EarbudModel extends BaseModel {

    EarbudModel(TYPE type) {
        super(type);

        init();
    }

    EarbudModel(String type) {
        super(type);

        init();
    }

    private void init() {

        this.modelClassification = FeatureListUtil.eModelClassification.EARBUD_TONE;
        this.mPuiType = FeatureListUtil.eTypeClassification.UNKNOWN_TYPE;
    }
}
