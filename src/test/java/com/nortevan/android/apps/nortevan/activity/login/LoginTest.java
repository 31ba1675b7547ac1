/*
 * Exercises MultipleLoginActivity and the screens it starts, SocialLoginActivity for Facebook and
 * Google and UserValidationActivity for unvalidated accounts, against the ApiTestRunner back-end.
 * Each flow clicks a button, reads the started intent with Tests.next and builds that screen from
 * it. When the screen finishes, Tests.back hands its result to the login screen, and the stored
 * account is then checked through Accounts. Several tests stop the shared QUEUE to hold back-end
 * answers and start it again later. tearDown restarts the queue and clears croutons and the active
 * Facebook session, so that one test's state does not carry into the next.
 */
package com.nortevan.android.apps.nortevan.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.facebook.AccessToken;
import com.facebook.Session;
import com.nortevan.android.apps.nortevan.ApiTestRunner;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.Tests;
import com.nortevan.android.apps.nortevan.activity.login.facebook.FacebookLoginFragment;
import com.nortevan.android.apps.nortevan.model.LoginProvider;
import com.nortevan.android.apps.nortevan.utils.Accounts;
import com.nortevan.android.apps.nortevan.utils.Preferences;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.net.volley.RequestQueueFactory;
import com.nortevan.android.commons.utils.Crypto;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(ApiTestRunner.class)
public class LoginTest {

    /** The app's request queue: stopped, it holds the back-end's answers until it starts again. */
    private static final RequestQueue QUEUE = RequestQueueFactory.get(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        Crouton.cancelAllCroutons();
        Session.setActiveSession(null);
        QUEUE.start();
    }

    @Test
    public void seedUserLogsInWithEmailAndPasswordAndTheOfferIsKept() {
        Offer offer = new Offer();
        offer.setId("o1");
        // The offer passed in the intent is stored under KEY_OFFER_BEFORE_SIGNUP as soon as the
        // screen starts, before any login.
        MultipleLoginActivity login = start(new Intent().putExtra("com.nortevan.parcelable.offer", offer));
        assertEquals("o1", Preferences.getString(Preferences.KEY_OFFER_BEFORE_SIGNUP, null));

        // The first password is wrong, so a crouton shows the error and no account is stored; the
        // correct one then logs in and finishes the screen.
        type(login, R.id.email, "demo@example.com");
        type(login, R.id.password, "demo12345");
        login.findViewById(R.id.log_in).performClick();
        Tests.await(() -> Tests.shows(login, login.getString(R.string.wrong_email_or_password)));
        assertFalse(Accounts.isLogged(login));

        type(login, R.id.password, "demo1234");
        login.findViewById(R.id.log_in).performClick();
        Tests.await(login::isFinishing);
        assertEquals("demo@example.com", Accounts.getUser(login).getEmail());
    }

    @Test
    public void facebookCancelledStaysAndATokenLogsIn() {
        MultipleLoginActivity login = start(new Intent());
        login.findViewById(R.id.facebook_login).performClick();
        Intent hostIntent = Tests.next(login);
        SocialLoginActivity host = Robolectric.buildActivity(SocialLoginActivity.class, hostIntent).setup().get();
        Intent facebook = Tests.next(host);
        // A cancelled result from Facebook finishes the host, and once Tests.back hands the cancel
        // over, the login screen stays open.
        shadowOf(host).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        Tests.await(host::isFinishing);
        Tests.back(host, login, hostIntent);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host).getResultCode());
        assertFalse(login.isFinishing());

        login.findViewById(R.id.facebook_login).performClick();
        hostIntent = Tests.next(login);
        // Facebook's answer: the session that the host finds active opens with the token.
        Session.openActiveSessionWithAccessToken(login, AccessToken.createFromExistingAccessToken(
                "fb-token:ana.fb@example.com", null, null, null, null), null);
        // This host is built after the session was opened, so it finds the session active and logs
        // in with its token.
        SocialLoginActivity host2 = Robolectric.buildActivity(SocialLoginActivity.class, hostIntent).setup().get();
        Tests.await(host2::isFinishing);
        Tests.back(host2, login, hostIntent);
        assertTrue(login.isFinishing());
        assertEquals(LoginProvider.FACEBOOK, Accounts.getUser(login).getLoginProvider());
    }

    @Test
    public void facebookEndsWithTheBackEndAnswerThoughTheOpenedSessionAlsoReportsACancel() {
        MultipleLoginActivity login = start(new Intent());
        // Stopping the queue holds the back-end login, so the cancel below arrives while the host
        // is still waiting for it.
        QUEUE.stop();
        ActivityController<SocialLoginActivity> host = facebook(login, "eva.fb@example.com").setup();
        // One more permission asked and refused: the opened session also reports the cancel.
        Session.getActiveSession().requestNewReadPermissions(new Session.NewPermissionsRequest(host.get(), "user_likes"));
        // The refused permission comes back as a cancel, which must not finish the host while the
        // back-end answer is pending.
        shadowOf(host.get()).receiveResult(Tests.next(host.get()), Activity.RESULT_CANCELED, null);
        Tests.idle();
        assertFalse(host.get().isFinishing());
        // Once the queue runs, the held answer arrives and the host finishes with the result code
        // checked below.
        QUEUE.start();
        Tests.await(host.get()::isFinishing);
        assertEquals(200, shadowOf(host.get()).getResultCode());
    }

    @Test
    public void facebookWithoutAConnectionToTheBackEndEndsWithAnError() throws Exception {
        // Only create runs, so the fragment's queue can be replaced before the login starts in
        // start and resume.
        ActivityController<SocialLoginActivity> host = facebook(start(new Intent()), "ida.fb@example.com").create();
        // This queue has no cache, and its network throws NoConnectionError for every request.
        RequestQueue offline = new RequestQueue(new NoCache(), request -> {
            throw new NoConnectionError();
        });
        offline.start();
        // Reflection replaces the private mRequestQueue of the FacebookLoginFragment; pending
        // transactions run first so the fragment is already in root_container.
        Field queue = FacebookLoginFragment.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        host.get().getSupportFragmentManager().executePendingTransactions();
        queue.set(host.get().getSupportFragmentManager().findFragmentById(R.id.root_container), offline);
        host.start().postCreate(null).resume().visible();
        Tests.await(host.get()::isFinishing);
        // The offline queue is stopped to end its worker threads once the host has finished.
        offline.stop();
        assertEquals(-10, shadowOf(host.get()).getResultCode());
    }

    @Test
    public void aBackEndAnswerAfterTheUserLeftIsDropped() {
        MultipleLoginActivity login = start(new Intent());
        QUEUE.stop();
        // Tests.leaveBeforeTheAnswer gets the host and the held queue; no account may be stored
        // afterwards.
        Tests.leaveBeforeTheAnswer(facebook(login, "leo.fb@example.com").setup(), QUEUE);
        assertFalse(Accounts.isLogged(login));

        // Adding a Google account lets the Google login go ahead to the back-end request.
        shadowOf(AccountManager.get(login)).addAccount(new Account("leo.gplus@example.com", "com.google"));
        // The queue is stopped again so the Google login request is held as well.
        QUEUE.stop();
        login.findViewById(R.id.google_plus_login).performClick();
        ActivityController<SocialLoginActivity> host = Robolectric.buildActivity(SocialLoginActivity.class, Tests.next(login)).setup();
        // The back-end login is sent once the token comes: a filter that cancels nothing sees it queued.
        AtomicBoolean sent = new AtomicBoolean();
        Tests.await(() -> {
            QUEUE.cancelAll(request -> {
                sent.set(true);
                return false;
            });
            return sent.get();
        });
        Tests.leaveBeforeTheAnswer(host, QUEUE);
        assertFalse(Accounts.isLogged(login));
    }

    @Test
    public void withoutAGoogleAccountItSaysSoAndWithOneItLogsIn() {
        MultipleLoginActivity login = start(new Intent());
        login.findViewById(R.id.google_plus_login).performClick();
        Intent hostIntent = Tests.next(login);
        SocialLoginActivity host = Robolectric.buildActivity(SocialLoginActivity.class, hostIntent).setup().get();
        // With no Google account the host finishes at once, and the login screen shows the
        // invalid-account message and stays open.
        Tests.await(host::isFinishing);
        Tests.back(host, login, hostIntent);
        Tests.await(() -> Tests.shows(login, login.getString(R.string.google_plus_invalid_account)));
        assertFalse(login.isFinishing());

        shadowOf(AccountManager.get(login)).addAccount(new Account("ana.gplus@example.com", "com.google"));
        login.findViewById(R.id.google_plus_login).performClick();
        hostIntent = Tests.next(login);
        host = Robolectric.buildActivity(SocialLoginActivity.class, hostIntent).setup().get();
        Tests.await(host::isFinishing);
        Tests.back(host, login, hostIntent);
        assertTrue(login.isFinishing());
        assertEquals("ana.gplus@example.com", Accounts.getUser(login).getEmail());
    }

    @Test
    public void forgottenPasswordMailsOneThatLogsIn() throws Exception {
        // nanoTime makes the address unique, so the social login below creates a new user whose
        // password the test never knew.
        String email = "lost" + System.nanoTime() + "@example.com";
        Tests.post("users/social-login", "provider=google&authToken=google-token:" + email);

        MultipleLoginActivity login = start(new Intent());
        EditText emailField = (EditText) login.findViewById(R.id.email);
        // An unknown address gets the error set on the email field instead of a crouton.
        type(login, R.id.email, "nobody@example.com");
        login.findViewById(R.id.forgot_password).performClick();
        Tests.await(() -> emailField.getError() != null);
        assertEquals(login.getString(R.string.email_not_found), emailField.getError().toString());

        type(login, R.id.email, email);
        login.findViewById(R.id.forgot_password).performClick();
        Tests.await(() -> Tests.shows(login, login.getString(R.string.password_sent, email)));
        // The mailed password is read from the test server and typed in to log in.
        type(login, R.id.password, ApiTestRunner.sServer.lastCode(email));
        login.findViewById(R.id.log_in).performClick();
        Tests.await(login::isFinishing);
        assertEquals(email, Accounts.getUser(login).getEmail());
    }

    @Test
    public void unvalidatedAccountIsValidatedWithTheMailedCodeAndAWrongOneIsRefused() throws Exception {
        // A unique address is signed up directly; the server receives the password hashed with
        // Crypto.sha512 while the screen gets the plain one.
        String email = "late" + System.nanoTime() + "@example.com";
        Tests.post("users/sign-up", "firstName=Eva&lastName=Ruiz&email=" + email + "&password=" + Crypto.sha512("secret1"));
        MultipleLoginActivity login = start(new Intent());
        type(login, R.id.email, email);
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.log_in).performClick();
        // A log-in by an unvalidated account starts the validation screen, so the wait is for a
        // started activity rather than for finishing.
        Tests.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent request = Tests.next(login);
        UserValidationActivity validation = Robolectric.buildActivity(UserValidationActivity.class, request).setup().get();
        EditText code = (EditText) validation.findViewById(R.id.validation_code);

        String first = ApiTestRunner.sServer.lastCode(email);
        // Any code other than the mailed one is wrong; choosing between the two fixed codes this
        // way guarantees a mismatch.
        code.setText(first.equals("000000") ? "000001" : "000000");
        validation.findViewById(R.id.validate).performClick();
        Tests.await(() -> code.getError() != null);
        assertEquals(validation.getString(R.string.wrong_validation_code), code.getError().toString());

        validation.findViewById(R.id.resend_code).performClick();
        Tests.await(() -> Tests.shows(validation, validation.getString(R.string.validation_code_sent, email)));
        // The code is read again after the resend, so the newest mailed code is the one entered.
        code.setText(ApiTestRunner.sServer.lastCode(email));
        validation.findViewById(R.id.validate).performClick();
        Tests.await(validation::isFinishing);
        // Handing the validation result back lets the login screen finish with the account stored.
        Tests.back(validation, login, request);
        assertTrue(login.isFinishing());
        assertEquals(email, Accounts.getUser(login).getEmail());
    }

    private static MultipleLoginActivity start(Intent intent) {
        // The class is set on the given intent, so extras such as the parcelled offer are kept.
        intent.setClass(RuntimeEnvironment.getApplication(), MultipleLoginActivity.class);
        return Robolectric.buildActivity(MultipleLoginActivity.class, intent).setup().get();
    }

    /** The Facebook log-in screen that login starts, to be built; Facebook opens its session with the email's token. */
    private static ActivityController<SocialLoginActivity> facebook(MultipleLoginActivity login, String email) {
        login.findViewById(R.id.facebook_login).performClick();
        Intent hostIntent = Tests.next(login);
        Session.openActiveSessionWithAccessToken(login, AccessToken.createFromExistingAccessToken(
                "fb-token:" + email, null, null, null, null), null);
        // The controller is returned unbuilt, so each caller chooses the lifecycle steps, setup or
        // only create.
        return Robolectric.buildActivity(SocialLoginActivity.class, hostIntent);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
