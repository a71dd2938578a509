/*
 * Sets up the HBSAL5 model on NeckStringHBSAL5Model with the same eight main entries and EQ array
 * resource as HBSAL4Model. It differs only in TYPE, superclass and the HBSAL5 guide.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eMainList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eUserGuide;

public class HBSAL5Model extends NeckStringHBSAL5Model {
    /**
     * Leaves mToneSettingUIList and mPuiType to the superclass; only the main entries, guide and
     * mEQList are set here.
     */
    public HBSAL5Model() {
        super(TYPE.HBSAL5);

        mMainUIList.add(eMainList.CONNECT_IMAGE_VIEW);
        mMainUIList.add(eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        mMainUIList.add(eMainList.CONNECT_BUTTON_VIEW);
        mMainUIList.add(eMainList.BATTERY_INFO);
        mMainUIList.add(eMainList.SOUND_CONTROL_VIEW);
        mMainUIList.add(eMainList.SOUND_CONTROL_EQ);
        mMainUIList.add(eMainList.NOTIFICATION_VIEW);

        mMainUIList.add(eMainList.USER_GUIDE_VIEW);

        mUserGuide = eUserGuide.HBSAL5;

        mEQList = R.array.eq_setting_array;
    }
}
