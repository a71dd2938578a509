/*
 * The constructor ignores its context, and getDeviceName always returns an empty string without
 * reading mDeviceName.
 */
package com.lge.cc.dit.toneNtalk.model.manager.connectivity;

import android.content.Context;

public class WiFiManager {

    private String mDeviceName = null;

    public  WiFiManager(Context context) {
    }

    String getDeviceName() {
        return "";
    }
}
