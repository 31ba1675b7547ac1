/*
 * Shows recommended offers near the user's location as cards in a two-row horizontal carousel,
 * fetched from the server one page at a time through Volley. loadOffersFromServer asks for page 0.
 * The shared listener then sorts each page by distance to the current location and appends it to
 * the application's OffersCache. If the response names a next page, the listener queues that page
 * with the same listeners, so pages chain until next is null or 3. mFirstRequest marks whether the
 * coming response starts a new feed and so clears the carousel and cache first. The load paths
 * read the queue, application and cache that onResume assigns.
 */
package com.nortevan.android.apps.nortevan.activity.offers;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.NortevanApplication;
import com.nortevan.android.apps.nortevan.NortevanServer;
import com.nortevan.android.apps.nortevan.activity.LocationAwareFragment;
import com.nortevan.android.apps.nortevan.activity.MessageFragment;
import com.nortevan.android.apps.nortevan.activity.NavigationDrawerFragment;
import com.nortevan.android.apps.nortevan.activity.near.NearestOffersActivity;
import com.nortevan.android.apps.nortevan.activity.search.FilteredSearchActivity;
import com.nortevan.android.apps.nortevan.config.NortevanEnvironment;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.memory.OffersCache;
import com.nortevan.android.apps.nortevan.net.cursor.CursorOfferResponse;
import com.nortevan.android.apps.nortevan.ui.ArrowHorizontalScrollView;
import com.nortevan.android.apps.nortevan.ui.Card;
import com.nortevan.android.apps.nortevan.utils.Geospatials;
import com.nortevan.android.apps.nortevan.utils.Views;
import com.nortevan.android.commons.model.Category;
import com.nortevan.android.commons.model.GeoPoint;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.net.volley.GsonRequest;
import com.nortevan.android.commons.utils.Fragments;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import roboguice.inject.InjectView;

public class NewOffersFeedFragment extends RoboSherlockFragment implements NavigationDrawerFragment, LocationAwareFragment {

    /**
     * True from the request of a first page until its chain of pages ends or fails; refresh() skips a
     * load meanwhile.
     */
    protected boolean mLoadingOffers;

    /**
     * Injected, then replaced by getActivity() on every resume; it is used for the alert text, the
     * progress indicator and building cards.
     */
    @Inject
    private Activity mActivity;

    @InjectView(R.id.horizontal_scrollview)
    private ArrowHorizontalScrollView mArrowHorizontalScrollView;

    /**
     * The application's cache, fetched again in onResume; pages of a chain accumulate here and the
     * carousel is always redrawn from its getSizedOffers list.
     */
    private OffersCache mOffersCache;

    /**
     * Every request of a chain, first page or later, is queued here.
     */
    private RequestQueue mRequestQueue;

    @InjectView(R.id.feed)
    private LinearLayout mFeed;

    @InjectView(R.id.message)
    private LinearLayout mMessage;

    @InjectView(R.id.row_1)
    private LinearLayout mRow1;

    @InjectView(R.id.row_2)
    private LinearLayout mRow2;

    @InjectView(R.id.search_arrow)
    private LinearLayout mSearchArrow;

    /**
     * Card widths from R.array.cards_width, loaded in onCreate; each card picks one at random.
     */
    private int[] mWidths;

    /**
     * True when the next response begins a new feed; it is false only while a chain still has
     * pages to come.
     */
    private boolean mFirstRequest = true;

    @InjectView(R.id.filter_category_search_bar)
    private FilterCategorySearchBar mSearchBar;

    private NortevanApplication mApplicationContext;

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Crouton.showText(mActivity, R.string.internal_server_error, Style.ALERT);
            // After the fragment has left its activity there is no menu to rebuild.
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }
            mLoadingOffers = false;
            // The chain ends here, so the next response starts a new feed.
            mFirstRequest = true;
            mActivity.setProgressBarIndeterminateVisibility(false);
            mSearchBar.enable();
        }
    };

    private Response.Listener listener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            // The listener is a raw Response.Listener, so the page arrives as Object; the same
            // instance handles page 0 and every following page.
            CursorOfferResponse cursor = (CursorOfferResponse)response;
            // An empty page, or a response arriving after the fragment has left its activity,
            // clears the feed only when it was the first page, and the not-found message is then
            // shown while the fragment is in its activity. A later empty page keeps the offers
            // already shown. Either way, the chain ends and the next response starts a new feed.
            if ((getActivity() == null) || (cursor.getData().size() == 0)) {
                if (mFirstRequest) {
                    cleanCarrousel();
                    mOffersCache.clearCache();
                    if (getActivity() != null) {
                        showOffersNotFoundMessage();
                    }
                }
                mFirstRequest = true;
                mLoadingOffers = false;
            } else {
                if (mFirstRequest) {
                    cleanCarrousel();
                    mOffersCache.clearCache();
                    mFirstRequest = false;
                }
                List<Offer> offers = Lists.newArrayList();
                offers.addAll(cursor.getData());
                View nearButton = getActivity().findViewById(R.id.menu_near);
                if (offers.isEmpty()) {
                    showOffersNotFoundMessage();
                } else {
                    if (nearButton != null) {
                        nearButton.setVisibility(View.VISIBLE);
                    }
                    Views.setVisibility(mMessage, View.GONE);
                    Views.setVisibility(mFeed, View.VISIBLE);
                    // Orders only this page, nearest first, e.g. offers at 2 km and 0.5 km become
                    // 0.5 then 2; pages already in the cache keep their place ahead of it. The
                    // location is read again on every comparison.
                    Collections.sort(offers, new Comparator<Offer>() {
                        @Override
                        public int compare(Offer offer1, Offer offer2) {
                            Double firstDistance = Geospatials.haversineDistance(offer1.getGeoPoint(), new GeoPoint(mApplicationContext.getGoogleLocation()));
                            Double secondDistance = Geospatials.haversineDistance(offer2.getGeoPoint(), new GeoPoint(mApplicationContext.getGoogleLocation()));

                            return firstDistance.compareTo(secondDistance);
                        }
                    });
                    mOffersCache.add(offers);
                    // With next = 1 this queues page 1, built with the category selected in the
                    // search bar at this moment rather than the one page 0 was requested with.
                    if ((cursor.getNext() != null) && !cursor.getNext().equals(3)) {
                        String url = NortevanResources.listOffersRecommendedForUser(mApplicationContext, cursor.getNext(), new GeoPoint(mApplicationContext.getGoogleLocation()), mSearchBar.getSelectedCategory());
                        GsonRequest<CursorOfferResponse> request = GsonRequest.get(url, CursorOfferResponse.class, listener, errorListener);
                        mRequestQueue.add(request);
                    }
                    mFirstRequest = cursor.getNext() == null || cursor.getNext().equals(3);
                    // The whole cache is drawn again on each page, so earlier cards are rebuilt
                    // with fresh random widths.
                    cleanCarrousel();
                    addOffersToCarrousel(mOffersCache.getSizedOffers());
                    mLoadingOffers = !mFirstRequest;
                    mActivity.setProgressBarIndeterminateVisibility(false);
                    mSearchBar.enable();
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mWidths = getActivity().getApplicationContext().getResources().getIntArray(R.array.cards_width);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_offers_feed, container, false);
        // On ICE_CREAM_SANDWICH or later, with no permanent menu key, the keep_xploring image is
        // swapped for the animation2 drawable.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (!ViewConfiguration.get(NortevanApplication.get()).hasPermanentMenuKey())) {
            ((ImageView)rootView.findViewById(R.id.keep_xploring)).setImageResource(R.drawable.animation2);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the scroll view reports its right side, the search arrow is shown and fades in over
        // 1500 ms after a 500 ms delay.
        mArrowHorizontalScrollView.setGetRightSideListener(new ArrowHorizontalScrollView.GetRightSideListener() {
            @Override
            public void onGetRightSide() {
                mSearchArrow.setVisibility(View.VISIBLE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(1500);
                alphaAnimation.setStartOffset(500);
                mSearchArrow.setAnimation(alphaAnimation);
            }
        });

        // A category change starts a new chain with that category. Unlike refresh(), it does not
        // check mLoadingOffers or whether a location exists.
        mSearchBar.setSearchListener(new FilterCategorySearchBar.SearchListener() {
            @Override
            public void onChanged(Category category) {
                loadOffersFromServer(category);
            }
        });
        
    }

    @Override
    public void onResume() {
        super.onResume();
        // These fields are reassigned on every resume. The Volley queue is created on the first
        // one and stopped when the fragment is destroyed.
        mActivity = getActivity();
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        }
        mApplicationContext = ((NortevanApplication) getActivity().getApplicationContext());
        mOffersCache = mApplicationContext.getOfferCache();
        // An empty cache triggers a server load. Otherwise the cards are redrawn from the cache
        // when the application marks the feed dirty or the first row has no cards.
        if (mOffersCache.isEmpty()) {
            refresh();
        } else if (mApplicationContext.isOffersFeedDirty() || (mRow1.getChildCount() == 0)) {
            reloadOffers();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
        // The refresh item is hidden in every environment other than DEVELOPMENT.
        if (!NortevanServer.ENVIRONMENT.equals(NortevanEnvironment.DEVELOPMENT)) {
            if (refreshItem != null) refreshItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                refresh();
                break;
            case R.id.menu_near:
                Intent nearestIntent = new Intent(getActivity().getApplicationContext(), NearestOffersActivity.class);
                startActivity(nearestIntent);
                break;
            case R.id.menu_search:
                Intent searchIntent = new Intent(getActivity().getApplicationContext(), FilteredSearchActivity.class);
                startActivity(searchIntent);
                break;
        }
        // Each item case falls through to the superclass, so its return value is what the caller
        // gets.
        return super.onOptionsItemSelected(item);
    }

    public void loadOffersFromServer() {
        loadOffersFromServer(null);
    }

    /**
     * Always requests page 0, which starts a chain of pages. The category may be null when called
     * through the no-argument overload.
     */
    public void loadOffersFromServer(Category category) {
        mLoadingOffers = true;
        mActivity.setProgressBarIndeterminateVisibility(true);
        // Page 0, the current location and the given category are built into the URL; the location
        // is read from the application at call time.
        String url = NortevanResources.listOffersRecommendedForUser(mApplicationContext, 0, new GeoPoint(mApplicationContext.getGoogleLocation()), category);
        GsonRequest<CursorOfferResponse> request = GsonRequest.get(url, CursorOfferResponse.class, listener, errorListener);
        mRequestQueue.add(request);
    }

    /**
     * Before the first fix there is nothing to load near: onNewLocationReceived loads it then.
     */
    public void refresh() {
        if (!mLoadingOffers && mApplicationContext.getGoogleLocation() != null) {
            loadOffersFromServer(mSearchBar.getSelectedCategory());
        }
    }

    @Override
    public int getTitle() {
        return R.string.recommended;
    }

    @Override
    public int getMenu() {
        return R.menu.offers_feed_fragment;
    }

    @Override
    public void onNewLocationReceived() {
        refresh();
    }

    @Override
    public void onWaitingForLocation() {
        //Do Nothing
    }

    @Override
    public void onLocationAcquired() {
        //Do Nothing
    }

    @Override
    public void onLocationDisconnected() {
        //Do Nothing
    }

    /**
     * Draws the cached offers without contacting the server and without clearing the rows first.
     */
    private void reloadOffers() {
        addOffersToCarrousel(mOffersCache.getSizedOffers());
    }

    private void cleanCarrousel() {
        mRow1.removeAllViews();
        mRow2.removeAllViews();
    }

    /**
     * Cards alternate between rows: offers 0, 2, 4 go to row 1 and 1, 3 to row 2. Each card's
     * height is row 1's layout height. A new Random on each call means widths change on every
     * redraw.
     */
    private void addOffersToCarrousel(List<Offer> offersList) {
        Random random = new Random();
        boolean firstRow = true;
        for (Offer offer: offersList) {
            int width = mWidths[random.nextInt(mWidths.length)];
            Card card = new Card(mActivity, getActivity())
                    .size(width, mRow1.getLayoutParams().height)
                    .offer(offer)
                    .build();
            if (firstRow) {
                mRow1.addView(card);
            } else {
                mRow2.addView(card);
            }
            firstRow = !firstRow;
        }
    }

    /**
     * Swaps the feed for a MessageFragment placed in R.id.message and hides the near menu item. It
     * also ends the progress indicator and re-enables the search bar, so a failed search can be
     * retried.
     */
    private void showOffersNotFoundMessage() {
        View nearButton = getActivity().findViewById(R.id.menu_near);
        Views.setVisibility(nearButton, View.GONE);
        Views.setVisibility(mMessage, View.VISIBLE);
        Views.setVisibility(mFeed, View.GONE);
        Fragments.performTransaction(getActivity(), new MessageFragment(R.string.recommend_offers_not_found), R.id.message);
        mActivity.setProgressBarIndeterminateVisibility(false);
        mSearchBar.enable();
    }

}
