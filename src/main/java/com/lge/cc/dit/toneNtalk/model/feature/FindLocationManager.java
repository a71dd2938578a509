/*
 * Records the device's position in preferences. setCurrentLocationInfo stores the GPS time and
 * whatever location GpsUtil currently returns, writing 0 for both coordinates when there is none.
 * GpsUtil also reports updates to onLocationChanged, which stores each non-null fix and then
 * removes updates.
 */
package com.lge.cc.dit.toneNtalk.model.feature;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.lge.cc.dit.toneNtalk.utils.GpsUtil;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;

public class FindLocationManager implements LocationListener {
    private Context mContext;
    private GpsUtil mGpsUtil;

    public FindLocationManager(Context context) {
        mContext = null;
        mGpsUtil = null;
        mContext = context;
        // Passes this object as the listener, so GpsUtil's location updates arrive in
        // onLocationChanged.
        mGpsUtil = new GpsUtil(mContext, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            Logging.d("location.getLatitude():  " + location.getLatitude());
            Logging.d("location.getLongitude():  " + location.getLongitude());

            PreferenceHelper.instance(mContext).putLatitude(location.getLatitude());
            PreferenceHelper.instance(mContext).putLongitude(location.getLongitude());

            // Updates stop after the first non-null fix is stored.
            mGpsUtil.removeUpdate();
        }
    }

    public void removeUpdate() {
        if (mGpsUtil != null) {
            mGpsUtil.removeUpdate();
        }
    }

    @Override
    public void onProviderDisabled(String arg0) {

    }

    @Override
    public void onProviderEnabled(String arg0) {

    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
    }

    public void setCurrentLocationInfo() {
        Location location = mGpsUtil.getLocation();
        PreferenceHelper.instance(mContext).putGPSTime();
        // A missing location is stored as latitude 0 and longitude 0, while the GPS time above is
        // still updated.
        if (location == null) {
            PreferenceHelper.instance(mContext).putLatitude(0);
            PreferenceHelper.instance(mContext).putLongitude(0);
        } else {
            PreferenceHelper.instance(mContext).putLatitude(location.getLatitude());
            PreferenceHelper.instance(mContext).putLongitude(location.getLongitude());
        }
    }
}
