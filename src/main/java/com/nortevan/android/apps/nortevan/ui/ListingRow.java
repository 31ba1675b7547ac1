/*
 * A row with an icon, a title, a subtitle and a separator, inflated from a layout into this view.
 * Callers fill it through either a text-only variant or an icon variant.
 */
package com.nortevan.android.apps.nortevan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortevan.android.apps.nortevan.R;

public class ListingRow extends RelativeLayout {

    private View mSeparator;
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mSubtitle;

    public ListingRow(Context context){
        this(context, null);
    }

    public ListingRow(Context context, AttributeSet attrs){
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.listing_row, this);

        mSeparator = findViewById(R.id.separator);
        mIcon = (ImageView) findViewById(R.id.listing_icon);
        mTitle = (TextView) findViewById(R.id.listing_title);
        mSubtitle = (TextView) findViewById(R.id.listing_subtitle);
    }

    /**
     * Text-only variant: both arguments are string resource ids, and the icon is hidden.
     */
    public void fill(int title, int subtitle) {
        mTitle.setText(title);
        mSubtitle.setText(subtitle);
        hideIcon();
    }

    public void fill(int icon, int title, String subtitle) {
        mIcon.setImageResource(icon);
        mTitle.setText(title);
        mSubtitle.setText(subtitle);
    }

    public void hideSeparator() {
        mSeparator.setVisibility(View.GONE);
    }

    /**
     * INVISIBLE keeps the icon's space in the layout. Zeroing its top, right and bottom padding
     * shrinks that space, while the left padding stays.
     */
    private void hideIcon() {
        mIcon.setVisibility(View.INVISIBLE);
        mIcon.setPadding(mIcon.getPaddingLeft(), 0, 0, 0);
    }
}
