/*
 * Drives one MainActivity2 instance through a whole account lifecycle under a single
 * ActivityController, so each change is picked up on resume, as happens when the login and
 * settings screens close. Logged out, the drawer has one row; after a login between pause and
 * resume it has five, row 0 being the account row. The same resume registers for push, and the
 * registration id must reach the mock server's record for the user. Drawer taps then check the
 * title applied on close, and removing the account between pause and resume brings back the single
 * row.
 */
package com.nortevan.android.apps.nortevan.activity.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.nortevan.android.apps.nortevan.ApiTestRunner;
import com.nortevan.android.apps.nortevan.GCMIntentService;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.Tests;
import com.nortevan.android.apps.nortevan.activity.profile.ProfileActivity;
import com.nortevan.android.apps.nortevan.model.User;
import com.nortevan.android.apps.nortevan.utils.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * MainActivity2 with an account: the drawer follows log in and log out (rows shift by the account
 * row), and a resume while logged in registers for push and sends the push id to the API.
 */
@RunWith(ApiTestRunner.class)
public class MainActivity2AccountTest {

    @Test
    public void theDrawerFollowsLogInAndLogOutAndALoggedInResumeRegistersForPush() {
        Application app = RuntimeEnvironment.getApplication();
        // The registrar's registration id is a static field, so it is set here before setup; the
        // check below then starts from the value this test chose.
        ReflectionHelpers.setStaticField(GCMRegistrar.class, "sRegistrationId", "");
        Tests.fix(Tests.LAT, Tests.LNG);
        // The controller is kept so the same instance can be paused and resumed later.
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class, Tests.launcher()).setup();
        MainActivity2 main = controller.get();
        assertEquals(1, main.getDrawerList().getAdapter().getCount());
        assertEquals("", GCMRegistrar.getRegistrationId(app));

        // as the login screens leave it
        controller.pause();
        // Logging in while paused leaves the coming resume to notice the new account.
        User user = Tests.login(Tests.regularLogin("demo@example.com", "demo1234"));
        controller.resume();
        ListView drawer = main.getDrawerList();
        // Four rows plus the account row on top.
        assertEquals(5, drawer.getAdapter().getCount());
        assertFalse(GCMRegistrar.getRegistrationId(app).isEmpty());
        // the device hands the id to the app's GCMIntentService, which sends it to the API
        Tests.await(GCMIntentService.class, () -> GCMRegistrar.getRegistrationId(app).equals(ApiTestRunner.sServer.pushId(user.getId())));
        // The row view is built straight from the adapter to read the username and click it.
        View account = drawer.getAdapter().getView(0, null, drawer);
        assertEquals("demo@example.com", ((TextView) account.findViewById(R.id.profile_username)).getText().toString());
        account.performClick();
        assertEquals(ProfileActivity.class.getName(), Tests.next(main).getComponent().getClassName());

        // row 4 is the wishlist, fragment 3; the title follows once the drawer closes
        shadowOf(drawer).performItemClick(4);
        Tests.idle();
        // The drawer's close callback is invoked directly; the title assertion depends on it
        // having run.
        main.onMenuDrawerClosed();
        assertEquals(app.getString(R.string.my_wishlist), main.getSupportActionBar().getTitle());
        // With the account row at 0, row 1 is Recommended.
        shadowOf(drawer).performItemClick(1);
        Tests.idle();
        main.onMenuDrawerClosed();
        assertEquals(app.getString(R.string.recommended), main.getSupportActionBar().getTitle());

        controller.pause();
        // The account goes away while paused, as a log out from another screen would leave it.
        Accounts.removeAccount(app);
        Tests.idle();
        controller.resume();
        // Back to the single logged-out row once resume sees no account.
        assertEquals(1, main.getDrawerList().getAdapter().getCount());
    }
}
