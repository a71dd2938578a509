// Stand-in for Google Maps' GoogleMap (not the vendor's code): nothing is rendered; it records the
// my-location flag, the markers and the camera position it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.d_2;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    private boolean mMyLocationEnabled;
    private final List<d_2> mMarkers = new ArrayList<>();
    private CameraPosition mCameraPosition;

    /** setMyLocationEnabled */
    public void a(boolean enabled) {
        // Unlike GoogleMap, no location-permission check, so no SecurityException here.
        mMyLocationEnabled = enabled;
    }

    /** addMarker */
    public void a(d_2 markerOptions) {
        mMarkers.add(markerOptions);
    }

    /** moveCamera */
    public void a(CameraUpdate update) {
        mCameraPosition = update.position;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public List<d_2> getMarkers() {
        return mMarkers;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }
}
