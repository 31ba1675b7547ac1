/*
 * Price brackets for the search filter, each with the value sent in the query as "min|max" and the
 * short label shown to the user. Both maps are filled once when the class loads and are only read
 * by the two getters.
 */
package com.nortevan.android.apps.nortevan.activity.search.filters;

import com.google.common.collect.Maps;

import java.util.Map;

public enum PriceRange {

    ZERO_TO_TEN,
    TEN_TO_THIRTY,
    THIRTY_TO_SIXTY,
    SIXTY_TO_HUNDRED;

    private static Map<PriceRange, String> mQueryString = Maps.newHashMap();
    private static Map<PriceRange, String> mFilterText = Maps.newHashMap();

    static {

        // Every range starts at 0, so a bracket also covers all cheaper ones, which matches the
        // "<" labels below.
        mQueryString.put(ZERO_TO_TEN, "0|1000");
        mQueryString.put(TEN_TO_THIRTY, "0|3000");
        mQueryString.put(THIRTY_TO_SIXTY, "0|6000");
        mQueryString.put(SIXTY_TO_HUNDRED, "0|10000");

        mFilterText.put(ZERO_TO_TEN, "<10\u20ac");
        mFilterText.put(TEN_TO_THIRTY, "<30\u20ac");
        mFilterText.put(THIRTY_TO_SIXTY, "<60\u20ac");
        mFilterText.put(SIXTY_TO_HUNDRED, "<100\u20ac");

    }

    public String getQueryString() {

        return mQueryString.get(this);

    }

    public String getFilterText() {

        return mFilterText.get(this);

    }
}
