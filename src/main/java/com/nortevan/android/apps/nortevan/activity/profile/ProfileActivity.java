package com.nortevan.android.apps.nortevan.activity.profile;

import android.support.v4.app.Fragment;

import com.nortevan.android.apps.nortevan.activity.SinglePaneActivity;
import com.nortevan.android.apps.nortevan.utils.Accounts;

/**
 * The user's profile, or the prompt to log in when nobody is logged.
 */
public class ProfileActivity extends SinglePaneActivity {

    @Override
    protected Fragment onCreatePane() {
        return Accounts.isLogged(getApplicationContext()) ? new ProfileFragment() : new NotLoggedProfileFragment();
    }
}
