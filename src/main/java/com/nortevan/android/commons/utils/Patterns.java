package com.nortevan.android.commons.utils;

import java.util.regex.Pattern;

/**
 * Those patterns not included inside the Android's Patterns utility goes here.
 */
public class Patterns {

    /**
     * Only static members; the private constructor blocks instantiation outside the class.
     */
    private Patterns() {}

    /**
     * Matches an offer share link and captures the offer's 24-character id.
     */
    public static final Pattern SHARE_OFFER = Pattern.compile("^http:\\/\\/shop\\.example\\/offers\\/([\\w]{24})\\/?.*$");

} // end class
