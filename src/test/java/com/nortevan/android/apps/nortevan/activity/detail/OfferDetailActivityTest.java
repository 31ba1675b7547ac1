/*
 * Drives OfferDetailActivity under Robolectric against the back-end that ApiTestRunner serves,
 * building it through the shared Tests helpers either from a card's offer or from a shared link.
 * Each test waits with Tests.await for the server's answers to reach the views, then checks the
 * texts, the intents the screen starts (read with Tests.next) and what the server holds
 * afterwards. The wish and comment tests first log in a freshly signed-up user, because a
 * logged-out detail has no wish item. The rotation test stops the app's request queue so that the
 * activity is rebuilt before its offer arrives.
 */
package com.nortevan.android.apps.nortevan.activity.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.nortevan.android.apps.nortevan.ApiTestRunner;
import com.nortevan.android.apps.nortevan.NortevanApplication;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.Tests;
import com.nortevan.android.apps.nortevan.activity.comments.WriteCommentDialog;
import com.nortevan.android.apps.nortevan.activity.detail.comment.OffersFullCommentsActivity;
import com.nortevan.android.apps.nortevan.activity.detail.partials.CheckWishedFragment;
import com.nortevan.android.apps.nortevan.activity.location.LocationActivity;
import com.nortevan.android.apps.nortevan.activity.photoviewer.PhotoViewerActivity;
import com.nortevan.android.apps.nortevan.activity.search.FilteredSearchActivity;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.model.User;
import com.nortevan.android.commons.model.Category;
import com.nortevan.android.commons.model.Offer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import roboguice.RoboGuice;

/**
 * The offer detail from a card and from a shared link, the wish toggle,
 * rating and commenting, the offer's location and its photos.
 */
@RunWith(ApiTestRunner.class)
public class OfferDetailActivityTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void cardOpensTheOfferWithItsRemainingCountAndActions() throws Exception {
        // The feed that shows the card had a location fix.
        ((NortevanApplication) RuntimeEnvironment.getApplication()).setGoogleLocation(Tests.fix(Tests.LAT, Tests.LNG));
        Offer offer = Tests.offer("o1");
        OfferDetailActivity a = Tests.detail(offer).get();
        // The remaining count becomes visible once the offer's data is shown, so this visibility
        // is what the test waits on.
        Tests.await(() -> a.findViewById(R.id.remaining).getVisibility() == View.VISIBLE);
        // The pattern accepts any number, since how many are left comes from the server.
        assertTrue(Tests.text(a, R.id.remaining).matches("\\d+ offers left"));
        assertEquals("Menu for two", Tests.text(a, R.id.title));
        assertEquals("La Taberna del Sol", Tests.text(a, R.id.commerce_name));
        assertNull("logged out: no wish", a.findViewById(R.id.menu_wish));

        a.findViewById(R.id.partial_commerce_header).performClick();
        // Tapping the commerce header starts a screen that carries the commerce id under this
        // extra key; c1 is the commerce of offer o1.
        assertEquals("c1", Tests.next(a).getStringExtra("com.nortevan.android.apps.nortevan.EXTRA_COMMERCE_ID"));
        // The first tag is the first child of the first row inside tags_box.
        TextView tag = (TextView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tags_box)).getChildAt(0)).getChildAt(0);
        tag.performClick();
        assertEquals(FilteredSearchActivity.class.getName(), Tests.next(a).getComponent().getClassName());
        // the tag keeps its category's colour beside another category's, and its size in pixels
        Tests.detail(Tests.offer("o3"));
        // The tag's background is a GradientDrawable, and its fill colour must equal the colour
        // that Category resolves for the slug in this activity's context.
        assertEquals(Category.findBySlug("rest").getColor(a), ((GradientDrawable) tag.getBackground()).getColor().getDefaultColor());
        // The size is compared in pixels with half a pixel of tolerance, because the xhdpi
        // qualifier scales the dimension and the two values may round differently.
        assertEquals(a.getResources().getDimensionPixelSize(R.dimen.tag_text_size), tag.getTextSize(), 0.5f);
        shadowOf(a).clickMenuItem(R.id.menu_share);
        // Sharing starts a chooser; the wrapped send intent sits under EXTRA_INTENT, and its text
        // is the offer link built from the title, with spaces turned into plus signs, and the id.
        Intent send = Tests.next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://www.offers-app.example/offers/Menu+for+two/o1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharedLinkLoadsTheOfferAndAnUnknownOneIsNotFound() throws Exception {
        // The link is built with the same NortevanResources.getOffer call the app uses, and the
        // package manager must resolve it to OfferDetailActivity, so the manifest's filter has to
        // accept it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(NortevanResources.getOffer(Tests.offer("o3"))));
        assertEquals(OfferDetailActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        // Built from the link alone with no parcelled offer, the detail has to load the offer from
        // the id in the link.
        ActivityController<OfferDetailActivity> controller = Robolectric.buildActivity(OfferDetailActivity.class, link).setup();
        OfferDetailActivity a = controller.get();
        Tests.await(() -> a.findViewById(R.id.title) != null);
        assertEquals("Libreria Central", Tests.text(a, R.id.commerce_name));
        // Back from the photo viewer, the map or the commerce, the offer is still there.
        controller.pause().stop().restart().start().resume().postResume();
        // After the restart the title is awaited again before reading, since it may be set anew.
        Tests.await(() -> a.findViewById(R.id.title) != null);
        assertEquals("Escape room for four", Tests.text(a, R.id.title));

        // An id the back-end does not know makes the detail show a message view instead of the
        // offer.
        link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.offers-app.example/offers/Gone/o404"));
        OfferDetailActivity b = Robolectric.buildActivity(OfferDetailActivity.class, link).setup().get();
        Tests.await(() -> b.findViewById(R.id.message) != null);
        assertEquals(b.getString(R.string.offer_not_found), Tests.text(b, R.id.message));
    }

    @Test
    public void soldOutOfferSaysSoAndTakesNoBuy() throws Exception {
        OfferDetailActivity a = Tests.detail(Tests.offer("o5")).get();
        Tests.await(() -> a.findViewById(R.id.remaining).getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.sold_out_offer), Tests.text(a, R.id.remaining));
        // A sold-out offer starts nothing on iWantIt, so Tests.next returns null.
        a.findViewById(R.id.iWantIt).performClick();
        assertNull(Tests.next(a));
    }

    @Test
    public void wishTogglesOnTheServerAndTheIconFollows() throws Exception {
        // The user is kept to build the server path of its wishlist from its id and access token.
        User user = Tests.login(Tests.signUp());
        OfferDetailActivity a = Tests.detail(Tests.offer("o4")).get();
        Tests.await(() -> a.findViewById(R.id.menu_wish) != null);
        Tests.pause();
        a.findViewById(R.id.menu_wish).performClick();
        // The icon turns on only after the toggle is answered, and the server list is then checked
        // for the id in quotes, so that an id such as o40 would not count as a match.
        Tests.await(() -> Tests.icon(a, R.id.menu_wish) == R.drawable.ic_menu_wish_on_dark);
        String wishlist = "users/" + user.getId() + "/wishlist?accessToken=" + user.getAccessToken();
        assertTrue(Tests.get(wishlist).contains("\"o4\""));

        // Opened again, the detail asks the server and shows the offer wished.
        OfferDetailActivity b = Tests.detail(Tests.offer("o4")).get();
        Tests.await(() -> Tests.icon(b, R.id.menu_wish) == R.drawable.ic_menu_wish_on_dark);
        Tests.pause();
        // A second tap on the reopened detail toggles the wish off on the server and turns the
        // icon off.
        b.findViewById(R.id.menu_wish).performClick();
        Tests.await(() -> Tests.icon(b, R.id.menu_wish) == R.drawable.ic_menu_wish_off_dark);
        assertFalse(Tests.get(wishlist).contains("\"o4\""));
        // With no wished offers stored on the device, a local check finds the offer not wished.
        b.getSupportFragmentManager().beginTransaction().add(new CheckWishedFragment("o4"), "wished").commit();
        // Idling runs the commit and the fragment's check; the icon must stay off because nothing
        // wished is stored on the device.
        Tests.idle();
        assertEquals(R.drawable.ic_menu_wish_off_dark, Tests.icon(b, R.id.menu_wish));
    }

    @Test
    public void theDetailAndItsPartsComeBackAfterARotation() throws Exception {
        // A shared link, left (home and back) and rotated before its offer arrives.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(NortevanResources.getOffer(Tests.offer("o3"))));
        // The controller is built but not yet created, so the queue can be stopped before the
        // detail sends its first request.
        ActivityController<OfferDetailActivity> linked = Robolectric.buildActivity(OfferDetailActivity.class, link);
        // This is the app's own queue from the RoboGuice injector; stopped, it holds the offer
        // request while the lifecycle round trip and the recreate run.
        RequestQueue queue = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(RequestQueue.class);
        queue.stop();
        try {
            linked.setup().pause().stop().restart().start().resume().postResume();
            linked.recreate();
        } finally {
            queue.start();
        }
        // linked.get() is read inside the wait because recreate replaces the activity instance.
        Tests.await(() -> linked.get().findViewById(R.id.title) != null);
        Tests.pause();
        assertEquals("Escape room for four", Tests.text(linked.get(), R.id.title));
        // Any progress dialog shown while loading must be dismissed once the rebuilt screen has
        // its offer.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("no progress dialog left", dialog.isShowing());
        }

        // Logged in: the rating, comment and wish parts are rebuilt too.
        Tests.login(Tests.signUp());
        ActivityController<OfferDetailActivity> detail = Tests.detail(Tests.offer("o9"));
        Tests.await(() -> detail.get().findViewById(R.id.menu_wish) != null
                && detail.get().findViewById(R.id.loaded).getVisibility() == View.VISIBLE);
        // The wish check is added before the recreate, so the rebuild also has to restore a screen
        // that holds this fragment.
        detail.get().getSupportFragmentManager().beginTransaction().add(new CheckWishedFragment("o9"), "wished").commit();
        Tests.idle();
        detail.recreate();
        Tests.await(() -> detail.get().findViewById(R.id.loaded).getVisibility() == View.VISIBLE
                && detail.get().findViewById(R.id.offer_rating_box).getVisibility() == View.VISIBLE);
    }

    @Test
    public void rateAndCommentShowsTheOwnCommentTheRatingsAndTheOthers() throws Exception {
        // Another user posts a five-star comment straight to the back-end, so the detail starts
        // with one rating and one comment by someone else.
        User other = Tests.signUp();
        Tests.post("offers/o9/comments?accessToken=" + other.getAccessToken(), "text=Lovely+room&rating=5");
        Tests.login(Tests.signUp());
        OfferDetailActivity a = Tests.detail(Tests.offer("o9")).get();
        Tests.await(() -> a.findViewById(R.id.loaded).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.offer_rating_box).getVisibility() == View.VISIBLE && Tests.shows(a.findViewById(R.id.comments), "Lovely room"));
        // The average is shown with two decimals, and the count reads 1 because only the other
        // user has rated so far.
        assertEquals("5.00", Tests.text(a, R.id.offer_rating));
        assertEquals("1 reviews", Tests.text(a, R.id.offer_num_ratings));

        // Tapping the loaded part opens WriteCommentDialog, which the dialog helper looks up.
        a.findViewById(R.id.loaded).performClick();
        Tests.idle();
        AlertDialog dialog = dialog(a);
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        ((EditText) dialog.findViewById(R.id.comment)).setText("Great stay");
        // OK is enabled only with both a rating and text: text alone leaves it off, rating 4 turns
        // it on, and clearing the text turns it off again.
        assertFalse("no rating yet", ok.isEnabled());
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(4);
        assertTrue(ok.isEnabled());
        ((EditText) dialog.findViewById(R.id.comment)).setText("");
        assertFalse("no text", ok.isEnabled());
        ((EditText) dialog.findViewById(R.id.comment)).setText("Great stay");
        ok.performClick();
        // The own comment appears once the server has accepted it, with the text and the rating of
        // 4 that were entered.
        Tests.await(() -> a.findViewById(R.id.filled_comment).getVisibility() == View.VISIBLE);
        assertEquals("Great stay", Tests.text(a, R.id.comment_text));
        assertEquals(4, ((RatingBar) a.findViewById(R.id.rating_bar)).getRating(), 0);

        // Tapping the own comment edits it.
        a.findViewById(R.id.filled_comment).performClick();
        Tests.idle();
        // The dialog opens again filled with the saved text.
        assertEquals("Great stay", ((EditText) dialog(a).findViewById(R.id.comment)).getText().toString());

        a.findViewById(R.id.all_comments).performClick();
        // The full comments screen is built from the intent the detail started; its two rows are
        // the other user's comment and this one.
        FragmentActivity all = Robolectric.buildActivity(OffersFullCommentsActivity.class, Tests.next(a)).setup().get();
        ListView list = (ListView) all.findViewById(android.R.id.list);
        Tests.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    @Test
    public void mapMenuShowsTheCommerceAndNavigatesThere() throws Exception {
        OfferDetailActivity a = Tests.detail(Tests.offer("o1")).get();
        shadowOf(a).clickMenuItem(R.id.menu_map);
        LocationActivity map = Robolectric.buildActivity(LocationActivity.class, Tests.next(a)).setup().get();
        // The map screen is titled with the offer and shows the commerce's name and address; its
        // navigation item starts an intent whose data carries the commerce coordinates.
        assertEquals("Menu for two", map.getSupportActionBar().getTitle());
        assertEquals("La Taberna del Sol", Tests.text(map, R.id.title));
        assertEquals("Calle de Alcala 12, Madrid", Tests.text(map, R.id.snippet));
        shadowOf(map).clickMenuItem(R.id.menu_navigation);
        assertEquals("google.navigation:ll=40.418,-3.701&mode=w", Tests.next(map).getDataString());
    }

    @Test
    public void photoOpensTheViewerOverTheOfferPhotos() throws Exception {
        Offer offer = Tests.offer("o2");
        OfferDetailActivity a = Tests.detail(offer).get();
        a.findViewById(R.id.photo).performClick();
        Intent intent = Tests.next(a);
        // The viewer's intent lists the offer's photo URLs in the same order as the offer holds
        // them.
        assertEquals(Arrays.asList(offer.getPhotos()), intent.getStringArrayListExtra(PhotoViewerActivity.IMG_URLS));
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
        // Offer o2 has one photo, so the pager has one page and one child view.
        assertEquals(1, viewer.getViewPager().getAdapter().getCount());
        assertEquals(1, viewer.getViewPager().getChildCount());
    }

    /**
     * Finds WriteCommentDialog by its TAG and returns its AlertDialog; if no fragment is added
     * under that tag, the getDialog call throws a NullPointerException.
     */
    private static AlertDialog dialog(FragmentActivity a) {
        return (AlertDialog) ((WriteCommentDialog) a.getSupportFragmentManager().findFragmentByTag(WriteCommentDialog.TAG)).getDialog();
    }
}
