/*
 * Dialog that collects the old password and the new one twice. Its listeners are attached in
 * onResume. Update compares the two new entries and shows an alert if they differ; if they match,
 * it passes the old and new text to the target ProfileEditFragment's updatePassword, which sends
 * the request. Cancel only dismisses the dialog.
 */
package com.nortevan.android.apps.nortevan.activity.profile.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockDialogFragment;
import com.nortevan.android.apps.nortevan.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import roboguice.inject.InjectView;

public class ChangePasswordDialogFragment extends RoboSherlockDialogFragment {

    @InjectView(R.id.oldPassword)
    private EditText mOldPassword;
    @InjectView(R.id.newPassword)
    private EditText mNewPassword;
    @InjectView(R.id.newPasswordAgain)
    private EditText mNewPasswordAgain;
    @InjectView(R.id.update)
    private Button mUpdate;
    @InjectView(R.id.cancel)
    private Button mCancel;

    /**
     * No-argument constructor that the framework uses when it recreates the fragment.
     */
    public ChangePasswordDialogFragment() {
    }

    /**
     * Keeps the edit fragment as the target, which the fragment manager restores on recreation,
     * so that update can call back into it.
     */
    public ChangePasswordDialogFragment(final ProfileEditFragment fragment) {
        setTargetFragment(fragment, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        mOldPassword = (EditText) rootView.findViewById(R.id.oldPassword);
        // Titles the dialog window created for this fragment.
        getDialog().setTitle(R.string.change_password);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Kept so the inner listener can hand this dialog to updatePassword; inside the anonymous
        // class, this would refer to the listener.
        final ChangePasswordDialogFragment fragment = this;
        mUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The entries are compared as exact strings, so case and trailing spaces count. No
                // length or emptiness rule is applied here.
                if (!mNewPassword.getText().toString()
                        .equals(mNewPasswordAgain.getText().toString())) {
                    Crouton.makeText(getActivity(), R.string.password_do_not_match, Style.ALERT)
                            .show();
                } else {
                    ((ProfileEditFragment) getTargetFragment()).updatePassword(fragment,
                            mOldPassword.getText().toString(), mNewPassword.getText().toString());
                }
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
