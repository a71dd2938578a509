// Stand-in for Google Maps' MapView (not the vendor's code): no map is drawn; it shows a plain
// grey view and hands ToneLocationActivity a c_2 (map) that records what the activity sets.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Lifecycle calls do nothing here, unlike the real MapView's.
 */
public class MapView extends FrameLayout {
    private final c_2 mMap = new c_2();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    /** onCreate */
    public void a(Bundle savedInstanceState) {
    }

    /** onResume */
    public void a() {
    }

    /** onPause */
    public void b() {
    }

    /** onDestroy */
    public void c() {
    }

    /** onLowMemory */
    public void d() {
    }

    /** getMapAsync: the map is handed over on the main thread after this call returns. */
    public void a(final e_2 callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }
}
