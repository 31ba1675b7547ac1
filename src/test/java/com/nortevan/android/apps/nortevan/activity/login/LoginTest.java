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

import com.facebook.AccessToken;
import com.facebook.Session;
import com.nortevan.android.apps.nortevan.ApiTestRunner;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.Tests;
import com.nortevan.android.apps.nortevan.model.LoginProvider;
import com.nortevan.android.apps.nortevan.utils.Accounts;
import com.nortevan.android.apps.nortevan.utils.Preferences;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.utils.Crypto;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(ApiTestRunner.class)
public class LoginTest {

    @After
    public void tearDown() {
        Crouton.cancelAllCroutons();
        Session.setActiveSession(null);
    }

    @Test
    public void seedUserLogsInWithEmailAndPasswordAndTheOfferIsKept() {
        Offer offer = new Offer();
        offer.setId("o1");
        MultipleLoginActivity login = start(new Intent().putExtra("com.nortevan.parcelable.offer", offer));
        assertEquals("o1", Preferences.getString(Preferences.KEY_OFFER_BEFORE_SIGNUP, null));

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
        shadowOf(host).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        Tests.await(host::isFinishing);
        Tests.back(host, login, hostIntent);
        assertEquals(0, shadowOf(host).getResultCode());
        assertFalse(login.isFinishing());

        login.findViewById(R.id.facebook_login).performClick();
        hostIntent = Tests.next(login);
        // Facebook's answer: the session that the host finds active opens with the token.
        Session.openActiveSessionWithAccessToken(login, AccessToken.createFromExistingAccessToken(
                "fb-token:ana.fb@example.com", null, null, null, null), null);
        SocialLoginActivity host2 = Robolectric.buildActivity(SocialLoginActivity.class, hostIntent).setup().get();
        Tests.await(host2::isFinishing);
        Tests.back(host2, login, hostIntent);
        assertTrue(login.isFinishing());
        assertEquals(LoginProvider.FACEBOOK, Accounts.getUser(login).getLoginProvider());
    }

    @Test
    public void withoutAGoogleAccountItSaysSoAndWithOneItLogsIn() {
        MultipleLoginActivity login = start(new Intent());
        login.findViewById(R.id.google_plus_login).performClick();
        Intent hostIntent = Tests.next(login);
        SocialLoginActivity host = Robolectric.buildActivity(SocialLoginActivity.class, hostIntent).setup().get();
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
        String email = "lost" + System.nanoTime() + "@example.com";
        Tests.post("users/social-login", "provider=google&authToken=google-token:" + email);

        MultipleLoginActivity login = start(new Intent());
        EditText emailField = (EditText) login.findViewById(R.id.email);
        type(login, R.id.email, "nobody@example.com");
        login.findViewById(R.id.forgot_password).performClick();
        Tests.await(() -> emailField.getError() != null);
        assertEquals(login.getString(R.string.email_not_found), emailField.getError().toString());

        type(login, R.id.email, email);
        login.findViewById(R.id.forgot_password).performClick();
        Tests.await(() -> Tests.shows(login, login.getString(R.string.password_sent, email)));
        type(login, R.id.password, ApiTestRunner.sServer.lastCode(email));
        login.findViewById(R.id.log_in).performClick();
        Tests.await(login::isFinishing);
        assertEquals(email, Accounts.getUser(login).getEmail());
    }

    @Test
    public void unvalidatedAccountIsValidatedWithTheMailedCodeAndAWrongOneIsRefused() throws Exception {
        String email = "late" + System.nanoTime() + "@example.com";
        Tests.post("users/sign-up", "firstName=Eva&lastName=Ruiz&email=" + email + "&password=" + Crypto.sha512("secret1"));
        MultipleLoginActivity login = start(new Intent());
        type(login, R.id.email, email);
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.log_in).performClick();
        Tests.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent request = Tests.next(login);
        UserValidationActivity validation = Robolectric.buildActivity(UserValidationActivity.class, request).setup().get();
        EditText code = (EditText) validation.findViewById(R.id.validation_code);

        String first = ApiTestRunner.sServer.lastCode(email);
        code.setText(first.equals("000000") ? "000001" : "000000");
        validation.findViewById(R.id.validate).performClick();
        Tests.await(() -> code.getError() != null);
        assertEquals(validation.getString(R.string.wrong_validation_code), code.getError().toString());

        validation.findViewById(R.id.resend_code).performClick();
        Tests.await(() -> Tests.shows(validation, validation.getString(R.string.validation_code_sent, email)));
        code.setText(ApiTestRunner.sServer.lastCode(email));
        validation.findViewById(R.id.validate).performClick();
        Tests.await(validation::isFinishing);
        Tests.back(validation, login, request);
        assertTrue(login.isFinishing());
        assertEquals(email, Accounts.getUser(login).getEmail());
    }

    private static MultipleLoginActivity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), MultipleLoginActivity.class);
        return Robolectric.buildActivity(MultipleLoginActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
