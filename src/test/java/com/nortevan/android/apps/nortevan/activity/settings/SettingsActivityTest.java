/*
 * Covers the settings screen opened from MainActivity2's menu and the stores behind it. The first
 * test seeds a coupon and a payment through their DAOs and logs out from settings. It then checks
 * that the account, both tables and the main drawer's extra entries were all cleared. The second
 * test writes to Accounts and Preferences and reads the values back.
 */
package com.nortevan.android.apps.nortevan.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.nortevan.android.apps.nortevan.ApiTestRunner;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.Tests;
import com.nortevan.android.apps.nortevan.activity.offers.MainActivity2;
import com.nortevan.android.apps.nortevan.activity.offers.SettingsActivity;
import com.nortevan.android.apps.nortevan.model.IssuedOffer;
import com.nortevan.android.apps.nortevan.model.Payment;
import com.nortevan.android.apps.nortevan.model.User;
import com.nortevan.android.apps.nortevan.sql.dao.IssuedOffersDao;
import com.nortevan.android.apps.nortevan.sql.dao.PaymentsDao;
import com.nortevan.android.apps.nortevan.utils.Accounts;
import com.nortevan.android.apps.nortevan.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

@RunWith(ApiTestRunner.class)
public class SettingsActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheVersionAndLogsOutWithTheCouponsAndPaymentsAndTheDrawerFollows() {
        // Logged in first, so the drawer has user entries and settings offers log out.
        Tests.login(Tests.socialLogin());
        IssuedOffer coupon = new IssuedOffer();
        coupon.setId("c-settings");
        coupon.setOffer(Tests.offer("o1"));
        IssuedOffersDao coupons = new IssuedOffersDao(mApp);
        // Each DAO is opened before use and left open, so count() can still be asked after logout.
        coupons.open();
        coupons.add(coupon);
        Payment payment = new Payment();
        payment.setOfferId("o1");
        payment.setCreatedAt(new Date());
        PaymentsDao payments = new PaymentsDao(mApp);
        payments.open();
        payments.add(payment);

        // A location fix is set before MainActivity2 starts.
        Tests.fix(Tests.LAT, Tests.LNG);
        ActivityController<MainActivity2> main = Robolectric.buildActivity(MainActivity2.class).setup();
        // More than one drawer entry while logged in; after logout exactly one remains.
        assertTrue(main.get().getDrawerList().getAdapter().getCount() > 1);
        assertTrue(shadowOf(main.get()).clickMenuItem(R.id.menu_settings));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                Tests.next(main.get())).setup().get();
        assertEquals("Version 1.0", ((TextView) settings.findViewById(R.id.version)).getText().toString());

        // One click drops the account, hides the button and empties both tables.
        settings.findViewById(R.id.log_out).performClick();
        Tests.idle();
        assertFalse(Accounts.isLogged(mApp));
        assertEquals(View.GONE, settings.findViewById(R.id.log_out).getVisibility());
        assertEquals(0, coupons.count());
        assertEquals(0, payments.count());
        // Pause and resume make the main screen rebuild its drawer for the logged-out state.
        main.pause().resume();
        assertEquals(1, main.get().getDrawerList().getAdapter().getCount());
    }

    @Test
    public void accountAndPreferencesKeepWhatIsWritten() {
        User user = Tests.login(Tests.socialLogin());
        // A null gender must be stored as null and not replaced by a default.
        user.setGender(null);
        user.setFirstName("Eva");
        Accounts.updateAccount(mApp, user);
        assertEquals("Eva", Accounts.getUser(mApp).getFirstName());
        assertNull(Accounts.getUser(mApp).getGender());

        // Reload first, so the static Preferences reads this test's application.
        Preferences.reload(mApp);
        // Pushing onto an absent key leaves just the pushed value, which reads back as a plain
        // string.
        Preferences.pushToArrayString("settings.list", "a");
        assertEquals("a", Preferences.getString("settings.list", null));
        // clearAll removes the key entirely, so the default null comes back.
        Preferences.clearAll();
        assertNull(Preferences.getString("settings.list", null));
    }
}
