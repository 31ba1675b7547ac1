/*
 * Stand-in for Google Play services' GoogleAuthException, so the project's code runs here.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
