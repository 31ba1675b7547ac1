/*
 * Profile screen for users who are not signed in. Each time it resumes, it asks Accounts whether
 * someone is logged in and, if so, replaces itself in root_container with ProfileFragment. Its
 * login button opens MultipleLoginActivity, so returning from a successful login shows the real
 * profile.
 */
package com.nortevan.android.apps.nortevan.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.login.MultipleLoginActivity;
import com.nortevan.android.apps.nortevan.fragment.ClickableFragment;
import com.nortevan.android.apps.nortevan.utils.Accounts;
import com.nortevan.android.commons.utils.Fragments;

public class NotLoggedProfileFragment extends RoboSherlockFragment implements ClickableFragment {

    public NotLoggedProfileFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_not_logged_profile, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is checked on every resume rather than once, because login happens in another
        // activity and takes effect only when this fragment comes back to the front.
        boolean logged = Accounts.isLogged(getActivity().getApplicationContext());
        if (logged)
            Fragments.performTransaction(getActivity(), new ProfileFragment(), R.id.root_container);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.login_not_loged:
            Intent i = new Intent(getActivity().getApplicationContext(), MultipleLoginActivity.class);
            startActivity(i);
            break;
        default:
            break;
        }
    }
}
