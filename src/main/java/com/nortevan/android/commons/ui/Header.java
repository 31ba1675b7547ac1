/*
 * Builds a header row. The constructor reads text, all-caps, color and size from XML attributes,
 * falling back to resource defaults. init then inflates the layout and pushes those values into
 * the inner TextView. The public setters write straight to that TextView and can change any value
 * later, but they need init to have filled the TextView reference first.
 */
package com.nortevan.android.commons.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortevan.android.commons.R;

public class Header extends LinearLayout {

    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    private final Context mContext;

    private String mText;
    private int mTextColor;
    private float mTextSize;
    private boolean mTextAllCaps;

    private TextView mContent;

    public Header(Context context) {
        this(context, null);
    }

    public Header(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Values come from the theme-resolved attribute set, so a value on the XML tag wins over
        // the theme; all-caps defaults to true when unset.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Header, 0, 0);
        try {
            mText = a.getString(R.styleable.Header_headerText);
            mTextAllCaps = a.getBoolean(R.styleable.Header_headerTextAllCaps, true);
            mTextColor = a.getColor(R.styleable.Header_headerTextColor, context.getResources().getColor(R.color.siv__header_grey));
            mTextSize = a.getDimensionPixelSize(R.styleable.Header_headerTextSize, context.getResources().getDimensionPixelSize(R.dimen.siv__header_textsize));
        } finally {
            // Recycling in finally returns the TypedArray to the pool even if a read throws.
            a.recycle();
        }
        init();
    }

    private void init() {
        final LinearLayout view = (LinearLayout) inflate(mContext, R.layout.siv__partial_header, this);
        mContent = (TextView) view.findViewById(R.id.content);
        // With the one-argument constructor the text is null and the rest take the defaults.
        if (mText != null) {
            setText(mText);
        }

        // Order matters below Ice Cream Sandwich: there all-caps only uppercases the text already
        // set, once, so it must follow setText; text set later through setText is shown as given.
        setAllCaps(mTextAllCaps);
        setTextColor(mTextColor);
        setSize(mTextSize);

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // inflate with a root returns that root, so view is this Header, and its own params become
        // full width, wrapped height and a bottom margin taken from a dimension resource.
        layoutParams.setMargins(0, 0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.siv__header_margin_down));
        view.setLayoutParams(layoutParams);
    }

    public void setText(int stringId) {
        setText(mContext.getResources().getString(stringId));
    }

    public void setText(String content) {
        mContent.setText(content);
    }

    public void setColor(int color) {
        mContent.setTextColor(color);
    }

    /**
     * The size in pixels, as getDimensionPixelSize gives it.
     */
    public void setSize(float size) {
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setAllCaps(boolean allCaps) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mContent.setAllCaps(allCaps);
        } else {
            if (allCaps) {
                mContent.setText(mContent.getText().toString().toUpperCase());
            }
        }
    }

    public void setTextColor(int textColor) {
        mContent.setTextColor(textColor);
    }

}
