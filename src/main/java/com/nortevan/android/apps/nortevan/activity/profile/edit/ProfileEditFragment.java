/*
 * Fills the form from Accounts on every resume and wires the date picker's callback. A save copies
 * the form into updatedUser, sends the parameters with a PUT and stores the user that comes back.
 * A password change returns from ChangePasswordDialogFragment into updatePassword and is sent with
 * a POST. Both requests go through the injected Volley queue; each finishes the activity on
 * success or shows an alert on an HTTP error.
 */
package com.nortevan.android.apps.nortevan.activity.profile.edit;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.fragment.ClickableFragment;
import com.nortevan.android.apps.nortevan.fragment.DatePickerDialogFragment;
import com.nortevan.android.apps.nortevan.model.LoginProvider;
import com.nortevan.android.apps.nortevan.model.User;
import com.nortevan.android.apps.nortevan.net.params.PasswordParam;
import com.nortevan.android.apps.nortevan.net.params.UserParams;
import com.nortevan.android.apps.nortevan.utils.Accounts;
import com.nortevan.android.commons.net.volley.GsonRequest;
import com.nortevan.android.commons.net.volley.utils.VolleyExtendedErrorListener;
import com.nortevan.android.commons.utils.Crypto;
import com.nortevan.android.commons.utils.Dates;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.app.ProgressDialog;

import roboguice.inject.InjectView;

/**
 * Edits name, birthday, gender and, for NORTEVAN logins, password. Clicks arrive through
 * ClickableFragment.onClick.
 */
public class ProfileEditFragment extends RoboSherlockFragment implements ClickableFragment {

    public static final String TAG = ProfileEditFragment.class.getSimpleName();

    @InjectView(R.id.firstname)
    private EditText mFirstName;

    @InjectView(R.id.lastname)
    private EditText mLastName;

    @InjectView(R.id.birthday)
    private Button mBirthday;

    /**
     * One injected picker is reused for every birthday tap. Its listener is set in onResume, and
     * its start date comes from mCalendar.
     */
    @Inject
    private DatePickerDialogFragment mDatePickerFragment;

    @InjectView(R.id.change_password)
    private Button mPass;

    private DialogFragment mPasswordFragment;

    @InjectView(R.id.gender)
    private Spinner mGender;

    /**
     * This is static, so one calendar is shared by every instance of this fragment in the process.
     * It starts at the time the class is loaded and then holds the last picked date.
     */
    private static Calendar mCalendar = new GregorianCalendar();

    private ProgressDialog mProgressDialog;
    /**
     * Becomes true once a date is picked. updateUserParams uses it to decide whether the calendar
     * replaces the stored birthday.
     */
    private boolean mPicked = false;
    private Map<Integer, Boolean> dirty = Maps.newHashMap();

    /**
     * Holds the user read from Accounts in onResume. updateUserParams writes the form into it, and
     * a successful password change stores it.
     */
    private User updatedUser;

    private ImageView mProfilePicture;

    @Inject
    private RequestQueue mRequestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_edit, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        mDatePickerFragment.setOnDateSetListener(new DatePickerDialogFragment.OnDateSetListener() {

            @Override
            public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
                // Calendar.set treats the month as zero-based, matching the Calendar.MONTH value
                // sent to the picker. For example, 1990, 0, 15 means 15 January 1990; the time of
                // day keeps its previous value.
                mCalendar.set(year, monthOfYear, dayOfMonth);
                fillDate(mBirthday, mCalendar);
                mPicked = true;
                mBirthday.setTextColor(getResources().getColor(R.color.black));
            }
        });

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity().getApplicationContext(),
                R.array.genre_array, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter is set before the gender selection below, so that position refers to these
        // items.
        mGender.setAdapter(adapter);

        User user = Accounts.getUser(getActivity().getApplicationContext());

        updatedUser = user;

        mFirstName.setText(user.getFirstName());
        mLastName.setText(user.getLastName());
        String bday = user.getBirthday();
        // Null and empty birthdays both leave the button text unchanged. mCalendar is not set from
        // the stored date, so the picker opens on mCalendar's current value.
        if (!Strings.isNullOrEmpty(bday)) {
            Date parsed = Dates.parseIso8601(bday);
            mBirthday.setText(DateUtils.formatDateTime(getActivity().getApplicationContext(), parsed.getTime(),
                    Dates.DATE_FORMAT));
        }

        // The spinner position and the Gender ordinal are used interchangeably here and in
        // updateUserParams, so genre_array must list genders in the enum's order.
        if (user.getGender() != null)
            mGender.setSelection(user.getGender().ordinal());
        // Only accounts using the app's own login get the password button; for other providers the
        // layout's visibility is left as it is.
        if (user.getLoginProvider() == LoginProvider.NORTEVAN) {
            mPass.setVisibility(View.VISIBLE);
        }
    }

    private void fillDate(Button whichButton, Calendar calendar) {
        whichButton.setText(DateUtils.formatDateTime(getActivity(), calendar.getTimeInMillis(), Dates.DATE_FORMAT));
    }

    /**
     * Builds the request body from the form. Birthday always comes from mCalendar and gender is
     * the spinner position, while email is copied unchanged from updatedUser.
     */
    public UserParams getUserParams() {
        UserParams params = new UserParams();
        params.lastName = mLastName.getText().toString();
        params.firstName = mFirstName.getText().toString();
        params.birthday = Dates.toIso8601(mCalendar.getTime());
        params.gender = mGender.getSelectedItemPosition();
        params.email = updatedUser.getEmail();
        return params;
    }

    /**
     * Copies the form into updatedUser. The birthday is replaced only after a pick, so an
     * untouched button keeps the stored value.
     */
    public void updateUserParams() {
        updatedUser.setLastName(mLastName.getText().toString());
        updatedUser.setFirstName(mFirstName.getText().toString());
        updatedUser.setGender(mGender.getSelectedItemPosition());
        if (mPicked)
            updatedUser.setBirthday(Dates.toIso8601(mCalendar.getTime()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.action_bar_button_ok:
            // The progress dialog is created only here, which is why both request callbacks check
            // it for null: a password change can finish without a save ever showing it.
            mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.updating_info));
            afterUploadPhoto();
            break;
        case R.id.birthday:
            showPickerDialog(mDatePickerFragment);
            break;
        case R.id.change_password:
            showEditDialog();
            break;
        default:
            break;
        }
    }

    /**
     * Sends the form, keeping the stored birthday unless one was picked, then stores the user that
     * comes back and closes.
     */
    private void afterUploadPhoto() {
        // This must run first, because it is what puts a picked date into updatedUser. That
        // birthday then replaces the one getUserParams took from mCalendar.
        updateUserParams();
        UserParams params = getUserParams();
        params.birthday = updatedUser.getBirthday();
        mRequestQueue.add(GsonRequest.put(NortevanResources.updateProfile(getActivity().getApplicationContext(), params), User.class,
                new HashMap<String, String>(),
                new Response.Listener<User>() {
                    @Override
                    public void onResponse(User user) {
                        // Stores the user returned by the server rather than updatedUser, so the
                        // server's values win.
                        Accounts.updateAccount(getActivity().getApplicationContext(), user);
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();
                        getActivity().finish();
                    }
                }, new VolleyExtendedErrorListener() {

                    @Override
                    public void onHttpError(VolleyError volleyError, int status) {
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();
                        Crouton.makeText(getActivity(), R.string.unknown_error, Style.ALERT).show();
                    }
                }));
    }

    private void showEditDialog() {
        FragmentManager fm = getFragmentManager();
        // The one-argument constructor makes this fragment the dialog's target, which is how the
        // dialog reaches updatePassword.
        ChangePasswordDialogFragment changePasswordDialog = new ChangePasswordDialogFragment(this);
        changePasswordDialog.show(fm, "fragment_change_password");

    }

    private void showPickerDialog(DialogFragment whichDialog) {
        Bundle neededArguments = neededArgumentsForDialog();
        whichDialog.setArguments(neededArguments);
        // Shown on the child fragment manager, so the picker belongs to this fragment rather than
        // to the activity.
        whichDialog.show(getChildFragmentManager(), "DateOrTimeDialog");
    }

    /**
     * Called by ChangePasswordDialogFragment once its two new entries match. Both passwords are
     * SHA-512 hashed with Crypto and sent as POST parameters. On success the current updatedUser
     * is stored and the activity finishes.
     */
    public void updatePassword(final DialogFragment passwordFragment, final String oldPassword, final String newPassword) {
        PasswordParam passwordParam = new PasswordParam();
        passwordParam.password = Crypto.sha512(newPassword);
        passwordParam.oldPassword = Crypto.sha512(oldPassword);
        mRequestQueue.add(GsonRequest.post(NortevanResources.updatePass(getActivity().getApplicationContext()), String.class,
                new HashMap<String, String>(){
                    {
                        put("password", Crypto.sha512(newPassword));
                        put("oldPassword", Crypto.sha512(oldPassword));
                    }
                },
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // updatedUser holds form edits only if a save already ran
                        // updateUserParams; otherwise it is the user as read in onResume.
                        Accounts.updateAccount(getActivity().getApplicationContext(), updatedUser);
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();
                        getActivity().finish();
                    }
                }, new VolleyExtendedErrorListener() {

                    @Override
                    public void onHttpError(VolleyError volleyError, int status) {
                        // Nothing dismisses the password dialog here, so its entries stay for
                        // another try.
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();
                        Crouton.makeText(getActivity(), R.string.unknown_error, Style.ALERT).show();
                    }
                }));
        mPasswordFragment = passwordFragment;
    }

    private Bundle neededArgumentsForDialog() {

        Bundle extraArguments = new Bundle();
        // The picker receives mCalendar's year, zero-based month and day, so it reopens on the
        // last picked date or on the class-load date.
        extraArguments.putInt(DatePickerDialogFragment.YEAR, mCalendar.get(Calendar.YEAR));
        extraArguments.putInt(DatePickerDialogFragment.MONTH, mCalendar.get(Calendar.MONTH));
        extraArguments.putInt(DatePickerDialogFragment.DAY, mCalendar.get(Calendar.DAY_OF_MONTH));
        return extraArguments;
    }
}
