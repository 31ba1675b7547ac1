/*
 * Drives the commerce profile end to end against the stub API. It covers opening the profile from
 * an offer header, an id extra or a shared link, its contact rows, gallery, menu actions,
 * favourites, and recreation. Each test builds real activities with Robolectric, waits with
 * Tests.await for views that asynchronous replies fill, and checks outgoing intents through the
 * started-activity queue. The private helpers open a profile, click a view and check the started
 * component, read the parcelled offer, and find the platform's circular progress view.
 */
package com.nortevan.android.apps.nortevan.activity.commerces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nortevan.android.apps.nortevan.ApiTestRunner;
import com.nortevan.android.apps.nortevan.NortevanApplication;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.Tests;
import com.nortevan.android.apps.nortevan.activity.comments.CommerceFullCommentsActivity;
import com.nortevan.android.apps.nortevan.activity.detail.OfferDetailActivity;
import com.nortevan.android.apps.nortevan.activity.offers.MainActivity2;
import com.nortevan.android.apps.nortevan.activity.photoviewer.PhotoViewerActivity;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.ui.ListingView;
import com.nortevan.android.commons.model.Commerce;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.utils.Fragments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The commerce profile and the favourite commerces. */
@RunWith(ApiTestRunner.class)
public class CommerceProfileActivityTest {

    /**
     * The extra key that carries the commerce id when a test opens the profile directly instead of
     * through a link.
     */
    private static final String EXTRA_ID = "com.nortevan.android.apps.nortevan.EXTRA_COMMERCE_ID";

    /**
     * A field initializer, so every test instance takes the application of its own sandbox.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void offerHeaderOpensTheProfileWithItsPartsAndLinks() throws Exception {
        OfferDetailActivity d = Tests.detail(Tests.offer("o1")).get();
        // The header is awaited because the detail screen fills it in only after its reply
        // arrives.
        Tests.await(() -> d.findViewById(R.id.partial_commerce_header) != null);
        d.findViewById(R.id.partial_commerce_header).performClick();
        CommerceProfileActivity a = open(Tests.next(d));
        // The view existing is not enough: the ratings text and the first offer frame must have
        // content before the assertions read them.
        Tests.await(() -> a.findViewById(R.id.commerce_num_ratings) != null
                && Tests.text(a, R.id.commerce_num_ratings).length() > 0
                && ((ViewGroup) a.findViewById(R.id.offer1)).getChildCount() > 0);

        assertEquals("La Taberna del Sol", Tests.text(a, R.id.commerce_name));
        assertEquals("Calle de Alcala 12, Madrid", Tests.text(a, R.id.commerce_address));
        assertEquals("Spanish cooking and tapas next to the square.", Tests.text(a, R.id.description_text));
        assertEquals(5, ((ViewGroup) a.findViewById(R.id.listing_layout)).getChildCount());
        // The count comes from the server, so only its form is checked; "1 comment" and "12
        // comments" both match.
        assertTrue(Tests.text(a, R.id.commerce_num_ratings).matches("\\d+ comments?"));
        assertNotNull(a.findViewById(R.id.photo1));
        assertEquals("Menu for two", Tests.text(a, R.id.offer_tittle));

        assertStarts(a, a.findViewById(R.id.profile_photo), PhotoViewerActivity.class);
        // clickMenuItem dispatches the item to the activity, and the map screen's intent carries
        // the address as an extra.
        shadowOf(a).clickMenuItem(R.id.menu_map);
        assertEquals("Calle de Alcala 12, Madrid", Tests.next(a)
                .getStringExtra("com.nortevan.android.apps.nortevan.EXTRA_COMMERCE_ADDRESS"));
        shadowOf(a).clickMenuItem(R.id.menu_share);
        // Share goes through a chooser, so the real share intent is the chooser's EXTRA_INTENT.
        Intent share = Tests.next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://www.offers-app.example/commerces/c1", share.getStringExtra(Intent.EXTRA_TEXT));

        Intent all = assertStarts(a, a.findViewById(R.id.all_comments), CommerceFullCommentsActivity.class);
        CommerceFullCommentsActivity comments = Robolectric.buildActivity(CommerceFullCommentsActivity.class, all).setup().get();
        ListView list = (ListView) comments.findViewById(android.R.id.list);
        // The expected number of comments is read straight from the stub, so the check holds
        // whatever the seed contains; zero switches it to the empty text, the first child of the
        // list's parent.
        int count = Tests.get("commerces/c1/comments", JsonObject.class).getAsJsonArray("data").size();
        TextView empty = (TextView) ((ViewGroup) list.getParent()).getChildAt(0);
        // The list's parent becoming visible marks the load as done; after that, either the
        // adapter holds every comment or the empty view shows the no-comments string.
        Tests.await(() -> ((View) list.getParent()).getVisibility() == View.VISIBLE && (count > 0
                ? list.getAdapter().getCount() == count : empty.getText().toString().equals(comments.getString(R.string.no_comments_yet))));

        // The offer that the profile was opened from goes back to it.
        a.findViewById(R.id.offer1).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void activeOffersOpenTheirOfferAndTheFullListOpensItsRows() throws Exception {
        ((NortevanApplication) mApp).setGoogleLocation(Tests.fix(Tests.LAT, Tests.LNG));
        // The application's location has just been set from a fresh fix at the seed's place.
        CommerceProfileActivity a = open(new Intent(mApp, CommerceProfileActivity.class)
                .putExtra(EXTRA_ID, "c5").putExtra("com.nortevan.offerId", "o3"));
        Tests.await(() -> a.findViewById(R.id.offer4) != null);
        // The layout always has four frames, but here only three get offers: the third fills and
        // the fourth stays empty.
        ViewGroup[] frames = {(ViewGroup) a.findViewById(R.id.offer1), (ViewGroup) a.findViewById(R.id.offer2),
                (ViewGroup) a.findViewById(R.id.offer3), (ViewGroup) a.findViewById(R.id.offer4)};
        Tests.await(() -> frames[2].getChildCount() > 0);
        assertEquals(0, frames[3].getChildCount());

        // The second frame opens the detail screen with offer o6 passed as a parcelable.
        assertEquals("o6", opened(assertStarts(a, frames[1], OfferDetailActivity.class)).getId());
        Intent all = assertStarts(a, a.findViewById(R.id.all_offers), ActiveOffersFullCommerceActivity.class);
        ActivityController<ActiveOffersFullCommerceActivity> fullList = Robolectric.buildActivity(ActiveOffersFullCommerceActivity.class, all).setup();
        ActiveOffersFullCommerceActivity full = fullList.get();
        ListView list = (ListView) full.findViewById(android.R.id.list);
        // The full list shows the same three offers, and clicking its third row starts a detail
        // screen for that row's offer.
        Tests.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        shadowOf(list).performItemClick(2);
        assertEquals("Free gift wrapping", opened(Tests.next(full)).getTitle());
        // turned, the list comes back
        ListView again = (ListView) fullList.recreate().get().findViewById(android.R.id.list);
        // recreate gives a new activity instance, so the list is looked up again and must reload
        // its three rows, as after a rotation.
        Tests.await(() -> again.getAdapter() != null && again.getAdapter().getCount() == 3);
    }

    @Test
    public void sharedLinkOpensTheProfileLoggedOutAndAnUnknownIdIsNotFound() throws Exception {
        // The link is built the way the app builds shared links and then resolved through the
        // manifest, to check that an intent filter catches it.
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse(NortevanResources.getSharedCommerce(Tests.get("commerces/c4", Commerce.class))));
        assertEquals(CommerceProfileActivity.class.getName(),
                mApp.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        CommerceProfileActivity a = open(new Intent(link).setClass(mApp, CommerceProfileActivity.class));
        Tests.await(() -> a.findViewById(R.id.commerce_name) != null);
        assertEquals("Viajes Ibericos", Tests.text(a, R.id.commerce_name));
        // Logged out, no favourite item is shown and the progress spinner is not left running.
        assertNull(a.findViewById(R.id.menu_fav));
        assertEquals(View.GONE, spinner(a).getVisibility());
        assertTrue(Tests.menu(a).findItem(R.id.menu_share).isVisible());

        // An id the stub does not know ends on the not-found message instead of a profile.
        CommerceProfileActivity b = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.offers-app.example/commerces/c404")).setClass(mApp, CommerceProfileActivity.class));
        Tests.await(() -> b.findViewById(R.id.message) != null);
        assertEquals(mApp.getString(R.string.commerce_not_found), Tests.text(b, R.id.message));
    }

    @Test
    public void unknownLinksOfferNoItemThatNeedsTheMissingOfferOrCommerce() throws Exception {
        // The user is logged in, so a missing wish item comes from the unknown offer and not from
        // being logged out.
        Tests.login(Tests.signUp());
        OfferDetailActivity d = Robolectric.buildActivity(OfferDetailActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.offers-app.example/offers/Some+thing/o777"))).setup().get();
        Tests.await(() -> d.findViewById(R.id.message) != null);
        assertNull(d.findViewById(R.id.menu_wish));

        CommerceProfileActivity c = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.offers-app.example/commerces/c999")).setClass(mApp, CommerceProfileActivity.class));
        Tests.await(() -> c.findViewById(R.id.message) != null);
        // Map and share are still in the menu but hidden, since both depend on a commerce that
        // never loaded.
        Menu menu = Tests.menu(c);
        assertFalse(menu.findItem(R.id.menu_map).isVisible());
        assertFalse(menu.findItem(R.id.menu_share).isVisible());
    }

    @Test
    public void aGalleryThumbnailOpensTheViewerAtItsPhoto() {
        // For c1 the viewer holds two pages, and the first thumbnail opens it at page index 1.
        CommerceProfileActivity a = open(new Intent(mApp, CommerceProfileActivity.class).putExtra(EXTRA_ID, "c1"));
        Tests.await(() -> a.findViewById(R.id.photo1) != null);
        Intent intent = assertStarts(a, a.findViewById(R.id.photo1), PhotoViewerActivity.class);
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
        assertEquals(2, viewer.getViewPager().getAdapter().getCount());
        assertEquals(1, viewer.getViewPager().getCurrentItem());
    }

    @Test
    public void contactRowsAreTheCommercesContactsAndSendTheirIntents() throws Exception {
        // A bare host activity is enough, because the contact view is inflated and filled
        // directly, outside the profile screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListingView contacts = (ListingView) LayoutInflater.from(host).inflate(R.layout.fragment_commerce_contact, null);
        contacts.fillFrom(Tests.get("commerces/c1", Commerce.class));
        ViewGroup rows = contacts.findViewById(R.id.listing_layout);
        // The rows come in the order website, email, phone, Facebook, Twitter; the email's @ is
        // percent-encoded in the mailto URI, and the phone keeps a space after tel:.
        String[] expected = {"http://www.taberna-sol.example", "mailto:hola%40taberna-sol.example", "tel: +34600000001",
                "http://www.facebook.com/tabernadelsol", "twitter://user?screen_name=tabernadelsol"};
        for (int i = 0; i < expected.length; i++) {
            rows.getChildAt(i).performClick();
            // Each click starts exactly one intent, which next pops, so the i-th intent belongs to
            // the i-th row.
            assertEquals(expected[i], Tests.next(host).getDataString());
        }
        assertEquals(5, rows.getChildCount());

        contacts = (ListingView) LayoutInflater.from(host).inflate(R.layout.fragment_commerce_contact, null);
        // c3 has only mail and Twitter, so missing contacts produce no rows and the rows left keep
        // their order.
        contacts.fillFrom(Tests.get("commerces/c3", Commerce.class));
        rows = contacts.findViewById(R.id.listing_layout);
        assertEquals(2, rows.getChildCount());
        assertEquals(mApp.getString(R.string.mail_commerce), ((TextView) rows.getChildAt(0).findViewById(R.id.listing_title)).getText());
        assertEquals(mApp.getString(R.string.twitter_commerce), ((TextView) rows.getChildAt(1).findViewById(R.id.listing_title)).getText());
    }

    @Test
    public void favouriteFromTheMenuAppearsInFavouriteCommercesAndLeavesIt() throws Exception {
        Tests.login(Tests.signUp());
        CommerceProfileActivity a = open(new Intent(mApp, CommerceProfileActivity.class).putExtra(EXTRA_ID, "c2"));
        // Awaited because the item is added after the profile loads; for a new user it starts as
        // the empty star.
        Tests.await(() -> a.findViewById(R.id.menu_fav) != null);
        assertEquals(R.drawable.rate_star_big_off_holo_dark, Tests.icon(a, R.id.menu_fav));
        // The toggle goes to the server, and the icon changes to the filled star once that reply
        // has been handled, with the spinner hidden again.
        a.findViewById(R.id.menu_fav).performClick();
        Tests.await(() -> Tests.icon(a, R.id.menu_fav) == R.drawable.rate_star_big_on_holo_dark);
        assertEquals(View.GONE, spinner(a).getVisibility());

        Tests.fix(Tests.LAT, Tests.LNG);
        ActivityController<MainActivity2> main = Robolectric.buildActivity(MainActivity2.class).setup();
        // The main screen needs a location fix before setup; drawer row 3 opens the favourite
        // commerces list.
        shadowOf(main.get().getDrawerList()).performItemClick(3);
        Tests.idle();
        ListView list = (ListView) main.get().findViewById(android.R.id.list);
        // This new user has marked only c2 as a favourite, so exactly one row is expected.
        Tests.await(() -> list.getChildCount() == 1);
        assertEquals("Spa Retiro", ((TextView) list.getChildAt(0).findViewById(R.id.commerce_name)).getText());
        assertEquals("Massages, yoga and a quiet pool by the park.",
                ((TextView) list.getChildAt(0).findViewById(R.id.commerce_description)).getText());

        // The row opens the profile from the stored copy, before any reply.
        shadowOf(list).performItemClick(0);
        CommerceProfileActivity b = open(Tests.next(main.get()));
        // Asserted without waiting; only the favourite icon is awaited.
        assertEquals("Spa Retiro", Tests.text(b, R.id.commerce_name));
        Tests.await(() -> b.findViewById(R.id.menu_fav) != null && Tests.icon(b, R.id.menu_fav) == R.drawable.rate_star_big_on_holo_dark);
        b.findViewById(R.id.menu_fav).performClick();
        Tests.await(() -> Tests.icon(b, R.id.menu_fav) == R.drawable.rate_star_big_off_holo_dark);

        // Pausing and resuming the main screen makes it reload its list, which is now empty and
        // shows the no-favourites text.
        main.pause().resume();
        Tests.await(() -> list.getAdapter().getCount() == 0);
        TextView empty = (TextView) ((ViewGroup) list.getParent()).getChildAt(0);
        assertEquals(mApp.getString(R.string.no_favorite_commerces), empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void theProfileComesBackWhenTheScreenIsRecreatedWhileLoadingAndShown() {
        Intent intent = new Intent(mApp, CommerceProfileActivity.class).putExtra(EXTRA_ID, "c1");
        // Recreated after start but before resume, while the first load may still be pending, and
        // recreated again once shown; both times the new instance must end up with the full
        // profile.
        ActivityController<CommerceProfileActivity> c = Robolectric.buildActivity(CommerceProfileActivity.class, intent).create().start();
        c.recreate().resume().visible();
        Tests.await(() -> c.get().findViewById(R.id.commerce_name) != null);
        c.recreate();
        CommerceProfileActivity a = c.get();
        Tests.await(() -> Tests.text(a, R.id.commerce_num_ratings).length() > 0
                && ((ViewGroup) a.findViewById(R.id.offer1)).getChildCount() > 0);
        assertEquals("La Taberna del Sol", Tests.text(a, R.id.commerce_name));
        assertEquals(5, ((ViewGroup) a.findViewById(R.id.listing_layout)).getChildCount());
        assertStarts(a, a.findViewById(R.id.photo1), PhotoViewerActivity.class);
    }

    @Test
    public void theMapOfACommerceWithoutPhotosOpens() throws Exception {
        // A commerce with an empty photo array, changed only in this client-side copy; the
        // server's c4 is left as it is.
        Commerce bare = Tests.get("commerces/c4", Commerce.class);
        bare.setPhotos(new String[0]);
        CommerceProfileActivity a = open(new Intent(mApp, CommerceProfileActivity.class).putExtra(EXTRA_ID, "c4"));
        Tests.await(() -> a.findViewById(R.id.commerce_name) != null);
        // Swaps the loaded fragment for one built from the bare commerce, so the map item runs
        // against the data with no photos.
        Fragments.performTransaction(a, new CommerceProfileFragment(bare), R.id.root_container);
        Tests.idle();
        shadowOf(a).clickMenuItem(R.id.menu_map);
        assertEquals("Viajes Ibericos", Tests.next(a).getStringExtra("com.nortevan.android.apps.nortevan.EXTRA_COMMERCE_TITLE"));
    }

    private static CommerceProfileActivity open(Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the activity returned is
        // on screen.
        return Robolectric.buildActivity(CommerceProfileActivity.class, intent).setup().get();
    }

    private static Intent assertStarts(Activity from, View view, Class<?> target) {
        // Clicks, pops the next started intent and checks its target class; throws a
        // NullPointerException if nothing was started.
        view.performClick();
        Intent intent = Tests.next(from);
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Offer opened(Intent intent) {
        return intent.getParcelableExtra("com.nortevan.parcelable.offer");
    }

    private static View spinner(Activity a) {
        // The action bar's circular progress is a platform view, so it is found by its framework
        // id rather than by an app resource.
        return a.getWindow().getDecorView().findViewById(
                Resources.getSystem().getIdentifier("progress_circular", "id", "android"));
    }
}
