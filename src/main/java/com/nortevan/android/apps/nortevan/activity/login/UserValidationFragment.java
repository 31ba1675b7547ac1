/*
 * Validation pane: it reads the email from the host's intent, shows it in the explanation text and
 * serves the validate and resend buttons through onClick. Both actions post on the injected queue
 * under a progress dialog. A validated user is stored and the activity returns RESULT_OK, which
 * LoginFragment turns into closing the log-in screen. Failures go through DialogErrorListener,
 * which closes the dialog and handles a lost connection before the hooks here run.
 */
package com.nortevan.android.apps.nortevan.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.fragment.ClickableFragment;
import com.nortevan.android.apps.nortevan.model.User;
import com.nortevan.android.apps.nortevan.utils.Accounts;
import com.nortevan.android.commons.net.volley.GsonRequest;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;

import org.holoeverywhere.app.ProgressDialog;

import roboguice.inject.InjectView;

/**
 * The pane of UserValidationActivity. The code mailed to the user activates the account, which is
 * then stored and the screen ends with RESULT_OK; a wrong code is refused on the field.
 */
public class UserValidationFragment extends RoboSherlockFragment implements ClickableFragment {

    @Inject
    private RequestQueue mRequestQueue;

    @InjectView(R.id.validation_code)
    private EditText mCode;

    /**
     * Set in onViewCreated from the intent extra; null if the extra is missing.
     */
    private String mEmail;

    /**
     * As in LoginFragment, success listeners read this field when the reply arrives, while error
     * listeners keep the dialog of their own request.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_validation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same key LoginFragment uses when it starts this screen on a 403.
        mEmail = getActivity().getIntent().getStringExtra("com.nortevan.android.apps.nortevan.EXTRA_MAIL");
        ((TextView) view.findViewById(R.id.validation_text)).setText(getString(R.string.validation_text, mEmail));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.validate:
                validate();
                break;
            case R.id.resend_code:
                resendCode();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the code as ActivationParam's invitationToken; the user that comes back is stored.
     */
    private void validate() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Spaces around the typed code are dropped.
        params.put("invitationToken", mCode.getText().toString().trim());

        // Created before the listener below, so that listener receives this dialog.
        mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.validating), true);
        mRequestQueue.add(GsonRequest.post(NortevanResources.activate(), User.class, params,
                new Response.Listener<User>() {
                    @Override
                    public void onResponse(User user) {
                        mProgressDialog.dismiss();
                        // The stored account is what lets LoginFragment's finishIfLogged close the
                        // log-in screen.
                        Accounts.addAccount(getActivity().getApplicationContext(), user);
                        // RESULT_OK must be set before finish for the caller to receive it.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }, new DialogErrorListener(this, mProgressDialog) {
                    @Override
                    public void onHttpError(VolleyError error, int status) {
                        // Every HTTP status is shown as a wrong code on the field.
                        mCode.setError(getString(R.string.wrong_validation_code));
                    }
                }));
    }

    /**
     * Asks for a new code for the email, as EmailParam carries it.
     */
    private void resendCode() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The email from the intent, not a typed one.
        params.put("email", mEmail);

        mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.sending), true);
        mRequestQueue.add(GsonRequest.post(NortevanResources.resendValidationCode(), String.class, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mProgressDialog.dismiss();
                        // The confirmation names the email the new code went to.
                        Crouton.makeText(getActivity(), getString(R.string.validation_code_sent, mEmail),
                                Style.CONFIRM).show();
                    }
                }, new DialogErrorListener(this, mProgressDialog) {
                    @Override
                    public void onHttpError(VolleyError error, int status) {
                        // Any HTTP failure gets the generic alert; DialogErrorListener has already
                        // handled a missing connection.
                        Crouton.makeText(getActivity(), R.string.unknown_error, Style.ALERT).show();
                    }
                }));
    }
}
