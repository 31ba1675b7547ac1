/*
 * A single-pane activity that hosts a SignUpFragment under an action bar titled with the sign-up
 * string and fitted with an up button. Pressing up finishes the activity, and every other menu
 * item goes to the superclass. A result with request code 0 and RESULT_OK makes the fragment start
 * its email validation step.
 */
package com.nortevan.android.apps.nortevan.activity.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.SinglePaneActivity;

public class SignUpActivity extends SinglePaneActivity {

    @Override
    protected Fragment onCreatePane() {
        // Called by SinglePaneActivity to build the pane; onActivityResult casts mFragment back to
        // this type.
        return new SignUpFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBarOptions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the quiz's RESULT_OK (request code 0) starts the email validation step. The cast
        // relies on mFragment being the SignUpFragment made in onCreatePane.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            ((SignUpFragment) mFragment).startValidation();
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The home item finishes the activity and reports the event as handled. Any other item
        // returns whatever the superclass reports.
        boolean menuItemSelected = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                menuItemSelected = super.onMenuItemSelected(featureId, item);
        }
        return menuItemSelected;
    }

    private void initActionBarOptions() {
        final ActionBar actionBar = getSupportActionBar();

        // Home-as-up and the home button are both enabled, so tapping the app icon sends
        // android.R.id.home to onMenuItemSelected.
        actionBar.setTitle(R.string.sign_up);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }
}
