// Stand-in for Google Maps' MarkerOptions (not the vendor's code): position, title and snippet
// of a marker.
package com.google.android.gms.maps.model;

public final class d_2 {
    private LatLng mPosition;
    private String mTitle;
    private String mSnippet;

    /** position */
    public d_2 a(LatLng position) {
        mPosition = position;
        return this;
    }

    /** title */
    public d_2 a(String title) {
        mTitle = title;
        return this;
    }

    /** snippet */
    public d_2 b(String snippet) {
        mSnippet = snippet;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }
}
