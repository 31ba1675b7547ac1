/*
 * Error listener for requests shown with a progress dialog. It closes the dialog on any error,
 * then lets VolleyExtendedErrorListener pick the hook. For a missing connection it shows the
 * no-internet dialog through the fragment's activity and fragment manager.
 */
package com.nortevan.android.apps.nortevan.activity.login;

import android.app.Dialog;
import android.support.v4.app.Fragment;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.nortevan.android.apps.nortevan.fragment.DialogFragmentFactory;
import com.nortevan.android.commons.net.volley.utils.VolleyExtendedErrorListener;

/**
 * The error listener of a request that a progress dialog waits on: the dialog is dismissed before
 * the hook of the error runs, and no connection shows the dialog that says so.
 */
class DialogErrorListener extends VolleyExtendedErrorListener {

    private static final String NO_INTERNET_ALERT_DIALOG = "NoInternetConnectionAlertDialog";

    /**
     * The fragment must still be attached when the error comes, since its activity and its
     * fragment manager are used.
     */
    private final Fragment mFragment;

    private final Dialog mProgressDialog;

    DialogErrorListener(Fragment fragment, Dialog progressDialog) {
        mFragment = fragment;
        mProgressDialog = progressDialog;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        mProgressDialog.dismiss();
        super.onErrorResponse(volleyError);
    }

    @Override
    public void onNoConnectionError(NoConnectionError error) {
        DialogFragmentFactory.createNoInternetConnectionDialog(mFragment.getActivity())
                .show(mFragment.getFragmentManager(), NO_INTERNET_ALERT_DIALOG);
    }
}
