/*
 * Drives the profile screens in Robolectric against the API replacement that ApiTestRunner runs,
 * and checks both what the screens show and what the server stores. Each test opens
 * ProfileActivity and reaches ProfileEditActivity through its menu. signUp creates a fresh,
 * activated, logged-in account per test, so edits and password changes never reach another test's
 * user. onServer reads that account back by its access token. Clicks start asynchronous work, so
 * each step is followed by Tests.idle or Tests.await before anything is asserted.
 */
package com.nortevan.android.apps.nortevan.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.nortevan.android.apps.nortevan.ApiTestRunner;
import com.nortevan.android.apps.nortevan.NortevanMetadata;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.Tests;
import com.nortevan.android.apps.nortevan.activity.login.MultipleLoginActivity;
import com.nortevan.android.apps.nortevan.activity.profile.edit.ProfileEditActivity;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.model.User;
import com.nortevan.android.apps.nortevan.net.RestTemplateSingleton;
import com.nortevan.android.apps.nortevan.net.params.UserParams;
import com.nortevan.android.apps.nortevan.ui.NortevanDatePickerDialog;
import com.nortevan.android.apps.nortevan.utils.Accounts;
import com.nortevan.android.commons.utils.Crypto;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.springframework.web.client.RestTemplate;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@RunWith(ApiTestRunner.class)
public class ProfileTest {

    /**
     * Accounts keeps the logged-in account against this Application, so every login below and
     * every Accounts call meet here.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * A direct REST client that creates and reads users without going through any screen.
     */
    private final RestTemplate mRest = RestTemplateSingleton.getInstance();

    @After
    public void tearDown() {
        // Croutons outlive the activity that queued them; cancelling them keeps a later test's
        // Tests.shows from matching a stale message.
        Crouton.cancelAllCroutons();
    }

    @Test
    public void loggedOutItAsksToLogInAndLoggedInItShowsTheUser() {
        // Built before any login, so the first click has to send the user to the login chooser.
        ActivityController<ProfileActivity> profile = profile();
        profile.get().findViewById(R.id.login_not_loged).performClick();
        assertEquals(MultipleLoginActivity.class.getName(),
                Tests.next(profile.get()).getComponent().getClassName());

        // a user without favourite categories, then the demo user, who has some
        Tests.login(Tests.socialLogin());
        // Pause then resume so the activity reads the account just added; idle lets that load
        // finish before the checks.
        profile.pause().resume();
        Tests.idle();
        // The social login has no favourite categories, so the categories filter stays hidden
        // until the regular user below.
        assertEquals(View.GONE, profile.get().findViewById(R.id.categories_filter).getVisibility());
        // The social account is removed first, so the profile reads the regular login that is
        // added next.
        Accounts.removeAccount(mApp);
        Accounts.addAccount(mApp, Tests.regularLogin("demo@example.com", "demo1234"));
        profile.pause().resume();
        Tests.idle();
        assertEquals("Demo", Tests.text(profile.get(), R.id.firstName));
        assertEquals("User", Tests.text(profile.get(), R.id.lastName));
        assertEquals("demo@example.com", Tests.text(profile.get(), R.id.email));
        assertEquals("Jun 15, 1985", Tests.text(profile.get(), R.id.birthday));
        assertEquals("Male", Tests.text(profile.get(), R.id.gender));
        assertEquals(View.VISIBLE, profile.get().findViewById(R.id.categories_filter).getVisibility());
        assertEquals(View.VISIBLE, profile.get().findViewById(R.id.header_recommendations).getVisibility());
    }

    @Test
    public void editSavesNameBirthdayAndGenderAndTheProfileShowsThem() {
        // signUp leaves the new user logged in, so the profile and edit screens open on that
        // account.
        User user = signUp();
        ActivityController<ProfileActivity> profile = profile();
        ProfileEditActivity edit = edit(profile).get();
        ((EditText) edit.findViewById(R.id.firstname)).setText("Ana Maria");
        // the second pick is the one kept
        for (int year : new int[]{1989, 1990}) {
            // Each click opens the date dialog anew, as a child fragment of the root_container
            // fragment tagged DateOrTimeDialog.
            edit.findViewById(R.id.birthday).performClick();
            Tests.idle();
            NortevanDatePickerDialog picker = (NortevanDatePickerDialog) ((DialogFragment) edit.getSupportFragmentManager()
                    .findFragmentById(R.id.root_container).getChildFragmentManager().findFragmentByTag("DateOrTimeDialog")).getDialog();
            // The loop picks 1989 and then 1990, so the server must end with 1990-03-04, proving
            // that a second confirmed pick replaces the first.
            picker.getDatePicker().updateDate(year, Calendar.MARCH, 4);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Tests.idle();
        }
        ((Spinner) edit.findViewById(R.id.gender)).setSelection(1);
        // OK saves asynchronously, and the activity finishing marks the end of the save; spinner
        // position 1 is expected to come back as FEMALE.
        edit.findViewById(R.id.action_bar_button_ok).performClick();
        Tests.await(edit::isFinishing);

        // Read from the server, not the screen, so the assertions prove that the request itself
        // carried the changes.
        User saved = onServer(user);
        assertEquals("Ana Maria", saved.getFirstName());
        // Only the date before T is fixed; the message shows the whole stored value if it differs.
        assertTrue(saved.getBirthday(), saved.getBirthday().startsWith("1990-03-04T"));
        assertEquals(User.Gender.FEMALE, saved.getGender());
        // Pause and resume make the profile re-read the saved user before its fields are checked.
        profile.pause().resume();
        assertEquals("Ana Maria", Tests.text(profile.get(), R.id.firstName));
        assertEquals("Mar 4, 1990", Tests.text(profile.get(), R.id.birthday));
        assertEquals("Female", Tests.text(profile.get(), R.id.gender));
    }

    @Test
    public void passwordChangeNeedsMatchingNewPasswordsAndTheRightOldOne() {
        User user = signUp();
        ActivityController<ProfileEditActivity> controller = edit(profile());
        controller.get().findViewById(R.id.change_password).performClick();
        Tests.idle();
        // turned while the dialog shows
        ProfileEditActivity edit = controller.recreate().get();
        // Looked up after recreation, on the rebuilt activity, by its tag; the same dialog view
        // serves all three attempts below.
        View dialog = ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("fragment_change_password")).getView();

        // Mismatched new passwords are refused on the device, so the message is already there
        // after idle, with no server reply to await.
        password(dialog, "old-pass", "new-pass", "new-pas");
        assertTrue(Tests.shows(edit, edit.getString(R.string.password_do_not_match)));
        // Cleared so that only the next attempt's message is on screen.
        Crouton.cancelAllCroutons();
        // A wrong old password gets past the device check, is refused by the server, shows the
        // generic unknown_error and leaves the screen open.
        password(dialog, "wrong", "new-pass", "new-pass");
        Tests.await(() -> Tests.shows(edit, edit.getString(R.string.unknown_error)));
        assertFalse(edit.isFinishing());

        // Only the right old password with two matching new ones closes the screen.
        password(dialog, "old-pass", "new-pass", "new-pass");
        Tests.await(edit::isFinishing);
        // Logging in with the new password returns the same id, so the server stored it.
        assertEquals(user.getId(), Tests.regularLogin(user.getEmail(), "new-pass").getId());
    }

    @Test
    public void updateProfileSendsTheChangedFieldsEncodedAndKeepsABirthdayNotPickedAndAPlusInTheEmail() {
        User user = signUp();
        // Only some fields are set; updateProfile must put just those, in this order, into the
        // query.
        UserParams changed = new UserParams();
        changed.firstName = "Ana Maria";
        changed.email = "a+b&c=d%@example.com";
        changed.gender = 1;
        // Values are percent-encoded: the space becomes %20, and in the email +, &, =, % and @
        // become %2B, %26, %3D, %25 and %40. The logged-in user's access token comes last.
        assertEquals(NortevanMetadata.API_URL + "users/" + user.getId() + "?firstName=Ana%20Maria&email=a%2Bb%26c%3Dd%25%40example.com"
                + "&gender=1&accessToken=" + user.getAccessToken(), NortevanResources.updateProfile(mApp, changed));
        // With no field set, the URL is the bare users path, with no id and no query.
        assertEquals(NortevanMetadata.API_URL + "users", NortevanResources.updateProfile(mApp, new UserParams()));

        ProfileEditActivity edit = edit(profile()).get();
        ((EditText) edit.findViewById(R.id.lastname)).setText("Gil");
        // Only the last name changes here; the birthday was never picked and must keep its signup
        // value.
        edit.findViewById(R.id.action_bar_button_ok).performClick();
        Tests.await(edit::isFinishing);
        assertEquals("Gil", onServer(user).getLastName());
        // The untouched birthday must reach the server exactly as it was sent at signup.
        assertEquals("1980-01-02T00:00:00+00:00", onServer(user).getBirthday());
        assertEquals(user.getEmail(), onServer(user).getEmail());
        // The plus in the email survives the save, both on the server and in the stored account.
        assertEquals(user.getEmail(), Accounts.getUser(mApp).getEmail());
        // The old password still logs in, so a save without a password change leaves the password
        // alone.
        assertEquals(user.getId(), Tests.regularLogin(user.getEmail(), "old-pass").getId());
    }

    private ActivityController<ProfileActivity> profile() {
        // setup takes the activity through create, start and resume, with an explicit intent to
        // ProfileActivity.
        return Robolectric.buildActivity(ProfileActivity.class, new Intent(mApp, ProfileActivity.class)).setup();
    }

    /** The edit screen, opened from the profile's menu. */
    private static ActivityController<ProfileEditActivity> edit(ActivityController<ProfileActivity> profile) {
        // The menu click must be handled; Robolectric only records the intent it starts, so that
        // intent is used to build the edit activity here.
        assertTrue(shadowOf(profile.get()).clickMenuItem(R.id.menu_edit_profile));
        return Robolectric.buildActivity(ProfileEditActivity.class, Tests.next(profile.get()))
                .setup();
    }

    /** A fresh active user with password "old-pass" and a "+" in the email, logged in as the login screens do. */
    private User signUp() {
        Map<String, String> p = new HashMap<String, String>();
        // nanoTime makes every email unique, so runs never collide with an existing account.
        p.put("email", "p+" + System.nanoTime() + "@example.com");
        // Sent as its Crypto.sha512 hash; the later logins with old-pass and new-pass must match
        // it.
        p.put("password", Crypto.sha512("old-pass"));
        p.put("firstName", "Eva");
        p.put("lastName", "Ruiz");
        p.put("birthday", "1980-01-02T00:00:00+00:00");
        mRest.postForObject(NortevanResources.postSignUpURL(), p, User.class);
        // The activation code is read from the server replacement's record for this email, and the
        // same map, now with the code, is posted to activate.
        p.put("code", ApiTestRunner.sServer.lastCode(p.get("email")));
        return Tests.login(mRest.postForObject(NortevanResources.activate(), p, User.class));
    }

    private User onServer(User user) {
        // Fetches by access token alone, so the result reflects only what the server stored.
        return mRest.getForObject(NortevanMetadata.API_URL + "users?accessToken=" + user.getAccessToken(), User.class);
    }

    private static void password(View dialog, String old, String typed, String again) {
        ((EditText) dialog.findViewById(R.id.oldPassword)).setText(old);
        ((EditText) dialog.findViewById(R.id.newPassword)).setText(typed);
        ((EditText) dialog.findViewById(R.id.newPasswordAgain)).setText(again);
        // Idle runs what the click does on the main thread; replies from the server still need
        // Tests.await afterwards.
        dialog.findViewById(R.id.update).performClick();
        Tests.idle();
    }
}
