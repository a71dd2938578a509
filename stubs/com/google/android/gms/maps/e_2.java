// Stand-in for Google Maps' OnMapReadyCallback (not the vendor's code).
package com.google.android.gms.maps;

public interface e_2 {
    void onMapReady(c_2 googleMap);
}
