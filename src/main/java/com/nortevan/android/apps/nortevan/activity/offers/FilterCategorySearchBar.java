/*
 * A bar of seven icons for filtering by category: one for all offers and one per category. init
 * inflates the layout into this view, tags each category icon with its Category, leaves the all
 * icon untagged so its tag is null, and gives every icon the same click handler. A click on a new
 * icon shows it in colour, turns the previous one grey, records it as selected, hides the bar and
 * reports the category to the listener. setSearchListener must be called before the first click,
 * since the handler calls the listener directly.
 */
package com.nortevan.android.apps.nortevan.activity.offers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.commons.model.Category;

public class FilterCategorySearchBar extends LinearLayout {

    private final Context mContext;
    private ImageView mAll;
    private ImageView mConsum;
    private ImageView mHealth;
    private ImageView mHotel;
    private ImageView mLeis;
    private ImageView mRest;
    private ImageView mTrip;
    /**
     * The icon last clicked, or null before any click; its tag, and thus the category, is null
     * when it is the all icon.
     */
    private ImageView mSelected;

    private SearchListener mListener;

    /**
     * Creates the view from java code.
     *
     * @param context
     */
    public FilterCategorySearchBar(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * Used to create a view within an xml layout.
     *
     * @param context
     * @param attrs
     */
    public FilterCategorySearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        // With this as root, the layout's children are added to this view and the returned view is
        // this same view.
        View v = inflate(mContext, R.layout.view_filter_category_search, this);

        mAll = (ImageView) v.findViewById(R.id.filter_all);
        mConsum = (ImageView) v.findViewById(R.id.filter_consum);
        mHealth = (ImageView) v.findViewById(R.id.filter_health);
        mHotel = (ImageView) v.findViewById(R.id.filter_hotel);
        mLeis = (ImageView) v.findViewById(R.id.filter_leis);
        mRest = (ImageView) v.findViewById(R.id.filter_rest);
        mTrip = (ImageView) v.findViewById(R.id.filter_trip);

        // The all icon gets no tag, so a null Category stands for no filter everywhere in this
        // class.
        mConsum.setTag(Category.CONSUMIBLE);
        mHealth.setTag(Category.HEALTH);
        mHotel.setTag(Category.HOTEL);
        mLeis.setTag(Category.LEISURE);
        mRest.setTag(Category.RESTAURANT);
        mTrip.setTag(Category.TRIP);

        CategoryClicker categoryClicker = new CategoryClicker();
        mAll.setOnClickListener(categoryClicker);
        mConsum.setOnClickListener(categoryClicker);
        mHealth.setOnClickListener(categoryClicker);
        mHotel.setOnClickListener(categoryClicker);
        mLeis.setOnClickListener(categoryClicker);
        mRest.setOnClickListener(categoryClicker);
        mTrip.setOnClickListener(categoryClicker);
    }

    public void setSearchListener(SearchListener l) {
        this.mListener = l;
    }

    /**
     * Null both when nothing has been picked yet and when the all icon is selected.
     */
    public Category getSelectedCategory() {
        return mSelected == null ? null : (Category) mSelected.getTag();
    }

    /**
     * disable and enable only change visibility; the selection stays as it is.
     */
    public void disable() {
        setVisibility(View.GONE);
    }

    public void enable() {
        setVisibility(View.VISIBLE);
    }

    public interface SearchListener {

        public void onChanged(final Category category);

    }

    private class CategoryClicker implements OnClickListener {

        @Override
        public void onClick(View v) {
            // A second click on the selected icon only reports its category again; the icons stay
            // as they are and the bar stays visible.
            if (mSelected == v) {
                mListener.onChanged((Category) v.getTag());
            } else {

                ImageView icon = (ImageView) v;
                Category cat = (Category) v.getTag();
                // A tagged icon shows its category's big colour icon, while the all icon uses its
                // own colour drawable.
                if (cat != null) {
                    icon.setImageResource(cat.getBigIconColor());
                } else {
                    icon.setImageResource(R.drawable.ic_big_all_color);
                }
                // The previous icon goes back to its grey image, chosen the same way by whether it
                // had a category.
                if (mSelected != null) {
                    Category oldCat = (Category) mSelected.getTag();
                    if (oldCat == null) {
                        mSelected.setImageResource(R.drawable.ic_big_all_grey);
                    } else {
                        mSelected.setImageResource(oldCat.getBigIconGrey());
                    }
                }
                mSelected = icon;
                // The bar is hidden before the listener runs, so a listener that wants the bar
                // back must call enable.
                disable();
                mListener.onChanged((Category) v.getTag());
            }
        }

    }
}
