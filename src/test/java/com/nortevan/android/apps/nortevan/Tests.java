/*
 * Static helpers over Robolectric's paused main looper, where nothing the app posts runs until
 * idle drains it. For that reason await and pause alternate idling with short sleeps, giving
 * Volley and HTTP threads time to deliver. The stub server is reached through the app's own
 * RestTemplateSingleton and through raw HTTP calls, and its in-memory offer map is read by
 * reflection. Screen helpers walk view trees and pull menus and icon resources out of the window.
 */
package com.nortevan.android.apps.nortevan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.android.internal.view.menu.MenuView;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.nortevan.android.apps.nortevan.activity.detail.OfferDetailActivity;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.model.User;
import com.nortevan.android.apps.nortevan.net.RestTemplateSingleton;
import com.nortevan.android.apps.nortevan.utils.Accounts;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.utils.Crypto;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What the tests share: the device's location fix, waiting for the app's background replies
 * (Volley, IntentServices) to reach the paused main looper, the API replacement's users and
 * offers, and reading the screens.
 */
public final class Tests {

    /** The place of the API replacement's seed. */
    public static final double LAT = 40.4168, LNG = -3.7038;

    private Tests() {
    }

    /** The launcher's intent, as the home screen starts the app. */
    public static Intent launcher() {
        Context context = RuntimeEnvironment.getApplication();
        // Builds the intent through the package manager, so the launch follows the manifest's
        // launcher declaration instead of naming an activity.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Gives the device a location fix, timed so that a later one (a minute on) reaches the app too. */
    public static Location fix(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Stamped with the current wall clock and elapsed clock, so a fix given later carries
        // later times than this one.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Enables GPS in the shadow before pushing the fix, then idles so that whatever the app
        // posts on receiving it runs before returning.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
        idle();
        return location;
    }

    public static void idle() {
        // Runs every task queued on the main looper at this moment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user's pause before a tap: the state checks a screen sent on opening have answered. */
    public static void pause() throws InterruptedException {
        // Ten rounds of 50 ms give about half a second for replies from other threads to arrive
        // and be run.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Idles the main looper until the condition holds, for at most twenty seconds. */
    public static void await(Callable<Boolean> condition) {
        await(null, condition);
    }

    /** As await(condition), running the intents started for the service first, as the system would. */
    public static void await(Class<? extends IntentService> service, Callable<Boolean> condition) {
        try {
            // 400 rounds of about 50 ms each, plus the time each round takes, make up the
            // twenty-second limit.
            for (int i = 0; i < 400; i++) {
                // Runs the intents queued by startService one by one, each on a fresh service
                // instance, until none are left; with a null service none are run.
                for (Intent intent; service != null
                        && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                    Robolectric.buildIntentService(service, intent).create().handleIntent();
                }
                idle();
                // Checked after each idle, so a condition that already holds returns after one
                // round without sleeping.
                if (condition.call()) {
                    return;
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            // Any exception from the condition or a service, such as a ClassCastException from a
            // view lookup, fails the test as an AssertionError.
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out waiting for the app");
    }

    /** The next activity that was started. */
    public static Intent next(ContextWrapper context) {
        // Pops the intent from the shadow's queue, so each started activity is returned only once.
        return shadowOf(context).getNextStartedActivity();
    }

    /** Hands the finished screen's result back to the one that started it. */
    public static void back(Activity from, Activity to, Intent request) {
        // Delivers the result code and data that from set to to's onActivityResult, matched by the
        // request intent.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** The text of the activity's view of that id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the view of that id inside parent, or of parent's first child for id 0. */
    public static String text(View parent, int id) {
        // Casts without checking, so a missing id or a non-text view throws; for id 0, parent must
        // be a ViewGroup.
        return ((TextView) (id == 0 ? ((ViewGroup) parent).getChildAt(0) : parent.findViewById(id))).getText().toString();
    }

    /** Whether the activity's window shows the text. */
    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** Whether the view or one inside it shows the text. */
    public static boolean shows(View view, String text) {
        // Matches the whole text exactly, not a substring, searches depth first, stops at the
        // first match and ignores visibility.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The options menu as the window holds it (ActionBarSherlock fills the native one). */
    public static Menu menu(Activity activity) {
        // Calls the window's hidden getPanelState with false as its second argument and then reads
        // the panel's menu field.
        Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
                ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
        return ReflectionHelpers.getField(panel, "menu");
    }

    /** The resource of the icon that the activity's menu item shows. */
    public static int icon(Activity activity, int item) {
        // The id must find the item's view in the action bar, so the item has to be shown as an
        // action; the drawable's shadow gives the resource it was created from.
        return shadowOf(((MenuView.ItemView) activity.findViewById(item)).getItemData().getIcon()).getCreatedFromResId();
    }

    /** The offer's detail, opened as a card tap opens it. */
    public static ActivityController<OfferDetailActivity> detail(Offer offer) {
        // The whole offer goes in as a parcelable extra, and setup takes the activity through
        // create, start and resume.
        return Robolectric.buildActivity(OfferDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OfferDetailActivity.class).putExtra("com.nortevan.parcelable.offer", offer)).setup();
    }

    /** The API replacement's offer, read as the app reads it. */
    public static Offer offer(String id) {
        // Goes through the app's RestTemplateSingleton, so the offer is converted exactly as the
        // app converts it.
        return RestTemplateSingleton.getInstance().getForObject(NortevanResources.getOfferById(id), Offer.class);
    }

    /** The body of the API replacement's answer to a GET of the path (under /v0/). */
    public static String get(String path) throws Exception {
        // The path is relative to NortevanMetadata.API_URL, for example "commerces/c1".
        try (InputStream in = new URL(NortevanMetadata.API_URL + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** The API replacement's answer to a GET of the path, read with Gson. */
    public static <T> T get(String path, Class<T> type) throws Exception {
        // Uses a plain Gson with no registered adapters.
        return new Gson().fromJson(get(path), type);
    }

    /** Posts a form to the path, as another device of a user would; gives the body of the 200 answer. */
    public static String post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(NortevanMetadata.API_URL + path).openConnection();
        // setDoOutput makes HttpURLConnection send a POST with the form bytes as its body, and the
        // assertion fails the test on any other status before the body is read.
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** A new user of the API replacement, signed up over HTTP (not logged in on the device). */
    public static User signUp() throws Exception {
        // The nanosecond clock makes each email different, so repeated sign-ups against the same
        // server do not collide.
        return new Gson().fromJson(post("users/sign-up", "email=u" + System.nanoTime()
                + "@example.com&password=x&firstName=Ana&lastName=Gil"), User.class);
    }

    /** A fresh Google user, as users/social-login returns it. */
    public static User socialLogin() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("provider", "google");
        // A random UUID in the token makes every call a distinct account.
        params.put("authToken", "google-token:" + UUID.randomUUID() + "@example.com");
        params.put("lastName", "Buyer");
        return RestTemplateSingleton.getInstance().postForObject(NortevanResources.socialLogin(), params, User.class);
    }

    /** The user of the email and password, as users/regular-login returns it. */
    public static User regularLogin(String email, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        // The password is sent as Crypto.sha512 of its text, not as plain text.
        params.put("password", Crypto.sha512(password));
        return RestTemplateSingleton.getInstance().postForObject(NortevanResources.postLoginURL(), params, User.class);
    }

    /** Logs the user in on the device, the way the app does after a login. */
    public static User login(User user) {
        Accounts.addAccount(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** The API replacement's offers, by id (no call of its own empties them). */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> storedOffers() throws Exception {
        // Reads the server's private mStore and its offers field by reflection; the map returned
        // is the server's own instance, so changing it changes what the server holds.
        Field store = ApiTestRunner.sServer.getClass().getDeclaredField("mStore");
        store.setAccessible(true);
        Object value = store.get(ApiTestRunner.sServer);
        Field offers = value.getClass().getDeclaredField("offers");
        offers.setAccessible(true);
        return (Map<String, Object>) offers.get(value);
    }

    /** The user goes back while a request waits in the stopped queue, which then answers: the screen ends cancelled. */
    public static void leaveBeforeTheAnswer(ActivityController<? extends Activity> host, RequestQueue queue) {
        // Back is pressed while the request is still queued, because the queue is stopped; the
        // activity is then destroyed before start lets the request run.
        host.get().onBackPressed();
        host.pause().stop().destroy();
        AtomicBoolean answered = new AtomicBoolean();
        // The finished listener fires whether the request succeeded, failed or was cancelled, so
        // the wait ends in every case.
        queue.addRequestFinishedListener(request -> answered.set(true));
        queue.start();
        await(answered::get);
        // A late reply must not have changed the destroyed screen's result code from cancelled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host.get()).getResultCode());
    }
}
