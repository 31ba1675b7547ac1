/*
 * Sort choices for a search, each paired with a string resource in a map filled once at class
 * load. getFilteredText puts the shared "ordered by" text and a space in front of that label, so
 * PRICE reads as the ordered-by text followed by the price label.
 */
package com.nortevan.android.apps.nortevan.activity.search.filters;

import android.content.Context;

import com.google.common.collect.Maps;
import com.nortevan.android.apps.nortevan.R;

import java.util.Map;

public enum Order {

    RATING,
    DISTANCE,
    PRICE;

    private static final Map<Order, Integer> sFilterText;

    static {

        sFilterText = Maps.newHashMap();
        sFilterText.put(RATING, R.string.filtered_search_orderby_rating);
        sFilterText.put(DISTANCE, R.string.filtered_search_orderby_distance);
        sFilterText.put(PRICE, R.string.filtered_search_orderby_price);

    }

    public String getFilteredText(final Context context) {

        String orderedBy = context.getResources().getString(R.string.filtered_search_ordered_by);
        return orderedBy + " " + context.getResources().getString(sFilterText.get(this));

    }

}
