package com.nortevan.android.apps.nortevan.activity.login;

import android.support.v4.app.Fragment;

import com.nortevan.android.apps.nortevan.activity.SinglePaneActivity;

/**
 * The log-in screen: email and password, Facebook, Google+, forgotten password and sign up.
 * Started with the offer being bought, when there is one, under "com.nortevan.parcelable.offer".
 */
public class MultipleLoginActivity extends SinglePaneActivity {

    /**
     * The log-in pane is still to be written.
     */
    @Override
    protected Fragment onCreatePane() {
        return new Fragment();
    }
}
