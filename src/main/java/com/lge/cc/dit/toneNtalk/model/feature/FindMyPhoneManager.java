/*
 * Lazily created singleton that opens FindMyPhoneActivity from the context it was first created
 * with.
 */
package com.lge.cc.dit.toneNtalk.model.feature;

import android.content.Context;
import android.content.Intent;

import com.lge.cc.dit.toneNtalk.view.activity.FindMyPhoneActivity;

public class FindMyPhoneManager {

    private static FindMyPhoneManager sInstance = null;

    private Context mContext = null;

    // Constructor
    private FindMyPhoneManager(Context context) {
        mContext = context;
    }

    /**
     * The first caller's context is kept; contexts passed in later calls are ignored.
     */
    public static FindMyPhoneManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FindMyPhoneManager(context);
        }
        return sInstance;
    }

    public void startFindMyPhone() {
        Intent intent = new Intent(mContext, FindMyPhoneActivity.class);
        // NEW_TASK is required to start an activity from a context that is not an activity;
        // SINGLE_TOP reuses the screen if it is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        mContext.startActivity(intent);
    }
}
