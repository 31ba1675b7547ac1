/*
 * Log-in pane whose buttons reach onClick through SinglePaneActivity. Email log-in, forgotten
 * password and subscription post to the API on the injected queue, each under a progress dialog
 * that either the success listener or DialogErrorListener closes; a successful log-in stores the
 * account and closes the screen. Social log-in, sign-up and account validation open screens for a
 * result, all with request code 0. Every result ends in onActivityResult, which shows any error
 * message and closes the screen once an account exists.
 */
package com.nortevan.android.apps.nortevan.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.signup.SignUpActivity;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.fragment.ClickableFragment;
import com.nortevan.android.apps.nortevan.model.LoginProvider;
import com.nortevan.android.apps.nortevan.model.User;
import com.nortevan.android.apps.nortevan.utils.Accounts;
import com.nortevan.android.commons.net.volley.GsonRequest;
import com.nortevan.android.commons.utils.Crypto;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;

import org.holoeverywhere.app.ProgressDialog;

import roboguice.inject.InjectView;

/**
 * The pane of MultipleLoginActivity. The Facebook and Google+ log-ins, the sign-up and the account
 * validation run in screens of their own; whatever they end with comes back to onActivityResult,
 * and the log-in screen closes once an account is stored.
 */
public class LoginFragment extends RoboSherlockFragment implements ClickableFragment {

    @Inject
    private RequestQueue mRequestQueue;

    @InjectView(R.id.email)
    private EditText mEmail;

    @InjectView(R.id.password)
    private EditText mPassword;

    /**
     * Replaced by every request. Success listeners read this field when the reply arrives, while
     * each DialogErrorListener keeps the dialog it got when its request was queued.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.log_in:
                logIn();
                break;
            case R.id.forgot_password:
                // The two buttons share postEmail and differ only in the URL and the confirmation
                // text.
                postEmail(NortevanResources.resendEmail(), R.string.password_sent);
                break;
            case R.id.subscribe:
                postEmail(NortevanResources.subscribe(), R.string.subscribed);
                break;
            case R.id.facebook_login:
                startSocialLogin(LoginProvider.FACEBOOK);
                break;
            case R.id.google_plus_login:
                startSocialLogin(LoginProvider.GOOGLE);
                break;
            case R.id.sign_up:
                // Request code 0, like the others, because onActivityResult never looks at the
                // code.
                startActivityForResult(new Intent(getActivity(), SignUpActivity.class), 0);
                break;
            default:
                break;
        }
    }

    /**
     * Results of the social log-ins, the sign-up and the validation. -10 carries the message to
     * show, 0 for none; an account stored by any of them closes the log-in screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data counts as no message.
        int message = data == null ? 0 : data.getIntExtra("com.nortevan.android.apps.nortevan.LOGIN_RESULT_ERROR_MESSAGE", 0);
        // Example: a social log-in ending with -10 and a string id shows that string as an alert;
        // -10 with 0, or a cancellation with 0, shows nothing.
        if (resultCode == -10 && message != 0) {
            Crouton.makeText(getActivity(), message, Style.ALERT).show();
        }
        // Runs for every result, cancellations included; the screen stays open while no account is
        // stored.
        Accounts.finishIfLogged(getActivity());
    }

    private void startSocialLogin(LoginProvider provider) {
        Intent intent = new Intent(getActivity(), SocialLoginActivity.class);
        // SocialLoginActivity reads the provider under this key and picks the Facebook or the
        // Google+ fragment from it.
        intent.putExtra(SocialLoginActivity.EXTRA_PROVIDER, provider);
        startActivityForResult(intent, 0);
    }

    /**
     * Sends the email and the password hashed as sign-up does. An account that is not validated
     * yet (403) goes to the validation screen.
     */
    private void logIn() {
        // Final so that the 403 handler can pass the same trimmed email to the validation screen.
        final String email = mEmail.getText().toString().trim();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        // Surrounding spaces are dropped before hashing, so " secret " and "secret" send the same
        // hash.
        params.put("password", Crypto.sha512(mPassword.getText().toString().trim()));

        // Shown before the request is built, so the DialogErrorListener below receives this
        // dialog.
        showProgressDialog(R.string.signing_in);
        mRequestQueue.add(GsonRequest.post(NortevanResources.postLoginURL(), User.class, params,
                new Response.Listener<User>() {
                    @Override
                    public void onResponse(User user) {
                        mProgressDialog.dismiss();
                        // Stored with the application context rather than the fragment's activity.
                        Accounts.addAccount(getActivity().getApplicationContext(), user);
                        // Ends the log-in screen directly; onActivityResult is not involved on
                        // this path.
                        getActivity().finish();
                    }
                }, new DialogErrorListener(this, mProgressDialog) {
                    @Override
                    public void onHttpError(VolleyError error, int status) {
                        // 400 means a missing field, 401 a wrong email and password pair, and 403
                        // an account that still needs its code; every other status gets the
                        // generic alert.
                        switch (status) {
                            case 400:
                                alert(getString(R.string.email_or_password_not_set));
                                break;
                            case 401:
                                alert(getString(R.string.wrong_email_or_password));
                                break;
                            case 403:
                                Intent intent = new Intent(getActivity(), UserValidationActivity.class);
                                intent.putExtra("com.nortevan.android.apps.nortevan.EXTRA_MAIL", email);
                                // When validation ends with the account stored, onActivityResult
                                // finds it and closes this screen.
                                startActivityForResult(intent, 0);
                                break;
                            default:
                                alert(getString(R.string.unknown_error));
                                break;
                        }
                    }
                }));
    }

    /**
     * Posts the typed email to url (the forgotten password or the news subscription) and says
     * doneMessage, formatted with the email, when the server took it.
     */
    private void postEmail(String url, final int doneMessage) {
        final String email = mEmail.getText().toString().trim();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", email);

        showProgressDialog(R.string.sending);
        mRequestQueue.add(GsonRequest.post(url, String.class, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                // getString formats doneMessage with the email as its argument.
                Crouton.makeText(getActivity(), getString(doneMessage, email), Style.CONFIRM).show();
            }
        }, new DialogErrorListener(this, mProgressDialog) {
            @Override
            public void onHttpError(VolleyError error, int status) {
                switch (status) {
                    case 400:
                        // Shown on the email field, so the user sees which input the server
                        // refused.
                        mEmail.setError(getString(R.string.required_field));
                        break;
                    case 404:
                        mEmail.setError(getString(R.string.email_not_found));
                        break;
                    default:
                        alert(getString(R.string.unknown_error));
                        break;
                }
            }
        }));
    }

    private void showProgressDialog(int message) {
        // Indeterminate, with no title.
        mProgressDialog = ProgressDialog.show(getActivity(), null, getString(message), true);
    }

    private void alert(String message) {
        // Alert-styled message over the activity, used for failures that no input field can show.
        Crouton.makeText(getActivity(), message, Style.ALERT).show();
    }
}
