/*
 * Runs the filtered search. It reads the filter widgets into a SearchFilter, sends a GET through
 * the injected Volley queue and puts the outcome into the container as one of several fragments. A
 * search icon fills the container at first. If the activity's intent has no filter extra, the
 * options drawer opens; if it has one, onResume selects its categories and searches at once.
 * Accept builds a filter from the widgets, searches and tells the activity a filter is active,
 * while Clear resets the widgets and tells it none is. Results go to FilteredSearchResultsFragment
 * with mSearchFilter and whether a next page exists.
 */
package com.nortevan.android.apps.nortevan.activity.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.NortevanApplication;
import com.nortevan.android.apps.nortevan.activity.IconFragment;
import com.nortevan.android.apps.nortevan.activity.search.filters.SearchFilter;
import com.nortevan.android.apps.nortevan.activity.search.ui.CategoriesFilter;
import com.nortevan.android.apps.nortevan.activity.search.ui.OrderByButtonBar;
import com.nortevan.android.apps.nortevan.activity.search.ui.PriceButtonBar;
import com.nortevan.android.apps.nortevan.activity.search.ui.WhenButtonBar;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.fragment.ClickableFragment;
import com.nortevan.android.apps.nortevan.fragment.DialogFragmentFactory;
import com.nortevan.android.apps.nortevan.net.cursor.CursorOfferResponse;
import com.nortevan.android.commons.model.GeoPoint;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.net.volley.GsonRequest;
import com.nortevan.android.commons.net.volley.utils.VolleyExtendedErrorListener;
import com.nortevan.android.commons.utils.Fragments;

import java.util.List;

import roboguice.inject.InjectView;

public class FilteredSearchFragment extends RoboSherlockFragment implements ClickableFragment, SearchableFragment {

    public static final String TAG = FilteredSearchFragment.class.getSimpleName();
    private static final String NO_INTERNET_ALERT_DIALOG = "NoInternetConnectionAlertDialog";

    @InjectView(R.id.accept) private Button mAccept;
    @InjectView(R.id.clear) private Button mClear;
    @InjectView(R.id.drawer_layout) private DrawerLayout mDrawerLayout;
    @InjectView(R.id.right_drawer) private LinearLayout mDrawerOptions;
    @InjectView(R.id.when_bar) private WhenButtonBar mWhenButtonBar;
    @InjectView(R.id.orderby_bar) private OrderByButtonBar mOrderByButtonBar;
    @InjectView(R.id.price_bar) private PriceButtonBar mPriceButtonBar;
    @InjectView(R.id.categories_filter) private CategoriesFilter mCategoriesFilter;
    @InjectView(R.id.online_box) private CheckBox mOnlineCheckbox;

    @Inject private RequestQueue mRequestQueue;

    private NortevanApplication mContext;
    private SearchFilter mSearchFilter;
    /**
     * Holds the host activity, cast in onActivityCreated. The response listeners use it to swap
     * fragments, and onClick uses it to report the filter state.
     */
    private FilteredSearchActivity mActivity;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filtered_search, container, false);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (FilteredSearchActivity) getActivity();
        // Shows a placeholder in the container until a search answers.
        Fragment fragment = new IconFragment(R.drawable.ic_search_big);
        Fragments.performTransaction(getActivity(), fragment, R.id.container);

        // The same intent extra decides here whether the drawer opens, and in onResume whether a
        // search starts at once.
        if (getActivity().getIntent()
                         .getParcelableExtra("com.nortevan.parcelable.searchfilters") == null) {
            mDrawerLayout.openDrawer(mDrawerOptions);
        }
    }

    @Override public void onResume() {
        super.onResume();

        // Read on every resume, so a screen opened with a filter searches again each time it
        // returns to the foreground.
        SearchFilter searchFilter = (SearchFilter) getActivity().getIntent()
                                                                .getParcelableExtra("com.nortevan.parcelable.searchfilters");

        if (searchFilter != null) {
            mSearchFilter = searchFilter;
            // Only the categories are shown in the widgets. The filter's other fields still take
            // part in the search, because search() sends mSearchFilter.
            mCategoriesFilter.selectCategories(searchFilter.getCategories());
            search();
        }
    }

    @Override public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.clear:
                // Resets the order, when, categories and price widgets. Results already on screen
                // stay.
                mOrderByButtonBar.clear();
                mWhenButtonBar.clear();
                mCategoriesFilter.clear();
                mPriceButtonBar.clear();
                mActivity.fillFilter(false);
                break;
            case R.id.accept:
                // Builds mSearchFilter from the widgets first, because search() with no argument
                // sends mSearchFilter.
                fillSearchFilter();
                search();
                mActivity.fillFilter(true);
                break;
        }
    }

    public SearchFilter fillSearchFilter() {
        // The application object supplies the current location for the filter.
        mContext = (NortevanApplication) getActivity().getApplicationContext();
        mSearchFilter = new SearchFilter();
        mSearchFilter.setGeoPoint(new GeoPoint(mContext.getGoogleLocation()));
        mSearchFilter.setWhen(mWhenButtonBar.getValue());
        mSearchFilter.setOrder(mOrderByButtonBar.getValue());
        mSearchFilter.setCategories(mCategoriesFilter.getValues());
        mSearchFilter.setPriceRange(mPriceButtonBar.getValue());
        mSearchFilter.setOnline(mOnlineCheckbox.isChecked());
        return mSearchFilter;
    }

    /**
     * Searches with mSearchFilter as it stands.
     */
    public void search() {
        search(null);
    }

    @Override public void search(SearchFilter searchFilter) {
        // When a filter is passed, mSearchFilter is rebuilt from the widgets, but the request uses
        // the passed filter. The results fragment still receives mSearchFilter.
        if (searchFilter != null) {
            fillSearchFilter();
        }
        // Requests page 0 of the search URL with CursorOfferResponse.class as the target type. The
        // untyped listener gets the result as Object, which is cast below.
        GsonRequest request = GsonRequest.get(NortevanResources
                                                      .search((searchFilter == null ? mSearchFilter : searchFilter), 0), CursorOfferResponse.class,
                new Response.Listener() {
                    @Override public void onResponse(Object result) {
                        CursorOfferResponse response = (CursorOfferResponse) result;
                        // A missing response or data list counts as no results and shows
                        // NoResultsFragments. An empty list instead shows the info icon with its
                        // message.
                        if (response != null && response.getData() != null) {
                            if (response.getData()
                                        .size() == 0) {
                                Fragment fragment = new IconFragment(R.drawable.ic_info_big, R.string.no_search_results_found);
                                Fragments.performTransaction(mActivity, fragment, R.id.container);
                            } else {
                                List<Offer> offers = response.getData();
                                // A non-null next cursor means there are more pages, so hasMore is
                                // true and the results list fetches further pages when scrolled to
                                // its end.
                                Fragment fragment = new FilteredSearchResultsFragment(offers, mSearchFilter,
                                        response.getNext() != null);
                                Fragments.performTransaction(mActivity, fragment, R.id.container);
                            }
                        } else {
                            Fragments.performTransaction(mActivity, new NoResultsFragments(), R.id.container);
                        }
                    }
                }, new VolleyExtendedErrorListener() {
            @Override public void onHttpError(VolleyError volleyError, int statusCode) {
                switch (statusCode) {
                    case 500:
                        // a server error is shown as an empty result
                        Fragments.performTransaction(mActivity, new NoResultsFragments(), R.id.container);
                        break;
                    default:
                        // Any status other than 500 shows a caution icon with the search error
                        // text.
                        Fragment fragment = new IconFragment(R.drawable.ic_caution_big, R.string.search_error);
                        Fragments.performTransaction(mActivity, fragment, R.id.container);
                }
            }

            @Override public void onNoConnectionError(NoConnectionError noConnectionError) {
                // Only the dialog is shown here, and the container keeps whatever it showed
                // before.
                DialogFragmentFactory.createNoInternetConnectionDialog(getActivity()).show(getFragmentManager(), NO_INTERNET_ALERT_DIALOG);
            }
        });
        // The request runs asynchronously, and the container changes only when a listener runs.
        mRequestQueue.add(request);

    }
}
