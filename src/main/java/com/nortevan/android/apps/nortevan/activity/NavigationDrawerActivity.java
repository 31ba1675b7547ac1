/*
 * Base activity that wires a drawer once the subclass sets its content and, alongside that, feeds
 * location fixes into NortevanApplication. onCreate seeds the shared fix with the newest last
 * known location. onStart and onStop bracket the period in which provider updates may run, but
 * updates are registered only when a subclass has also called
 * requestLocationPeriodicUpdates(true). Opening and closing the drawer both invalidate the options
 * menu, so onCreateOptionsMenu can hide the content's items while the drawer shows. Subclasses
 * hook in through onConnected, onDisconnected, onLocationChanged and onMenuDrawerItemClick.
 */
package com.nortevan.android.apps.nortevan.activity;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.nortevan.android.apps.nortevan.NortevanApplication;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.offers.NavigationDrawerAdapter;

/**
 * An activity with a navigation drawer, the ListView R.id.left_drawer inside the DrawerLayout
 * R.id.drawer_layout of its content, toggled by the home button. It also follows the device's
 * location from the GPS and network providers while it is started; each fix is kept in
 * NortevanApplication.
 */
public abstract class NavigationDrawerActivity extends RoboSherlockFragmentActivity implements LocationListener {

    /**
     * Order matters in onCreate: on equal fix times the strict comparison keeps the earlier
     * provider, so GPS wins a tie.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /**
     * A new fix is delivered at most once a minute, and only after a move of 100 m.
     */
    private static final long UPDATE_INTERVAL_MS = 60 * 1000;
    private static final float UPDATE_DISTANCE_M = 100;

    private DrawerLayout mDrawerLayout;

    private ListView mDrawerList;

    private LocationManager mLocationManager;

    /**
     * False until requestLocationPeriodicUpdates(true) is called, so a started activity registers
     * no listener by default.
     */
    private boolean mUpdatesRequested;

    /**
     * True between onStart and onStop; startLocationUpdates checks it, so a request made while
     * stopped waits for the next onStart.
     */
    private boolean mStarted;

    /**
     * The newest last known location of the providers counts as a fix.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Example: a GPS fix at time 1000 and a network fix at time 2000 give the network fix; if
        // both are null, nothing is stored.
        Location lastLocation = null;
        for (String provider : PROVIDERS) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                lastLocation = location;
            }
        }
        // With no last known location, any earlier fix in NortevanApplication stays as it was.
        if (lastLocation != null) {
            ((NortevanApplication) getApplicationContext()).setGoogleLocation(lastLocation);
        }
    }

    /**
     * The drawer views come with the subclass's setContentView.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Both ids must exist in the subclass layout, otherwise the lines below fail on a null
        // view.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setAdapter(NavigationDrawerAdapter.build(this));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Delegated so that subclasses can override the reaction; the base version only
                // closes the drawer.
                onMenuDrawerItemClick(adapterView, view, position, id);
            }
        });
        mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Rebuilds the menu so onCreateOptionsMenu sees the drawer open.
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                onMenuDrawerClosed();
            }
        });
        // Shows and enables the home button that onOptionsItemSelected uses to toggle the drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set before startLocationUpdates, whose check needs it to be true.
        mStarted = true;
        startLocationUpdates();
        // The hook runs on every start, whether or not updates were actually registered, and its
        // bundle is always null.
        onConnected(null);
    }

    @Override
    protected void onStop() {
        // Unregisters from every provider at once, since the same listener, this activity, was
        // used for all of them.
        mLocationManager.removeUpdates(this);
        mStarted = false;
        onDisconnected();
        super.onStop();
    }

    public ListView getDrawerList() {
        return mDrawerList;
    }

    /**
     * A row was clicked: the drawer closes.
     */
    public void onMenuDrawerItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * The drawer has closed: the menu of the content comes back.
     */
    public void onMenuDrawerClosed() {
        supportInvalidateOptionsMenu();
    }

    /**
     * @return true when the menu was consumed: while the drawer is open, the menu stays empty
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return mDrawerLayout.isDrawerOpen(mDrawerList);
    }

    /**
     * The home button toggles the drawer; any other item is left to the caller (false).
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            mDrawerLayout.openDrawer(mDrawerList);
        }
        return true;
    }

    /**
     * @return whether a location fix exists
     */
    public boolean isLocationAvailable() {
        // True once any fix, last known or live, is stored; the fix may be old.
        return ((NortevanApplication) getApplicationContext()).getGoogleLocation() != null;
    }

    /**
     * Whether the providers are followed while the activity is started.
     */
    public void requestLocationPeriodicUpdates(boolean enabled) {
        mUpdatesRequested = enabled;
        // Removing before re-requesting keeps one registration per provider; with false, or while
        // stopped, the removal is all that happens.
        mLocationManager.removeUpdates(this);
        startLocationUpdates();
    }

    private void startLocationUpdates() {
        if (mStarted && mUpdatesRequested) {
            for (String provider : PROVIDERS) {
                // A device may lack a provider, and asking for a missing one throws.
                if (mLocationManager.getAllProviders().contains(provider)) {
                    // The main looper delivers fixes on the UI thread, so onLocationChanged and
                    // the fields of NortevanApplication are touched from that one thread.
                    mLocationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, UPDATE_DISTANCE_M, this, Looper.getMainLooper());
                }
            }
        }
    }

    /**
     * The location updates have started (onStart).
     */
    public void onConnected(Bundle bundle) {
    }

    /**
     * The location updates have stopped (onStop).
     */
    public void onDisconnected() {
    }

    /**
     * Keeps the fix in NortevanApplication; subclasses call this first.
     */
    @Override
    public void onLocationChanged(Location location) {
        ((NortevanApplication) getApplicationContext()).setGoogleLocation(location);
    }

    // Android before 10 has no defaults for these three.

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
