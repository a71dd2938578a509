/*
 * Sets up the HBSAL4 model on NeckStringHBSAL4Model. The constructor appends eight main entries,
 * picks the HBSAL4 guide and sets mEQList to an array resource.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eMainList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eUserGuide;

public class HBSAL4Model extends NeckStringHBSAL4Model {
    /**
     * No tone-setting entries and no mPuiType are set here, so whatever the superclass leaves in
     * place stays.
     */
    public HBSAL4Model() {
        super(TYPE.HBSAL4);

        mMainUIList.add(eMainList.CONNECT_IMAGE_VIEW);
        mMainUIList.add(eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        mMainUIList.add(eMainList.CONNECT_BUTTON_VIEW);
        mMainUIList.add(eMainList.BATTERY_INFO);
        mMainUIList.add(eMainList.SOUND_CONTROL_VIEW);
        mMainUIList.add(eMainList.SOUND_CONTROL_EQ);
        mMainUIList.add(eMainList.NOTIFICATION_VIEW);
        mMainUIList.add(eMainList.USER_GUIDE_VIEW);
        mUserGuide = eUserGuide.HBSAL4;

        mEQList = R.array.eq_setting_array;
    }
}
