/*
 * Exposes only the two-argument constructor, the one the layout inflater calls, and adds no
 * behaviour of its own.
 */
package com.nortevan.android.commons.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tabs of a ViewPager, titled from its adapter's getPageTitle: the served
 * com.astuetz.PagerSlidingTabStrip under the commons name that the layouts use.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
