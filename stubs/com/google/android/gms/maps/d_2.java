// Stand-in for Google Maps' MapsInitializer (not the vendor's code): there is no renderer to set
// up, so initializing does nothing.
package com.google.android.gms.maps;

import android.content.Context;

public final class d_2 {
    /** initialize */
    public static void a(Context context) {
    }
}
