/*
 * Stand-in for Google Play services' PlusClient, so the project's code runs here; not the real
 * sign-in service. connect() reports, on the main thread, either a connection with the device's
 * first Google account (AccountManager, type "com.google") or, when there is none, a failed
 * connection with ConnectionResult.INVALID_ACCOUNT.
 */
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.Person;

import java.util.Locale;

public class PlusClient {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    /**
     * Google+ gender "other".
     */
    private static final int GENDER_OTHER = 2;

    private final Context mContext;
    private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
    private final GooglePlayServicesClient.OnConnectionFailedListener mFailedListener;
    private String mAccountName;
    private boolean mConnecting;
    private boolean mConnected;

    private PlusClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                       GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        mContext = context;
        mCallbacks = callbacks;
        mFailedListener = failedListener;
    }

    public void connect() {
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                Account[] accounts = AccountManager.get(mContext).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
                if (accounts.length == 0) {
                    mFailedListener.onConnectionFailed(
                            new ConnectionResult(ConnectionResult.INVALID_ACCOUNT, null));
                    return;
                }
                mAccountName = accounts[0].name;
                mConnected = true;
                mCallbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void clearDefaultAccount() {
        mAccountName = null;
    }

    public String getAccountName() {
        return mAccountName;
    }

    /**
     * A person named from the account: "ana.diaz@example.com" is the id, "ana.diaz" the given name.
     */
    public Person getCurrentPerson() {
        if (mAccountName == null) {
            return null;
        }
        int at = mAccountName.indexOf('@');
        String local = at < 0 ? mAccountName : mAccountName.substring(0, at);
        return new Person(mAccountName, new Person.Name(local, ""), Locale.getDefault().getLanguage(),
                GENDER_OTHER);
    }

    public static class Builder {

        private final Context mContext;
        private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
        private final GooglePlayServicesClient.OnConnectionFailedListener mFailedListener;

        public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                       GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
            mContext = context;
            mCallbacks = callbacks;
            mFailedListener = failedListener;
        }

        /**
         * Kept for the callers; the stand-in writes no activities.
         */
        public Builder setVisibleActivities(String... activityTypes) {
            return this;
        }

        public PlusClient build() {
            return new PlusClient(mContext, mCallbacks, mFailedListener);
        }
    }
}
