/*
 * Sets a view's visibility, silently ignoring a null view.
 */
package com.nortevan.android.apps.nortevan.utils;

import android.view.View;

public class Views {

    public static void setVisibility(View v, int visibility) {
        if (v != null)
            v.setVisibility(visibility);
    }
}
