package com.nortevan.android.apps.nortevan.activity.near;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.nortevan.android.apps.nortevan.ApiTestRunner;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.Tests;
import com.nortevan.android.apps.nortevan.activity.offers.MainActivity2;
import com.nortevan.android.commons.model.Offer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(ApiTestRunner.class)
public class NearestOffersActivityTest {

    @Test
    public void explore() throws Exception {
        Tests.fix(Tests.LAT, Tests.LNG);
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, launcher).setup().get();
        Tests.await(() -> ((LinearLayout) main.findViewById(R.id.row_2)).getChildCount() > 0);
        shadowOf(main).clickMenuItem(R.id.menu_near);
        Intent near = shadowOf(main).getNextStartedActivity();
        NearestOffersActivity activity = Robolectric.buildActivity(NearestOffersActivity.class, near).setup().get();
        Tests.idle();
        GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        for (Marker m : map.getMarkers()) System.out.println("marker " + m.getTitle() + " " + m.getSnippet() + " " + m.getPosition());
        System.out.println("title " + activity.getSupportActionBar().getTitle());
        ViewGroup placeholder = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        System.out.println("placeholder " + placeholder.getChildCount());
        View window = placeholder.getChildAt(0);
        System.out.println("window " + ((TextView) window.findViewById(R.id.name)).getText());
        System.out.println("click " + window.performClick() + " " + window.hasOnClickListeners());
        map.clickInfoWindow(map.getMarkers().get(1));
        System.out.println("app next " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Intent detail = shadowOf(activity).getNextStartedActivity();
        System.out.println("detail " + detail + " " + ((Offer) detail.getParcelableExtra("com.nortevan.parcelable.offer")).getId());
    }
}
