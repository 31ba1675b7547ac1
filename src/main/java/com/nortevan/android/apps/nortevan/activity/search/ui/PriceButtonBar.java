/*
 * Price row built on ButtonBar with four buttons, one for each PriceRange. Each button stores its
 * range's ordinal as its value, and getValue turns the remembered choice back into a PriceRange
 * for SearchFilter.
 */
package com.nortevan.android.apps.nortevan.activity.search.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.search.filters.PriceRange;

public class PriceButtonBar extends ButtonBar {

    private Context mContext;
    private ToggledButton mZeroToTen;
    private ToggledButton mTenToThirty;
    private ToggledButton mThirtyToSixty;
    private ToggledButton mSixtyToHundred;

    public PriceButtonBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(final Context context) {

        mContext = context;
        inflate(context, R.layout.partial_price_button_bar, this);

        mZeroToTen = (ToggledButton) findViewById(R.id.price_zero_to_ten);
        mTenToThirty = (ToggledButton) findViewById(R.id.price_ten_to_thirty);
        mThirtyToSixty = (ToggledButton) findViewById(R.id.price_thirty_to_sixty);
        mSixtyToHundred = (ToggledButton) findViewById(R.id.price_sixty_to_hundred);

        // The shared listener from ButtonBar keeps the four buttons to one choice between them.
        mZeroToTen.setToggleListener(toggleListener);
        mTenToThirty.setToggleListener(toggleListener);
        mThirtyToSixty.setToggleListener(toggleListener);
        mSixtyToHundred.setToggleListener(toggleListener);

        // Values are ordinals, so they must stay in step with PriceRange's constant order for
        // getValue to map back correctly.
        mZeroToTen.setValue(PriceRange.ZERO_TO_TEN.ordinal());
        mTenToThirty.setValue(PriceRange.TEN_TO_THIRTY.ordinal());
        mThirtyToSixty.setValue(PriceRange.THIRTY_TO_SIXTY.ordinal());
        mSixtyToHundred.setValue(PriceRange.SIXTY_TO_HUNDRED.ordinal());

    }

    /**
     * Deselects every button and drops the remembered choice, so getValue returns null until
     * another tap.
     */
    public void clear() {

        mZeroToTen.setSelected(false);
        mTenToThirty.setSelected(false);
        mThirtyToSixty.setSelected(false);
        mSixtyToHundred.setSelected(false);
        mSelected = null;

    }

    /**
     * Null means no price filter, and SearchFilter then leaves filterPrice out of the query.
     */
    public PriceRange getValue() {

        return mSelected == null ? null : PriceRange.values()[mSelected.getValue()];
    }


}
