/*
 * Holds the user's search choices (order, categories, date range, price, keyword, online flag and
 * location) and turns them into a URL query string, a multi-line summary for display, and a
 * Parcel. The Parcel constructor reads fields in exactly the order writeToParcel writes them: two
 * doubles for the location, three ints for the enums with -1 for null, the keyword, the online
 * flag, then the category count and ordinals. Both getQueryString and writeToParcel need a
 * location to be set, and the setters may change any field between calls.
 */
package com.nortevan.android.apps.nortevan.activity.search.filters;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.commons.model.Category;
import com.nortevan.android.commons.model.GeoPoint;
import com.nortevan.android.commons.utils.Joiners;

import java.util.Arrays;
import java.util.List;

public class SearchFilter implements Parcelable {

    private Order order;
    private Category[] categories;
    private When when;
    private PriceRange priceRange;
    private String keyword;
    private GeoPoint geoPoint;
    private boolean online;


    public SearchFilter() {
    }

    public SearchFilter(final Category[] categories, final GeoPoint location) {

        this.geoPoint = location;
        this.categories = categories;
    }

    /**
     * Mirrors writeToParcel step by step; changing the order in one without the other misreads
     * every later field.
     */
    public SearchFilter(final Parcel in) {

        // The two doubles come back in written order, longitude then latitude, and go into the
        // array in that order.
        this.geoPoint = new GeoPoint(new double[]{in.readDouble(), in.readDouble()});

        final int possibleOrder = in.readInt();
        // -1 stands for no choice and anything else is an ordinal, so adding or reordering Order
        // constants changes what a number means.
        this.order = (possibleOrder == -1) ? null : Order.values()[possibleOrder];

        final int possibleWhen = in.readInt();
        this.when = (possibleWhen == -1) ? null : When.values()[possibleWhen];

        final int possiblePriceRange = in.readInt();
        this.priceRange = (possiblePriceRange == -1) ?
                null : PriceRange.values()[possiblePriceRange];

        // writeToParcel stores a null keyword as "", so after a round trip it is no longer null.
        // getQueryString then adds an empty filterKeyword, while filterText still skips it.
        this.keyword = in.readString();
        this.online = in.readInt() == 1;

        // The count comes before the array, which is read even when empty so that what follows
        // in the parcel stays in place. A count of zero leaves categories null rather than an
        // empty array.
        final int[] categoriesIntegers = new int[in.readInt()];
        in.readIntArray(categoriesIntegers);
        if (categoriesIntegers.length != 0) {
            final List<Category> categoriesList = Lists.newArrayList();

            for (final int ordinal : categoriesIntegers) {

                categoriesList.add(Category.values()[ordinal]);
            }

            this.categories = categoriesList.toArray(new Category[0]);
        }
    }

    /**
     * Builds "name=value" pairs in a fixed order (filterGeo, orderby, filterCategories,
     * filterDate, filterPrice, filterKeyword, online), leaves out unset fields and joins the rest
     * with Joiners.BY_AMPERSAND. For example, a location with PRICE order and ZERO_TO_TEN gives
     * filterGeo, then orderby=price, then filterPrice=0|1000. Throws if no location is set.
     */
    public String getQueryString() {

        Preconditions.checkNotNull(geoPoint);
        final List<String> params = Lists.newArrayList();
        params.add("filterGeo=" + geoPoint.toQueryString());

        if (order != null) {
            // The enum name is lower-cased in the default locale, so DISTANCE becomes "distance".
            params.add("orderby=" + order.toString().toLowerCase());
        }
        if (categories != null && categories.length != 0) {
            final List<String> slugs = Lists.newArrayList();
            // Slugs keep the array's order and are joined by Joiners.BY_VERTICAL_SLASH; an empty
            // array is treated like null.
            for (Category cat : categories) {
                slugs.add(cat.getSlug());
            }
            params.add("filterCategories=" +
                    Joiners.BY_VERTICAL_SLASH.join(slugs));
        }
        if (when != null) {
            // When may rebuild its date ranges here if the day has changed since they were last
            // built.
            params.add("filterDate=" + when.getQueryString());
        }
        if (priceRange != null) {
            params.add("filterPrice=" + priceRange.getQueryString());
        }
        // The keyword goes in encoded for the query. An empty string still adds "filterKeyword=".
        if (keyword != null) {
            params.add("filterKeyword=" + Uri.encode(keyword));
        }
        if (online) {
            // Only added when true, so it always reads "online=true".
            params.add("online=" + online);
        }

        return Joiners.BY_AMPERSAND.join(params);
    }

    /**
     * One line for each set order, date and price, then the keyword in quotes and the online
     * filter's text. Categories are not included.
     */
    public String filterText(final Context context) {

        final StringBuilder sb = new StringBuilder();
        if (order != null) {
            sb.append(order.getFilteredText(context) + "\n");
        }
        if (when != null) {
            sb.append(when.getFilterText(context) + "\n");
        }
        if (priceRange != null) {
            sb.append(priceRange.getFilterText() + "\n");
        }
        if (!Strings.isNullOrEmpty(keyword)) {
            sb.append("\"" + keyword + "\"");
        }
        if (online) {
            // The keyword line has no trailing newline, so one is added before the online text
            // only when a keyword was shown. Otherwise the previous line's newline already
            // separates them.
            sb.append(Strings.isNullOrEmpty(keyword) ? "" : "\n").append(context.getString(R.string.filter_online));
        }
        return sb.toString();
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(final Order order) {
        this.order = order;
    }

    public Category[] getCategories() {
        return categories;
    }

    public void setCategories(final Category[] categories) {
        this.categories = categories;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(final boolean online) {
        this.online = online;
    }

    public When getWhen() {
        return when;
    }

    public void setWhen(final When when) {
        this.when = when;
    }

    public PriceRange getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(final PriceRange priceRange) {
        this.priceRange = priceRange;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(final String keyword) {
        this.keyword = keyword;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public void setGeoPoint(final GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {

        // geoPoint must be set, and longitude goes first to match the order the Parcel constructor
        // reads.
        dest.writeDouble(geoPoint.getLng());
        dest.writeDouble(geoPoint.getLat());
        dest.writeInt(order == null ? -1 : order.ordinal());
        dest.writeInt(when == null ? -1 : when.ordinal());
        dest.writeInt(priceRange != null ? priceRange.ordinal() : -1);
        dest.writeString(keyword == null ? "" : keyword);
        dest.writeInt(online ? 1 : 0);
        // Lists.transform returns a lazy view, so ordinals are computed as the loop below reads
        // each element. A null array is written as zero categories.
        final List<Integer> integerCollection = Lists.transform(
                Lists.newArrayList(categories == null ? new Category[0] : categories),
                new Function<Category, Integer>() {
                    @Override
                    public Integer apply(final Category input) {
                        return input.ordinal();
                    }
                });
        final int[] ints = new int[integerCollection.size()];
        for (int i = 0; i < integerCollection.size(); i++) {
            ints[i] = integerCollection.get(i);
        }
        // Length first so the reader can size the array
        dest.writeInt(ints.length);
        dest.writeIntArray(ints);
    }

    public static final Parcelable.Creator<SearchFilter> CREATOR = new Creator<SearchFilter>() {
        @Override
        public SearchFilter createFromParcel(final Parcel source) {
            return new SearchFilter(source);
        }

        @Override
        public SearchFilter[] newArray(final int size) {
            return new SearchFilter[size];
        }
    };

    @Override
    public String toString() {

        // geoPoint is left out of this text.
        return "SearchFilter{" +
                "order=" + order +
                ", categories=" + (categories == null ? null : Arrays.asList(categories)) +
                ", when=" + when +
                ", priceRange=" + priceRange +
                ", keywords=" + keyword +
                ", online=" + online +
                '}';
    }
}
