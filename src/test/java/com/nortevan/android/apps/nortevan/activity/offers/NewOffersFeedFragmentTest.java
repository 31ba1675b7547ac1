package com.nortevan.android.apps.nortevan.activity.offers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortevan.android.apps.nortevan.ApiTestRunner;
import com.nortevan.android.apps.nortevan.NortevanServer;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.Tests;
import com.nortevan.android.apps.nortevan.config.NortevanEnvironment;
import com.nortevan.android.apps.nortevan.ui.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(ApiTestRunner.class)
public class NewOffersFeedFragmentTest {

    @Test
    public void explore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity2> c = Robolectric.buildActivity(MainActivity2.class, launcher).setup();
        MainActivity2 activity = c.get();
        Tests.fix(Tests.LAT, Tests.LNG);
        for (int i = 0; i < 40; i++) { Tests.idle(); Thread.sleep(50); }
        dump(activity);
        Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
                ReflectionHelpers.ClassParameter.from(int.class, 0), ReflectionHelpers.ClassParameter.from(boolean.class, false));
        android.view.Menu menu = panel == null ? null : (android.view.Menu) ReflectionHelpers.getField(panel, "menu");
        System.out.println("menu " + menu);
        if (menu != null) for (int i = 0; i < menu.size(); i++) System.out.println(" item " + menu.getItem(i).getTitle() + " vis " + menu.getItem(i).isVisible());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Tests.fix(Tests.LAT + 0.01, Tests.LNG);
        for (int i = 0; i < 40; i++) { Tests.idle(); Thread.sleep(50); }
        dump(activity);
        Map<String, Object> offers = offers();
        Map<String, Object> saved = new LinkedHashMap<String, Object>(offers);
        try {
            offers.clear();
            activity.findViewById(R.id.filter_rest).performClick();
            for (int i = 0; i < 40; i++) { Tests.idle(); Thread.sleep(50); }
            dump(activity);
            System.out.println("message " + ((TextView) activity.findViewById(R.id.message).findViewById(R.id.message)).getText());
            offers.put("broken", null);
            activity.findViewById(R.id.filter_leis).performClick();
            for (int i = 0; i < 40; i++) { Tests.idle(); Thread.sleep(50); }
            dump(activity);
            System.out.println("bar vis " + activity.findViewById(R.id.filter_category_search_bar).getVisibility());
        } finally {
            offers.clear();
            offers.putAll(saved);
        }
        activity.findViewById(R.id.filter_leis).performClick();
        for (int i = 0; i < 40; i++) { Tests.idle(); Thread.sleep(50); }
        dump(activity);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> offers() throws Exception {
        Field store = ApiTestRunner.sServer.getClass().getDeclaredField("mStore");
        store.setAccessible(true);
        Object s = store.get(ApiTestRunner.sServer);
        Field offers = s.getClass().getDeclaredField("offers");
        offers.setAccessible(true);
        return (Map<String, Object>) offers.get(s);
    }

    private static void dump(MainActivity2 a) {
        for (int r : new int[]{R.id.row_1, R.id.row_2}) {
            LinearLayout row = (LinearLayout) a.findViewById(r);
            StringBuilder b = new StringBuilder("row:");
            for (int i = 0; i < row.getChildCount(); i++) b.append(" ").append(((Card) row.getChildAt(i)).getOffer().getId());
            System.out.println(b);
        }
        System.out.println("feed vis " + a.findViewById(R.id.feed).getVisibility() + " msg vis " + a.findViewById(R.id.message).getVisibility() + " cache " + ((com.nortevan.android.apps.nortevan.NortevanApplication) a.getApplication()).getOfferCache().getOffers().size());
    }
}
