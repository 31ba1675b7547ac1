/*
 * Wraps an already built Dialog in a DialogFragment so the fragment manager can show it. Callers
 * go through newInstance, which applies the two flags to both the dialog and the fragment, stores
 * the dialog in a field and can attach callbacks. onCreateDialog and getDialog then hand back that
 * same dialog, and a cancel from the framework is passed on to the callbacks.
 */
package com.nortevan.android.apps.nortevan.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.common.base.Preconditions;

public class ErrorDialogFragment extends DialogFragment {

    public static final String TAG = ErrorDialogFragment.class.getSimpleName();
    /**
     * Named values for the boolean flags of newInstance, so call sites read as words rather than
     * bare true and false.
     */
    public static final boolean DIALOG_DISMISSABLE = true;
    public static final boolean DIALOG_NOT_DISMISSABLE = false;
    public static final boolean DIALOG_CANCELABLE = true;
    public static final boolean DIALOG_NOT_CANCELABLE = false;

    /**
     * Held only in memory, not in the arguments Bundle, so it is null on any instance not built
     * through newInstance.
     */
    private Dialog mDialog;
    private ErrorDialogCallbacks mErrorDialogCallbacks;
    private Activity mActivity;

    /**
     * Defaults are dismissable, cancelable on an outside touch, and no callbacks.
     */
    public static ErrorDialogFragment newInstance(Dialog error) {
        return newInstance(error, DIALOG_DISMISSABLE, DIALOG_CANCELABLE);
    }

    public static ErrorDialogFragment newInstance(Dialog error, boolean dismissable, boolean cancelable) {
        return newInstance(error, dismissable, cancelable, null);
    }

    public static ErrorDialogFragment newInstance(Dialog error, boolean dismissable,
                                                  boolean cancelable,
                                                  ErrorDialogCallbacks listenerCallbacks) {
        Preconditions.checkNotNull(error, "Dialog must not be null!");
        ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();

        // The dismissable flag goes to setCancelable on both the dialog and the fragment. The
        // cancelable flag only decides whether a touch outside cancels it.
        error.setCancelable(dismissable);
        error.setCanceledOnTouchOutside(cancelable);
        errorDialogFragment.setDialog(error);
        errorDialogFragment.setCancelable(dismissable);

        // Without callbacks the field stays null, and onCancel skips passing the event on.
        if (listenerCallbacks != null) {
            errorDialogFragment.setErrorDialogListener(listenerCallbacks);
        }
        return errorDialogFragment;
    }

    /**
     * A fragment recreated by the framework has no dialog, so it shows none.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mDialog == null) {
            setShowsDialog(false);
        }
        return mDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The framework handling runs before the listener is told.
        super.onCancel(dialog);
        if (mErrorDialogCallbacks != null) {
            mErrorDialogCallbacks.onCancel();
        }
    }

    /**
     * Returns the stored dialog instead of the one the superclass tracks, so callers get the
     * instance passed to newInstance, or null.
     */
    @Override
    public Dialog getDialog() {
        return mDialog;
    }

    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

    public ErrorDialogCallbacks getErrorDialogListener() {
        return mErrorDialogCallbacks;
    }

    public void setErrorDialogListener(ErrorDialogCallbacks callbacks) {
        mErrorDialogCallbacks = callbacks;
    }

    public interface ErrorDialogCallbacks {
        public void onPositiveButtonClick();

        public void onNegativeButtonClick();

        public void onDismiss();

        public void onCancel();
    }

    /**
     * No-op base class: callers can extend it and override only the callbacks they need.
     */
    public static class ErrorDialogListener implements ErrorDialogCallbacks {

        @Override
        public void onPositiveButtonClick() {

        }

        @Override
        public void onNegativeButtonClick() {

        }

        @Override
        public void onDismiss() {

        }

        @Override
        public void onCancel() {

        }
    }

    private static final ErrorDialogCallbacks sDummyListener = new ErrorDialogCallbacks() {
        @Override
        public void onPositiveButtonClick() {

        }

        @Override
        public void onNegativeButtonClick() {

        }

        @Override
        public void onDismiss() {

        }

        @Override
        public void onCancel() {

        }
    };
}
