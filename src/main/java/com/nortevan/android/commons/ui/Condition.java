/*
 * Inflates a partial layout into itself and shows one grey text line with a divider line above it.
 * setCondition and hideLineAbove rely on the view references that init looks up during
 * construction.
 */
package com.nortevan.android.commons.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortevan.android.commons.R;

public class Condition extends LinearLayout {

    private final Context mContext;

    private TextView mContent;
    private View mLineAbove;

    public Condition(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        final View view = inflate(mContext, R.layout.siv__partial_condition, this);

        mContent = (TextView) view.findViewById(R.id.content);
        mContent.setTextColor(mContext.getResources().getColor(R.color.siv__condition_font_grey));
        mLineAbove = view.findViewById(R.id.line_above);
    }

    public void setCondition(String text) {
        mContent.setText(text);
    }

    public void hideLineAbove() {
        // GONE, unlike INVISIBLE, also removes the line's space from the layout.
        mLineAbove.setVisibility(GONE);
    }

}
