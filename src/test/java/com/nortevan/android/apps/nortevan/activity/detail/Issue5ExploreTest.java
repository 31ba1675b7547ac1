package com.nortevan.android.apps.nortevan.activity.detail;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevan.android.apps.nortevan.ApiTestRunner;
import com.nortevan.android.apps.nortevan.Tests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(ApiTestRunner.class)
public class Issue5ExploreTest {
    @Test
    public void linkResume() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.offers-app.example/offers/x/o7"));
        ActivityController<OfferDetailActivity> c = Robolectric.buildActivity(OfferDetailActivity.class, link).setup();
        for (int i = 0; i < 20; i++) { Tests.idle(); Thread.sleep(100); }
        System.out.println("---- resumed again");
        c.pause().stop().restart().start().resume().postResume();
        for (int i = 0; i < 20; i++) { Tests.idle(); Thread.sleep(100); }
        print(c.get().getWindow().getDecorView(), "");
        System.out.println("DIALOG " + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " showing=" + (org.robolectric.shadows.ShadowDialog.getLatestDialog() == null ? null : org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        System.out.println("FRAGS " + c.get().getSupportFragmentManager().getFragments());
        c.pause().stop().destroy();
    }

    @Test
    public void linkLogged() throws Exception {
        java.net.HttpURLConnection h = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("nortevan.api") + "/v0/users/sign-up").openConnection();
        h.setDoOutput(true);
        h.getOutputStream().write(("email=e" + System.nanoTime() + "@example.com&password=x&firstName=A&lastName=B").getBytes());
        com.nortevan.android.apps.nortevan.utils.Accounts.addAccount(RuntimeEnvironment.getApplication(), new com.google.gson.Gson().fromJson(new String(h.getInputStream().readAllBytes()), com.nortevan.android.apps.nortevan.model.User.class));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.offers-app.example/offers/x/o8"));
        ActivityController<OfferDetailActivity> c = Robolectric.buildActivity(OfferDetailActivity.class, link).setup();
        for (int i = 0; i < 20; i++) { Tests.idle(); Thread.sleep(100); }
        print(c.get().findViewById(android.R.id.content).getRootView(), "");
    }

    private static void print(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? RuntimeEnvironment.getApplication().getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility()
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
