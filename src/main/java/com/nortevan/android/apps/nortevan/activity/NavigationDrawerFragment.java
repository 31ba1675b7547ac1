package com.nortevan.android.apps.nortevan.activity;

/**
 * A fragment that NavigationDrawerActivity shows from its drawer.
 */
public interface NavigationDrawerFragment {

    /**
     * @return the string resource of the action bar title while the fragment is shown
     */
    int getTitle();

    /**
     * @return the menu resource inflated while the fragment is shown
     */
    int getMenu();
}
