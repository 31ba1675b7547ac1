/*
 * Gives the straight-line distance over the Earth's surface between two points given in degrees.
 */
package com.nortevan.android.apps.nortevan.utils;

import com.nortevan.android.commons.model.GeoPoint;

public class Geospatials {
    /**
     * Mean radius of the Earth, in kilometres.
     */
    private static final double EARTH_RADIUS = 6371.0;

    /**
     * Great-circle distance between the two points, in kilometres.
     */
    public static Double haversineDistance(GeoPoint from, GeoPoint to) {
        double dLat = Math.toRadians(to.getLat() - from.getLat());
        double dLng = Math.toRadians(to.getLng() - from.getLng());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(from.getLat())) * Math.cos(Math.toRadians(to.getLat()))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Example: one degree of latitude apart on one meridian gives dLat 0.017453 rad, a about
        // 7.6e-5, and a distance of about 111.19 km. Identical points give a = 0 and 0 km;
        // antipodal points give a = 1 and about 20015 km.
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
