/*
 * Provides static builders for the app's dialog fragments. A builder only returns the fragment,
 * and the dialog itself is made later from the activity that shows it.
 */
package com.nortevan.android.apps.nortevan.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.nortevan.android.apps.nortevan.R;

/**
 * Builds the app's simple message dialogs as support DialogFragments.
 */
public final class DialogFragmentFactory {

    /**
     * Only static factory methods are used, so no instance is ever made.
     */
    private DialogFragmentFactory() {
    }

    /**
     * The context is not kept: callers may pass the application context, so the dialog is built
     * from the hosting activity when shown.
     */
    public static DialogFragment createNoInternetConnectionDialog(Context context) {
        return new NoInternetConnectionDialogFragment();
    }

    /**
     * Public with a no-argument constructor, so the framework can recreate it.
     */
    public static class NoInternetConnectionDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A null listener on the positive button means OK only dismisses the dialog.
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.nointernetconnectiondialog_text)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}
