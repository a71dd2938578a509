/*
 * Reports whether the device has a connected mobile or Wi-Fi network, using ConnectivityManager's
 * per-type NetworkInfo lookups.
 */
package com.lge.cc.dit.toneNtalk.firmware;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkManager {

    /**
     * Only the mobile and Wi-Fi types are consulted, so a device connected only through another
     * transport gets false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // devices without a mobile or Wi-Fi radio report no NetworkInfo for that type
        return ((mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected()));

    }
}
