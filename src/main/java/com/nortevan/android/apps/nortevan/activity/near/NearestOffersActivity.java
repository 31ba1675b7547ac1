/*
 * Hosts NearestOffersFragment as the single pane of the screen and sets up its action bar with the
 * near offers title, the logo and an up affordance; pressing that home item closes the activity.
 */
package com.nortevan.android.apps.nortevan.activity.near;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.SinglePaneActivity;

public class NearestOffersActivity extends SinglePaneActivity {

    @Override
    protected Fragment onCreatePane() {
        return new NearestOffersFragment();
    }

    /**
     * The action bar is set up again on every resume, so the title and home settings hold each
     * time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.near_offers);

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            // Home or up just finishes this activity and goes back to whatever started it, rather
            // than launching a parent screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
