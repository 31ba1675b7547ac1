package com.nortevan.android.apps.nortevan.fragment;

import android.app.Dialog;
import android.os.Bundle;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockDialogFragment;
import com.google.common.base.Preconditions;
import com.nortevan.android.apps.nortevan.ui.NortevanDatePickerDialog;
import com.sun.istack.Nullable;

import java.util.Calendar;

import org.holoeverywhere.widget.DatePicker;

/**
 * DialogFragment to pick a {@link Calendar} date.
 *
 */
public class DatePickerDialogFragment extends RoboSherlockDialogFragment implements NortevanDatePickerDialog.OnDateSetListener {

    public static final String TAG = DatePickerDialogFragment.class.getSimpleName();
    public static final String YEAR = "Year";
    public static final String MONTH = "Month";
    public static final String DAY = "Day";
    public static final String MIN_DATE = "Min_Date";
    public static final String MAX_DATE = "Max_Date";

    /**
     * Not stored in the arguments, so it is null after the framework recreates the fragment and
     * must be set again.
     */
    private OnDateSetListener mListener;

    /**
     * Builds new instance without any initialization. Date is set to current date.
     *
     * @return
     */
    public static DatePickerDialogFragment newInstance() {
        return newInstance(Calendar.getInstance());
    }

    /**
     * Builds new instance with initial {@link Calendar} date.
     *
     * @param date
     * @return
     */
    public static DatePickerDialogFragment newInstance(Calendar date) {
        return newInstance(date, null, null);
    }

    /**
     * Builds new instance with date constraints (minimum/maximum selectable {@link Calendar}).
     *
     * @param current  the initial displayed date
     * @param minDate  minimum selectable date
     * @param maxDate  maximum selectable date
     * @return  instance of {@link com.nortevan.android.apps.nortevan.fragment.DatePickerDialogFragment}
     */
    public static DatePickerDialogFragment newInstance(Calendar current, Calendar minDate, Calendar maxDate) {
        // Only the initial date is required; a null min or max date leaves that limit unset.
        Preconditions.checkNotNull(current, "Date must not be null!");

        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        // Values go into the arguments rather than fields so that they survive the framework
        // recreating the fragment.
        fragment.setArguments(calendarToBundle(current, minDate, maxDate));

        return fragment;
    }

    /**
     * Creates the dialog from the date stored in the arguments.
     *
     * @param savedInstanceState
     * @return
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // get previously set date
        Bundle extras = getArguments();
        // MONTH is Calendar.MONTH, zero-based (January = 0), which is what the picker expects.
        int year = extras.getInt(YEAR);
        int month = extras.getInt(MONTH);
        int day = extras.getInt(DAY);
        // 0 stands for "not set" because calendarToBundle omits the key when a limit is null.
        long minDate = extras.getLong(MIN_DATE, 0);
        long maxDate = extras.getLong(MAX_DATE, 0);

        NortevanDatePickerDialog datePickerDialog = new NortevanDatePickerDialog(getActivity(), this,
                year, month, day);

        // A value of 0 means the limit was not set, so the picker's own limit is kept.
        datePickerDialog.getDatePicker().setMinDate(minDate == 0 ? datePickerDialog.getDatePicker().getMinDate() : minDate);
        datePickerDialog.getDatePicker().setMaxDate(maxDate == 0 ? datePickerDialog.getDatePicker().getMaxDate() : maxDate);

        return datePickerDialog;
    }

    /**
     * Forwards the picked date to {@link DatePickerDialogFragment#mListener} if set.
     *
     * @param view
     * @param year
     * @param monthOfYear
     * @param dayOfMonth
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // With no listener set, the picked date is dropped.
        if (mListener != null) {
            mListener.onDateSet(year, monthOfYear, dayOfMonth);
        }
    }

    /**
     * Converts {@link Calendar} objects into a Bundle usable as fragment arguments.
     *
     * @param current  the initial displayed date
     * @param minDate  minimum selectable date
     * @param maxDate  maximum selectable date
     * @return the arguments {@link Bundle}
     */
    public static Bundle calendarToBundle(Calendar current, @Nullable Calendar minDate, @Nullable Calendar maxDate) {
        // current must be non-null; a null min or max date leaves its key out of the bundle.
        Bundle extraArguments = new Bundle();

        // put current date into bundle
        extraArguments.putInt(YEAR, current.get(Calendar.YEAR));
        extraArguments.putInt(MONTH, current.get(Calendar.MONTH));
        extraArguments.putInt(DAY, current.get(Calendar.DAY_OF_MONTH));

        if (minDate != null) {
            // Limits are stored as epoch milliseconds, as the picker's setMinDate and setMaxDate
            // take.
            extraArguments.putLong(MIN_DATE, minDate.getTimeInMillis());
        }

        if (maxDate != null) {
            extraArguments.putLong(MAX_DATE, maxDate.getTimeInMillis());
        }

        return extraArguments;
    }

    /**
     * Updates current {@link Dialog dialog} date.
     *
     * @param calendar
     */
    public void updateDate(Calendar calendar) {
        Dialog dialog = getDialog();

        // Does nothing while no dialog exists. The arguments are not changed either, so a
        // recreated dialog shows the original date again.
        if (dialog != null) {
            ((NortevanDatePickerDialog) dialog).updateDate(calendar);
        }
    }

    /**
     * Sets a {@link OnDateSetListener}.
     *
     * @param listener the {@link OnDateSetListener}
     */
    public void setOnDateSetListener(OnDateSetListener listener) {
        mListener = listener;
    }

    /**
     * Callback interface. Fires when user completes picking up a {@link Calendar} date.
     */
    public interface OnDateSetListener {

        /**
         * @param year       the selected year
         * @param monthOfYear the selected month (starting from 0, e.g. January = 0)
         * @param dayOfMonth the selected day of the month
         */
        public void onDateSet(int year, int monthOfYear, int dayOfMonth);
    }
}
