/*
 * Drives the recommended feed inside MainActivity2 against the mock server, always starting from
 * launch(). launch() fixes the location at the seed point and waits until all eleven seed offers
 * are cards. offers() reads the cards back in reading order by alternating row_1 and row_2, so
 * order and distance checks refer to what is shown. The tests cover nearest-first order and
 * reordering on a later fix, category filters, the empty and server-error messages, menu targets
 * and the development-only refresh. They also cover the request queue on failure and after the
 * screen is gone. Two tests swap the fragment's private mRequestQueue through reflection for a
 * queue that fails or holds its deliveries. Static state the tests change, the stored offers and
 * the server environment, is restored in finally blocks.
 */
package com.nortevan.android.apps.nortevan.activity.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.nortevan.android.apps.nortevan.ApiTestRunner;
import com.nortevan.android.apps.nortevan.NortevanServer;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.Tests;
import com.nortevan.android.apps.nortevan.activity.detail.OfferDetailActivity;
import com.nortevan.android.apps.nortevan.activity.near.NearestOffersActivity;
import com.nortevan.android.apps.nortevan.activity.profile.ProfileActivity;
import com.nortevan.android.apps.nortevan.activity.search.FilteredSearchActivity;
import com.nortevan.android.apps.nortevan.config.NortevanEnvironment;
import com.nortevan.android.apps.nortevan.ui.Card;
import com.nortevan.android.apps.nortevan.utils.Geospatials;
import com.nortevan.android.commons.model.GeoPoint;
import com.nortevan.android.commons.model.Offer;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The recommended offers feed, as the launcher opens it at the seed's place.
 */
@RunWith(ApiTestRunner.class)
public class NewOffersFeedFragmentTest {

    /** The seed's offers: the feed chains pages 0, 1 and 2 of five by their next cursor. */
    private static final int ALL = 11;

    /**
     * The application context, used to resolve the expected message strings.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test, failed or not.
     */
    @After
    public void tearDown() {
        // Cancels every pending crouton, so an error message from one test cannot satisfy a
        // Tests.shows check in the next.
        Crouton.cancelAllCroutons();
    }

    @Test
    public void feedShowsEveryOfferOnceNearestFirstACardOpensItAndALaterFixReordersIt() {
        MainActivity2 main = launch();
        List<Offer> offers = offers(main);
        // Eleven distinct ids among cards that launch() already counted as eleven means no offer
        // is missing or shown twice.
        assertEquals(ALL, new HashSet<String>(ids(offers)).size());
        assertNearestFirst(offers, Tests.LAT, Tests.LNG);
        Card first = (Card) ((LinearLayout) main.findViewById(R.id.row_1)).getChildAt(0);
        assertEquals("Menu for two", ((TextView) first.findViewById(R.id.title)).getText().toString());
        // The first card is the nearest, 0.27 km from the seed point.
        assertEquals("0.27 km", ((TextView) first.findViewById(R.id.distance)).getText().toString());

        first.performClick();
        Intent detail = Tests.next(main);
        assertEquals(OfferDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The clicked card's own offer, o1, is parcelled into the detail intent.
        assertEquals("o1", ((Offer) detail.getParcelableExtra("com.nortevan.parcelable.offer")).getId());

        // a kilometre north, by the bookshop, a minute on, as the location updates are asked for
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // 0.01 degrees of latitude is about 1.11 km, since one degree is about 111 km.
        Tests.fix(Tests.LAT + 0.01, Tests.LNG);
        // The count alone would be met by the old cards, so the test also waits for the new
        // nearest commerce to lead.
        Tests.await(() -> offers(main).size() == ALL
                && offers(main).get(0).getCommerceName().equals("Libreria Central"));
        assertNearestFirst(offers(main), Tests.LAT + 0.01, Tests.LNG);
    }

    @Test
    public void aCategoryReloadsTheFeedWithItsOffersAndALaterFixKeepsIt() {
        MainActivity2 main = launch();
        // The category bar is hidden while a category loads and shown again when it ends.
        View bar = main.findViewById(R.id.filter_category_search_bar);
        main.findViewById(R.id.filter_rest).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        // The rest category holds only o1 and o2, nearest first.
        Tests.await(() -> ids(offers(main)).equals(Arrays.asList("o1", "o2")));
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Kept to notice when the feed redraws after the new fix.
        View shown = ((LinearLayout) main.findViewById(R.id.row_1)).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Tests.fix(Tests.LAT + 0.01, Tests.LNG);
        // A new first card means the feed reloaded for the new fix.
        Tests.await(() -> ((LinearLayout) main.findViewById(R.id.row_1)).getChildAt(0) != shown);
        // Lets any remaining load finish, so the next check sees the final state and not a passing
        // one.
        Tests.idle();
        // The reload after the fix kept the chosen category instead of going back to all offers.
        assertEquals(Arrays.asList("o1", "o2"), ids(offers(main)));
    }

    @Test
    public void noOffersAndAServerErrorShowTheirMessages() throws Exception {
        MainActivity2 main = launch();
        // storedOffers() is the mock server's live map; a LinkedHashMap copy keeps the seed and
        // its order for the finally block.
        Map<String, Object> stored = Tests.storedOffers();
        Map<String, Object> seed = new LinkedHashMap<String, Object>(stored);
        try {
            // With nothing stored, the trip filter gets an empty answer.
            stored.clear();
            main.findViewById(R.id.filter_trip).performClick();
            Tests.await(() -> main.findViewById(R.id.feed).getVisibility() == View.GONE);
            // The message container holds an inflated view whose TextView reuses the id message.
            View message = ((ViewGroup) main.findViewById(R.id.message)).getChildAt(0);
            assertEquals(View.VISIBLE, main.findViewById(R.id.message).getVisibility());
            assertEquals(mContext.getString(R.string.recommend_offers_not_found),
                    ((TextView) message.findViewById(R.id.message)).getText().toString());

            // an offer the server cannot read: it answers 500
            stored.put("broken", null);
            main.findViewById(R.id.filter_hotel).performClick();
            String error = mContext.getString(R.string.internal_server_error);
            Tests.await(() -> Tests.shows(main, error));
            // The category bar comes back after an error as well as after a result.
            assertEquals(View.VISIBLE, main.findViewById(R.id.filter_category_search_bar).getVisibility());
        } finally {
            // Restored even when an assertion fails, so later tests still see the seed.
            stored.clear();
            stored.putAll(seed);
        }
    }

    @Test
    public void menuOpensNearSearchProfileSettingsAndHelpAndRefreshIsOnlyInDevelopment() throws Exception {
        MainActivity2 main = launch();
        // open() taps the item and returns the intent it started.
        assertEquals(NearestOffersActivity.class.getName(), open(main, R.id.menu_near).getComponent().getClassName());
        assertEquals(FilteredSearchActivity.class.getName(), open(main, R.id.menu_search).getComponent().getClassName());
        assertEquals(ProfileActivity.class.getName(), open(main, R.id.menu_profile).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), open(main, R.id.menu_settings).getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, open(main, R.id.menu_help).getAction());
        // Hidden under MOCK_SERVER, the environment the finally block restores.
        assertFalse(Tests.menu(main).findItem(R.id.menu_refresh).isVisible());

        // A static field, so the finally block must set it back for the other tests.
        NortevanServer.ENVIRONMENT = NortevanEnvironment.DEVELOPMENT;
        try {
            // Rebuilds the menu so its visibility follows the new environment.
            main.supportInvalidateOptionsMenu();
            Tests.idle();
            assertTrue(Tests.menu(main).findItem(R.id.menu_refresh).isVisible());
            View shown = ((LinearLayout) main.findViewById(R.id.row_1)).getChildAt(0);
            shadowOf(main).clickMenuItem(R.id.menu_refresh);
            // a second tap while the feed loads adds no second copy of it
            shadowOf(main).clickMenuItem(R.id.menu_refresh);
            // A new first card shows the refresh has started redrawing.
            Tests.await(() -> ((LinearLayout) main.findViewById(R.id.row_1)).getChildAt(0) != shown);
            // Waiting for at least eleven, not exactly eleven, lets a duplicated load be seen as
            // an excess instead of stalling the wait.
            Tests.await(() -> offers(main).size() >= ALL);
            Tests.pause();
            // Both checks hold only if each offer appears exactly once.
            assertEquals(ALL, new HashSet<String>(ids(offers(main))).size());
            assertEquals(ALL, offers(main).size());
        } finally {
            NortevanServer.ENVIRONMENT = NortevanEnvironment.MOCK_SERVER;
        }
    }

    @Test
    public void aFailedLaterPageEndsTheLoadSoTheNextCategoryReplacesTheFeed() throws Exception {
        MainActivity2 main = launch();
        // A real network behind the queue; its Network throws ServerError for every URL without
        // cursor=0, so only page 0 ever succeeds.
        Network network = new BasicNetwork(new HurlStack());
        RequestQueue queue = new RequestQueue(new NoCache(), request -> {
            if (!request.getUrl().contains("cursor=0")) {
                throw new ServerError();
            }
            return network.performRequest(request);
        });
        queue.start();
        // Installs the failing queue in the shown feed fragment.
        queue(main, queue);
        // All offers need pages 1 and 2, which fail after page 0 loads.
        main.findViewById(R.id.filter_all).performClick();
        Tests.await(() -> Tests.shows(main, mContext.getString(R.string.internal_server_error)));
        // The rest category's offers come on page 0 alone, so this load succeeds.
        main.findViewById(R.id.filter_rest).performClick();
        // Only o1 and o2 remain: the failed load ended, so this result replaced the feed instead
        // of joining it.
        Tests.await(() -> ids(offers(main)).equals(Arrays.asList("o1", "o2")));
        queue.stop();
    }

    @Test
    public void aPauseKeepsTheQueueAndAnAnswerAfterTheScreenIsGoneIsDropped() throws Exception {
        Tests.fix(Tests.LAT, Tests.LNG);
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class, Tests.launcher()).setup();
        MainActivity2 main = controller.get();
        Tests.await(() -> offers(main).size() == ALL);
        // A null argument reads the current queue without replacing it.
        RequestQueue first = queue(main, null);
        controller.pause().resume();
        // The same queue instance survives pause and resume.
        assertSame(first, queue(main, null));

        // an answer and an error held until the screen has gone
        List<Runnable> answers = new CopyOnWriteArrayList<Runnable>();
        Network network = new BasicNetwork(new HurlStack());
        // One network thread; ExecutorDelivery hands each delivery to answers::add, so results are
        // collected instead of run.
        RequestQueue held = new RequestQueue(new NoCache(), request -> {
            // The hotel request fails and the rest request succeeds: one error and one answer.
            if (request.getUrl().contains("hotel")) {
                throw new ServerError();
            }
            return network.performRequest(request);
        }, 1, new ExecutorDelivery(answers::add));
        held.start();
        queue(main, held);
        main.findViewById(R.id.filter_rest).performClick();
        main.findViewById(R.id.filter_hotel).performClick();
        Tests.await(() -> answers.size() == 2);
        // The screen is destroyed before any collected delivery runs.
        controller.pause().stop().destroy();
        for (Runnable answer : answers) {
            // Each late delivery runs now; the test passes if none of them throws.
            answer.run();
        }
        held.stop();
    }

    /** The launcher with a fix at the seed's place, once the whole feed is shown. */
    private MainActivity2 launch() {
        // The fix comes before setup so the feed loads at once.
        Tests.fix(Tests.LAT, Tests.LNG);
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, Tests.launcher()).setup().get();
        Tests.await(() -> offers(main).size() == ALL);
        return main;
    }

    /** The offers of the cards in reading order: the rows take them in turn. */
    private static List<Offer> offers(MainActivity2 main) {
        // Cards alternate between the rows: with row_1 holding a, c, e and row_2 holding b, d, the
        // order is a, b, c, d, e.
        LinearLayout row1 = (LinearLayout) main.findViewById(R.id.row_1);
        LinearLayout row2 = (LinearLayout) main.findViewById(R.id.row_2);
        List<Offer> offers = new ArrayList<Offer>();
        for (int i = 0; i < row1.getChildCount(); i++) {
            offers.add(((Card) row1.getChildAt(i)).getOffer());
            if (i < row2.getChildCount()) {
                offers.add(((Card) row2.getChildAt(i)).getOffer());
            }
        }
        return offers;
    }

    private static List<String> ids(List<Offer> offers) {
        List<String> ids = new ArrayList<String>();
        for (Offer offer : offers) {
            ids.add(offer.getId());
        }
        return ids;
    }

    private static void assertNearestFirst(List<Offer> offers, double lat, double lng) {
        // GeoPoint takes longitude first, then latitude.
        GeoPoint fix = new GeoPoint(new double[]{lng, lat});
        // Each neighbour pair must not grow closer; ties pass, and a list of zero or one offer
        // always passes.
        for (int i = 1; i < offers.size(); i++) {
            assertTrue(Geospatials.haversineDistance(offers.get(i - 1).getGeoPoint(), fix)
                    <= Geospatials.haversineDistance(offers.get(i).getGeoPoint(), fix));
        }
    }

    private static Intent open(MainActivity2 main, int item) {
        shadowOf(main).clickMenuItem(item);
        return Tests.next(main);
    }

    /** The feed's request queue; a non-null queue replaces it first. */
    private static RequestQueue queue(MainActivity2 main, RequestQueue queue) throws Exception {
        // The field is private, so it is made accessible before it is read or set.
        Field field = NewOffersFeedFragment.class.getDeclaredField("mRequestQueue");
        field.setAccessible(true);
        // The feed fragment shown in the container owns the queue.
        Object feed = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (queue != null) {
            field.set(feed, queue);
        }
        return (RequestQueue) field.get(feed);
    }

}
