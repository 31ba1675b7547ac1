/*
 * Chooses the pane from the login state when the pane is created: the profile for a logged user,
 * otherwise the log-in prompt. The options menu checks the same state again, so the edit item
 * follows the current login each time the menu is built, and selecting it opens
 * ProfileEditActivity.
 */
package com.nortevan.android.apps.nortevan.activity.profile;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.SinglePaneActivity;
import com.nortevan.android.apps.nortevan.activity.profile.edit.ProfileEditActivity;
import com.nortevan.android.apps.nortevan.utils.Accounts;

/**
 * The user's profile, or the prompt to log in when nobody is logged. ProfileFragment asks for the
 * options menu, and this menu opens the edit screen.
 */
public class ProfileActivity extends SinglePaneActivity {

    @Override
    protected Fragment onCreatePane() {
        // Read only when the pane is created; a log-in made later does not swap this fragment.
        return Accounts.isLogged(getApplicationContext()) ? new ProfileFragment() : new NotLoggedProfileFragment();
    }

    /**
     * The edit item shows only once logged in: ProfileFragment's request for a menu rebuilds it
     * after the log-in prompt has given way.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (Accounts.isLogged(getApplicationContext()))
            getSupportMenuInflater().inflate(R.menu.menu_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_edit_profile) {
            // Any other item, including the home button, goes to the superclass below.
            startActivity(new Intent(getApplicationContext(), ProfileEditActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
