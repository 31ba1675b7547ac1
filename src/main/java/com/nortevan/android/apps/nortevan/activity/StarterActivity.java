package com.nortevan.android.apps.nortevan.activity;

import android.os.Bundle;

/**
 * An activity that starts other activities for the views it holds.
 */
public interface StarterActivity {

    /**
     * @param clz    the activity to start
     * @param extras the extras of the intent
     */
    void startActivity(Class<?> clz, Bundle extras);
}
