/*
 * Gson fills both ratings from one response.
 */
package com.nortevan.android.apps.nortevan.net.responses;

/**
 * Ratings of an offer and of its commerce, filled by Gson.
 */
public class OfferRatingResponse {
    public Rating offer;
    public Rating commerce;

    /**
     * Average rating and how many ratings it comes from.
     */
    public static class Rating {
        public double rating;
        /**
         * Primitive fields, so a missing JSON field reads as 0.
         */
        public int numRatings;
    }
}
