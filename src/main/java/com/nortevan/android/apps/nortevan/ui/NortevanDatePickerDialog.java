/*
 * Shows a DatePicker inside an AlertDialog with OK and Cancel buttons. The dialog is its own
 * listener for OK only: that click reads the picker and calls OnDateSetListener, while Cancel just
 * dismisses. updateDate lets callers move the picker to the date of a Calendar after construction.
 */
package com.nortevan.android.apps.nortevan.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.holoeverywhere.widget.DatePicker;

import java.util.Calendar;

/**
 * A dialog with a {@link DatePicker}; its positive button hands the picked date to the listener.
 */
public class NortevanDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final DatePicker mDatePicker;
    private final OnDateSetListener mListener;

    /**
     * @param month zero-based (January = 0), as in {@link Calendar}
     */
    public NortevanDatePickerDialog(Context context, OnDateSetListener listener, int year, int month,
                                    int day) {
        super(context);
        mListener = listener;
        mDatePicker = new DatePicker(context);
        // No change listener: the date is read only when OK is pressed.
        mDatePicker.init(year, month, day, null);
        setView(mDatePicker);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
        // A null listener makes Cancel dismiss without calling anything.
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel),
                (DialogInterface.OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only BUTTON_POSITIVE is wired to this method, so it runs only for OK; with no listener
        // the click just closes the dialog.
        if (mListener != null) {
            // Commits a value typed in the picker before it is read.
            mDatePicker.clearFocus();
            mListener.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(),
                    mDatePicker.getDayOfMonth());
        }
    }

    public DatePicker getDatePicker() {
        return mDatePicker;
    }

    public void updateDate(Calendar calendar) {
        // Calendar.MONTH is zero-based like the picker, so it is passed without adjustment; March
        // 15 gives month 2, day 15.
        mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public interface OnDateSetListener {

        /**
         * @param monthOfYear zero-based (January = 0)
         */
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }
}
