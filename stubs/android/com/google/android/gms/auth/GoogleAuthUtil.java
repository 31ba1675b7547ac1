/*
 * Stand-in for Google Play services' GoogleAuthUtil, so the project's code runs here; not the real
 * service. The token is made from the account name, so the local API replacement can name the user.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    private static final String TOKEN_PREFIX = "google-token:";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null) {
            throw new GoogleAuthException("No account");
        }
        return TOKEN_PREFIX + accountName;
    }
}
