/*
 * Drives the commons library's views, fragments and REST service inside a Robolectric activity
 * that is rebuilt before each test. Views are made from attribute sets or in code and read through
 * Tests.text. Fragments are attached with add, which runs the transaction at once so their views
 * can be read straight away. Network tests point the service at ApiTestRunner's test server and
 * start requests through RestService or raw intents. They then wait with Tests.await or
 * awaitRestService until no started service is left. Caller, Titles and Rows are the callback and
 * adapters handed to the library.
 */
package com.nortevan.android.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.gson.JsonElement;
import com.nortevan.android.apps.nortevan.ApiTestRunner;
import com.nortevan.android.apps.nortevan.Tests;
import com.nortevan.android.commons.fragment.MultipleStateFragment;
import com.nortevan.android.commons.fragment.ProgressFragment;
import com.nortevan.android.commons.fragment.ResourceLoaderListFragment;
import com.nortevan.android.commons.fragment.RestHandlerFragment;
import com.nortevan.android.commons.model.Category;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.net.RestService;
import com.nortevan.android.commons.net.cursor.CursorOfferResponse;
import com.nortevan.android.commons.net.volley.CategoryDeserializer;
import com.nortevan.android.commons.net.volley.CategorySerializer;
import com.nortevan.android.commons.sql.dao.OfferDao;
import com.nortevan.android.commons.ui.ActionMessage;
import com.nortevan.android.commons.ui.Condition;
import com.nortevan.android.commons.ui.DateButton;
import com.nortevan.android.commons.ui.Header;
import com.nortevan.android.commons.ui.ListingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/** The commons library's own views and fragments, used as a caller of the library uses them. */
@RunWith(ApiTestRunner.class)
public class CommonsComponentsTest {

    private Application mApp;
    /**
     * Kept so tests can pause, resume or recreate the activity. After recreate, mController.get()
     * returns the new instance while mActivity still holds the first one.
     */
    private ActivityController<RoboSherlockFragmentActivity> mController;
    private RoboSherlockFragmentActivity mActivity;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so fragments added later
        // get their views immediately.
        mController = Robolectric.buildActivity(RoboSherlockFragmentActivity.class).setup();
        mActivity = mController.get();
    }

    @Test
    public void viewsShowWhatTheirCallersGiveThem() {
        final List<ActionMessage.MessageType> clicked = new ArrayList<ActionMessage.MessageType>();
        // The amMessageType attribute alone chooses both texts: "offline" gives the offline
        // message with the retry action, and a click reports OFFLINE to the listener.
        ActionMessage offline = new ActionMessage(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.amMessageType, "offline").build());
        offline.setOnClickListener(new ActionMessage.Listener() {
            @Override
            public void onClickListener(ActionMessage.MessageType messageType) {
                clicked.add(messageType);
            }
        });
        assertEquals(mApp.getString(R.string.actionmessage_offline), Tests.text(offline, R.id.text));
        assertEquals(mApp.getString(R.string.actionmessage_retry), Tests.text(offline, R.id.action_text));
        offline.performClick();
        assertEquals(ActionMessage.MessageType.OFFLINE, clicked.get(0));
        ActionMessage custom = new ActionMessage(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.amText, "Nothing here").build());
        assertEquals("Nothing here", Tests.text(custom, R.id.text));

        Header header = new Header(mActivity, Robolectric.buildAttributeSet().addAttribute(R.attr.headerText, "Contact").build());
        assertEquals("Contact", Tests.text(header, R.id.content));
        Condition condition = new Condition(mActivity);
        condition.setCondition("Weekends only");
        condition.hideLineAbove();
        assertEquals("Weekends only", Tests.text(condition, R.id.content));
        // hideLineAbove hides the separator with GONE, so it takes no layout space.
        assertEquals(View.GONE, condition.findViewById(R.id.line_above).getVisibility());

        ListingView listing = new ListingView(mActivity);
        assertTrue(listing.isEmpty());
        listing.addWebLinkRow("www.example.com");
        listing.addPhoneRow("+34 (91) 555-12");
        ViewGroup rows = (ViewGroup) listing.findViewById(R.id.listing_layout);
        assertEquals("http://www.example.com", Tests.text(rows.getChildAt(0), R.id.listing_subtitle));
        rows.getChildAt(0).performClick();
        assertEquals("http://www.example.com", Tests.next(mApp).getDataString());
        rows.getChildAt(1).performClick();
        // The phone row's intent keeps only the plus sign and the digits after "tel: ", dropping
        // the spaces, brackets and dash.
        assertEquals("tel: +349155512", Tests.next(mApp).getDataString());

        DateButton date = new DateButton(mActivity);
        date.setId(1);
        // Calendar months are zero-based, yet the text shows January as 1, in month/day/year
        // order.
        date.updateDate(2014, Calendar.JANUARY, 15);
        assertEquals("1/15/2014", date.getText().toString());
        date.setEmptyText(R.string.siv__multistate_empty);
        date.showEmptyText();
        SparseArray<Parcelable> state = new SparseArray<Parcelable>();
        // Hierarchy state is keyed by view id, so both buttons need the same id 1 for the restore
        // to find the saved entry.
        date.saveHierarchyState(state);
        DateButton restored = new DateButton(mActivity);
        restored.setId(1);
        restored.restoreHierarchyState(state);
        assertEquals(mApp.getString(R.string.siv__multistate_empty), restored.getText().toString());
        // The date is saved along with the empty-text mode, so switching back after the restore
        // shows the date again.
        restored.showDateText();
        assertEquals("1/15/2014", restored.getText().toString());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void headersShowTheLibrarySizeAndColour() {
        Header inflated = new Header(mActivity, Robolectric.buildAttributeSet().addAttribute(R.attr.headerText, "Contact").build());
        Header inCode = new Header(mActivity);
        inCode.setText("Conditions");
        // Both construction paths, from attributes and from setText in code, must give the same
        // size and colour.
        for (Header header : new Header[]{inflated, inCode}) {
            TextView content = (TextView) header.findViewById(R.id.content);
            // getTextSize returns a float, so it is compared with the integer pixel size within
            // 0.01.
            assertEquals(mApp.getResources().getDimensionPixelSize(R.dimen.siv__header_textsize), content.getTextSize(), 0.01f);
            assertEquals(mApp.getResources().getColor(R.color.siv__header_grey), content.getCurrentTextColor());
        }
    }

    @Test
    public void stateFragmentsShowOneContainerAtATime() {
        MultipleStateFragment multiple = new MultipleStateFragment() {
            @Override
            public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                TextView content = new TextView(getActivity());
                content.setText("Loaded");
                container.addView(content);
                return container;
            }
        };
        add(multiple);
        // A fresh fragment starts in the progress state, with the other three containers gone.
        assertShown(multiple.getView(), R.id.progress_container, R.id.content_container, R.id.error_container, R.id.empty_container);
        multiple.showContent();
        assertShown(multiple.getView(), R.id.content_container, R.id.progress_container, R.id.error_container, R.id.empty_container);
        assertEquals("Loaded", Tests.text(multiple.getView().findViewById(R.id.content_container), 0));
        multiple.showError();
        assertShown(multiple.getView(), R.id.error_container, R.id.content_container, R.id.progress_container, R.id.empty_container);
        multiple.showEmpty();
        assertShown(multiple.getView(), R.id.empty_container, R.id.content_container, R.id.progress_container, R.id.error_container);
        multiple.showBlank();
        // A shown id of 0 means no container is expected to be visible, because showBlank hides
        // all four.
        assertShown(multiple.getView(), 0, R.id.content_container, R.id.progress_container, R.id.error_container, R.id.empty_container);

        ProgressFragment progress = new ProgressFragment();
        add(progress);
        assertShown(progress.getView(), R.id.progress_container, R.id.content_container, R.id.empty_container);
        TextView content = new TextView(mActivity);
        progress.setContentView(content);
        progress.setContentShown(true);
        assertShown(progress.getView(), R.id.content_container, R.id.progress_container, R.id.empty_container);
        // Marking the content empty shows the empty container and hides the content view itself,
        // not only its container.
        progress.setContentEmpty(true);
        progress.setEmptyText("No offers");
        assertEquals(View.VISIBLE, progress.getView().findViewById(R.id.empty_container).getVisibility());
        assertEquals(View.GONE, content.getVisibility());
        assertEquals("No offers", Tests.text(progress.getView().findViewById(R.id.empty_container), 0));
    }

    @Test
    public void resourceLoaderListLoadsEveryPageThroughRestService() {
        // Both fragments load from the test server's offers endpoint. One keeps the items in
        // memory through Titles, and the other stores them with OfferDao and shows them through
        // Rows.
        String offers = ApiTestRunner.sServer.baseUrl() + "/v0/offers";
        final ResourceLoaderListFragment<CursorOfferResponse> memory = new ResourceLoaderListFragment<CursorOfferResponse>(
                mActivity, offers, Titles.class, null, CursorOfferResponse.class, "commons.memory", ResourceLoaderListFragment.Storage.MEMORY);
        final ResourceLoaderListFragment<CursorOfferResponse> stored = new ResourceLoaderListFragment<CursorOfferResponse>(
                mActivity, offers, Rows.class, OfferDao.class, CursorOfferResponse.class, "commons.stored", ResourceLoaderListFragment.Storage.DAO);
        add(memory);
        add(stored);
        Tests.await(RestService.class, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // count treats a missing adapter as 0, so this predicate can run before the first
                // page arrives; both lists must reach 11 items.
                return count(memory) == 11 && count(stored) == 11;
            }
        });
        assertEquals(View.VISIBLE, memory.getListView().getVisibility());
        Set<String> titles = new HashSet<String>();
        for (int i = 0; i < count(memory); i++) {
            titles.add(((Offer) memory.getListAdapter().getItem(i)).getTitle());
        }
        // Eleven distinct titles show that no item was added twice while the pages came in.
        assertEquals(11, titles.size());
        assertTrue(titles.contains("City walking tour"));

        // Back on the screen, both lists load again from their first page.
        mController.pause().resume();
        // The counts stay at 11 rather than doubling, so a reload replaces the list instead of
        // appending to it.
        awaitRestService();
        assertEquals(11, count(memory));
        assertEquals(11, count(stored));
        // Re-created by the system, the last one added loads its list again.
        mController.recreate();
        awaitRestService();
        // Of the two fragments in android.R.id.content, findFragmentById returns the one added
        // last, which is stored.
        assertEquals(11, count((ResourceLoaderListFragment<?>) mController.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content)));
    }

    @Test
    public void restServiceAnswersEveryRequestWithoutCrashing() {
        String offers = ApiTestRunner.sServer.baseUrl() + "/v0/offers";
        final Caller caller = new Caller();
        add(caller);
        // A nested result class, a body that is no Integer, a class that cannot be loaded, and a
        // DELETE, which the offers do not allow.
        RestService.get(caller, offers, Page.class);
        RestService.get(caller, offers, Integer.class);
        start(caller, offers, RestService.GET, "com.nortevan.NoSuchResult");
        start(caller, offers, RestService.DELETE, Page.class.getName());
        awaitRestService();
        // There is one code per request, in the order the requests started: 200 for the nested
        // Page class, 500 when the body is no Integer, 0 when the class name cannot be loaded, and
        // 405 for the DELETE.
        assertEquals(Arrays.asList(200, 500, 0, 405), caller.codes);
        // The nested static class is instantiated as the result of the first request.
        assertTrue(caller.results.get(0) instanceof Page);

        // A fragment that has left its activity starts nothing.
        Caller detached = new Caller();
        // detached was never passed to add. A null getNextStartedService proves that neither post
        // nor put queued an intent.
        RestService.post(detached, offers, null, Page.class);
        RestService.put(detached, offers, Page.class);
        assertNull(shadowOf(mApp).getNextStartedService());
    }

    @Test
    public void categoriesAreWrittenAsTheSlugTheyAreReadFrom() {
        // Both calls get a null context, so they must work from the value alone: RESTAURANT is
        // written as the slug rest and read back as RESTAURANT.
        JsonElement json = new CategorySerializer().serialize(Category.RESTAURANT, Category.class, null);
        assertEquals("rest", json.getAsString());
        assertEquals(Category.RESTAURANT, new CategoryDeserializer().deserialize(json, Category.class, null));
    }

    /** A page of offers, as a model nested in its caller. */
    public static class Page extends CursorOfferResponse {
    }

    /** A fragment that calls the REST API: the codes and results that reach it. */
    public static class Caller extends RestHandlerFragment {
        /**
         * Filled by onRestResult in arrival order; the test compares the whole list, so one
         * missing or extra callback fails it.
         */
        final List<Integer> codes = new ArrayList<Integer>();
        final List<Object> results = new ArrayList<Object>();

        @Override
        public void onRestResult(int statusCode, Object result) {
            // Codes and results are appended together, so index i of each list belongs to the same
            // request.
            codes.add(statusCode);
            results.add(result);
        }
    }

    /** An adapter of the in-memory storage: one Context constructor and its own addAll. */
    public static class Titles extends ArrayAdapter<Offer> {
        public Titles(Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }

        public void addAll(List<Offer> offers) {
            super.addAll(offers);
        }
    }

    /** An adapter of the DAO storage: a (Context, Cursor) constructor. */
    public static class Rows extends SimpleCursorAdapter {
        public Rows(Context context, android.database.Cursor cursor) {
            // The cursor's title column is mapped to text1, so each row shows the stored offer's
            // title. Flags 0 registers no content observer.
            super(context, android.R.layout.simple_list_item_1, cursor, new String[]{"title"}, new int[]{android.R.id.text1}, 0);
        }
    }

    private void add(Fragment fragment) {
        mActivity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // commit only schedules the transaction; running it now makes getView and the list
        // available as soon as add returns.
        mActivity.getSupportFragmentManager().executePendingTransactions();
        Tests.idle();
    }

    /** Starts the service as a caller that names its own verb and result class does. */
    private void start(Caller caller, String uri, int verb, String clazz) {
        // A raw intent lets the test choose verbs and class names, including ones that cannot be
        // loaded, and replies still reach the caller's result receiver.
        mActivity.startService(new Intent(mActivity, RestService.class).setData(Uri.parse(uri))
                .putExtra(RestService.EXTRA_HTTP_VERB, verb).putExtra(RestService.EXTRA_CLAZZ, clazz)
                .putExtra(RestService.EXTRA_RESULT_RECEIVER, caller.getResultReceiver()));
    }

    /** Runs the service's requests, and those their answers start, until none is left. */
    private void awaitRestService() {
        Tests.await(RestService.class, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait is done when the shadow application has no started service left; peek
                // leaves that queue unchanged.
                return shadowOf(mApp).peekNextStartedService() == null;
            }
        });
    }

    private static int count(ResourceLoaderListFragment<?> fragment) {
        ListAdapter adapter = fragment.getListAdapter();
        // Before the first load the adapter is still null, which counts as zero items.
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The first view is shown, the others are gone. */
    private static void assertShown(View root, int shown, int... gone) {
        // Id 0 is skipped because no view is looked up for it, so only the gone list is checked.
        if (shown != 0) {
            assertEquals(View.VISIBLE, root.findViewById(shown).getVisibility());
        }
        for (int id : gone) {
            assertEquals(View.GONE, root.findViewById(id).getVisibility());
        }
    }
}
