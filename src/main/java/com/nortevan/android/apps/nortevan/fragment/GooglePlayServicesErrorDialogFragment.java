/*
 * Puts the Google Play services error and request codes into an arguments Bundle. When the
 * fragment is shown, GooglePlayServicesUtil builds the matching error dialog from them, tied to
 * the hosting activity.
 */
package com.nortevan.android.apps.nortevan.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Shows the Google Play services error dialog for the error and request codes kept in the
 * arguments (see {@link #createArguments(int, int)}).
 */
public class GooglePlayServicesErrorDialogFragment extends DialogFragment {

    private static final String ARG_ERROR_CODE = "error_code";
    private static final String ARG_REQUEST_CODE = "request_code";

    /**
     * Kept empty and public so the fragment can be recreated from its arguments.
     */
    public GooglePlayServicesErrorDialogFragment() {
    }

    /**
     * The caller must pass the result to setArguments; onCreateDialog reads these two keys back
     * from getArguments.
     */
    public static Bundle createArguments(int errorCode, int requestCode) {
        Bundle args = new Bundle();
        args.putInt(ARG_ERROR_CODE, errorCode);
        args.putInt(ARG_REQUEST_CODE, requestCode);
        return args;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A missing key gives 0 from getInt. The request code is the one the activity later
        // receives with the result of any resolution the dialog starts.
        return GooglePlayServicesUtil.getErrorDialog(args.getInt(ARG_ERROR_CODE), getActivity(),
                args.getInt(ARG_REQUEST_CODE));
    }
}
