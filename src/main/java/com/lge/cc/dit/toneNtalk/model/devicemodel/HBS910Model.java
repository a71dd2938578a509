/*
 * Declares the HBS910 feature set. After ClassicModel is built with TYPE.HBS910, the constructor
 * appends eMainList and eToneSettingList entries to the inherited lists and picks the user guide
 * and PUI type.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eMainList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eToneSettingList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eTypeClassification;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eUserGuide;

public class HBS910Model extends ClassicModel {
    /**
     * Both lists are used straight after super(), so the superclass must have created them.
     * Nothing here removes or deduplicates entries.
     */
    public HBS910Model() {
        super(TYPE.HBS910);

        mMainUIList.add(eMainList.CONNECT_IMAGE_VIEW);
        mMainUIList.add(eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        mMainUIList.add(eMainList.CONNECT_BUTTON_VIEW);
        mMainUIList.add(eMainList.NOTIFICATION_VIEW);
        mMainUIList.add(eMainList.TONE_SETTING_VIEW);
        mMainUIList.add(eMainList.VOICE_MEMO_VIEW);
        mMainUIList.add(eMainList.USER_GUIDE_VIEW);
        mMainUIList.add(eMainList.READ_LATEST_MESSAGE);
        mMainUIList.add(eMainList.READ_CURRENT_TIME);
        mMainUIList.add(eMainList.RECORDING_FROM_HEADSET);

        mToneSettingUIList.add(eToneSettingList.SPEED_DIAL_VIEW);
        mToneSettingUIList.add(eToneSettingList.FF_BUTTON_VIEW);
        // VP_VIEW and FINE_MY_PHONE are the two tone settings that HBS900Model lacks.
        mToneSettingUIList.add(eToneSettingList.VP_VIEW);
        mToneSettingUIList.add(eToneSettingList.FINE_MY_PHONE);

        mUserGuide = eUserGuide.CLASSIC_TONE;
        mPuiType = eTypeClassification.SLIDE_TYPE;
    }
}
