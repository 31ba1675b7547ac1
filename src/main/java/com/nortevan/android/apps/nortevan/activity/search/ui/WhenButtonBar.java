/*
 * A button bar with three ToggledButtons for today, tomorrow and this week, inflated from
 * partial_when_button_bar. Each button carries the ordinal of its When constant as its value, and
 * all three report clicks to the same toggleListener. getValue turns the button held in mSelected
 * back into a When, and clear deselects every button and drops that selection.
 */
package com.nortevan.android.apps.nortevan.activity.search.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.search.filters.When;

public class WhenButtonBar extends ButtonBar {

    private Context mContext;

    private ToggledButton mToday;
    private ToggledButton mTomorrow;
    private ToggledButton mThisWeek;

    public WhenButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        inflate(context, R.layout.partial_when_button_bar, this);

        mToday = (ToggledButton) findViewById(R.id.when_today);
        mTomorrow = (ToggledButton) findViewById(R.id.when_tomorrow);
        mThisWeek = (ToggledButton) findViewById(R.id.when_this_week);

        // Each value is a When ordinal, so getValue can map it back with When.values(). For
        // example, TOMORROW's ordinal indexes back to TOMORROW.
        mToday.setValue(When.TODAY.ordinal());
        mTomorrow.setValue(When.TOMORROW.ordinal());
        mThisWeek.setValue(When.THIS_WEEK.ordinal());

        // The same toggleListener instance serves all three buttons, so it must tell them apart by
        // the button argument or its value.
        mToday.setToggleListener(toggleListener);
        mTomorrow.setToggleListener(toggleListener);
        mThisWeek.setToggleListener(toggleListener);
    }

    public void clear() {
        // setSelected hides each overlay and resets each button's flag without calling the
        // listener.
        mToday.setSelected(false);
        mTomorrow.setSelected(false);
        mThisWeek.setSelected(false);
        // With no selected button, getValue returns null.
        mSelected = null;
    }

    public When getValue() {
        // Returns null when nothing is selected, or otherwise the When whose ordinal was stored on
        // the selected button.
        return mSelected == null ? null : When.values()[mSelected.getValue()];
    }
}
