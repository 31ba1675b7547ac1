/*
 * Supplies the date ranges for the search's date filter as "start|end" strings of Dates.toIso8601
 * values, plus a string resource label for each choice. build fills both static maps and records
 * the day of year it ran on. getQueryString compares that day with the current one and calls build
 * again when they differ, so the ranges follow the clock without a restart.
 */
package com.nortevan.android.apps.nortevan.activity.search.filters;

import android.content.Context;

import com.google.common.collect.Maps;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.commons.utils.Dates;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Date ranges for the date filter, built when the class loads and again on the first use of each
 * later day.
 */
public enum When {

    TODAY,
    TOMORROW,
    THIS_WEEK;

    /**
     * Shared by all constants and overwritten in place by each build call.
     */
    private static Map<When, String> mQueryString = Maps.newHashMap();
    private static Map<When, Integer> mFilterText = Maps.newHashMap();
    private static int mDay;

    static {
        build();
    }

    private static void build() {

        mFilterText.put(TODAY, R.string.when_today);
        mFilterText.put(TOMORROW, R.string.when_tomorrow);
        mFilterText.put(THIS_WEEK, R.string.when_this_week);

        //TODAY
        final Calendar calendar = Calendar.getInstance();
        mDay = calendar.get(Calendar.DAY_OF_YEAR);
        // Today's range begins at the current moment, not at midnight, and THIS_WEEK reuses the
        // same start.
        Date startToday = new Date();
        Date endToday = new Date();
        calendar.setTime(endToday);
        // Setting the maximum hour, minute and second moves the end to 23:59:59 of today.
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getMaximum(Calendar.SECOND));
        endToday = calendar.getTime();
        mQueryString.put(TODAY,
                Dates.toIso8601(startToday) + "|" + Dates.toIso8601(endToday));
        //TOMORROW
        Date startTomorrow = new Date();
        calendar.setTime(startTomorrow);
        // Calendar is lenient by default, so day 32 of a 31-day month rolls over to the 1st of the
        // next month when the time is computed.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE));
        // The minimum second plus one gives a start of 00:00:01 tomorrow.
        calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND) + 1);
        startTomorrow = calendar.getTime();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getMaximum(Calendar.SECOND));
        final Date endTomorrow = calendar.getTime();
        mQueryString.put(TOMORROW,
                Dates.toIso8601(startTomorrow) + "|" + Dates.toIso8601(endTomorrow));

        //THIS_WEEK
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getMaximum(Calendar.SECOND));
        final Date endThisWeek = calendar.getTime();
        mQueryString.put(THIS_WEEK,
                Dates.toIso8601(startToday) + "|" + Dates.toIso8601(endThisWeek));

    }

    /**
     * Returns the "start|end" range built on the current day.
     */
    public String getQueryString() {
        if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) != mDay) {
            build();
        }
        return mQueryString.get(this);
    }

    public String getFilterText(final Context context) {
        return context.getResources().getString(mFilterText.get(this));
    }

}
