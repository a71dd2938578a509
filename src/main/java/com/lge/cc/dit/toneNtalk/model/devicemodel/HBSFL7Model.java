/*
 * Configures the HBSFL7 device model on top of EarbudModel. The constructor appends main-screen
 * features, including the EQ, volume and find-my-tone entries, then picks its user guide and
 * selects an FL7-specific EQ array resource.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;

public class HBSFL7Model extends EarbudModel {

    public HBSFL7Model() {
        super(BaseModel.TYPE.HBSFL7);

        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_IMAGE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.CONNECT_BUTTON_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.BATTERY_INFO);
        mMainUIList.add(FeatureListUtil.eMainList.SOUND_CONTROL_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.SOUND_CONTROL_EQ);
        mMainUIList.add(FeatureListUtil.eMainList.SOUND_CONTROL_VOLUME);
        mMainUIList.add(FeatureListUtil.eMainList.NOTIFICATION_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.FIND_MY_TONE);
        mMainUIList.add(FeatureListUtil.eMainList.TONE_LOCATION_VIEW);
        mMainUIList.add(FeatureListUtil.eMainList.USER_GUIDE_VIEW);

        mUserGuide = FeatureListUtil.eUserGuide.HBSFL7;

        // Holds the Android resource ID of an array resource, not its contents. This model uses
        // the FL7 variant instead of the shared eq_setting_array.
        mEQList = R.array.eq_setting_array_fl7;
    }

}
