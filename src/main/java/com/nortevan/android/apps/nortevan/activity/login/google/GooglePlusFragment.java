package com.nortevan.android.apps.nortevan.activity.login.google;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.google.inject.Inject;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.NortevanApplication;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.fragment.GooglePlayServicesErrorDialogFragment;
import com.nortevan.android.apps.nortevan.fragment.ProgressDialogFragment;
import com.nortevan.android.apps.nortevan.model.LoginProvider;
import com.nortevan.android.apps.nortevan.model.User;
import com.nortevan.android.apps.nortevan.utils.Accounts;
import com.nortevan.android.apps.nortevan.utils.Intents;
import com.nortevan.android.commons.net.volley.GsonRequest;
import com.nortevan.android.commons.utils.Dates;
import com.nortevan.android.commons.utils.Joiners;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import roboguice.util.SafeAsyncTask;

/**
 * A fragment to authenticate the user in Google Plus.
 */
public final class GooglePlusFragment extends RoboSherlockFragment
        implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {

    /**
     * The logging "tag" to be used when writing logs.
     */
    private static final String TAG = GooglePlusFragment.class.getSimpleName();
    /**
     * The activity types the app may write to the user's Google Plus profile.
     */
    private static final String[] VISIBLE_ACTIVITIES = new String[] {
            "http://schemas.google.com/AddActivity",
            "http://schemas.google.com/BuyActivity"
    };
    /**
     * The OAuth scopes requested when obtaining the authentication token.
     */
    private static final String[] SCOPES = new String[] {
            "https://www.googleapis.com/auth/plus.login"
    };
    /**
     * The scope string obtained from SCOPES.
     */
    private static final String SCOPE_STRING = "oauth2:" + Joiners.BY_SPACE.join(SCOPES);

    /**
     * Request code value marking that no request is pending.
     */
    private static final int INVALID_REQUEST_CODE = -1;

    /**
     * A valid request code.
     */
    private static final int VALID_REQUEST_CODE = 100;

    /**
     * Fragment tag for the error dialog.
     */
    private static final String TAG_ERROR_DIALOG = "error_dialog";
    /**
     * Fragment tag for the progress dialog.
     */
    private static final String TAG_PROGRESS_DIALOG = "progress_dialog";
    /**
     * Saved state key for the current request code.
     */
    private static final String STATE_REQUEST_CODE = "request_code";
    /**
     * A successful connection result.
     */
    private static final ConnectionResult CONNECTION_RESULT_SUCCESS =
            new ConnectionResult(ConnectionResult.SUCCESS, null);

    /**
     * The "valid" request code to keep track of where we are currently at in the submission
     * flow.
     */
    private int mRequestCode;
    /**
     * Flag indicating whether a connection is currently in progress. Must persist while onStop/onStart
     * is called.
     */
    private boolean mIsConnecting;
    /**
     * The result of the last connection attempt. Must persist while onStop/onStart is called.
     */
    private ConnectionResult mLastConnectionResult;

    /**
     * The asynchronous task to obtain the authorization token from Google.
     */
    private SafeAsyncTask<String> mAuthTask;

    /**
     * Used to make all the app networking requests to the backend.
     */
    @Inject
    private RequestQueue mRequestQueue;

    /**
     * The Google Plus client. Must persist while onStop/onStart is called.
     */
    private PlusClient mPlusClient;

    /**
     * The person representing the user authenticated by Google Plus. Must persist while onStop/onStart
     * is called.
     */
    private Person mPlusPerson;

    /**
     * Android activity which initiated the Google play services flow. Must persists while onStop/onStart
     * is called.
     */
    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained across configuration changes, so the client, the connection flags and the
        // person survive rotation. mRequestCode is also written to the Bundle in case the process
        // is recreated.
        setRetainInstance(true);

        // Built only once. The retained instance keeps the same client when the activity is
        // recreated.
        this.mPlusClient = new PlusClient.Builder(NortevanApplication.get(), this, this)
                .setVisibleActivities(VISIBLE_ACTIVITIES)
                .build();

        // Check if there is some request in progress (could happen if some error occurred).
        this.mRequestCode = savedInstanceState != null ?
                savedInstanceState.getInt(STATE_REQUEST_CODE, INVALID_REQUEST_CODE) : INVALID_REQUEST_CODE;
    }

    /**
     * Connects only when no request is pending and no connection is in progress. After a
     * resolution starts, mRequestCode is VALID, so returning from it does not reconnect here;
     * onActivityResult decides that.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Start the connection only if there is no a previous request and no connection in progress.
        if (this.mRequestCode == INVALID_REQUEST_CODE && !this.mIsConnecting) {
            startConnection();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, because a retained fragment can be attached to a new
        // activity. Results and finish() must go to the current one.
        this.mActivity = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // While connecting, the client is only disconnected. A connected client also clears its
        // default account, so the next login asks for an account again.
        if (this.mIsConnecting) {
            this.mPlusClient.disconnect();
        } else if (this.mPlusClient.isConnected()) {
            this.mPlusClient.clearDefaultAccount();
            this.mPlusClient.disconnect();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this value back, so a pending request blocks a second connection in
        // onStart after the process is recreated.
        outState.putInt(STATE_REQUEST_CODE, this.mRequestCode);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        showProgressDialog();
        mIsConnecting = false;
        // INVALID means no resolution is pending any more.
        this.mRequestCode = INVALID_REQUEST_CODE;
        this.mLastConnectionResult = CONNECTION_RESULT_SUCCESS;
        this.mPlusPerson = this.mPlusClient.getCurrentPerson();
        // GoogleAuthUtil.getToken blocks, so the token is fetched in a background task and not on
        // the main thread.
        new AuthTokenTask().execute();

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        this.mLastConnectionResult = result;
        this.mIsConnecting = false;
        resolveLastResult();
    }

    @Override
    public void onDisconnected() {
        this.mIsConnecting = false;
    }

    /**
     * Method to resolve a Google Play services connection result to an appropriate response to take,
     * and optionally resolve the result if a resolution is available.
     */
    private void resolveLastResult() {

        // There are three outcomes. A result with a resolution intent starts it. A
        // user-recoverable error shows the Play Services dialog. Anything else finishes with -10
        // and a message mapped from the error code.
        if (this.mLastConnectionResult.hasResolution()) {

            startResolution();

        } else if (GooglePlayServicesUtil.isUserRecoverableError(
                this.mLastConnectionResult.getErrorCode())) {

            // The dialog carries mRequestCode, so its result comes back through onActivityResult,
            // which checks that code.
            ErrorDialogFragment errorDialog = ErrorDialogFragment.create(
                    this.mLastConnectionResult.getErrorCode(), this.mRequestCode);
            showErrorDialog(errorDialog);

        } else {
            GoogleServicesErrorCodes errorCode = GoogleServicesErrorCodes.fromConnectionResult(
                    this.mLastConnectionResult.getErrorCode());
            this.mActivity.setResult(-10,
                    Intents.fromSocialLoginError(errorCode.getErrorMessage()));
            this.mActivity.finish();
        }
    }

    /**
     * If there is a pending resolution, attempt to handle it. If it is successful in resolving the
     * pending intent, keep trying to accept until resolution is complete (and end successfully) or
     * cancel (and end unsuccessfully).
     */
    private void startResolution() {
        try {
            // Uses mRequestCode so that onActivityResult accepts the result. If the resolution
            // intent cannot be sent, a new connection attempt produces a fresh result.
            this.mLastConnectionResult.startResolutionForResult(this.mActivity, this.mRequestCode);
        } catch (IntentSender.SendIntentException e) {
            startConnection();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        // Results with any other request code belong to someone else and are ignored.
        if (requestCode != this.mRequestCode) {
            return;
        }

        switch (responseCode) {
            // OK retries the connection. Cancel finishes with RESULT_CANCELED. Any other response
            // is ignored and leaves the flow waiting.
            case Activity.RESULT_OK:
                startConnection();
                break;
            case Activity.RESULT_CANCELED:
                this.mActivity.setResult(Activity.RESULT_CANCELED);
                this.mActivity.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Starts connecting the Google Plus client and marks a request as pending.
     */
    private void startConnection() {
        // Setting mIsConnecting and the VALID code marks a request as pending, which keeps onStart
        // from starting another connection.
        this.mLastConnectionResult = null;
        this.mPlusClient.connect();
        this.mIsConnecting = true;
        this.mRequestCode = VALID_REQUEST_CODE;
    }

    /**
     * Shows an error dialog that's resolvable if possible. This also hides the log in progress dialog
     * if it's visible, for a smoother transition between errors.
     *
     * @param dialog The DialogFragment containing the error dialog to be shown.
     */
    private void showErrorDialog(DialogFragment dialog) {
        // Any earlier error dialog is dismissed first, so at most one dialog with TAG_ERROR_DIALOG
        // is shown.
        DialogFragment old = (DialogFragment) getFragmentManager()
                .findFragmentByTag(TAG_ERROR_DIALOG);

        if (old != null) {
            old.dismiss();
        }
        hideProgressDialog();
        dialog.show(getFragmentManager(), TAG_ERROR_DIALOG);
    }

    /**
     * Shows the "Signing in..." progress dialog, unless it is already shown.
     */
    private void showProgressDialog() {
        ProgressDialogFragment progressDialog = (ProgressDialogFragment) getFragmentManager()
                .findFragmentByTag(TAG_PROGRESS_DIALOG);

        // Looking the dialog up by tag keeps a second progress dialog from stacking when
        // onConnected runs again.
        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment.create(R.string.signing_in);
            progressDialog.show(getFragmentManager(), TAG_PROGRESS_DIALOG);
        }
    }

    /**
     * Dismisses the "Signing in..." progress dialog. Also used if the login is canceled.
     */
    private void hideProgressDialog() {
        ProgressDialogFragment progressDialog = (ProgressDialogFragment) getFragmentManager()
                .findFragmentByTag(TAG_PROGRESS_DIALOG);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * This class is used to easily instantiate Error Dialogs for this fragment.
     */
    public static final class ErrorDialogFragment extends GooglePlayServicesErrorDialogFragment {

        /**
         * Tag used for logging purposes.
         */
        public static final String TAG = ErrorDialogFragment.class.getSimpleName();

        /**
         * Creates a new Error dialog fragment for this fragment.
         *
         * @param errorCode   an error code returned by
         *                    {@link GooglePlayServicesUtil#isGooglePlayServicesAvailable}
         * @param requestCode the request code to sent to the fragment
         * @return a new instance of the ErrorDialogFragment fragment.
         */
        public static ErrorDialogFragment create(int errorCode, int requestCode) {
            ErrorDialogFragment fragment = new ErrorDialogFragment();
            fragment.setArguments(createArguments(errorCode, requestCode));
            return fragment;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling the Play Services error dialog ends the login with RESULT_CANCELED. The
            // activity is null when the dialog is no longer attached.
            super.onCancel(dialog);
            Activity activity = getActivity();

            if (null != activity) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        }
    }

    /**
     * Uses the Google Play Services API to obtain the authentication token with {@link #SCOPES}, in
     * the background/ All exceptions, such as
     * {@link UserRecoverableAuthException} or IOException are
     * handled in some way inside the {@link #onException(Exception)} callback.
     */
    private final class AuthTokenTask extends SafeAsyncTask<String> {

        @Override
        public String call() throws Exception {
            // Runs on the background thread. The account name comes from the connected client, so
            // this needs onConnected to have run.
            return GoogleAuthUtil.getToken(
                    GooglePlusFragment.this.mActivity,
                    GooglePlusFragment.this.mPlusClient.getAccountName(),
                    SCOPE_STRING
            );
        }

        @Override
        protected void onSuccess(final String authToken) throws Exception {
            super.onSuccess(authToken);

            final HashMap<String, String> parameters = new HashMap<String, String>() {{
                put("id", GooglePlusFragment.this.mPlusPerson.getId());
                put("provider", LoginProvider.GOOGLE.name().toLowerCase());
                put("email", GooglePlusFragment.this.mPlusClient.getAccountName());

                // Try to parse the birthday if it's well formed.
                if (GooglePlusFragment.this.mPlusPerson.hasBirthday()) {
                    // The birthday is sent as ISO 8601 only if it parses and passes the validity
                    // check. Otherwise the key is left out.
                    Date birthday = Dates.parseGooglePlus(
                            GooglePlusFragment.this.mPlusPerson.getBirthday());
                    if (Dates.isValidGooglePlusDate(birthday)) {
                        put("birthday", Dates.toIso8601(birthday));
                    }
                }

                put("firstName", GooglePlusFragment.this.mPlusPerson.getName().getGivenName());
                put("lastName", GooglePlusFragment.this.mPlusPerson.getName().getFamilyName());
                put("language", GooglePlusFragment.this.mPlusPerson.getLanguage());
                // getGender returns an int, which is sent as its decimal string, for example "0".
                put("gender", String.valueOf(GooglePlusFragment.this.mPlusPerson.getGender()));
                put("authToken", authToken);
            }};

            GooglePlusFragment.this.mRequestQueue.add(
                    GsonRequest.post(
                            NortevanResources.socialLogin(),
                            User.class,
                            parameters,
                            new Response.Listener<User>() {
                                @Override
                                public void onResponse(User result) {
                                    // The User is stored as an account before the activity
                                    // finishes with 200, unless the user has left it.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    Accounts.addAccount(getActivity().getApplicationContext(), result);
                                    GooglePlusFragment.this.mActivity.setResult(200);
                                    GooglePlusFragment.this.mActivity.finish();
                                }
                            },

                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Every Volley error, whatever its status, is reported as the
                                    // network error message.
                                    GooglePlusFragment.this.mActivity.setResult(-10,
                                            Intents.fromSocialLoginError(R.string.google_plus_network_error));
                                    GooglePlusFragment.this.mActivity.finish();
                                }
                            }));
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // The order of the checks matters. UserRecoverableAuthException is a subclass of
            // GoogleAuthException, so it has to be tested first. Any other type is rethrown
            // unchecked.
            super.onException(e);

            // Process the exception in a proper way depending on its type.
            if (e instanceof IOException) {
                // There was a network error.
                GooglePlusFragment.this.mActivity.setResult(-10,
                        Intents.fromSocialLoginError(R.string.google_plus_network_error));
                GooglePlusFragment.this.mActivity.finish();

            } else if (e instanceof UserRecoverableAuthException) {
                handleRecoverableException((UserRecoverableAuthException) e);

            } else if (e instanceof GoogleAuthException) {
                // There was some non-recoverable error.
                GooglePlusFragment.this.mActivity.setResult(-10,
                        Intents.fromSocialLoginError(R.string.google_plus_fatal_error));
                GooglePlusFragment.this.mActivity.finish();

            } else {
                // There was some non-recoverable error.
                throw new RuntimeException(e);
            }
        }

        /**
         * The user has to act before the auth token can be obtained, so we give the user the
         * chance to do that.
         *
         * @param recoverableException The exception to be recovered from.
         */
        private void handleRecoverableException(UserRecoverableAuthException recoverableException) {
            // Shows the activity where the user acts, such as granting consent. onConnected left
            // the request code invalid, so a valid one is set for the result to come back with.
            mRequestCode = VALID_REQUEST_CODE;
            startActivityForResult(recoverableException.getIntent(), mRequestCode);
        }
    }
}
