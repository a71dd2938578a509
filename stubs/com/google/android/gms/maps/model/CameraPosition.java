// Stand-in for Google Maps' CameraPosition and its builder a_2 (not the vendor's code): the map
// centre and zoom level.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** Builder */
    public static final class a_2 {
        private LatLng mTarget;
        private float mZoom;

        /** target */
        public a_2 a(LatLng target) {
            mTarget = target;
            return this;
        }

        /** zoom */
        public a_2 a(float zoom) {
            mZoom = zoom;
            return this;
        }

        /** build */
        public CameraPosition a() {
            // Null target passes; real CameraPosition rejects it.
            return new CameraPosition(mTarget, mZoom);
        }
    }
}
