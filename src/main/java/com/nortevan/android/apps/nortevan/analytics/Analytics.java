/*
 * Defines integer codes for offer actions (seen through dislike) and keeps the application object
 * passed to init in a static field.
 */
package com.nortevan.android.apps.nortevan.analytics;

import com.nortevan.android.apps.nortevan.NortevanApplication;

public class Analytics {

    public static final int ACTION_SEEN = 1;

    public static final int ACTION_OPENED = 2;

    public static final int ACTION_BOUGHT = 3;

    public static final int ACTION_LIKE = 4;

    public static final int ACTION_DISLIKE = 5;

    private static NortevanApplication mContext;


    /**
     * Each call replaces the stored application.
     */
    public static void init(NortevanApplication context) {
        mContext = context;
    }


}
