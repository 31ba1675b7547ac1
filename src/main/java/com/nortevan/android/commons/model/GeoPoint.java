/*
 * Holds a longitude and latitude pair, taken from an API geo array or an Android Location, and
 * renders it as "lng|lat" text that serves both queries and storage.
 */
package com.nortevan.android.commons.model;

import android.location.Location;

/**
 * A point given as longitude and latitude, in that order, like the geo arrays of the API.
 */
public class GeoPoint {
    private double lng;
    private double lat;

    /**
     * geo holds {longitude, latitude}.
     */
    public GeoPoint(double[] geo) {
        // A geo array with fewer than two entries throws here.
        lng = geo[0];
        lat = geo[1];
    }

    public GeoPoint(Location location) {
        lng = location.getLongitude();
        lat = location.getLatitude();
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /**
     * The filterGeo parameter value, "lng|lat".
     */
    public String toQueryString() {
        return toString();
    }

    /**
     * "lng|lat", split back on '|' by the readers of the stored geo column.
     */
    @Override
    public String toString() {
        // Uses Java's default double formatting, so lng -3.7038 and lat 40.4168 give
        // "-3.7038|40.4168".
        return lng + "|" + lat;
    }
}
