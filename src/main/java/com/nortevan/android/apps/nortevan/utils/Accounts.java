package com.nortevan.android.apps.nortevan.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.bugsense.trace.BugSenseHandler;
import com.google.common.collect.Lists;
import com.nortevan.android.apps.nortevan.model.User;
import com.nortevan.android.apps.nortevan.sql.dao.IssuedOffersDao;
import com.nortevan.android.apps.nortevan.sql.dao.PaymentsDao;
import com.nortevan.android.apps.nortevan.usernotifier.UserAccountNotifier;
import com.nortevan.android.commons.model.Category;
import com.nortevan.android.commons.utils.Joiners;
import com.nortevan.android.commons.utils.SplitterUtils;

/**
 * Keeps the single Nortevan account in the AccountManager. Only the first account of ACCOUNT_TYPE
 * is ever read or changed.
 */
public class Accounts {

    private static final String ACCOUNT_TYPE = "com.nortevan";

    /**
     * Adds the Nortevan account to the AccountManager with the user's data and
     * reports the logged user to BugSense.
     *
     * @param context The context
     * @param user    The Nortevan user
     * @return the newly created Account, or null if it could not be added
     */
    public static Account addAccount(Context context, User user) {

        final AccountManager am = AccountManager.get(context);

        final Account account = new Account(user.getUsername(),
                ACCOUNT_TYPE);
        am.setAuthToken(account, "nortevan.authToken", user.getAccessToken());
        am.setUserData(account, "nortevan.user.email", user.getEmail());

        // AccountManager user data holds only strings. Enums are stored as their ordinal, for
        // example ordinal 1 becomes "1", and getUser parses them back. Reordering the enum
        // constants therefore changes the meaning of values already stored.
        Bundle userData = new Bundle();
        userData.putString("nortevan.user.email", user.getEmail());
        userData.putString("access_token", user.getAccessToken());
        userData.putString("user.slug", user.getSlug());
        userData.putString("nortevan.id", user.getId());
        userData.putString("firstName", user.getFirstName());
        userData.putString("lastName", user.getLastName());
        // Login provider has no null check, unlike the optional fields below.
        userData.putString("login_provider", "" + user.getLoginProvider().ordinal());
        if (user.getGender() != null)
            userData.putString("gender", "" + user.getGender().ordinal());
        if (user.getBirthday() != null)
            userData.putString("birthday", user.getBirthday());
        if (user.getPhoto() != null)
            userData.putString("photo", user.getPhoto());
        // Stored as comma-joined category slugs. An empty array is not written, so getUser leaves
        // the favourites unset.
        if (user.getFavCategories() != null && user.getFavCategories().length != 0)
            userData.putString("nortevan.user.fav.categories", Joiners.BY_COMMA.join(Category.categoryToSlugList(user.getFavCategories())));
        // Returns false when the account cannot be added, for example when it already exists.
        boolean accountAdded = am.addAccountExplicitly(account, null, userData);

        // Sync changes and BugSense data are applied only to a newly added account.
        if (accountAdded) {
            disableFakeSync(account, "com.nortevan.android.sso.fake");
            disableFakeSync(account, "com.nortevan.android.fake");

            // tell BugSense who is logged
            BugSenseHandler.addCrashExtraData("user_id", user.getId());
            BugSenseHandler.addCrashExtraData("is_logged", String.valueOf(true));

        }

        // Listeners hear IN even when the account was not added.
        UserAccountNotifier.notifyUserStatus(UserAccountNotifier.Status.IN);

        return accountAdded ?
                account :
                null;
    }

    /**
     * Updates the first Nortevan account and throws when there is none. Slug, id, token and
     * favourite categories are left unchanged.
     */
    public static void updateAccount(Context context, User user) {
        AccountManager accMgr = AccountManager.get(context);

        Account[] accounts = accMgr.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            throw new RuntimeException("Trying to update non-existing account");
        }

        Account account = accounts[0];

        accMgr.setUserData(account, "nortevan.user.email", user.getEmail());
        accMgr.setUserData(account, "firstName", user.getFirstName());
        accMgr.setUserData(account, "lastName", user.getLastName());
        accMgr.setUserData(account, "gender", user.getGender() != null ? "" + user.getGender().ordinal() : null);
        accMgr.setUserData(account, "birthday", user.getBirthday());
        accMgr.setUserData(account, "photo", user.getPhoto());

    }

    /**
     * Disables sync for the given authority
     *
     * @param nortevanAccount the current Account
     * @param authority      the authority to be disabled
     */
    private static void disableFakeSync(Account nortevanAccount, String authority) {
        // Cancels any pending sync, turns off automatic sync and marks the authority as not
        // syncable.
        ContentResolver.cancelSync(nortevanAccount, authority);
        ContentResolver.setSyncAutomatically(nortevanAccount, authority, false);
        ContentResolver.setIsSyncable(nortevanAccount, authority, 0);
    }

    /**
     * Removes the current Nortevan account together with its stored issued offers
     * and payments, clears the user preferences and reports the logout to BugSense.
     *
     * @param context The context
     */
    public static void removeAccount(final Context context) {
        // Does nothing when no account exists.
        final AccountManager am = AccountManager.get(context);
        Account account = getAccount(am);
        if (account != null) {
            BugSenseHandler.addCrashExtraData("user_id", "Not logged!");
            BugSenseHandler.addCrashExtraData("is_logged", String.valueOf(false));

            // Removal is asynchronous. The callback goes through a Handler created on the calling
            // thread, so that thread needs a Looper. Stored offers and payments are deleted only
            // after removal finishes.
            am.removeAccount(account, new AccountManagerCallback<Boolean>() {

                @Override
                public void run(AccountManagerFuture<Boolean> future) {

                    // remove all the stored issued offers
                    IssuedOffersDao issuedDataSource = new IssuedOffersDao(context);
                    issuedDataSource.open();
                    issuedDataSource.deleteAll();
                    issuedDataSource.close();

                    // remove all the stored payments
                    PaymentsDao paymentsDao = new PaymentsDao(context);
                    paymentsDao.open();
                    paymentsDao.deleteAll();
                    paymentsDao.close();

                }
            }, new Handler());
            // Rebinds the preferences first because removeUser writes through the static editor.
            // These steps and the OUT notice run before the callback above.
            Preferences.reload(context);
            Preferences.removeUser();

            UserAccountNotifier.notifyUserStatus(UserAccountNotifier.Status.OUT);

        }
    }

    /**
     * Rebuilds a User from the account's stored user data. Returns null when no Nortevan account
     * exists.
     */
    public static User getUser(final Context context) {
        AccountManager accMgr = AccountManager.get(context);


        Account[] accounts = accMgr.getAccountsByType(ACCOUNT_TYPE);

        User user = null;

        if (accounts.length != 0) {
            Account account = accounts[0];
            String userEmail = accMgr.getUserData(account,
                    "nortevan.user.email");
            String accessToken = accMgr.getUserData(account,
                    "access_token");
            String nortevanId = accMgr.getUserData(account,
                    "nortevan.id");

            String userSlug = accMgr.getUserData(account,
                    "user.slug");


            String lastName = accMgr.getUserData(account,
                    "lastName");
            String firstName = accMgr.getUserData(account,
                    "firstName");

            user = new User();
            // Username is filled from the stored email.
            user.setUsername(userEmail);
            user.setEmail(userEmail);
            user.setAccessToken(accessToken);
            user.setId(nortevanId);
            user.setSlug(userSlug);
            user.setLastName(lastName);
            user.setFirstName(firstName);


            // Optional fields are set only when present. Gender and provider are stored as ordinal
            // strings.
            if (accMgr.getUserData(account, "gender") != null) {
                Integer gender = Integer.parseInt(accMgr.getUserData(account, "gender"));
                user.setGender(gender);
            }

            if (accMgr.getUserData(account, "birthday") != null) {
                String birthday = accMgr.getUserData(account, "birthday");
                user.setBirthday(birthday);
            }

            if (accMgr.getUserData(account, "login_provider") != null) {
                Integer provider = Integer.parseInt(accMgr.getUserData(account, "login_provider"));
                user.setLoginProvider(provider);
            }


            if (accMgr.getUserData(account, "photo") != null) {
                String photo = accMgr.getUserData(account, "photo");
                user.setPhoto(photo);
            }


            if (accMgr.getUserData(account, "nortevan.user.fav.categories") != null) {
                // Splits the comma-joined slugs written by addAccount.
                String[] categories = Lists.newArrayList(SplitterUtils.ON_COMMA.split(accMgr.getUserData(account, "nortevan.user.fav.categories"))).toArray(new String[0]);
                user.setFavCategories(Category.slugToCategoryList(categories));
            }


        }
        return user;
    }


    /**
     * True whenever a Nortevan account exists, even if its data is incomplete.
     */
    public static boolean isLogged(Context context) {
        return getUser(context) != null;
    }

    public static void finishIfLogged(Activity activity) {
        if (isLogged(activity))
            activity.finish();
    }

    /**
     * Gets the Nortevan account.
     *
     * @param am The Android account manager
     * @return the current Nortevan account or null if there is none
     */
    public static Account getAccount(AccountManager am) {
        Account[] accounts = am.getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ?
                accounts[0] :
                null;
    }

    public static Account getNortevanAccount(Context context) {
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ?
                accounts[0] :
                null;
    }


    /**
     * Requires a logged-in user, because getUser returns null otherwise.
     */
    public static boolean equalsWithCurrentUserById(Context context, String id) {
        return getUser(context).getId().equals(id);
    }
}
