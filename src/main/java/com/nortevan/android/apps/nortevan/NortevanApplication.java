/*
 * Application object created once per process. onCreate builds the offers cache, publishes the
 * instance for the static get(), starts analytics and reloads the preferences before any screen
 * runs. The screens then share through it the cache, a flag telling the feed to redraw and the
 * latest location fix, which NavigationDrawerActivity writes on create and on every update.
 */
package com.nortevan.android.apps.nortevan;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import com.nortevan.android.apps.nortevan.analytics.Analytics;
import com.nortevan.android.apps.nortevan.memory.OffersCache;
import com.nortevan.android.apps.nortevan.utils.Preferences;

/**
 * Holds the state that the screens share: the offers cache, whether the feed must be redrawn and
 * the last location fix.
 */
public class NortevanApplication extends Application {

    /**
     * Null until onCreate runs, so get() returns null before then.
     */
    private static NortevanApplication mInstance;

    private OffersCache mOfferCache;

    /**
     * Starts false; only setOffersFeedDirty changes it.
     */
    private boolean mOffersFeedDirty;

    /**
     * The last location fix, null before the first one.
     */
    private Location mGoogleLocation;

    public static Context get() {
        return mInstance;
    }

    /**
     * The cache is built first: RoboGuice builds its injector on the first injection, and
     * CustomBindingsModule binds this cache.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mOfferCache = new OffersCache(this);
        mInstance = this;
        Analytics.init(this);
        Preferences.reload(this);
    }

    public OffersCache getOfferCache() {
        return mOfferCache;
    }

    public boolean isOffersFeedDirty() {
        return mOffersFeedDirty;
    }

    public void setOffersFeedDirty(boolean offersFeedDirty) {
        mOffersFeedDirty = offersFeedDirty;
    }

    public Location getGoogleLocation() {
        return mGoogleLocation;
    }

    public void setGoogleLocation(Location location) {
        mGoogleLocation = location;
    }

}
