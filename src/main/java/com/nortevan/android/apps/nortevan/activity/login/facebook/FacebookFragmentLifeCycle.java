package com.nortevan.android.apps.nortevan.activity.login.facebook;

import android.content.Intent;
import android.os.Bundle;

/**
 * Lifecycle hooks a Fragment forwards to a helper object. onCreate has to be forwarded before the
 * others: the shown implementation sets the active session there, and onResume, onPause and the
 * remaining hooks read that session back.
 */
public interface FacebookFragmentLifeCycle {

    /**
     * Activity method must be called first from the Fragment
     * {@link android.support.v4.app.Fragment#onCreate(android.os.Bundle)}
     *
     * @param savedInstanceState the Fragment {@link android.support.v4.app.Fragment#onCreate(android.os.Bundle)}
     *                           <tt>savedInstanceState</tt> argument.
     */
    public void onCreate(Bundle savedInstanceState);

    /**
     * Delegate the Fragment {@link android.support.v4.app.Fragment#onResume()} method
     */
    public void onResume();

    /**
     * Delegate the {@link android.support.v4.app.Fragment#onPause()} method
     */
    public void onPause();

    /**
     * Delegate the {@link android.support.v4.app.Fragment#onDestroy()}
     */
    public void onDestroy();

    /**
     * Delegate the {@link android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent)} method.
     *
     * @param requestCode the Fragment {@link android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent)}
     *                    <tt>requestCode</tt> argument.
     * @param resultCode  the Fragment {@link android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent)}
     *                    <tt>resultCode</tt> argument.
     * @param data        the Fragment {@link android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent)}
     *                    <tt>data</tt> argument.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Delegate the Fragment {@link android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)}  method
     *
     * @param outState the Fragment {@link android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)}
     *                 <tt>outState</tt> argument.
     */
    public void onSaveInstanceState(Bundle outState);
}
