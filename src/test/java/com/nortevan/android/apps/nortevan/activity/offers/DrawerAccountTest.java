package com.nortevan.android.apps.nortevan.activity.offers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.nortevan.android.apps.nortevan.ApiTestRunner;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.Tests;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.model.User;
import com.nortevan.android.apps.nortevan.net.RestTemplateSingleton;
import com.nortevan.android.apps.nortevan.utils.Accounts;
import com.nortevan.android.commons.utils.Crypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

@RunWith(ApiTestRunner.class)
public class DrawerAccountTest {

    @Test
    public void explore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Tests.fix(Tests.LAT, Tests.LNG);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity2> c = Robolectric.buildActivity(MainActivity2.class, launcher).setup();
        MainActivity2 main = c.get();
        Tests.idle();
        System.out.println("rows " + main.getDrawerList().getAdapter().getCount() + " gcm '" + GCMRegistrar.getRegistrationId(app) + "'");
        Map<String, String> p = new HashMap<String, String>();
        p.put("email", "demo@example.com");
        p.put("password", Crypto.sha512("demo1234"));
        User user = RestTemplateSingleton.getInstance().postForObject(NortevanResources.postLoginURL(), p, User.class);
        c.pause();
        Accounts.addAccount(app, user);
        c.resume();
        Tests.idle();
        ListView list = main.getDrawerList();
        System.out.println("rows " + list.getAdapter().getCount() + " gcm '" + GCMRegistrar.getRegistrationId(app) + "'");
        list.measure(500, 2000); list.layout(0, 0, 500, 2000);
        for (int i = 0; i < list.getChildCount(); i++) System.out.println(" child " + list.getChildAt(i));
        list.getChildAt(0).performClick();
        System.out.println("acc click " + shadowOf(main).getNextStartedActivity());
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            shadowOf(list).performItemClick(i);
            Tests.idle();
            System.out.println(" click " + i + " -> " + main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) + " title " + main.getSupportActionBar().getTitle());
        }
        c.pause();
        Accounts.removeAccount(app);
        Tests.idle();
        c.resume();
        Tests.idle();
        System.out.println("rows " + list.getAdapter().getCount() + " " + main.getDrawerList().getAdapter().getCount());
        shadowOf(main.getDrawerList()).performItemClick(0);
        Tests.idle();
        System.out.println(" click 0 -> " + main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)+ " title " + main.getSupportActionBar().getTitle());
    }
}
