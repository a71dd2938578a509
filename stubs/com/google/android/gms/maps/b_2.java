// Stand-in for Google Maps' CameraUpdateFactory (not the vendor's code).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class b_2 {
    /** newCameraPosition */
    public static CameraUpdate a(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }
}
