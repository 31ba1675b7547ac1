/*
 * Inflates a panel of seven CategoryFilter toggles, tags each with one Category and indexes them
 * in mapper so a category can be turned back into its view. getValues collects the toggled
 * categories in a fixed order, while clear, setBlocked and the select methods push state to all or
 * chosen toggles. preSelectCategories also blocks every toggle, which freezes the given selection
 * against taps.
 */
package com.nortevan.android.apps.nortevan.activity.search.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.commons.model.Category;
import com.sun.istack.Nullable;

import java.util.List;
import java.util.Map;

public class CategoriesFilter extends LinearLayout {

    private Context mContext;
    private CategoryFilter mLeis;
    private CategoryFilter mHealth;
    private CategoryFilter mHotel;
    private CategoryFilter mConsum;
    private CategoryFilter mOther;
    private CategoryFilter mRest;
    private CategoryFilter mTrip;

    private Category[] values;

    /**
     * Holds one entry for each category wired in init; lookups for any other category return null.
     */
    private Map<Category, CategoryFilter> mapper = Maps.newHashMap();

    public CategoriesFilter(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {

        mContext = context;
        inflate(context, R.layout.partial_categories_filter, this);

        // setCategory returns the same view, so each field gets the found view already tagged with
        // its category.
        mLeis = ((CategoryFilter) findViewById(R.id.category_filter_leis))
                .setCategory(Category.LEISURE);
        mHealth = ((CategoryFilter) findViewById(R.id.category_filter_health))
                .setCategory(Category.HEALTH);
        mHotel = ((CategoryFilter) findViewById(R.id.category_filter_hotel))
                .setCategory(Category.HOTEL);
        mConsum = ((CategoryFilter) findViewById(R.id.category_filter_consum))
                .setCategory(Category.CONSUMIBLE);
        mOther = ((CategoryFilter) findViewById(R.id.category_filter_other))
                .setCategory(Category.OTHER);
        mRest = ((CategoryFilter) findViewById(R.id.category_filter_rest))
                .setCategory(Category.RESTAURANT);
        mTrip = ((CategoryFilter) findViewById(R.id.category_filter_trip))
                .setCategory(Category.TRIP);

        mapper.put(Category.LEISURE, mLeis);
        mapper.put(Category.HEALTH, mHealth);
        mapper.put(Category.HOTEL, mHotel);
        mapper.put(Category.CONSUMIBLE, mConsum);
        mapper.put(Category.OTHER, mOther);
        mapper.put(Category.RESTAURANT, mRest);
        mapper.put(Category.TRIP, mTrip);

    }

    /**
     * Only deselects; any blocking set by preSelectCategories stays in force.
     */
    public void clear() {

        mLeis.setSelected(false);
        mHealth.setSelected(false);
        mHotel.setSelected(false);
        mOther.setSelected(false);
        mRest.setSelected(false);
        mTrip.setSelected(false);
        mConsum.setSelected(false);

    }

    /**
     * Each toggle reports its category when selected and null otherwise, and the nulls are
     * dropped. The result follows the fixed order below, not the order of selection: with trip and
     * hotel toggled it is [HOTEL, TRIP], and with none it is an empty array.
     */
    public Category[] getValues() {

        List<Category> preFiltered = Lists.newArrayList();
        preFiltered.add(mLeis.getSelectedCategory());
        preFiltered.add(mHealth.getSelectedCategory());
        preFiltered.add(mHotel.getSelectedCategory());
        preFiltered.add(mConsum.getSelectedCategory());
        preFiltered.add(mOther.getSelectedCategory());
        preFiltered.add(mRest.getSelectedCategory());
        preFiltered.add(mTrip.getSelectedCategory());

        preFiltered = Lists.newArrayList(Collections2.filter(preFiltered, Predicates.notNull()));
        return preFiltered.toArray(new Category[0]);
    }

    private CategoryFilter getFilter(Category cat) {

        return mapper.get(cat);

    }

    public void setBlocked(final boolean blocked) {

        mLeis.setBlocked(blocked);
        mHealth.setBlocked(blocked);
        mRest.setBlocked(blocked);
        mOther.setBlocked(blocked);
        mConsum.setBlocked(blocked);
        mHotel.setBlocked(blocked);
        mTrip.setBlocked(blocked);

    }

    public void preSelectCategories(final Category[] categories) {

        this.preSelectCategories(Lists.newArrayList(categories));

    }

    public void preSelectCategories(final String[] categories) {

        // Lists.transform is lazy, so each slug is looked up only when the list is iterated in the
        // overload below.
        final List<Category> transformation = Lists.transform(Lists.newArrayList(categories),
                new Function<String, Category>() {
                    @Override
                    public Category apply(@Nullable final String cat) {

                        return Category.findBySlug(cat);

                    }
                });

        this.preSelectCategories(transformation);

    }

    /**
     * Blocks every toggle first, so later taps leave the selection unchanged, and categories not
     * listed keep whatever state they had. Each category must be one of the seven mapped in init.
     */
    public void preSelectCategories(final List<Category> categories) {

        this.setBlocked(true);
        for (final Category cat : categories) {
            final CategoryFilter categoryFilter = mapper.get(cat);
            categoryFilter.setSelected(true);
        }

    }

    /**
     * Selects without blocking, so the user can still toggle. A null array selects nothing, and
     * earlier selections are not cleared.
     */
    public void selectCategories(final Category[] categories) {

        if (categories != null) {

            for (final Category cat : categories) {

                this.getFilter(cat).setSelected(true);

            }

        }

    }
}
