/*
 * A sign-up form whose text fields are checked by Saripaar annotations in the order given by each
 * rule's order value. Ticking the terms checkbox enables the sign-up button. Clicking it validates
 * the form, and on success shows a progress dialog and posts the fields through Volley. A User
 * response dismisses the dialog and starts the quiz. HTTP, network and no-connection errors each
 * dismiss it and show their own message. The birthday comes from a date picker and is sent only
 * once a date has been picked. startValidation opens UserValidationActivity for the entered email,
 * and any result this fragment receives is copied to the host activity, which then finishes.
 */
package com.nortevan.android.apps.nortevan.activity.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.login.UserValidationActivity;
import com.nortevan.android.apps.nortevan.activity.quiz.QuizActivity;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.fragment.ClickableFragment;
import com.nortevan.android.apps.nortevan.fragment.DatePickerDialogFragment;
import com.nortevan.android.apps.nortevan.fragment.DialogFragmentFactory;
import com.nortevan.android.apps.nortevan.model.User;
import com.nortevan.android.commons.net.volley.GsonRequest;
import com.nortevan.android.commons.net.volley.utils.VolleyExtendedErrorListener;
import com.nortevan.android.commons.utils.Crypto;
import com.nortevan.android.commons.utils.Dates;
import com.nortevan.android.commons.utils.saripaar.SuccessFailureValidationListener;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpStatus;
import org.holoeverywhere.app.ProgressDialog;
import org.springframework.web.client.RestTemplate;

import roboguice.inject.InjectView;

public class SignUpFragment extends RoboSherlockFragment implements ClickableFragment {

    private static final String NO_INTERNET_ALERT_DIALOG = "NoInternetConnectionAlertDialog";

    private static final String TAG = SignUpFragment.class.getSimpleName();

    /**
     * {@link com.google.inject.Inject} variables
     */
    @Inject
    private RequestQueue mRequestQueue;

    @Inject
    private RestTemplate mRestTemplate;

    /**
     * {@link InjectView} variables
     */
    @Required(order = 1, messageResId = R.string.required_field)
    @InjectView(R.id.name)
    private EditText mName;

    @Required(order = 2, messageResId = R.string.required_field)
    @InjectView(R.id.lastName)
    private EditText mLastName;

    /**
     * Required runs before Email, so an empty field gets the required message rather than the
     * invalid-email one.
     */
    @Required(order = 3, messageResId = R.string.required_field)
    @Email(order = 4, messageResId = R.string.not_valid_email)
    @InjectView(R.id.email)
    private EditText mEmail;

    @Password(order = 5, messageResId = R.string.password_required)
    @TextRule(order = 6, minLength = 6, messageResId = R.string.password_minimum_length)
    @InjectView(R.id.password)
    private EditText mPassword;

    /**
     * Saripaar compares this field with the field annotated with Password.
     */
    @ConfirmPassword(order = 7, messageResId = R.string.password_do_not_match)
    @InjectView(R.id.password_again)
    private EditText mPasswordAgain;

    @InjectView(R.id.birthday)
    private Button mBirthDate;

    @InjectView(R.id.sign_up)
    private Button mSignUp;

    @InjectView(R.id.gender)
    private Spinner mGender;

    /**
     * Private internal variables
     */
    private Activity mActivity;

    private Validator mValidator;

    private DatePickerDialogFragment mDatePickerFragment;

    /**
     * Static, so all instances share one birthday calendar and it outlives the fragment. A new
     * fragment still starts with mDateFilled false, though.
     */
    private static Calendar mCalendar = Calendar.getInstance();

    /**
     * Becomes true only in fillDate, and controls whether doSignUp sends a birthday.
     */
    private boolean mDateFilled;

    /**
     * Created only in the validator's onSuccess. The response and error listeners and
     * startValidation all dismiss it, so they expect a successful validation to have run first.
     */
    private ProgressDialog mProgressDialog;

    private Response.Listener<User> mResponseListener = new Response.Listener<User>() {

        @Override
        public void onResponse(User user) {
            // The dialog is dismissed before the quiz opens with the newly created user.
            mProgressDialog.dismiss();
            QuizActivity.start(getActivity(), user);
        }

    };

    private Response.ErrorListener mErrorListener = new VolleyExtendedErrorListener() {

        @Override
        public void onHttpError(VolleyError volleyError, int statusCode) {
            mProgressDialog.dismiss();
            // 400 and 409 get their own messages, and any other status gets the generic
            // account-creation error. The dialog is dismissed first in every case.
            switch (statusCode) {
                case HttpStatus.SC_BAD_REQUEST:
                    Crouton.makeText(mActivity, mActivity.getString(R.string.email_or_password_not_set),
                            Style.ALERT).show();
                    break;
                case HttpStatus.SC_CONFLICT:
                    Crouton.makeText(mActivity, mActivity.getString(R.string.user_already_exists), Style.ALERT).show();
                    break;
                default:
                    Crouton.makeText(mActivity, mActivity.getString(R.string.unknown_problems_creating_user),
                            Style.ALERT).show();
                    break;
            }
        }

        @Override
        public void onNetworkError(NetworkError networkError) {
            mProgressDialog.dismiss();
            Crouton.makeText(mActivity, mActivity.getString(R.string.unknown_problems_creating_user), Style.ALERT)
                    .show();
        }

        @Override
        public void onNoConnectionError(NoConnectionError noConnectionError) {
            mProgressDialog.dismiss();
            // A missing connection shows a dialog under the NO_INTERNET_ALERT_DIALOG tag instead
            // of an inline alert.
            DialogFragmentFactory.createNoInternetConnectionDialog(getActivity())
                    .show(getFragmentManager(), NO_INTERNET_ALERT_DIALOG);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDatePickerFragment = DatePickerDialogFragment.newInstance(Calendar.getInstance(), null, Calendar.getInstance());
        mDatePickerFragment.setOnDateSetListener(new DatePickerDialogFragment.OnDateSetListener() {

            @Override
            public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
                // The picked date goes into the shared calendar, and fillDate then shows it on the
                // birthday button and marks it for sending.
                mCalendar.set(year, monthOfYear, dayOfMonth);
                fillDate(mBirthDate, mCalendar);
            }
        });

        // Create adapter
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.genre_array,
                R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        mGender.setAdapter(adapter);

        TextView termsAndConditionsText = (TextView) view.findViewById(R.id.terms_and_conditions_text);
        termsAndConditionsText.setText(Html.fromHtml(getResources().getString(R.string.terms_and_conditions)));
        termsAndConditionsText.setMovementMethod(LinkMovementMethod.getInstance());

        CheckBox termsAndConditions = (CheckBox) view.findViewById(R.id.terms_and_conditions);
        termsAndConditions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSignUp.setEnabled(isChecked);
            }
        });
        // Matches the button to the checkbox's current state, since the change listener only fires
        // on later changes.
        mSignUp.setEnabled(termsAndConditions.isChecked());

        // The validator reads the rule annotations on this fragment's fields. Saripaar reports the
        // first rule that fails to onFailure.
        mValidator = new Validator(this);
        mValidator.setValidationListener(new SuccessFailureValidationListener() {

            @Override
            public void onSuccess() {
                mProgressDialog = ProgressDialog.show(getActivity(), null, getActivity().getString(
                        R.string.creating_user_account), true);
                doSignUp();
            }

            @Override
            public void onFailure(View failedView, Rule<?> failedRule) {
                String message = failedRule.getFailureMessage();
                // Only an EditText gets focus and an inline error; a failure on any other view
                // shows nothing.
                if (failedView instanceof EditText) {
                    failedView.requestFocus();
                    ((EditText) failedView).setError(message);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on each resume; the error listener and startValidation both use it.
        mActivity = getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from an activity started by this fragment, such as validation with request
        // code 20, is passed to the host activity, which then closes.
        getActivity().setResult(resultCode);
        getActivity().finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.birthday:
                // Arguments are rebuilt from the shared calendar, so the picker opens at the last
                // picked date.
                mDatePickerFragment.setArguments(DatePickerDialogFragment.calendarToBundle(mCalendar, null,
                        Calendar.getInstance()));
                mDatePickerFragment.show(getFragmentManager(), DatePickerDialogFragment.TAG);
                break;

            case R.id.sign_up:
                // Sign-up goes ahead only through the validator's onSuccess callback.
                mValidator.validate();
                break;

            default:
                break;
        }
    }

    private void fillDate(Button button, Calendar calendar) {
        mDateFilled = true;
        // For example, a picked date of 5 March 1990 shows as an abbreviated month, day and year
        // in the device locale.
        button.setText(DateUtils.formatDateTime(getActivity(), calendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
    }

    /**
     * Needs a resumed fragment for mActivity and an earlier successful validation for
     * mProgressDialog. The entered email is passed to the validation screen as an extra.
     */
    public void startValidation() {
        Intent validationActivityIntent = new Intent(mActivity.getApplicationContext(), UserValidationActivity.class);
        validationActivityIntent.putExtra("com.nortevan.android.apps.nortevan.EXTRA_MAIL", mEmail.getText().toString());
        startActivityForResult(validationActivityIntent, 20);
        mProgressDialog.dismiss();
    }

    private void doSignUp() {
        // The anonymous HashMap subclass fills itself in its instance initializer when created.
        // Each field is read from the views at that moment.
        HashMap<String, String> params = new HashMap<String, String>() {

            {
                put("email", mEmail.getText().toString().trim());
                // The trimmed password is sent only after passing through Crypto.sha512.
                put("password", Crypto.sha512(mPassword.getText().toString().trim()));
                put("firstName", mName.getText().toString().trim());
                put("lastName", mLastName.getText().toString().trim());
                // Sends the spinner position, not its label; the first entry goes as "0".
                put("gender", String.valueOf(mGender.getSelectedItemPosition()));
                // Without a picked date the birthday key is left out entirely.
                if (mDateFilled) {
                    put("birthday", Dates.toIso8601(mCalendar.getTime()));
                }
                // Sends the three-letter ISO 639-2 language code of the default locale, for
                // example "eng" for English.
                put("locale", Locale.getDefault().getISO3Language());
            }
        };

        // Success leads to mResponseListener and failure to mErrorListener; both dismiss the
        // progress dialog.
        mRequestQueue.add(GsonRequest.post(NortevanResources.postSignUpURL(), User.class, params, mResponseListener,
                mErrorListener));
    }
}
