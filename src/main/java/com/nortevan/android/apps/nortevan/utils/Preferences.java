/*
 * Static helpers over the app's default SharedPreferences. reload caches the preferences and one
 * shared Editor in static fields, and the getters and setters here dereference them, so reload
 * must run before any other call. Each write commits at once, and lists are kept as comma-joined
 * strings. Version code and name come from PackageManager. The token helpers combine a stored
 * serialized OAuth token with the "com.nortevan" account in AccountManager.
 */
package com.nortevan.android.apps.nortevan.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.nortevan.android.apps.nortevan.NortevanApplication;
import com.nortevan.android.apps.nortevan.activity.offers.MainActivity2;
import com.nortevan.android.apps.nortevan.memory.OffersCache;
import com.nortevan.android.apps.nortevan.model.User;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.utils.Joiners;
import com.nortevan.android.commons.utils.SplitterUtils;

import java.util.List;

@SuppressWarnings("deprecation")
public final class Preferences {


    /**
     * One editor is reused by every setter, so each commit writes whatever edits are pending on
     * it, whoever made them.
     */
    private static SharedPreferences.Editor editor;
    private static SharedPreferences prefs;




    /**
     * Calling this again replaces both fields, and any uncommitted edits on the earlier editor are
     * dropped with it.
     */
    public static void reload(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }

    public static SharedPreferences getSharedPrefs() {
        return prefs;
    }


    /**
     * Removes every key in the default preferences, not only the user keys listed in removeUser.
     */
    public static void clearAll() {

        editor.clear();
        editor.commit();

    }

    public static final String VERSION_NAME_KEY =
            "version";

    /**
     * The version code is kept as a string, which getSavedVersionCode parses back.
     */
    public static final String VERSION_CODE_KEY =
            "version_code";

    public static final String GOOGLE_PLUS_SIGNED_IN =
            "com.nortevan.android.google.signin.GOOGLE_PLUS_SIGNED_IN";
    public static final String KEY_GOOGLE_PLUS_TOKEN =
            "com.nortevan.android.KEY_GOOGLE_PLUS_TOKEN";

    public static final String FACEBOOK_SIGNED_IN =
            "com.nortevan.android.facebook.signin.FACEBOOK_SIGNED_IN";

    public static final String VALIDATED_APP =
            "com.nortevan.android.landing.VALIDATED";

    public static final String WISHED_OFFERS =
            "com.nortevan.android.detail.WISHED_OFFER";

    public final static String KEY_OFFER_BEFORE_SIGNUP =
            "com.nortevan.android.preferences.OFFER_BEFORE_SIGN_UP";

    public final static String USER_ID_KEY =
            "user_id";

    public final static String REQUEST_TOKEN_KEY =
            "request_token";

    public final static String REQUEST_SECRET_KEY =
            "request_secret";

    public final static String USERNAME_KEY =
            "username";

    /**
     * Returns the application token name built from the device model
     *
     * @return the application token name
     */
    public static final String getApplicationTokenName() {
        String model = Build.MODEL;
        // Slashes become spaces, so a model named "A/B" gives "Nortevan @ A B".
        model = model.replace('/', ' ');
        return String.format("%s @ %s",
                "Nortevan",
                model);
    }

    /**
     * Removes all preferences for the user (tokens, email etc.) @ logout
     */
    public static void removeUser() {
        // Each remove commits on its own, so this runs ten separate commits. Absent keys are left
        // as they are.
        remove("access_secret");
        remove("nortevan.authToken");
        remove("serialized_token");


        remove("access_token");
        remove("nortevan.user.email");
        remove("user.slug");
        remove("nortevan.username");

        remove("lastName");
        remove("firstName");
        remove("gender");

        remove(Preferences.KEY_GOOGLE_PLUS_TOKEN);

    }

    /**
     * Returns the first account of type "com.nortevan", or null when none exists, the same lookup
     * as Accounts.getAccount.
     */
    public static Account getAccount(AccountManager am) {
        Account[] accounts = am.getAccountsByType("com.nortevan");
        return accounts.length > 0 ?
                accounts[0] :
                null;
    }


    /**
     * Disables sync for the given authority
     *
     * @param nortevanAccount the current Account
     * @param authority      the authority to be disabled
     */
    private static void disableFakeSync(Account nortevanAccount, String authority) {
        // Cancels any queued sync, stops automatic syncing, then sets syncable to 0 to mark the
        // authority as not syncable for this account.
        ContentResolver.cancelSync(nortevanAccount, authority);
        ContentResolver.setSyncAutomatically(nortevanAccount, authority, false);
        ContentResolver.setIsSyncable(nortevanAccount, authority, 0);
    }

    public static void setLastSignUpOfferId(String offerId) {
        // Stores only the id; getLastSignUpOffer resolves it against the offer cache later.
        putString(Preferences.KEY_OFFER_BEFORE_SIGNUP, offerId);
    }

    public static Offer getLastSignUpOffer(Context context) {
        // The context must be the NortevanApplication instance, or the cast throws
        // ClassCastException.
        NortevanApplication sivApp = (NortevanApplication) context;

        // With no saved id, the cache lookup runs with the empty string.
        String offerId = prefs.getString(Preferences.KEY_OFFER_BEFORE_SIGNUP, "");


        OffersCache offerCache = sivApp.getOfferCache();
        return offerCache.findOfferById(offerId);
    }

    public static void updateRequestToken(String token, String secret) {
        // Token and secret are committed together in one write.
        editor.putString(REQUEST_TOKEN_KEY, token);
        editor.putString(REQUEST_SECRET_KEY, secret);
        editor.commit();
    }

    public static String getRequestToken() {
        // Returns null when no request token was stored.
        return prefs.getString(REQUEST_TOKEN_KEY, null);
    }

    public static String getRequestSecret() {
        return prefs.getString(REQUEST_SECRET_KEY, null);
    }

    public static void updateSerializedOAuthToken(String serializedToken) {
        editor.putString("serialized_token", serializedToken);
        editor.commit();
    }

    public static String getSerializedOAuthToken() {
        return prefs.getString("serialized_token", null);
    }

    public static boolean hasTokens(Context context) {
        Account account = Accounts.getNortevanAccount(context);
        // True only when an account exists and the serialized token is non-null and non-empty.
        return account != null && !TextUtils.isEmpty(getSerializedOAuthToken());
    }

    public static void invalidateToken(Context context) {

        AccountManager manager = AccountManager.get(context);
        // A null value removes the key, so hasTokens returns false afterwards even though the
        // account remains.
        updateSerializedOAuthToken(null);

        Account account = Accounts.getNortevanAccount(context);
        // Reads the cached token of type "nortevan" without prompting, then invalidates it in the
        // account manager's cache for account type "com.nortevan".
        String token = manager.peekAuthToken(account, "nortevan");
        manager.invalidateAuthToken("com.nortevan", token);

    }

    public static void updateAccountInfo(User user) {
        // Only commits whatever edits are pending on the shared editor.
        editor.commit();
    }


    public static void set(String key) {
        // Flags are stored as the string "1", and isSet checks only that a value is present.
        editor.putString(key, "1");
        editor.commit();
    }

    public static void clear(String key) {
        // putString with null removes the key, so isSet then returns false.
        editor.putString(key, null);
        editor.commit();
    }

    public static boolean isSet(String key) {
        // Any stored string counts as set, not only "1". A key holding a non-string value makes
        // getString throw ClassCastException.
        return prefs.getString(key, null) != null;
    }

    public static Integer getCurrentVersionCode(Context context) {

        PackageManager pm = context.getPackageManager();
        Integer versionCode = 0;
        try {
            // Looks up the package named after MainActivity2's Java package, which can differ from
            // the context.getPackageName() used by getCurrentVersionName.
            PackageInfo info = pm.getPackageInfo(
                    MainActivity2.class.getPackage().getName(), 0);
            versionCode = info.versionCode;

        } catch (PackageManager.NameNotFoundException nnfe) {
        }

        // Returns 0 when the package is not found.
        return versionCode;
    }

    public static Integer getSavedVersionCode() {
        // Parses the string saved by updateVersionCode. With nothing saved it gives 0, and a
        // non-numeric value throws NumberFormatException.
        return Integer.valueOf(getString(VERSION_CODE_KEY, "0"));
    }

    public static void updateVersionCode(Context context) {
        Integer versionCode = getCurrentVersionCode(context);
        // Written as a string, so a version code of 42 is stored as "42".
        editor.putString(VERSION_CODE_KEY, String.valueOf(versionCode));
        editor.commit();
    }

    public static String getCurrentVersionName(Context context) {

        PackageManager pm = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo info = pm.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = info.versionName;

        } catch (PackageManager.NameNotFoundException nnfe) {
        }

        // Returns "" when the package is not found.
        return versionName;
    }

    public static String getString(String key, String value) {
        return prefs.getString(key, value);
    }

    public static void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public static void remove(String key) {
        editor.remove(key);
        editor.commit();
    }

    public static Integer getInt(String key, int value) {
        return prefs.getInt(key, value);
    }

    public static void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public static long getLong(String key, long value) {
        return prefs.getLong(key, value);
    }

    public static long getLongFromString(String key, long value) {
        // The default is turned into a string first so a missing key still parses: a default of 5
        // reads "5" and returns 5.
        String stringValue = prefs.getString(key, String.valueOf(value));
        return Long.valueOf(stringValue);
    }

    public static void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public static boolean getBoolean(String key, boolean value) {
        return prefs.getBoolean(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void pushToArrayString(String key, String value) {
        // A missing key yields "", and omitEmptyStrings turns that into an empty list instead of
        // one empty entry. So pushing "c" onto nothing stores "c", and onto "a,b" stores "a,b,c".
        // Duplicates are appended as well.
        String stringValue = prefs.getString(key, "");

        List<String> valuesArray = Lists.newArrayList(SplitterUtils.ON_COMMA.omitEmptyStrings().split(stringValue));
        valuesArray.add(value);

        editor.putString(key, Joiners.BY_COMMA.join(valuesArray));
        editor.commit();
    }

    public static void removeFromArrayString(String key, String value) {
        // When the key is missing, the default is the value itself, so the split gives [value].
        // Removing it leaves nothing, and "" is stored.
        String stringValue = prefs.getString(key, value);

        List<String> valuesArray = Lists.newArrayList(SplitterUtils.ON_COMMA.split(stringValue));

        // Removes only the first equal entry, so "a,b,a" minus "a" gives "b,a".
        valuesArray.remove(value);

        editor.putString(key, Joiners.BY_COMMA.join(valuesArray));
        editor.commit();
    }

}
