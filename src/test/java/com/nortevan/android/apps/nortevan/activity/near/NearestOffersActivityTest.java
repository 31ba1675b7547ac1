/*
 * Tests the nearest-offers map against the application's shared offer cache. The first test
 * launches the feed with a location fix and waits until the cache holds the seed's eleven offers.
 * It then follows the feed's near menu item by replaying the intent the main activity started, and
 * expects one marker per cached offer, in cache order. Tapping another marker's info window must
 * open the offer detail screen with that offer parcelled in. The second test opens the map without
 * a fix or a loaded feed, so no marker is drawn.
 */
package com.nortevan.android.apps.nortevan.activity.near;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.nortevan.android.apps.nortevan.ApiTestRunner;
import com.nortevan.android.apps.nortevan.NortevanApplication;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.Tests;
import com.nortevan.android.apps.nortevan.activity.detail.OfferDetailActivity;
import com.nortevan.android.apps.nortevan.activity.offers.MainActivity2;
import com.nortevan.android.commons.model.Offer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The nearest offers map, opened from the feed's menu "near".
 */
@RunWith(ApiTestRunner.class)
public class NearestOffersActivityTest {

    @Test
    public void nearShowsAMarkerPerCachedOfferAndAnInfoWindowTapOpensItsOffer() {
        NortevanApplication app = (NortevanApplication) RuntimeEnvironment.getApplication();
        // The fix comes before the main activity is built; without one the feed waits and never
        // fills the cache.
        Tests.fix(Tests.LAT, Tests.LNG);
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, Tests.launcher()).setup().get();
        // The map draws its markers from the cache, so the test waits for all eleven offers before
        // opening it.
        Tests.await(() -> app.getOfferCache().getOffers().size() == 11);
        shadowOf(main).clickMenuItem(R.id.menu_near);
        // Tests.next(main) yields the intent the menu tap started, so the map is built exactly as
        // that tap would launch it.
        NearestOffersActivity near = Robolectric.buildActivity(NearestOffersActivity.class,
                Tests.next(main)).setup().get();
        assertEquals(app.getString(R.string.near_offers), near.getSupportActionBar().getTitle());

        GoogleMap map = ((SupportMapFragment) near.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        List<String> cached = new ArrayList<String>();
        for (Offer offer : app.getOfferCache().getOffers()) {
            cached.add(offer.getTitle());
        }
        List<String> marked = new ArrayList<String>();
        for (Marker marker : map.getMarkers()) {
            marked.add(marker.getTitle());
        }
        // Lists are compared, not sets, so marker order must follow cache order and a duplicate
        // marker would fail.
        assertEquals(cached, marked);

        // the first marker's window is open; a long title is cut
        assertEquals("Menu for two", name(near));
        // If no marker had this title, the window would stay on the first marker and the next
        // assertion would fail.
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals("Flight and hotel in Lisbon")) {
                marker.showInfoWindow();
            }
        }
        assertEquals("Flight and hotel in ...", name(near));
        // The whole window container takes the click; the detail intent comes from it, not from
        // the marker.
        near.findViewById(R.id.info_window_container).performClick();
        Intent detail = Tests.next(near);
        assertEquals(OfferDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The offer travels as a parcelable under this key, the same key the feed test reads on a
        // card click.
        assertEquals("o8", ((Offer) detail.getParcelableExtra("com.nortevan.parcelable.offer")).getId());
    }

    @Test
    public void nearWithNoCachedOfferAndNoFixShowsAnEmptyMap() {
        // Built with no intent and with no Tests.fix call first, so the cache has nothing to draw.
        NearestOffersActivity near = Robolectric.buildActivity(NearestOffersActivity.class).setup().get();
        // Lets queued work on the main looper run before the markers are counted.
        Tests.idle();
        GoogleMap map = ((SupportMapFragment) near.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertTrue(map.getMarkers().isEmpty());
    }

    /**
     * The activity holds a single info window container, showing whichever marker's window was
     * opened last.
     */
    private static String name(NearestOffersActivity near) {
        View window = near.findViewById(R.id.info_window_container);
        return ((TextView) window.findViewById(R.id.name)).getText().toString();
    }
}
