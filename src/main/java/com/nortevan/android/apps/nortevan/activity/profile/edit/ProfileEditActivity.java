/*
 * Shows ProfileEditFragment as its single pane and adds an OK button as a custom view at the right
 * end of the action bar. The fragment acts on that button through the same onClick path that
 * serves the form's own buttons.
 */
package com.nortevan.android.apps.nortevan.activity.profile.edit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;

import com.actionbarsherlock.app.ActionBar;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.SinglePaneActivity;

/**
 * Hosts ProfileEditFragment. Its OK, R.id.action_bar_button_ok, sits in the action bar and reaches
 * the fragment through onClick, as the form's own buttons do.
 */
public class ProfileEditActivity extends SinglePaneActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getSupportActionBar();
        // The view is inflated with no parent, so its placement comes only from the LayoutParams
        // given here: right edge, centred vertically.
        ab.setCustomView(getLayoutInflater().inflate(R.layout.actionbar_button_ok, null),
                new ActionBar.LayoutParams(Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        // Without this flag the action bar keeps the custom view hidden.
        ab.setDisplayShowCustomEnabled(true);
    }

    @Override
    protected Fragment onCreatePane() {
        return new ProfileEditFragment();
    }
}
