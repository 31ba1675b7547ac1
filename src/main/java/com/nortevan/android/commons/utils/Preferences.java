package com.nortevan.android.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Provides some utility methods for reading and storing values in the default shared preferences.
 * <p/>
 * NOTE: ALWAYS call {@link #reload(android.content.Context)} first.
 * <p/>
 * Calls like {@link #pushToArrayString(String, String)} or {@link #removeFromArrayString(String, String)} keep a
 * list of strings as a single comma-separated value.
 * <p/>
 */
public final class Preferences {

    /**
     * Both stay null until reload() runs, and every other method dereferences them.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    public static void reload(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // One editor is shared by all methods, and each put commits it synchronously.
        editor = prefs.edit();
    }

    public static SharedPreferences getSharedPrefs() {
        return prefs;
    }

    /**
     * Clears all the stored preferences.
     */
    public static void clearAll() {
        editor.clear();
        editor.commit();
    }

    // ------------------------ GET PRIMITIVES ---------------------------------------------------

    public static long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public static long getLongFromString(String key, long defValue) {
        // The value is stored as a string; non-numeric text throws NumberFormatException.
        String saved = prefs.getString(key, String.valueOf(defValue));
        return Long.valueOf(saved);
    }

    public static void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void pushToArrayString(String key, String value) {
        String values = prefs.getString(key, "");
        // Values must not contain commas, since entries are split on them. An empty value is an
        // empty list.
        List<String> valuesArray = values.isEmpty() ? Lists.<String>newArrayList() : Lists.newArrayList(SplitterUtils.ON_COMMA.split(values));
        valuesArray.add(value);
        editor.putString(key, Joiners.BY_COMMA.join(valuesArray));
        editor.commit();
    }

    public static void removeFromArrayString(String key, String value) {
        String values = prefs.getString(key, value);
        List<String> valuesArray = Lists.newArrayList(SplitterUtils.ON_COMMA.split(values));
        // Only the first matching entry is removed.
        valuesArray.remove(value);
        editor.putString(key, Joiners.BY_COMMA.join(valuesArray));
        editor.commit();
    }

} // end class
