/*
 * Keeps one shared Volley request queue in a static field. get creates it on first use and then
 * returns the same queue, while newInstance always replaces it.
 */
package com.nortevan.android.apps.nortevan.net.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestQueueFactory {
    private static RequestQueue INSTANCE = null;

    /**
     * The context matters only on the call that creates the queue, and later calls ignore it.
     */
    public static RequestQueue get(Context context) {
        if (INSTANCE == null) {
            INSTANCE = Volley.newRequestQueue(context);
        }

        return INSTANCE;
    }

    public static RequestQueue newInstance(Context context) {
        INSTANCE = Volley.newRequestQueue(context);
        return INSTANCE;
    }
}
