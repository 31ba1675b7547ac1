/*
 * Keeps one Volley RequestQueue in a static field: get creates it on first use and then reuses it,
 * while newInstance replaces it on every call.
 */
package com.nortevan.android.commons.net.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestQueueFactory {

    private static RequestQueue INSTANCE = null;

    public static RequestQueue get(Context context){
        // The context passed on the first call builds the queue; contexts from later calls are
        // ignored while the queue exists.
        if(INSTANCE == null){
            INSTANCE = Volley.newRequestQueue(context);
        }

        return INSTANCE;
    }

    public static RequestQueue newInstance(Context context){
        INSTANCE = Volley.newRequestQueue(context);

        return INSTANCE;
    }
}
