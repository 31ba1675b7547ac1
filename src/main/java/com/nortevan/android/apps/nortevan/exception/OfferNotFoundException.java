/*
 * Unchecked exception built either bare or with a message string.
 */
package com.nortevan.android.apps.nortevan.exception;

public class OfferNotFoundException extends RuntimeException {
    public OfferNotFoundException(String s) {
        super(s);
    }

    public OfferNotFoundException(){}
}
