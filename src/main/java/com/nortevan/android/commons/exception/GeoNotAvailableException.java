/*
 * Unchecked exception, with or without a wrapped cause, so callers need not declare it.
 */
package com.nortevan.android.commons.exception;

public class GeoNotAvailableException extends RuntimeException {
    public GeoNotAvailableException() {
        super();
    }

    public GeoNotAvailableException(Exception e) {
        super(e);
    }
}
