/*
 * Declares a single click callback that receives the clicked view.
 */
package com.nortevan.android.commons.activity;

import android.view.View;

public interface ClickableActivity {
    public void onClick(View view);
}
