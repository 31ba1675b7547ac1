/*
 * Wraps support-library fragment work for a FragmentActivity: replacing the fragment shown in a
 * container layout, finding fragments by tag or id, and converting between an Intent and a
 * fragment arguments Bundle. The two converters form a round trip through ARGUMENTS_URI: the
 * intent's data URI is stored under that key beside the extras, then moved back into the intent's
 * data.
 */
package com.nortevan.android.commons.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class Fragments {

    /**
     * Key under which the intent's data URI sits inside the arguments Bundle.
     */
    private static final String ARGUMENTS_URI = "_uri";

    public static void performTransaction(FragmentActivity activity, Fragment fragment, int layout) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(layout, fragment);
        transaction.commit();
    }

    public static void performTransaction(FragmentActivity activity, Fragment fragment, int layout,
                                          String tag) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // The tag lets findByTag locate this fragment later.
        transaction.replace(layout, fragment, tag);
        transaction.commit();
    }

    public static Fragment findByTag(FragmentActivity activity, String tag) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        return fragmentManager.findFragmentByTag(tag);
    }

    public static Fragment findyById(FragmentActivity activity, int id) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        return fragmentManager.findFragmentById(id);
    }


    // --------------------- ARGUMENTS & INTENTS --------------------------------------------------

    public static Bundle intentToArguments(Intent intent) {
        Bundle arguments = new Bundle();
        // A null intent yields an empty Bundle.
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                arguments.putParcelable(ARGUMENTS_URI, uri);
            }
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Copied after the URI, so an extra named ARGUMENTS_URI would replace it.
                arguments.putAll(intent.getExtras());
            }
        }
        return arguments;
    }

    public static Intent argumentsToIntent(Bundle arguments) {
        Intent intent = new Intent();
        // Null arguments yield an empty Intent.
        if (arguments != null) {
            Uri uri = arguments.getParcelable(ARGUMENTS_URI);
            if (uri != null) {
                intent.setData(uri);
            }
            intent.putExtras(arguments);
            // The URI travels as the intent's data, not as an extra.
            intent.removeExtra(ARGUMENTS_URI);
        }
        return intent;
    }

} // end class
