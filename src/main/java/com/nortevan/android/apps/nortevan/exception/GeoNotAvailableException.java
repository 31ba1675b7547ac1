/*
 * Unchecked exception carrying no message, either bare or wrapping the causing exception.
 */
package com.nortevan.android.apps.nortevan.exception;

public class GeoNotAvailableException extends RuntimeException {
    public GeoNotAvailableException() {
    }

    public GeoNotAvailableException(Exception e) {
        super(e);
    }
}
