/*
 * Reads a device location from the network and GPS providers and caches its latitude and
 * longitude. The two-argument constructor looks up LocationManager, records which providers are
 * enabled and calls getLocation at once. getLocation registers the given listener for updates and
 * takes the last known fix; removeUpdate unregisters that same listener. The one-argument
 * constructor registers this object as the listener but sets up no LocationManager and no provider
 * flags.
 */
package com.lge.cc.dit.toneNtalk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

public class GpsUtil implements LocationListener {

    private final Context mContext;
    private boolean mIsGPSEnabled = false;
    private boolean mIsNetworkEnabled = false;
    private boolean mIsGetLocation = false;
    Location mLocation;
    double mLat;
    double mLon;

    protected LocationManager mLocationManager;
    private LocationListener mLocationListener = null;

    public GpsUtil(Context context) {
        this.mContext = context;
        mLocationListener = this;
    }

    public GpsUtil(Context context, LocationListener listener) {
        this.mContext = context;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mIsGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        mIsNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        mLocationListener = listener;
        getLocation();
    }

    /**
     * Refreshes mLat from the current fix when there is one; otherwise it returns the last cached
     * value, which is 0.0 before any fix.
     */
    public double getLatitude() {
        if(mLocation != null) {
            mLat = mLocation.getLatitude();
        }
        return mLat;
    }

    /**
     * Returns null without touching any provider when neither fine nor coarse location permission
     * is granted.
     */
    public Location getLocation() {
        if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {

            return null;
        }
        try {

            // With both providers off, only the last GPS fix is read, and mIsGetLocation stays
            // false.
            if(!mIsGPSEnabled && !mIsNetworkEnabled) {

                mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            else {

                // Set as soon as any provider is enabled, even if no fix is found below.
                mIsGetLocation = true;

                if(mIsNetworkEnabled && mLocationManager != null) {

                    // Asks for updates at most every 500 ms and after 1 m of movement.
                    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                            500, 1, mLocationListener);
                    mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                    if(mLocation != null) {

                        mLat = mLocation.getLatitude();
                        mLon = mLocation.getLongitude();
                    }
                }

                if(mIsGPSEnabled) {

                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                            500, 1, mLocationListener);
                    // A GPS fix replaces the network one; without one the network fix stays.
                    Location gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if(gpsLocation != null) {

                        mLocation = gpsLocation;
                        mLat = mLocation.getLatitude();
                        mLon = mLocation.getLongitude();
                    }
                }
            }

        } catch(Exception e) {
            // Any exception is only logged. The method then returns whatever mLocation holds,
            // which may be from an earlier call.
            e.printStackTrace();
        }

        return mLocation;
    }

    public double getLongitude() {

        if(mLocation != null) {
            mLon = mLocation.getLongitude();
        }

        return mLon;
    }

    public boolean isGetLocation() {
        return mIsGetLocation;
    }

    /**
     * Needs a location permission, as registering did. Without one it returns without
     * unregistering.
     */
    public void removeUpdate() {

        if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            return;
        }

        if(mLocationManager != null) {

            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    /**
     * Left empty: incoming fixes are not stored, so getLatitude and getLongitude keep the value
     * from the last getLocation call.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
