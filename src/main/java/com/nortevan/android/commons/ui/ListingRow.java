/*
 * Inflates a row layout with a separator, an icon, a title and a subtitle, and looks up their
 * references once in the constructor. Two fill variants write into them: one takes resource ids
 * for both texts and hides the icon, the other takes an icon, a title id and a plain subtitle
 * string.
 */
package com.nortevan.android.commons.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortevan.android.commons.R;

public class ListingRow extends RelativeLayout {

    private View mSeparator;
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mSubtitle;

    public ListingRow(Context context) {
        this(context, null);
    }

    public ListingRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.siv__listing_row, this);

        mSeparator = findViewById(R.id.separator);
        mIcon = (ImageView) findViewById(R.id.listing_icon);
        mTitle = (TextView) findViewById(R.id.listing_title);
        mSubtitle = (TextView) findViewById(R.id.listing_subtitle);
    }

    /**
     * Fills row with texts (not icon)
     *
     * @param title
     *            title of row
     * @param subtitle
     *            subtitle of row
     */
    public void fill(int title, int subtitle) {
        mTitle.setText(title);
        mSubtitle.setText(subtitle);
        // Only this variant changes the icon's visibility; the other fill sets the image but
        // leaves visibility as it is.
        hideIcon();
    }

    /**
     * Fills row
     *
     * @param icon
     *            - chosen icon
     * @param title
     *            title of row
     * @param subtitle
     *            subtitle of row
     */
    public void fill(int icon, int title, String subtitle) {
        mIcon.setImageResource(icon);
        mTitle.setText(title);
        mSubtitle.setText(subtitle);
    }

    public void hideSeparator() {
        mSeparator.setVisibility(GONE);
    }

    private void hideIcon() {
        // INVISIBLE hides the icon but keeps its space in the layout; the padding change keeps the
        // left padding and zeroes top, right and bottom.
        mIcon.setVisibility(View.INVISIBLE);
        mIcon.setPadding(mIcon.getPaddingLeft(), 0, 0, 0);
    }
}
