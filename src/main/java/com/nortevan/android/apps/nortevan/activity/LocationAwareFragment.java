package com.nortevan.android.apps.nortevan.activity;

/**
 * A fragment that NavigationDrawerActivity tells about the location.
 */
public interface LocationAwareFragment {

    /**
     * A new fix is in NortevanApplication.getGoogleLocation().
     */
    void onNewLocationReceived();

    /**
     * No fix has come yet.
     */
    void onWaitingForLocation();

    /**
     * The location updates have started.
     */
    void onLocationAcquired();

    /**
     * The location updates have stopped.
     */
    void onLocationDisconnected();
}
