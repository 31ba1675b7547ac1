package com.nortevan.android.apps.nortevan.activity.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.nortevan.android.apps.nortevan.ApiTestRunner;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.Tests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(ApiTestRunner.class)
public class MainActivity2Test {

    @Test
    public void opensFromTheLauncherWithDrawerAndWaitsForTheFirstFix() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = Tests.launcher();
        assertEquals(MainActivity2.class.getName(), launcher.getComponent().getClassName());

        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class, launcher).setup().get();
        assertEquals(1, activity.getDrawerList().getAdapter().getCount());
        TextView message = (TextView) activity.findViewById(R.id.message);
        assertEquals(context.getString(R.string.geo_not_available), message.getText().toString());

        Tests.fix(Tests.LAT, Tests.LNG);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof NewOffersFeedFragment);
    }
}
