/*
 * Signs up and logs in, wishes five offers straight through the back-end with PUT requests, then
 * opens the wishlist from the main screen's drawer and waits for its five rows. With the main
 * screen paused, a sixth offer is wished from its detail screen. On resume the list must grow to
 * six with that offer first, and tapping the row must start the detail with the offer parcelled as
 * the server stores it. A last pause and resume checks that the sync time kept in the default
 * preferences changes while the count stays at six.
 */
package com.nortevan.android.apps.nortevan.activity.commerces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevan.android.apps.nortevan.ApiTestRunner;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.Tests;
import com.nortevan.android.apps.nortevan.activity.detail.OfferDetailActivity;
import com.nortevan.android.apps.nortevan.activity.offers.MainActivity2;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.commons.model.Offer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;

/** The wishlist: the drawer list of the offers wished on the detail. */
@RunWith(ApiTestRunner.class)
public class WishlistTest {

    @Test
    public void offerWishedOnTheDetailIsListedOverTwoPagesAndOpensAsStored() throws Exception {
        Tests.login(Tests.signUp());
        // Each id is toggled exactly once, so all five end up wished; the 200 check stops the test
        // at once if the back-end refused one.
        for (String id : new String[]{"o1", "o2", "o3", "o4", "o5"}) {
            HttpURLConnection wish = (HttpURLConnection) new URL(
                    NortevanResources.toggleDesiredOffer(id, RuntimeEnvironment.getApplication())).openConnection();
            wish.setRequestMethod("PUT");
            assertEquals(200, wish.getResponseCode());
        }
        Tests.fix(Tests.LAT, Tests.LNG);
        ActivityController<MainActivity2> main = Robolectric.buildActivity(MainActivity2.class).setup();
        // The drawer entry at position 4 fills with the five offers wished above; idling runs the
        // work the click posted before the list is looked up.
        shadowOf(main.get().getDrawerList()).performItemClick(4);
        Tests.idle();
        ListView list = (ListView) main.get().findViewById(android.R.id.list);
        Tests.await(() -> list.getAdapter().getCount() == 5);

        // Main is paused before the wish, so the list can only pick up the new offer when it
        // resumes, which is what the six-row wait checks.
        main.pause();
        OfferDetailActivity detail = Tests.detail(Tests.offer("o8")).get();
        Tests.await(() -> detail.findViewById(R.id.menu_wish) != null);
        Tests.pause();
        detail.findViewById(R.id.menu_wish).performClick();
        Tests.await(() -> Tests.icon(detail, R.id.menu_wish) == R.drawable.ic_menu_wish_on_dark);

        main.resume();
        // Waiting for a child view as well as the count is needed because the title is read from
        // the first laid-out row.
        Tests.await(() -> list.getAdapter().getCount() == 6 && list.getChildCount() > 0);
        assertEquals("Flight and hotel in Lisbon", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText());
        shadowOf(list).performItemClick(0);
        Intent opened = Tests.next(main.get());
        assertEquals(OfferDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The offer travels parcelled under this extra key, and its id, online flag and URL must
        // match the back-end's record for o8.
        Offer offer = opened.getParcelableExtra("com.nortevan.parcelable.offer");
        assertEquals("o8", offer.getId());
        assertTrue(offer.isOnline());
        assertEquals("http://www.viajes-ibericos.example/lisbon", offer.getUrl());

        // Each later resume syncs the list again from its first page.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main.get());
        // The sync time is read before the next resume; the short sleep lets the clock move so a
        // resync can write a different value.
        long synced = prefs.getLong("wishlist.offers.last.update", 0L);
        Thread.sleep(5);
        main.pause().resume();
        // A changed time proves a resync ran, and a count still at six shows that syncing again
        // from the first page adds no duplicate rows.
        Tests.await(() -> prefs.getLong("wishlist.offers.last.update", 0L) != synced);
        assertEquals(6, list.getAdapter().getCount());
    }
}
