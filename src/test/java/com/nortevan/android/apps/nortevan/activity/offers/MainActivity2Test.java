/*
 * Covers MainActivity2 before its first location fix and across a log out. The first test checks
 * that the launcher intent targets MainActivity2, recreates the activity before any fix, and
 * expects the geo-not-available message with a logged-out drawer. Once a fix arrives, the feed
 * fragment must be in the container. The second test logs in and has the mock server mark o7 paid,
 * then opens and closes the drawer and picks Recommended before any fix. After the fix it visits
 * My tickets and logs out through SettingsActivity while MainActivity2 is stopped. On restart no
 * issued offer remains in the local database.
 */
package com.nortevan.android.apps.nortevan.activity.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevan.android.apps.nortevan.ApiTestRunner;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.Tests;
import com.nortevan.android.apps.nortevan.model.User;
import com.nortevan.android.apps.nortevan.sql.dao.IssuedOffersDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * ApiTestRunner supplies sServer, the mock API on which the second test marks a payment.
 */
@RunWith(ApiTestRunner.class)
public class MainActivity2Test {

    @Test
    public void opensFromTheLauncherWithDrawerAndWaitsForTheFirstFix() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = Tests.launcher();
        assertEquals(MainActivity2.class.getName(), launcher.getComponent().getClassName());

        // turned before the first fix, it keeps waiting for it
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class, launcher).setup().recreate().get();
        // One row: nobody is logged in here.
        assertEquals(1, activity.getDrawerList().getAdapter().getCount());
        TextView message = (TextView) activity.findViewById(R.id.message);
        assertEquals(context.getString(R.string.geo_not_available), message.getText().toString());

        // No await follows, so the feed fragment is expected in place as soon as Tests.fix
        // returns.
        Tests.fix(Tests.LAT, Tests.LNG);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof NewOffersFeedFragment);
    }

    @Test
    public void theDrawerBeforeTheFirstFixWaitsForItAndALogOutOnMyTicketsLeavesNoTicket() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        User user = Tests.login(Tests.socialLogin());
        // Gives the user a paid offer, which My tickets is expected to list as Weekend in Toledo.
        ApiTestRunner.sServer.markPaid(user.getId(), "o7");
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class, Tests.launcher()).setup();
        MainActivity2 main = controller.get();
        ShadowActivity shadow = shadowOf(main);
        ListView drawer = main.getDrawerList();

        // before any fix: the drawer opens and closes, and Recommended waits for the fix
        shadow.clickMenuItem(android.R.id.home);
        Tests.idle();
        shadow.clickMenuItem(android.R.id.home);
        Tests.idle();
        main.onMenuDrawerClosed();
        // Logged in, row 0 is the account row, so row 1 is Recommended.
        shadowOf(drawer).performItemClick(1);
        Tests.idle();
        Tests.fix(Tests.LAT, Tests.LNG);
        // Recommended fills row_1 only after the fix, so cards there prove it waited rather than
        // giving up.
        Tests.await(() -> ((LinearLayout) main.findViewById(R.id.row_1)).getChildCount() > 0);

        // logged out from the settings while on My tickets
        shadowOf(drawer).performItemClick(2);
        Tests.idle();
        Tests.await(() -> Tests.shows(main, "Weekend in Toledo"));
        // clickMenuItem returns true only when the item was handled.
        assertTrue(shadow.clickMenuItem(R.id.menu_settings));
        // Stopped as if covered by the settings screen, so the log out happens while it is in the
        // background.
        controller.pause().stop();
        // Settings is built from the intent the menu tap started, and its log out button is
        // pressed.
        Robolectric.buildActivity(SettingsActivity.class, Tests.next(main)).setup().get()
                .findViewById(R.id.log_out).performClick();
        Tests.idle();
        // Returning from settings restarts and resumes the same instance, which must notice the
        // log out.
        controller.restart().resume();
        Tests.pause();
        // Reads the issued-offer table directly: after log out it must hold no ticket.
        IssuedOffersDao coupons = new IssuedOffersDao(context);
        coupons.open();
        assertEquals(0, coupons.count());
        assertFalse(Tests.shows(main, "Weekend in Toledo"));
    }
}
