/*
 * Container for one social log-in fragment: onCreatePane picks it from the injected provider, and
 * onActivityResult forwards to it the results that the framework does not route there.
 */
package com.nortevan.android.apps.nortevan.activity.login;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.SinglePaneActivity;
import com.nortevan.android.apps.nortevan.activity.login.facebook.FacebookLoginFragment;
import com.nortevan.android.apps.nortevan.activity.login.google.GooglePlusFragment;
import com.nortevan.android.apps.nortevan.model.LoginProvider;

import roboguice.inject.InjectExtra;

/**
 * Hosts the Facebook or the Google+ log-in fragment, as EXTRA_PROVIDER says. The fragment ends
 * this screen with its result (200 logged in, -10 with LOGIN_RESULT_ERROR_MESSAGE, 0 cancelled),
 * which goes back to the log-in screen.
 */
public class SocialLoginActivity extends SinglePaneActivity {

    /**
     * The key LoginFragment uses when it starts this screen.
     */
    public static final String EXTRA_PROVIDER = "com.nortevan.android.apps.nortevan.EXTRA_PROVIDER";

    @InjectExtra(EXTRA_PROVIDER)
    private LoginProvider mProvider;

    @Override
    protected Fragment onCreatePane() {
        // Any value other than FACEBOOK gets the Google+ fragment.
        return mProvider == LoginProvider.FACEBOOK ? new FacebookLoginFragment() : new GooglePlusFragment();
    }

    /**
     * The Facebook session and the Google Play services resolutions start their screens from this
     * activity, so their results are handed to the fragment here. Results of the fragment's own
     * requests carry its index in the upper bits and reach it through super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: a fragment's own request 5 returns as ((index + 1) << 16) + 5, so the shift is
        // non-zero and super has already delivered it. A code below 65536 came from a screen the
        // activity itself started and is forwarded to the pane.
        if (requestCode >> 16 == 0) {
            getSupportFragmentManager().findFragmentById(R.id.root_container)
                    .onActivityResult(requestCode, resultCode, data);
        }
    }
}
