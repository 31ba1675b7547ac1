/*
 * Stand-in for Google Play services' map Marker, so the project's code runs here; not drawn.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap mMap;
    private final MarkerOptions mOptions;

    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mOptions = options;
    }

    public void showInfoWindow() {
        mMap.showInfoWindow(this);
    }

    public String getTitle() {
        return mOptions.mTitle;
    }

    public String getSnippet() {
        return mOptions.mSnippet;
    }

    /**
     * Stand-in only: the marker's position, for tests.
     */
    public LatLng getPosition() {
        return mOptions.mPosition;
    }
}
