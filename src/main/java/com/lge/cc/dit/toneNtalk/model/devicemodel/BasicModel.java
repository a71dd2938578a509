/*
 * Describes the BASIC model, a classic-tone device whose main screen adds notifications, voice
 * memo and a vibration-notification-disabled entry to the connect views; it has no user guide and
 * uses a button-type PUI instead of the base slide type.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;

public class BasicModel extends ClassicModel {

    public BasicModel() {
        super(TYPE.BASIC);

        this.mMainUIList.add(FeatureListUtil.eMainList.CONNECT_IMAGE_VIEW);
        this.mMainUIList.add(FeatureListUtil.eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        this.mMainUIList.add(FeatureListUtil.eMainList.CONNECT_BUTTON_VIEW);
        this.mMainUIList.add(FeatureListUtil.eMainList.NOTIFICATION_VIEW);
        this.mMainUIList.add(FeatureListUtil.eMainList.VOICE_MEMO_VIEW);
        this.mMainUIList.add(FeatureListUtil.eMainList.VIBRATION_NOTIFICATION_DISABLED);

        this.mUserGuide = FeatureListUtil.eUserGuide.NONE;
        this.mPuiType = FeatureListUtil.eTypeClassification.BTN_TYPE;
    }
}
