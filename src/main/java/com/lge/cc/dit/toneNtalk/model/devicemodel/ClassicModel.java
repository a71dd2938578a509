/*
 * Intermediate base that marks a model as classic tone; init runs after BaseModel's constructor
 * and before the concrete subclass's constructor body.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;

public abstract class ClassicModel extends BaseModel {

    ClassicModel(TYPE type) {
        super(type);

        init();
    }

    ClassicModel(String key) {
        super(key);

        init();
    }

    private void init() {

        this.modelClassification = FeatureListUtil.eModelClassification.CLASSIC_TONE;
    }
}
