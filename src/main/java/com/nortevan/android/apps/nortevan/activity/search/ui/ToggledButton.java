/*
 * A custom toggle button that inflates partial_orderby_button into itself and shows an optional
 * icon, optional left and right dividers and an upper-cased label with one word per line. Each
 * click on the inner container flips the "toggled" overlay, stores the new state in mToggled and
 * reports it to the registered ToggleListener as TOGGLED or CLEAR. setSelected changes the same
 * overlay and flag from code without notifying the listener. Owners tag each button with an int
 * through setValue and read it back with getValue.
 */
package com.nortevan.android.apps.nortevan.activity.search.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.nortevan.android.apps.nortevan.R;

public class ToggledButton extends RelativeLayout {

    public ToggledButton(Context context) {
        super(context);
        // No attributes: an empty label, no icon and no dividers.
        mText = "";
        init(context);
    }

    public ToggledButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Text and colour are read from Header, the icon from Button and the dividers from
        // ToggledButton. All three arrays are recycled in finally, so they are released even if a
        // read throws.
        TypedArray button = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Button, 0, 0);
        TypedArray text = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Header, 0, 0);
        TypedArray toggled = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ToggledButton, 0, 0);

        try {
            mText = text.getString(R.styleable.Header_headerText);
            mTextColor = text.getColor(R.styleable.Header_headerTextColor, R.color.grey);
            mIcon = button.getResourceId(R.styleable.Button_buttonIcon, 0);
            mLeftDividerEnabled = toggled.getBoolean(R.styleable.ToggledButton_leftDividerEnabled, false);
            mRightDividerEnabled = toggled.getBoolean(R.styleable.ToggledButton_rightDividerEnabled, false);
        } finally {
            button.recycle();
            text.recycle();
            toggled.recycle();
        }
        init(context);
    }

    private static final String TAG = ToggledButton.class.getSimpleName();

    /**
     * After init this holds the label with spaces already replaced by newlines, not the raw
     * attribute text.
     */
    private String mText;

    private int mTextColor;

    private boolean mLeftDividerEnabled;

    private boolean mRightDividerEnabled;

    /**
     * Shared by setSelected and the click listener, so a button cleared from code is switched on
     * again by its next click.
     */
    private boolean mToggled;

    private int mIcon;

    /**
     * An int the owner attaches and reads back; this class never interprets it.
     */
    private int mValue;

    private Context mContext;

    @Override
    public void setSelected(boolean selected) {
        // The overlay is looked up again on each call. Deselecting uses GONE, while a click uses
        // INVISIBLE, and no listener is called here.
        RelativeLayout toggled = (RelativeLayout) findViewById(R.id.toggled);
        toggled.setVisibility(selected ? View.VISIBLE : View.GONE);
        mToggled = selected;
    }

    private void init(Context context) {
        Preconditions.checkNotNull(mIcon);
        // mText must be non-null at this point. The attribute constructor leaves it null when
        // headerText is not set in XML, and then this check throws.
        Preconditions.checkNotNull(mText);

        mContext = context;

        final ToggledButton button = this;

        // Because this view is passed as the root, the layout is attached to it and v is this view
        // itself, so the lookups below find the inflated children.
        final View v = inflate(mContext, R.layout.partial_orderby_button, this);

        final RelativeLayout container = (RelativeLayout) v.findViewById(R.id.container);
        final TextView content = (TextView) v.findViewById(R.id.content);
        final LinearLayout leftDivider = (LinearLayout) v.findViewById(R.id.left_divider);
        final LinearLayout rightDivider = (LinearLayout) v.findViewById(R.id.right_divider);

        leftDivider.setVisibility(mLeftDividerEnabled ? View.VISIBLE : View.GONE);
        rightDivider.setVisibility(mRightDividerEnabled ? View.VISIBLE : View.GONE);

        // A resource id of 0 means no icon was given, so the image view is shrunk to zero size
        // instead of showing an image.
        if (mIcon != 0) {
            final ImageView icon = (ImageView) v.findViewById(R.id.icon);
            icon.setImageResource(mIcon);
        } else {
            final ImageView icon = (ImageView) v.findViewById(R.id.icon);
            icon.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        }

        final RelativeLayout toggled = (RelativeLayout) v.findViewById(R.id.toggled);

        container.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The overlay is shown or hidden from the old state before the flag flips. For
                // example, mToggled false makes the overlay VISIBLE, sets the flag true and
                // reports TOGGLED.
                toggled.setVisibility(mToggled ? View.INVISIBLE : View.VISIBLE);
                mToggled = !mToggled;
                // A listener must be set with setToggleListener before the first click, because it
                // is called here without a null check.
                mToggleListener.onInitClick(button, mToggled ? ToggleListener.TOGGLED : ToggleListener.CLEAR);
            }
        });

        // Put each word of the label on its own line
        mText = mText.replace(" ", "\n");
        // For example, "this week" becomes "THIS\nWEEK".
        content.setText(mText.toUpperCase());
    }

    /**
     * Receives the clicked button and its new state; the state is TOGGLED (0) when the overlay was
     * just shown and CLEAR (1) when it was just hidden.
     */
    public interface ToggleListener {

        int TOGGLED = 0;
        int CLEAR = 1;

        public void onInitClick(ToggledButton button, int toggled);
    }

    private ToggleListener mToggleListener;

    public void setToggleListener(ToggleListener toggleListener) {
        mToggleListener = toggleListener;
    }

    public void setValue(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
