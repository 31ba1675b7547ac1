/*
 * Checks the tickets screen opened from the main drawer. Once the server marks offer o7 paid for a
 * user logged in through a social provider, the coupon shows under the first two of the three tabs
 * and not under the validated one, whose empty view shows its message. After the server validates
 * the coupon, a pause and resume moves it from the second tab to the validated one. Tapping it
 * there opens the offer detail holding a ValidatedFragment. The list and rows helpers reach each
 * tab's ListFragment through the pager's FragmentPagerAdapter.
 */
package com.nortevan.android.apps.nortevan.activity.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevan.android.apps.nortevan.ApiTestRunner;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.Tests;
import com.nortevan.android.apps.nortevan.activity.offers.MainActivity2;
import com.nortevan.android.apps.nortevan.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(ApiTestRunner.class)
public class TicketsTest {
    /**
     * The application supplies the expected strings and is where the started intent is read from.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void myTicketsListsTheCouponUnderAllAndIssuedThenValidatedAndOpensItsOffer() {
        User user = Tests.login(Tests.socialLogin());
        String coupon = ApiTestRunner.sServer.markPaid(user.getId(), "o7");
        Tests.fix(Tests.LAT, Tests.LNG);
        ActivityController<MainActivity2> main = Robolectric.buildActivity(MainActivity2.class).setup();
        ListView drawer = main.get().getDrawerList();
        // The drawer entry is clicked directly with position 2 and id 2; no row view is passed.
        drawer.performItemClick(null, 2, 2);
        Tests.idle();
        ViewPager pager = (ViewPager) main.get().findViewById(R.id.issued_view_pager);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.get().findViewById(R.id.tabs_strip)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertTrue(((TextView) tabs.getChildAt(2)).getText().toString().equalsIgnoreCase(mApp.getString(R.string.validated_issued)));
        // Both lists must hold one row; the -1 that rows returns before an adapter is set keeps
        // the wait from passing early.
        Tests.await(() -> rows(pager, 0) == 1 && rows(pager, 1) == 1);
        // The validated tab is selected so its list is shown before its emptiness and empty text
        // are checked.
        tabs.getChildAt(2).performClick();
        Tests.idle();
        assertEquals(0, rows(pager, 2));
        assertEquals(mApp.getString(R.string.no_validated_offers), ((TextView) list(pager, 2).getListView().getEmptyView()).getText().toString());

        ApiTestRunner.sServer.validate(coupon);
        // Pausing and resuming makes the screen reload its coupons after the server-side
        // validation.
        main.pause().resume();
        Tests.await(() -> rows(pager, 2) == 1 && rows(pager, 1) == 0);
        ListView validated = list(pager, 2).getListView();
        // A row view is made with getView for the click, because the list may not have laid out
        // any children.
        validated.performItemClick(validated.getAdapter().getView(0, null, validated), 0, 0);
        // The intent is read from the application, because the click starts the detail from there
        // rather than from the main activity.
        Intent offer = Tests.next(mApp);
        OfferDetailActivity detail = Robolectric.buildActivity(OfferDetailActivity.class, offer).setup().get();
        Tests.idle();
        assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.root_container) instanceof ValidatedFragment);
        assertEquals("Weekend in Toledo", ((TextView) detail.findViewById(R.id.title)).getText().toString());
    }

    private static ListFragment list(ViewPager pager, int page) {
        return (ListFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page);
    }

    /**
     * Returns -1 while the fragment has no adapter, which tells a list not yet loaded apart from
     * an empty one with 0.
     */
    private static int rows(ViewPager pager, int page) {
        ListFragment list = list(pager, page);
        return list.getListAdapter() == null ? -1 : list.getListAdapter().getCount();
    }
}
