/*
 * Watches what the filtered search asks of the API replacement. setUp wraps System.out so that
 * every logged offers GET is decoded into mQueries, and last() gives the newest one to compare
 * with an expected query. Tests tap the filter pane's toggles and then wait with rows() for the
 * results list or with awaitIcon() for an icon page, because searches finish asynchronously. Some
 * tests swap the fragment's request queue by reflection for one that fails on demand, and the rest
 * check SearchFilter, PriceRange and When directly.
 */
package com.nortevan.android.apps.nortevan.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;
import com.nortevan.android.apps.nortevan.ApiTestRunner;
import com.nortevan.android.apps.nortevan.NortevanApplication;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.Tests;
import com.nortevan.android.apps.nortevan.activity.IconFragment;
import com.nortevan.android.apps.nortevan.activity.detail.OfferDetailActivity;
import com.nortevan.android.apps.nortevan.activity.search.filters.Order;
import com.nortevan.android.apps.nortevan.activity.search.filters.PriceRange;
import com.nortevan.android.apps.nortevan.activity.search.filters.SearchFilter;
import com.nortevan.android.apps.nortevan.activity.search.filters.When;
import com.nortevan.android.apps.nortevan.activity.search.ui.CategoryFilter;
import com.nortevan.android.apps.nortevan.activity.search.ui.ToggledButton;
import com.nortevan.android.commons.model.Category;
import com.nortevan.android.commons.model.GeoPoint;
import com.nortevan.android.commons.model.Offer;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The filtered search, from its two starts (the feed menu: no extras; an offer's tag: a
 * filter with its category) against the API replacement, then the rules it rests on.
 */
@RunWith(ApiTestRunner.class)
public class FilteredSearchActivityTest {

    /**
     * Every query starts with the location set in setUp, longitude first and then latitude.
     */
    private static final String GEO = "filterGeo=" + Tests.LNG + "|" + Tests.LAT;

    /** The queries of the offer searches that reached the API replacement, read from its log. */
    private final List<String> mQueries = new CopyOnWriteArrayList<>();
    /**
     * The real stdout, restored in tearDown so the wrapping stream never outlives the test.
     */
    private PrintStream mOut;
    /**
     * Reassigned by start and after recreate, so the helpers always read the live activity.
     */
    private FilteredSearchActivity mActivity;

    @Before
    public void setUp() {
        mOut = System.out;
        // The wrapper only inspects each line and still prints it on the real stream. mQueries is
        // copy-on-write so it can be appended while a test reads it.
        System.setOut(new PrintStream(mOut, true) {
            @Override
            public void println(String line) {
                // Only offer searches are recorded; null lines and other requests pass straight
                // through.
                if (line != null && line.startsWith("[api-server] GET /v0/offers?")) {
                    // 28 is the length of the logged prefix up to and including the question mark,
                    // and the query ends at the last " -> ". URLDecoder turns + into a space, so
                    // spaces are turned back into + to keep the query as the app sent it.
                    mQueries.add(URLDecoder.decode(line.substring(28, line.lastIndexOf(" -> ")),
                            StandardCharsets.UTF_8).replace(' ', '+'));
                }
                super.println(line);
            }
        });
        ((NortevanApplication) RuntimeEnvironment.getApplication()).setGoogleLocation(Tests.fix(Tests.LAT, Tests.LNG));
    }

    @After
    public void tearDown() {
        // Restores stdout so later tests print to the real stream.
        System.setOut(mOut);
        Crouton.cancelAllCroutons();
    }

    @Test
    public void feedMenuSearchFiltersPagesAndOpensAnOffer() throws Exception {
        ActivityController<FilteredSearchActivity> controller = start(null);
        // With no extras the search opens on the filter drawer, with an icon page behind it.
        assertTrue(((DrawerLayout) find(R.id.drawer_layout)).isDrawerOpen(find(R.id.right_drawer)));
        assertTrue(shown() instanceof IconFragment);

        // The last id, accept, runs the search. The ten-to-thirty button still sends 0|3000, so a
        // range is sent as an upper bound in cents.
        tap(R.id.when_today, R.id.orderby_price, R.id.price_ten_to_thirty, R.id.category_filter_rest,
                R.id.category_filter_health, R.id.accept);
        // Tapas tasting (rest, 12 EUR) starts tomorrow.
        assertEquals(Arrays.asList("Menu for two", "Yoga week pass"), rows(2));
        // The query keeps a fixed order of geo, order, categories, date, price and cursor whatever
        // the taps were, and sends health before rest although rest was tapped first.
        assertEquals(GEO + "&orderby=price&filterCategories=health|rest&filterDate=" + When.TODAY.getQueryString()
                + "&filterPrice=0|3000&cursor=0", last());
        // The header lists order, date and price, each on its own line; categories show as the
        // icons counted next.
        assertEquals("Ordered by price\nToday\n<30\u20ac\n", ((TextView) find(R.id.message)).getText().toString());
        assertEquals(2, ((ViewGroup) find(R.id.icons)).getChildCount());
        // Child 1 is the first offer, because position 0 holds the header that rows() skips too.
        View row = ((ListView) find(android.R.id.list)).getChildAt(1);
        // The discount follows from the two prices: 1 - 19.90 / 35.00 = 0.431, shown as 43%.
        assertEquals("19,90 EUR|La Taberna del Sol|0.27 km|43% (before 35,00 EUR)", Tests.text(row, R.id.price) + "|"
                + Tests.text(row, R.id.commerce) + "|" + Tests.text(row, R.id.distance) + "|" + Tests.text(row, R.id.discount));

        // Clearing and accepting leaves only geo and cursor; the first page holds five offers.
        tap(R.id.clear, R.id.accept);
        assertEquals(5, rows(5).size());
        assertEquals(GEO + "&cursor=0", last());
        // Reaching the end asks for cursor 1, and that page is appended, so ten titles are
        // awaited.
        scrollToEnd();
        List<String> titles = rows(10);
        assertEquals(GEO + "&cursor=1", last());

        ((ListView) find(android.R.id.list)).performItemClick(null, 7, 0);
        Intent detail = Tests.next(mActivity);
        assertEquals(OfferDetailActivity.class.getName(), detail.getComponent().getClassName());
        // List position 7 is the seventh offer because of the header at 0, hence index 6 in
        // titles.
        assertEquals(titles.get(6), ((Offer) detail.getParcelableExtra("com.nortevan.parcelable.offer")).getTitle());
        // Back from the detail, the list is kept and not reloaded: the next scroll carries on with
        // cursor 2.
        controller.pause().resume();

        scrollToEnd();
        // The third page adds one offer, and all eleven titles are distinct, so no page repeats
        // another.
        assertEquals(11, new HashSet<>(rows(11)).size());
        assertEquals(GEO + "&cursor=2", last());
        // The last page came back short, so scrolling again must send nothing; twenty rounds of 50
        // ms with idle give a late request time to show up.
        int sent = mQueries.size();
        scrollToEnd();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            Tests.idle();
        }
        assertEquals(sent, mQueries.size());
    }

    @Test
    public void theOnlineFilterIsNamedInTheResultsHeader() {
        start(null);
        tap(R.id.online_box, R.id.accept);
        // find returns null for the message until the results fragment's views are in the
        // activity, so both conditions are awaited.
        Tests.await(() -> shown() instanceof FilteredSearchResultsFragment && find(R.id.message) != null);
        assertEquals(mActivity.getString(R.string.filter_online), ((TextView) find(R.id.message)).getText().toString());
    }

    @Test
    public void anOfferTagSearchesItsCategoryAtOnce() {
        // Between activities the filter travels parcelled.
        Parcel parcel = Parcel.obtain();
        // A restaurant-only filter, written out and read back the way an intent extra travels
        // between activities.
        new SearchFilter(new Category[]{Category.RESTAURANT}, new GeoPoint(new double[]{Tests.LNG, Tests.LAT}))
                .writeToParcel(parcel, 0);
        // Rewinds so that createFromParcel reads from the start of what was written.
        parcel.setDataPosition(0);
        ActivityController<FilteredSearchActivity> controller = start(SearchFilter.CREATOR.createFromParcel(parcel));

        assertEquals(Arrays.asList("Menu for two", "Tapas tasting"), rows(2));
        // The parcel turns the null keyword into "", which the server reads as no keyword.
        assertEquals(GEO + "&filterCategories=rest&filterKeyword=&cursor=0", last());
        // A filter in the intent searches at once, so the drawer stays closed and the pane only
        // mirrors the filter.
        assertFalse(((DrawerLayout) find(R.id.drawer_layout)).isDrawerOpen(find(R.id.right_drawer)));
        assertTrue(((CategoryFilter) find(R.id.category_filter_rest)).isSelected());
        assertEquals(1, ((ViewGroup) find(R.id.icons)).getChildCount());

        // the device is rotated
        controller.recreate();
        // recreate keeps the controller but builds a new activity, which find must read from.
        mActivity = controller.get();
        assertEquals(Arrays.asList("Menu for two", "Tapas tasting"), rows(2));
    }

    @Test
    public void aKeywordIsSentEncodedAndAFilterWithoutCategoriesLeavesTheRestOfItsParcel() {
        // An empty category array, so the parcel check below covers that case.
        SearchFilter filter = new SearchFilter(new Category[0], new GeoPoint(new double[]{Tests.LNG, Tests.LAT}));
        // no offer speaks of tapas and wine
        filter.setKeyword("tapas & wine");
        // The space and the & must be encoded in the request; no offer matches, so the no-results
        // page shows.
        start(filter);
        awaitIcon(R.drawable.ic_info_big, R.string.no_search_results_found);

        Parcel parcel = Parcel.obtain();
        filter.writeToParcel(parcel, 0);
        // A marker written after the filter: reading 7 back proves that createFromParcel consumed
        // exactly what writeToParcel wrote.
        parcel.writeInt(7);
        parcel.setDataPosition(0);
        assertEquals("tapas & wine", SearchFilter.CREATOR.createFromParcel(parcel).getKeyword());
        assertEquals(7, parcel.readInt());
        parcel.recycle();
    }

    @Test
    public void aPageThatFailsIsShownAndTheNextScrollAsksForItAgain() throws Exception {
        start(null);
        tap(R.id.accept);
        rows(5);
        // The offers the API replacement serves; a null entry under broken makes the next page
        // fail.
        Map<String, Object> stored = Tests.storedOffers();
        stored.put("broken", null);
        try {
            scrollToEnd();
            Tests.await(() -> Tests.shows(mActivity, mActivity.getString(R.string.search_error)));
        } finally {
            stored.remove("broken");
        }
        // The page that failed is asked for again and not skipped: the query still ends in
        // cursor=1, and ten rows appear.
        scrollToEnd();
        rows(10);
        assertEquals(GEO + "&cursor=1", last());
    }

    @Test
    public void noResultsServerErrorsAndNoConnection() throws Exception {
        start(null);
        // The seed's online offers cost more than 10 EUR.
        tap(R.id.online_box, R.id.price_zero_to_ten, R.id.accept);
        awaitIcon(R.drawable.ic_info_big, R.string.no_search_results_found);

        AtomicReference<VolleyError> error = new AtomicReference<>();
        // Every request on this queue throws the error currently set, so each accept below fails
        // in a chosen way without reaching the server.
        RequestQueue failing = new RequestQueue(new NoCache(), request -> {
            throw error.get();
        });
        failing.start();
        // The fragment keeps its own queue in mRequestQueue; reflection swaps it on the pane in
        // root_container.
        Field queue = FilteredSearchFragment.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        queue.set(mActivity.getSupportFragmentManager().findFragmentById(R.id.root_container), failing);

        // Each error picks its own page: 404 gives the caution icon with search_error, 500 the
        // no-results fragment, and no connection the dialog tagged
        // NoInternetConnectionAlertDialog.
        error.set(new ServerError(new NetworkResponse(404, new byte[0], Collections.emptyMap(), false)));
        tap(R.id.accept);
        awaitIcon(R.drawable.ic_caution_big, R.string.search_error);
        error.set(new ServerError(new NetworkResponse(500, new byte[0], Collections.emptyMap(), false)));
        tap(R.id.accept);
        Tests.await(() -> shown() instanceof NoResultsFragments);
        error.set(new NoConnectionError());
        tap(R.id.accept);
        Tests.await(() -> mActivity.getSupportFragmentManager().findFragmentByTag("NoInternetConnectionAlertDialog") != null);
        // Stops the dispatcher threads that start() launched.
        failing.stop();
    }

    @Test
    public void clearResetsEveryControlAndTheFilter() {
        start(null);
        // Four controls are set and then cleared, so nothing but geo may be left.
        tap(R.id.when_today, R.id.orderby_distance, R.id.price_zero_to_ten, R.id.category_filter_leis, R.id.clear);
        for (int id : new int[]{R.id.when_today, R.id.orderby_distance, R.id.price_zero_to_ten}) {
            assertFalse(selected(id));
        }
        assertFalse(find(R.id.category_filter_leis).isSelected());
        // fillSearchFilter reads the pane's controls into a filter; with none set the query is geo
        // alone.
        assertEquals(GEO, pane().fillSearchFilter().getQueryString());

        tap(R.id.when_tomorrow);
        assertTrue(selected(R.id.when_tomorrow));
        assertEquals(When.TOMORROW, pane().fillSearchFilter().getWhen());
        // A second tap on the same toggle turns it off and leaves when null, without falling back
        // to TODAY.
        tap(R.id.when_tomorrow);
        assertFalse(selected(R.id.when_tomorrow));
        assertNull(pane().fillSearchFilter().getWhen());
    }

    @Test
    public void filterViewsBuiltInCodeToggleOnATap() {
        start(null);
        // Built in code rather than inflated, so the view must toggle on its own.
        CategoryFilter category = new CategoryFilter(mActivity).setCategory(Category.HOTEL);
        category.performClick();
        assertEquals(Category.HOTEL, category.getSelectedCategory());
        ToggledButton button = new ToggledButton(mActivity);
        button.setToggleListener((toggled, state) -> { });
        // The listener is set first; the tap on its container shows the toggled child.
        button.findViewById(R.id.container).performClick();
        assertEquals(View.VISIBLE, button.findViewById(R.id.toggled).getVisibility());
    }

    @Test
    public void eachPriceButtonSendsItsLabelInCents() {
        start(null);
        for (int id : new int[]{R.id.price_zero_to_ten, R.id.price_ten_to_thirty, R.id.price_thirty_to_sixty,
                R.id.price_sixty_to_hundred}) {
            tap(id);
            String label = ((TextView) find(id).findViewById(R.id.content)).getText().toString();
            PriceRange range = pane().fillSearchFilter().getPriceRange();
            assertEquals(label, range.getFilterText());
            // The label's digits followed by 00 give the upper bound in cents: the <30€ label
            // sends 0|3000.
            assertEquals("0|" + label.replaceAll("\\D", "") + "00", range.getQueryString());
        }
    }

    @Test
    public void queryStringSendsEachSetFilter() {
        // Coordinates keep their sign and decimals, longitude first.
        SearchFilter filter = new SearchFilter(new Category[0], new GeoPoint(new double[]{-3.7, 40.4}));
        assertEquals("filterGeo=-3.7|40.4", filter.getQueryString());
        filter.setOrder(Order.DISTANCE);
        filter.setCategories(new Category[]{Category.LEISURE, Category.TRIP});
        filter.setWhen(When.THIS_WEEK);
        filter.setPriceRange(PriceRange.SIXTY_TO_HUNDRED);
        filter.setKeyword("spa");
        filter.setOnline(true);
        // With every field set, the order is geo, orderby, categories, date, price, keyword,
        // online.
        assertEquals("filterGeo=-3.7|40.4&orderby=distance&filterCategories=leis|trip&filterDate="
                + When.THIS_WEEK.getQueryString() + "&filterPrice=0|10000&filterKeyword=spa&online=true",
                filter.getQueryString());
    }

    @Test
    public void whenRangesCoverTodayTomorrowAndTheRestOfTheWeek() {
        LocalDate today = LocalDate.now();
        // Each When query is two ISO offset date-times joined by |, and range parses both ends.
        LocalDateTime[] day = range(When.TODAY), tomorrow = range(When.TOMORROW), week = range(When.THIS_WEEK);
        assertFalse(day[0].isAfter(LocalDateTime.now()));
        assertEquals(today.atTime(23, 59, 59), day[1]);
        // Tomorrow starts at 00:00:01, one second into the day, and ends at 23:59:59, like today.
        assertEquals(today.plusDays(1).atTime(0, 0, 1), tomorrow[0]);
        assertEquals(today.plusDays(1).atTime(23, 59, 59), tomorrow[1]);
        // This week starts where today starts and ends on a Saturday within seven days after
        // tomorrow's end, never before it; on a Friday, for example, it ends the next day.
        assertEquals(day[0], week[0]);
        assertEquals(DayOfWeek.SATURDAY, week[1].getDayOfWeek());
        assertFalse(week[1].isBefore(tomorrow[1]));
        assertTrue(week[1].isBefore(tomorrow[1].plusDays(7)));
    }

    private static LocalDateTime[] range(When when) {
        // The pipe is escaped because split takes a regular expression.
        String[] ends = when.getQueryString().split("\\|");
        return new LocalDateTime[]{OffsetDateTime.parse(ends[0]).toLocalDateTime(),
                OffsetDateTime.parse(ends[1]).toLocalDateTime()};
    }


    private ActivityController<FilteredSearchActivity> start(SearchFilter filter) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilteredSearchActivity.class);
        // With a null filter the intent has no extras, as when the search opens from the feed
        // menu.
        if (filter != null) {
            intent.putExtra("com.nortevan.parcelable.searchfilters", filter);
        }
        ActivityController<FilteredSearchActivity> controller =
                Robolectric.buildActivity(FilteredSearchActivity.class, intent).setup();
        mActivity = controller.get();
        // Lets any search that the start triggers run before the test goes on.
        Tests.idle();
        return controller;
    }

    private View find(int id) {
        return mActivity.findViewById(id);
    }

    private FilteredSearchFragment pane() {
        return (FilteredSearchFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.root_container);
    }

    private Fragment shown() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the views; a ToggledButton is tapped on its container, as a finger does. */
    private void tap(int... ids) {
        for (int id : ids) {
            // A ToggledButton takes clicks on its child with the id container; other views have
            // none and are clicked themselves.
            View container = find(id).findViewById(R.id.container);
            (container != null ? container : find(id)).performClick();
        }
    }

    private boolean selected(int toggledButton) {
        // A ToggledButton shows its toggled child only while it is on.
        return find(toggledButton).findViewById(R.id.toggled).getVisibility() == View.VISIBLE;
    }

    private String last() {
        // Throws if no offer search has been logged yet.
        return mQueries.get(mQueries.size() - 1);
    }

    /** Waits for a results list of count offers (below its header) and gives their titles. */
    private List<String> rows(int count) {
        // count + 1 because the adapter counts the header at position 0.
        Tests.await(() -> shown() instanceof FilteredSearchResultsFragment
                && ((ListView) find(android.R.id.list)).getCount() == count + 1);
        ListView list = (ListView) find(android.R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            titles.add(((Offer) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    private void scrollToEnd() {
        ListView list = (ListView) find(android.R.id.list);
        // Selecting the last row and then reporting the idle scroll state makes the fragment ask
        // for the next page; idle in between lets the list lay out.
        list.setSelection(list.getCount() - 1);
        Tests.idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private void awaitIcon(int icon, int text) {
        // The text must be both visible and the expected string, since the icon page can show
        // before its text is set.
        Tests.await(() -> shown() instanceof IconFragment && find(R.id.text).getVisibility() == View.VISIBLE
                && mActivity.getString(text).equals(((TextView) find(R.id.text)).getText().toString()));
        // The drawable is matched by the resource it was created from.
        assertEquals(icon, shadowOf(((ImageView) find(R.id.icon)).getDrawable()).getCreatedFromResId());
    }
}
