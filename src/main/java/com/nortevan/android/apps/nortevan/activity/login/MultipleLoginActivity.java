/*
 * Log-in screen that hosts LoginFragment under the log-in title. When started for an offer, it
 * saves that offer's id in the preferences on every create.
 */
package com.nortevan.android.apps.nortevan.activity.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.SinglePaneActivity;
import com.nortevan.android.apps.nortevan.utils.Preferences;
import com.nortevan.android.commons.model.Offer;

import roboguice.inject.InjectExtra;

/**
 * The log-in screen: email and password, Facebook, Google+, forgotten password and sign up. Started
 * with the offer being bought, when there is one, under "com.nortevan.parcelable.offer".
 */
public class MultipleLoginActivity extends SinglePaneActivity {

    /**
     * Optional, so a start without the extra leaves it null and nothing is saved.
     */
    @InjectExtra(value = "com.nortevan.parcelable.offer", optional = true)
    private Offer mOffer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.log_in);
        // Kept for after the log-in, which may go through sign-up and validation first.
        if (mOffer != null) {
            // Written on each create, recreations included, and overwrites any earlier id.
            Preferences.setLastSignUpOfferId(mOffer.getId());
        }
    }

    @Override
    protected Fragment onCreatePane() {
        return new LoginFragment();
    }
}
