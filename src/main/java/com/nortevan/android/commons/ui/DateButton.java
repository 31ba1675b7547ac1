package com.nortevan.android.commons.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.nortevan.android.commons.utils.Dates;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Custom button with date as a text, formatted with the standard Android {@link DateUtils}. Updates its text when the locale
 * changes.
 */
public class DateButton extends Button {
    public static final String TAG = DateButton.class.getSimpleName();

    private static final String DEFAULT_DATE_FORMAT = "yyyy/MM/dd";
    /**
     * Passed to DateUtils.formatDateTime; setDateFormatFlags replaces it, and it is saved and
     * restored with the instance state.
     */
    private static final int DEFAULT_DATE_FORMAT_FLAGS = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE;

    private final DateFormat mDateFormat;

    private Calendar mCurrentDate;
    private int mEmptyTextResId;
    private int mDateFormatFlags;
    private Locale mCurrentLocale;
    private boolean mEmptyTextShowing;

    public DateButton(Context context) {
        super(context);
        // The flags must be set before init, because init already formats the button text with
        // them.
        mDateFormat = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
        mDateFormatFlags = DEFAULT_DATE_FORMAT_FLAGS;
        init(context, null, 0);
    }

    public DateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDateFormat = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
        mDateFormatFlags = DEFAULT_DATE_FORMAT_FLAGS;
        init(context, attrs, 0);
    }

    public DateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDateFormat = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
        mDateFormatFlags = DEFAULT_DATE_FORMAT_FLAGS;
        init(context, attrs, defStyle);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // The month saved here is Calendar's 0-based value, so January is stored as 0.
        return new SavedState(superState, getYear(), getMonth(), getDayOfMonth(), mDateFormatFlags, mEmptyTextResId, mEmptyTextShowing);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // The flags and empty-text resource are restored before the branch below, because both
        // branches read them to rebuild the text.
        setDate(ss.mYear, ss.mMonth, ss.mDay);
        mEmptyTextShowing = ss.mShowingEmptyText;
        mEmptyTextResId = ss.mEmptyText;
        mDateFormatFlags = ss.mDateFormatFlags;
        // See what we need to display
        if (mEmptyTextShowing) {
            showEmptyText();
        } else {
            showDateText();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setCurrentLocale(newConfig.locale);
    }

    /**
     * Update the date in the button.
     * 
     * @param iso8601
     *            The plaintext of the string to parse
     */
    public void updateDate(String iso8601) {
        final Calendar isoDate = Calendar.getInstance();
        final Date date = Dates.parseIso8601(iso8601);
        isoDate.setTime(date);
        updateDate(isoDate);
    }

    /**
     * Update the date in the button.
     * 
     * @param date
     *            New date
     */
    public void updateDate(Calendar date) {
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH);
        // Calendar.DATE and Calendar.DAY_OF_MONTH are the same field.
        int dayOfMonth = date.get(Calendar.DATE);
        updateDate(year, month, dayOfMonth);
    }

    /**
     * Update the date in the button.
     * 
     * @param year
     *            The year.
     * @param month
     *            The month.
     * @param dayOfMonth
     *            The day of month.
     */
    public void updateDate(int year, int month, int dayOfMonth) {
        // An identical year, month and day leaves the text untouched, so an unchanged date costs
        // no reformatting.
        if (isNewDate(year, month, dayOfMonth)) {
            setDate(year, month, dayOfMonth);
            updateDateText();
        }
    }

    /**
     * Check whether or not the empty text is showing.
     * 
     * @return true when the empty text is showing
     */
    public boolean isEmptyTextShowing() {
        return mEmptyTextShowing;
    }

    /**
     * Show the empty text instead of the date.
     */
    public void showEmptyText() {
        // setEmptyText must have been called first: with the resource id still 0, getString throws
        // Resources.NotFoundException.
        setText(getContext().getString(mEmptyTextResId));
        mEmptyTextShowing = true;
    }

    /**
     * Show the date instead of the empty text.
     */
    public void showDateText() {
        updateDateText();
        mEmptyTextShowing = false;
    }

    public void setDateFormatFlags(int flags) {
        mDateFormatFlags = flags;
        updateDateText();
    }

    /**
     * Set the text that will be shown when {@link #showEmptyText} is called.
     * 
     * @param message
     *            The empty text
     */
    public void setEmptyText(int message) {
        mEmptyTextResId = message;
    }

    /**
     * Get the year.
     * 
     * @return The year.
     */
    public int getYear() {
        return mCurrentDate.get(Calendar.YEAR);
    }

    /**
     * Get the month.
     * 
     * @return The month.
     */
    public int getMonth() {
        return mCurrentDate.get(Calendar.MONTH);
    }

    /**
     * Get the day of month.
     * 
     * @return The day of month.
     */
    public int getDayOfMonth() {
        return mCurrentDate.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * @return Currently set date.
     */
    public Calendar getCurrentDate() {
        return mCurrentDate;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        setCurrentLocale(Locale.getDefault());
        // mCurrentDate is null until setCurrentLocale creates it, so the locale must be set before
        // this line.
        mCurrentDate.setTimeInMillis(System.currentTimeMillis());
        setDate(mCurrentDate.get(Calendar.YEAR), mCurrentDate.get(Calendar.MONTH), mCurrentDate.get(Calendar.DAY_OF_MONTH));
        updateDateText();
    }

    /** Update button text with the date we have. */
    private void updateDateText() {
        // Formats the whole instant, so with time flags the time of day kept in mCurrentDate shows
        // too.
        setText(DateUtils.formatDateTime(getContext(), mCurrentDate.getTimeInMillis(), mDateFormatFlags));
    }

    /**
     * Check whether the date we got is new or the same.
     * 
     * @param year
     *            The year.
     * @param month
     *            The month.
     * @param dayOfMonth
     *            The day of month.
     * @return Whether the passed date is new.
     */
    private boolean isNewDate(int year, int month, int dayOfMonth) {
        return (mCurrentDate.get(Calendar.YEAR) != year || mCurrentDate.get(Calendar.MONTH) != month || mCurrentDate
                .get(Calendar.DAY_OF_MONTH) != dayOfMonth);
    }

    /**
     * Set the current date.
     * 
     * @param year
     *            The year.
     * @param month
     *            The month.
     * @param dayOfMonth
     *            The day of month.
     */
    private void setDate(int year, int month, int dayOfMonth) {
        // Only year, month and day change; time fields stay. Calendar is lenient by default, so
        // month 0 with day 32 becomes February 1.
        mCurrentDate.set(year, month, dayOfMonth);
    }

    private void setCurrentLocale(Locale locale) {
        // On the first call mCurrentLocale is null, so equals returns false and the calendar gets
        // created.
        if (locale.equals(mCurrentLocale)) {
            return;
        }
        mCurrentLocale = locale;
        mCurrentDate = getCalendarForLocale(mCurrentDate, locale);
        // If showing the empty text, then don't update the date
        if (!mEmptyTextShowing) {
            updateDateText();
        }
    }

    /**
     * The new calendar keeps the same instant; only locale-dependent rules such as the first day
     * of the week change.
     */
    private Calendar getCalendarForLocale(Calendar oldCalendar, Locale locale) {
        if (oldCalendar == null) {
            return Calendar.getInstance(locale);
        } else {
            final long currentTimeMillis = oldCalendar.getTimeInMillis();
            final Calendar newCalendar = Calendar.getInstance(locale);
            newCalendar.setTimeInMillis(currentTimeMillis);
            return newCalendar;
        }
    }

    /**
     * writeToParcel and the Parcel constructor must keep the same field order, or restored values
     * shift into the wrong fields.
     */
    private static class SavedState extends BaseSavedState {
        private final int mYear;
        private final int mMonth;
        private final int mDay;
        private final int mEmptyText;
        private final int mDateFormatFlags;
        private final boolean mShowingEmptyText;

        /**
         * Constructor called from {@link DateButton#onSaveInstanceState()}
         */
        private SavedState(Parcelable superState, int year, int month, int day, int dateFormatFlags, int emptyText, boolean showingEmptyText) {
            super(superState);
            mYear = year;
            mMonth = month;
            mDay = day;
            mEmptyText = emptyText;
            mDateFormatFlags = dateFormatFlags;
            mShowingEmptyText = showingEmptyText;
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        private SavedState(Parcel in) {
            super(in);
            mYear = in.readInt();
            mMonth = in.readInt();
            mDay = in.readInt();
            mEmptyText = in.readInt();
            mDateFormatFlags = in.readInt();
            // The boolean travels as one byte: 1 for true, 0 for false.
            mShowingEmptyText = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mYear);
            dest.writeInt(mMonth);
            dest.writeInt(mDay);
            dest.writeInt(mEmptyText);
            dest.writeInt(mDateFormatFlags);
            dest.writeByte((byte) (mShowingEmptyText ? 1 : 0));
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
