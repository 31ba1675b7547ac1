package com.nortevan.android.apps.nortevan.activity.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockListFragment;
import com.google.inject.Inject;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.offers.OffersMemoryAdapter;
import com.nortevan.android.apps.nortevan.activity.search.filters.SearchFilter;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.net.cursor.CursorOfferResponse;
import com.nortevan.android.apps.nortevan.utils.Activities;
import com.nortevan.android.commons.model.Category;
import com.nortevan.android.commons.model.Offer;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.springframework.web.client.RestTemplate;

import roboguice.util.SafeAsyncTask;

/**
 * Lists offers below a header describing the filter, and loads further pages through RestTemplate
 * as the user scrolls to the end.
 */
public class FilteredSearchResultsFragment extends RoboSherlockListFragment {

    private boolean mHasMore;
    private OffersMemoryAdapter mAdapter;
    private FilteredSearchActivity mActivity;
    private List<Offer> mOffers;
    private SearchFilter mSearchFilter;
    private boolean mIsLoading;
    private int mCurrentPage;
    @Inject private RestTemplate mRestTemplate;

    public FilteredSearchResultsFragment() {
    }

    /**
     * The first page arrives already fetched. hasMore says whether the server reported a next
     * cursor. They are kept in the arguments, so the fragment can be recreated.
     */
    public FilteredSearchResultsFragment(List<Offer> offers, SearchFilter searchFilter, boolean hasMore) {
        mHasMore = hasMore;
        mOffers = offers;
        mSearchFilter = searchFilter;
        Bundle arguments = new Bundle();
        arguments.putBoolean("hasMore", hasMore);
        arguments.putParcelableArrayList("com.nortevan.parcelable.offers", new ArrayList<Offer>(offers));
        arguments.putParcelable("com.nortevan.parcelable.searchfilters", searchFilter);
        setArguments(arguments);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filtered_search_results, container, false);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHasMore = getArguments().getBoolean("hasMore");
        mOffers = getArguments().getParcelableArrayList("com.nortevan.parcelable.offers");
        mSearchFilter = getArguments().getParcelable("com.nortevan.parcelable.searchfilters");
        mActivity = (FilteredSearchActivity) getActivity();
        mAdapter = new OffersMemoryAdapter(mActivity);
        // The first page is added before the adapter is attached, so the list shows it at once.
        mAdapter.addAll(mOffers);
        fillHeader();
        setListAdapter(mAdapter);
    }

    @Override public void onResume() {
        super.onResume();
        getListView().setOnScrollListener(new ScrollListener(mHasMore));
    }

    @Override public void onListItemClick(ListView l, View v, int position, long id) {
        // being 0 the header, we don't want to process header click
        if (position != 0) {
            // Position counts the header row, so the adapter index is one less: position 1 is the
            // first offer.
            Offer offer = (Offer) getListAdapter().getItem(position - 1);
            Activities.startOfferActivity(getActivity(), offer);
        }
    }

    /**
     * Runs before setListAdapter, so the header is in place when the adapter is set and always
     * sits at row 0.
     */
    private void fillHeader() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ListView list = (ListView) getActivity().findViewById(android.R.id.list);
        list.addHeaderView(inflater.inflate(R.layout.partial_search_results_header, null));
        TextView message = (TextView) list.findViewById(R.id.message);
        LinearLayout icons = (LinearLayout) list.findViewById(R.id.icons);
        message.setText(mSearchFilter.filterText(getActivity().getApplicationContext()));
        // Adds one icon per category in the filter. A filter without categories that was
        // recreated from its parcel has null for them, and no icon.
        for (Category cat : mSearchFilter.getCategories() == null ? new Category[0] : mSearchFilter.getCategories()) {
            ImageView filterIcon = new ImageView(getActivity());
            filterIcon.setImageResource(cat.getFilterIcon());
            icons.addView(filterIcon);
        }
    }

    private class ResultsFetcher extends SafeAsyncTask<CursorOfferResponse> {

        private int mCurrentPage;

        public ResultsFetcher(int currentPage) {
            mCurrentPage = currentPage;
        }

        /**
         * Runs off the main thread with a blocking RestTemplate call. The requested page is the
         * number given to the constructor. The query is encoded already but for its '|'
         * separators; given as a URI, RestTemplate sends it as it is instead of encoding it again.
         */
        @Override public CursorOfferResponse call() throws Exception {
            String url = NortevanResources.search(mSearchFilter, mCurrentPage);
            CursorOfferResponse response = mRestTemplate.getForObject(URI.create(url.replace("|", "%7C")), CursorOfferResponse.class);
            mCurrentPage++;
            return response;
        }

        /**
         * Back on the main thread, this clears mIsLoading so the next scroll to the end can fetch
         * again, then appends the page.
         */
        @Override protected void onSuccess(CursorOfferResponse cursorOfferResponse) throws Exception {
            super.onSuccess(cursorOfferResponse);
            mIsLoading = false;
            mAdapter.addAll(cursorOfferResponse.getData());
            mAdapter.notifyDataSetChanged();
            mHasMore = cursorOfferResponse.getNext() != null;
        }

        /**
         * The page was not loaded: the error is shown, and the next scroll to the end asks for the
         * same page again.
         */
        @Override protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
            mIsLoading = false;
            FilteredSearchResultsFragment.this.mCurrentPage--;
            Crouton.showText(mActivity, R.string.search_error, Style.ALERT);
        }
    }

    // Implements OnScrollListener to detect scroll position
    private class ScrollListener implements AbsListView.OnScrollListener {

        private final int MAX_PAGE = 4;
        private final int THRESHOLD = 1;
        private boolean hasMore;

        public ScrollListener(boolean hasMore) {
            mHasMore = hasMore;
        }

        /**
         * Fetches when the scroll state changes while the last row is visible, nothing is loading
         * and more is available. The first fetch asks for page 1, because page 0 came with the
         * fragment.
         */
        @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
            boolean isEndOfList = getListView().getLastVisiblePosition() >= getListView().getCount() - 1;
            if (isEndOfList && !mIsLoading && mHasMore) {
                mIsLoading = true;
                mCurrentPage++;
                new ResultsFetcher(mCurrentPage).execute();
            }
        }

        @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }
}
