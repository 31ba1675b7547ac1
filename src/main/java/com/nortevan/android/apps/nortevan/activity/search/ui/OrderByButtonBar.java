/*
 * Order-by row built on ButtonBar: each wired button stores an Order ordinal as its value, and
 * getValue maps the remembered choice back to an Order.
 */
package com.nortevan.android.apps.nortevan.activity.search.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.search.filters.Order;

public class OrderByButtonBar extends ButtonBar {

    private Context mContext;
    private ToggledButton mDistance;
    private ToggledButton mPrice;
    private ToggledButton mRating;

    public OrderByButtonBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        init(context);

    }

    private void init(final Context context) {

        mContext = context;
        inflate(context, R.layout.partial_orderby_button_bar, this);

        // Only the distance and price buttons are looked up and given the listener, so mSelected,
        // and thus getValue, can only be DISTANCE, PRICE or null.
        mDistance = (ToggledButton) findViewById(R.id.orderby_distance);
        mPrice = (ToggledButton) findViewById(R.id.orderby_price);

        mDistance.setValue(Order.DISTANCE.ordinal());
        mPrice.setValue(Order.PRICE.ordinal());

        mDistance.setToggleListener(toggleListener);
        mPrice.setToggleListener(toggleListener);

    }

    /**
     * Resets mSelected as well, so getValue returns null right after.
     */
    public void clear() {

        mDistance.setSelected(false);
        mPrice.setSelected(false);
        mSelected = null;

    }

    public Order getValue() {

        return mSelected == null ? null : Order.values()[mSelected.getValue()];
    }
}
