package com.nortevan.android.apps.nortevan.activity.login;

import android.support.v4.app.Fragment;

import com.nortevan.android.apps.nortevan.activity.SinglePaneActivity;

/**
 * The account validation screen: the code sent by email, and resending it. Started for a result
 * with the email under "com.nortevan.android.apps.nortevan.EXTRA_MAIL".
 */
public class UserValidationActivity extends SinglePaneActivity {

    /**
     * The validation pane is still to be written.
     */
    @Override
    protected Fragment onCreatePane() {
        return new Fragment();
    }
}
