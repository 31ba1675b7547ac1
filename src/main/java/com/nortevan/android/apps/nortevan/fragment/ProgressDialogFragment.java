/*
 * The create method stores a string resource id in the arguments. onCreateDialog turns it into the
 * text of a spinning ProgressDialog, so the message comes back whenever the dialog is rebuilt.
 */
package com.nortevan.android.apps.nortevan.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * An indeterminate progress dialog showing a message resource kept in the arguments.
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    /**
     * Use this instead of the bare constructor: onCreateDialog needs the arguments set here.
     */
    public static ProgressDialogFragment create(int msgRes) {
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE, msgRes);
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(getArguments().getInt(ARG_MESSAGE)));
        // Indeterminate: shows a spinner with no progress value.
        dialog.setIndeterminate(true);
        return dialog;
    }
}
