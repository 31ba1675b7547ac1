package com.nortevan.android.apps.nortevan.activity.offers;

import android.support.v4.app.Fragment;

import com.nortevan.android.apps.nortevan.activity.SinglePaneActivity;

/**
 * The settings screen, with the log out.
 */
public class SettingsActivity extends SinglePaneActivity {

    /**
     * The settings pane is still to be written.
     */
    @Override
    protected Fragment onCreatePane() {
        return new Fragment();
    }
}
