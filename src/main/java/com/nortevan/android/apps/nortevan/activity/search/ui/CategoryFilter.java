/*
 * A tappable category toggle: a label with a left icon that swaps icon and text colour between its
 * selected and unselected looks. It remembers its Category and reports it through
 * getSelectedCategory only while toggled. Clicks flip the state unless setBlocked(true) was
 * called.
 */
package com.nortevan.android.apps.nortevan.activity.search.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.commons.model.Category;

public class CategoryFilter extends LinearLayout {

    private Context mContext;
    private Category mCategory;
    private boolean mToggled;
    private boolean mBlocked;

    private int mIcon;
    private int mIconPressed;
    private String mText;

    public CategoryFilter(final Context context) {

        super(context);
        // No attributes: the icons the other constructor falls back to, and an empty label.
        mIcon = R.drawable.ic_drawer_offers;
        mIconPressed = R.drawable.ic_drawer_offers;
        mText = "";
        this.init(context);
    }

    public CategoryFilter(final Context context, final AttributeSet attrs) {

        super(context, attrs);

        // Icons fall back to the default drawable when unset, but the label has no fallback: a
        // missing headerText leaves mText null, and the check in init then throws.
        final TypedArray button = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.Button,
                0, 0);
        final TypedArray text = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.Header,
                0, 0);
        try {

            mIcon = button.getResourceId(R.styleable.Button_buttonIcon, R.drawable.ic_drawer_offers);
            mIconPressed = button.getResourceId(R.styleable.Button_buttonIconPressed, R.drawable.ic_drawer_offers);
            mText = text.getString(R.styleable.Header_headerText);
        } finally {
            button.recycle();
            text.recycle();
        }

        this.init(context);
    }

    private void init(final Context context) {

        Preconditions.checkNotNull(mIcon);
        Preconditions.checkNotNull(mText);

        mContext = context;

        final View view = inflate(context, R.layout.partial_filter_category, this);
        final TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(mText);
        content.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(mIcon),
                null, null, null);

        // Set on both the inflated view and the label so a tap on either toggles; blocked views
        // ignore the tap.
        final View.OnClickListener clickHandler = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (!mBlocked) {

                    CategoryFilter.this.setSelected(!mToggled);
                }
            }
        };

        view.setOnClickListener(clickHandler);
        content.setOnClickListener(clickHandler);
    }

    /**
     * The parameter is inverted for the drawing branch and inverted back before it is stored. So
     * setSelected(true) draws mIconPressed with black text and sets mToggled to true, while false
     * draws mIcon in the unpressed colour. The View's own selected state is not changed;
     * isSelected reads mToggled instead.
     */
    @Override
    public void setSelected(boolean selected) {

        selected = !selected;
        final int iconRes;
        if (selected) {

            iconRes = mIcon;
        } else {
            iconRes = mIconPressed;
        }

        final int color = getResources().getColor(selected
                ? R.color.unpressed_filter : R.color.black);
        final TextView content = (TextView) findViewById(R.id.content);

        content.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(iconRes),
                null, null, null);
        content.setTextColor(color);
        selected = !selected;

        mToggled = selected;
    }

    public CategoryFilter setCategory(final Category category) {

        this.mCategory = category;

        return this;
    }

    @Override
    public boolean isSelected() {

        return mToggled;
    }

    /**
     * Null while unselected, which CategoriesFilter.getValues relies on to drop unselected
     * toggles.
     */
    public Category getSelectedCategory() {

        return mToggled ? mCategory : null;
    }

    /**
     * Only affects taps; setSelected still works while blocked.
     */
    public void setBlocked(final boolean blocked) {

        mBlocked = blocked;
    }
}
