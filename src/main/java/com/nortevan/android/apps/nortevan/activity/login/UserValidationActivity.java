/*
 * Validation screen that hosts UserValidationFragment under the validate title; the fragment reads
 * the email from this activity's intent.
 */
package com.nortevan.android.apps.nortevan.activity.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.SinglePaneActivity;

/**
 * The account validation screen: the code sent by email, and resending it. Started for a result
 * with the email under "com.nortevan.android.apps.nortevan.EXTRA_MAIL"; ends with RESULT_OK once
 * the account is validated and stored.
 */
public class UserValidationActivity extends SinglePaneActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, which has already set the content and created the pane.
        getSupportActionBar().setTitle(R.string.validate);
    }

    @Override
    protected Fragment onCreatePane() {
        return new UserValidationFragment();
    }
}
