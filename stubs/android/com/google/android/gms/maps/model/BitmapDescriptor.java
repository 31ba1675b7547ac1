/*
 * Stand-in for Google Play services' BitmapDescriptor, so the project's code runs here: it only
 * keeps the drawable resource id.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
