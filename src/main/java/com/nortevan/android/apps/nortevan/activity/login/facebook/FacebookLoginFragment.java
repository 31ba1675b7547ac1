package com.nortevan.android.apps.nortevan.activity.login.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookServiceException;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.model.LoginProvider;
import com.nortevan.android.apps.nortevan.model.User;
import com.nortevan.android.apps.nortevan.utils.Accounts;
import com.nortevan.android.commons.net.volley.GsonRequest;
import com.nortevan.android.commons.net.volley.utils.VolleyExtendedErrorListener;

import java.util.HashMap;

/**
 * Fragment responsible for doing the Facebook authentication.
 */
public class FacebookLoginFragment extends RoboSherlockFragment {

    /**
     * Logging "TAG" to be used when writing logs.
     */
    public static final String TAG = FacebookLoginFragment.class.getSimpleName();

    /**
     * Entity in charge of doing the Facebook authentication.
     */
    private FacebookLoginSessionManager mFacebookSessionManager;

    /**
     * The {@link RequestQueue} instance used be used for making the HTTP requests to the back-end.
     */
    @Inject
    private RequestQueue mRequestQueue;

    /**
     * A simple waiting dialog displayed for the user.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Flag indicating whether a Facebook login is in progress.
     */
    private boolean mLoginInProgress;

    /**
     * The session manager is created here. Every other lifecycle method uses it without a null
     * check, so they all rely on this having run first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize the Facebook session manager.
        this.mFacebookSessionManager = new FacebookLoginSessionManager(getActivity(),
                new FacebookLoginCallback());
        // This must run before onResume, which opens whatever session is made active here.
        this.mFacebookSessionManager.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only an empty container is shown. The user sees the progress dialog from onAccept, and
        // the outcome goes back to the activity as its result.
        return inflater.inflate(R.layout.fragment_container, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mFacebookSessionManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mFacebookSessionManager.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mFacebookSessionManager.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the session never finishes the authorization that returns to
        // this fragment, and call() never reports the login.
        this.mFacebookSessionManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.mFacebookSessionManager.onSaveInstanceState(outState);
    }

    /**
     * Performs the HTTP request to the back-end to register the Facebook user.
     *
     * @param accessToken the user's Facebook access token.
     */
    private void registerUser(final AccessToken accessToken) {

        // Sends the provider name and the Facebook token. On success the returned User is stored
        // as an account and the activity finishes with 200.
        this.mRequestQueue.add(GsonRequest.post(NortevanResources.socialLogin(),
                User.class, new HashMap<String, String>() {{
            // For example, FACEBOOK.name().toLowerCase() gives "facebook".
            put("provider", LoginProvider.FACEBOOK.name().toLowerCase());
            put("authToken", accessToken.getToken());
        }}, new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {
                // After the activity is gone (left or recreated), the answer has no screen to end.
                if (getActivity() == null) {
                    return;
                }
                Accounts.addAccount(getActivity().getApplicationContext(), response);
                // onAccept assigns mProgressDialog before calling registerUser, so it is set by
                // the time a response arrives.
                mProgressDialog.dismiss();
                finishWithResult(200, 0);
            }
        }, new VolleyExtendedErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                // 0 means no message resource. Only status 500 gets a message; every other error,
                // with a status or without an answer, still finishes with -10 and 0.
                int errorMessage = 0;

                switch (error.networkResponse == null ? 0 : error.networkResponse.statusCode) {
                    case 500:
                        errorMessage = R.string.internal_server_error;
                        break;
                    default:
                        break;
                }

                mProgressDialog.dismiss();
                finishWithResult(-10, errorMessage);
            }
        }));
    }

    /**
     * Utility method to return the result to the Activity that started the login Facebook
     * authentication.
     *
     * @param resultCode   200 on success, 0 when the user cancels, -10 on a login error.
     * @param errorMessage an optional error message string resource identifier.
     */
    private void finishWithResult(int resultCode, int errorMessage) {
        Intent intent = new Intent();
        // The extra is always added. A value of 0 tells the caller there is no message to show.
        intent.putExtra("com.nortevan.android.apps.nortevan.LOGIN_RESULT_ERROR_MESSAGE", errorMessage);
        this.getActivity().setResult(resultCode, intent);
        this.getActivity().finish();
    }

    /**
     * This class is responsible for implementing the Facebook login actions.
     */
    private class FacebookLoginCallback implements FacebookLoginActions {

        @Override
        public void onException(Exception e) {
            // Once the back-end login has started, its answer ends the screen.
            if (mLoginInProgress) {
                return;
            }
            int errorMessage = 0;

            // Only these two SDK exception types map to a message. Any other exception still
            // finishes with -10 and message 0.
            if (e instanceof FacebookAuthorizationException) {
                errorMessage = R.string.facebook_authorization_error;
            } else if (e instanceof FacebookServiceException) {
                errorMessage = R.string.facebook_service_error;
            }

            finishWithResult(-10, errorMessage);
        }

        @Override
        public void onCancel() {
            // Result code 0 with no message is how a user cancellation is reported, unless the
            // back-end login has already started.
            if (!mLoginInProgress) {
                FacebookLoginFragment.this.finishWithResult(Activity.RESULT_CANCELED, 0);
            }
        }

        @Override
        public void onAccept(AccessToken token) {

            // Guard against performing more than one login request to the back-end.
            if (!mLoginInProgress) {
                // Nothing ever resets this flag, so one fragment instance sends at most one
                // back-end request, even if the session reports opened again.
                mLoginInProgress = true;
                mProgressDialog = ProgressDialog.show(getActivity(), null,
                        getResources().getString(R.string.signing_in_facebook));
                registerUser(token);
            }
        }
    }
}
