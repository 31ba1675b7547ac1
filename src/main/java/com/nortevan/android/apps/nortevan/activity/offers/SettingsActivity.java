/*
 * Shows the app version once when the screen is built, re-checks login on every resume to show or
 * hide the log out button, and removes the account when that button is pressed.
 */
package com.nortevan.android.apps.nortevan.activity.offers;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.utils.Accounts;
import com.nortevan.android.apps.nortevan.utils.Preferences;

import roboguice.inject.InjectView;

/**
 * The settings screen: the app's version and, while logged in, the log out.
 */
public class SettingsActivity extends RoboSherlockActivity {

    @InjectView(R.id.version)
    private TextView mVersion;

    @InjectView(R.id.log_out)
    private Button mLogOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The injected TextView is only usable after setContentView has bound the layout, so this
        // must stay below it.
        mVersion.setText(getString(R.string.settings_version, Preferences.getCurrentVersionName(this)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than once in onCreate, so a log-in made elsewhere shows the
        // button on return.
        mLogOut.setVisibility(Accounts.isLogged(getApplicationContext()) ? View.VISIBLE : View.GONE);
    }

    /**
     * The log out button: removes the account with its stored coupons and payments; the main
     * screen hears it through UserAccountNotifier.
     */
    public void onClick(View view) {
        Accounts.removeAccount(getApplicationContext());
        // onResume does not run again while this screen stays open, so the button is hidden here
        // at once.
        mLogOut.setVisibility(View.GONE);
    }
}
