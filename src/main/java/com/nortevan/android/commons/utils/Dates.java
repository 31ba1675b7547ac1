package com.nortevan.android.commons.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.sun.istack.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Dates {

/**
 * DATE-TIME FORMAT DEFINITIONS
 * The ISO-8601 and the Google Plus dates must be parsed with the correspondent format.
 */

    public static final String ISO8601 = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSZ";
    public static final String ISO8601_NOMS = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * SimpleDateFormat keeps mutable state, so these shared instances must not be used by two
     * threads at once.
     */
    public static final SimpleDateFormat ISO8601_DATE_FORMAT = new SimpleDateFormat(ISO8601);
    public static final SimpleDateFormat ISO8601_NOMS_DATE_FORMAT = new SimpleDateFormat(ISO8601_NOMS);

    // examples:
    // 2012-03-04
    public static final String GOOGLE_PLUS = "yyyy-MM-dd";
    public static final SimpleDateFormat GOOGLE_PLUS_DATE_FORMAT = new SimpleDateFormat(GOOGLE_PLUS);



    /**
     * Parse a full ISO8601 date into a {@link Date} object.
     *
     * @param date an ISO8601 date {@link String}.
     * @return the same date parsed into a {@link Date} object.
     * @throws RuntimeException if the date is in an invalid format.
     */
    public static Date parseIso8601(String date) {
        Date result = null;
        try {
            // A trailing "Z" becomes "+0000" so the Z pattern letter can read UTC. The input must
            // also carry the seven fractional digits of ISO8601; S reads milliseconds, so only
            // the first three are kept.
            if (date.indexOf("Z") != -1) {
                date = date.replace("Z", "+0000").replaceFirst("(\\.\\d{3})\\d+", "$1");
                result = ISO8601_DATE_FORMAT.parse(date);
            } else {
                // A "+hh:mm" or "-hh:mm" offset is handled here. With "2012-03-04T10:00:00+01:00",
                // separator is 19 and the offset becomes "+0100". A fraction before the offset
                // does not fit ISO8601_NOMS, so it throws the RuntimeException below.
                int separator = Math.max(date.lastIndexOf("+"), date.lastIndexOf("-"));
                String twoDigitTimezone = date.charAt(separator) + date.substring(separator + 1, separator + 3);
                String twoDigitMinTimezone = date.substring(separator + 4, separator + 6);
                String timezone = twoDigitTimezone + twoDigitMinTimezone;
                String dateWithRfc822Timezone = date.substring(0, separator) + timezone;

                result = ISO8601_NOMS_DATE_FORMAT.parse(dateWithRfc822Timezone);
            }
        } catch (ParseException e) {
            throw new RuntimeException("Invalid ISO8601 date format");
        }
        return result;
    }

    /**
     * Parse a Google Plus date (given in {@link #GOOGLE_PLUS})
     * @param date String
     * @return parsed {@link Date} if successful or null if otherwise.
     */
    public @Nullable
    static Date parseGooglePlus(String date) {
        Date result = null;
        try {
            // DateFormat.parse reads only a leading match, so trailing text after the date is
            // ignored rather than rejected.
            result = GOOGLE_PLUS_DATE_FORMAT.parse(date);
        } catch (ParseException e) {
            // Unparseable dates give null.
        }
        return result;
    }

    /**
     * Prints a date in the ISO8601 format.
     *
     * @param date a {@link Date}
     * @return the date in the ISO8601 {@link String} representation.
     */
    public static String toIso8601(Date date) {
        String formatted = toIso8601(ISO8601_NOMS_DATE_FORMAT, date);
        // Turns the RFC 822 offset into ISO form, e.g. "2012-03-04T10:00:00+0100" becomes
        // "...+01:00". The index 22 assumes a four-digit year.
        return formatted.substring(0, 22) + ":" + formatted.substring(22);
    }

    /**
     * Prints a date in the given format.
     *
     * @param dateFormat in which to print the date
     * @param date a {@link Date}
     * @return the date in the {@link String} representation with the format given in the parameters.
     */
    public static String toIso8601(SimpleDateFormat dateFormat, Date date) {
        return dateFormat.format(date);
    }

    /**
     * Check if a Google + date is valid.
     *
     * @param date a {@link Date}
     * @return true if date is valid, false otherwise.
     */
    public static boolean isValidGooglePlusDate(@Nullable Date date) {
        // getYear() counts from 1900, so dates in 1900 or earlier are treated as invalid.
        return date != null && date.getYear() > 0;
    }

    // --------------------- FORMAT DATE RANGES ---------------------------------------------------

    /**
     * Shows a nicely formatted date range.
     * @param context The context.
     * @param fromIso8601 {@link Date} in ISO8601 {@link String} representation.
     * @param toIso8601 {@link Date} in ISO8601 {@link String} representation.
     * @return a nicely formatted date range.
     */
    public static String formatDateRange(Context context, String fromIso8601, String toIso8601) {
        // Either string failing to parse throws RuntimeException from parseIso8601.
        return formatDateRange(context, parseIso8601(fromIso8601), parseIso8601(toIso8601));
    }

    /**
     * Shows a nicely formatted date range.
     * @param context The context.
     * @param from {@link Date}
     * @param to {@link Date}
     * @return a nicely formatted date range.
     */
    public static String formatDateRange(Context context, Date from, Date to) {
        return formatDateRange(context, DAY_MONTH_YEAR_DATE_RANGE_FLAGS, from, to);
    }

    /**
     * Shows a nicely formatted date range.
     * @param context The context.
     * @param flags How to format.
     * @param from {@link Date}
     * @param to {@link Date}
     * @return a nicely formatted date range.
     */
    public static String formatDateRange(Context context, int flags, Date from, Date to) {
        // Both dates must be non-null.
        return formatDateRange(context, flags, from.getTime(), to.getTime());
    }

    /**
     * Shows a nicely formatted date range.
     * @param context The context.
     * @param flags How to format.
     * @param from the {@link Date}'s timestamp
     * @param to the {@link Date}'s timestamp
     * @return a nicely formatted date range.
     */
    public static String formatDateRange(Context context, int flags, long from, long to) {
        return DateUtils.formatDateRange(context, from, to, flags);
    }
    /**
     * Constant flags for {@link DateUtils#formatDateRange(android.content.Context, long, long, int)}
     * that show the day, month and year.
     */
    public static final int DAY_MONTH_YEAR_DATE_RANGE_FLAGS = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE;

    /**
     * Constant flags for {@link DateUtils#formatDateRange(android.content.Context, long, long, int)}
     * that show the day, month and year, abbreviated.
     */
    public static final int DATE_FORMAT = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL;

    // --------------------- FORMATS --------------------------------------------------------------

    /**
     *
     * @return the current time in ISO8601 in the {@link String} representation.
     */
    public static String nowInIso8601() {
        // The offset written is the device's default time zone.
        return toIso8601(new Date());
    }

} // end class
