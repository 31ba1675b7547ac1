package com.nortevan.android.apps.nortevan.activity.offers;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.google.android.gcm.GCMRegistrar;
import com.google.common.collect.Lists;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.NortevanApplication;
import com.nortevan.android.apps.nortevan.activity.LocationAwareFragment;
import com.nortevan.android.apps.nortevan.activity.MessageFragment;
import com.nortevan.android.apps.nortevan.activity.NavigationDrawerActivity;
import com.nortevan.android.apps.nortevan.activity.NavigationDrawerFragment;
import com.nortevan.android.apps.nortevan.activity.profile.ProfileActivity;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.fragment.ResourceListLoaderFactory;
import com.nortevan.android.apps.nortevan.fragment.ResourceLoaderListFragment;
import com.nortevan.android.apps.nortevan.usernotifier.UserAccountNotifier;
import com.nortevan.android.apps.nortevan.utils.Accounts;
import com.nortevan.android.commons.utils.Fragments;

import java.util.List;

public class MainActivity2 extends NavigationDrawerActivity implements UserAccountNotifier.UserNotifierListener {

    /**
     * These are indices into mInstantiatedFragments. initFragments adds the fragments in exactly
     * this order, and the drawer rows built by NavigationDrawerAdapter must line up with it.
     */
    private static final int               NEW_OFFERS_FEED_FRAGMENT_POSITION = 0;
    private static final int               ISSUED_OFFERS_POSITION            = 1;
    private static final int               FAVORITES_COMMERCES_POSITION      = 2;
    private static final int               WISHLIST_POSITION                 = 3;

    public static final String             TAG                               = MainActivity2.class
                                                                                     .getSimpleName();

    private NortevanApplication             mAppContext;

    private Fragment                       mCurrentFragment;

    /**
     * Set by onChanged when the account status changes, and cleared in onResume once the drawer
     * adapter has been rebuilt.
     */
    private boolean                        mChange;

    private List<Fragment>                 mInstantiatedFragments            = Lists.newArrayList();

    private int                            mCurrentPosition                  = NEW_OFFERS_FEED_FRAGMENT_POSITION;

    /**
     * True only while initFragments runs, so its switchFragment call goes through even though the
     * position has not changed.
     */
    private boolean                        mFirstCalled                      = true;


    /**
     * The window feature is requested before super.onCreate and setContentView because Android
     * rejects feature requests once content has been added. initFragments must run before
     * initActionBarOptions, which reads the title from mCurrentFragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mAppContext = (NortevanApplication) getApplicationContext();

        // After this, onChanged is called on account status changes while this activity exists.
        UserAccountNotifier.addListener(this);

        initFragments();

        requestLocationPeriodicUpdates(true);
        initActionBarOptions();

    }

    @Override
    protected void onResume() {
        // The login state is re-read on every resume and applied to the favorites, wishlist and
        // tickets loaders. Logged-out users get an empty base url for them.
        super.onResume();
        // check if user is already logged
        boolean isLogged = Accounts.isLogged(getApplicationContext());
        // set the base urls required to loader lists
        setUrlForResourcesLoaderFragments(
                FAVORITES_COMMERCES_POSITION,
                isLogged ? NortevanResources.BaseUrls.getCommercesFavorites(getApplicationContext())
                        : "");
        setUrlForResourcesLoaderFragments(WISHLIST_POSITION,
                isLogged ? NortevanResources.BaseUrls.getWishlist(getApplicationContext()) : "");
        ((NewIssuedOffersFragment) mInstantiatedFragments.get(ISSUED_OFFERS_POSITION)).setBaseUrl(
                isLogged ? NortevanResources.BaseUrls.offersByUser(getApplicationContext()) : "");

        // check if the client GCM is registered
        if (isLogged) {
            // This runs on every resume while logged in. registerGCMClient only registers when no
            // registration id is stored yet.
            registerGCMClient();
        }

        // detect changes in user profile
        if (mChange) {
            // re build the navigation drawer
            getDrawerList().setAdapter(NavigationDrawerAdapter.build(this));
            // The rebuilt adapter may add or remove the account row, which shifts every drawer
            // position by one; see onMenuDrawerItemClick.
            mChange = false;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // When the parent class consumes the menu, the fragment menu is not inflated. A fragment
        // that is not a NavigationDrawerFragment, such as the location message, gets no menu
        // because false is returned.
        boolean handled = true;

        // apply the parent class first
        if (super.onCreateOptionsMenu(menu)) {
        } else if (mCurrentFragment instanceof NavigationDrawerFragment) {
            // apply the options navigation drawer menu of the class
            getSupportMenuInflater().inflate(((NavigationDrawerFragment) mCurrentFragment).getMenu(),
                    menu);
        } else {
            handled = false;
        }

        return handled;
    }


    @Override
    public void onConnected(Bundle bundle) {
        super.onConnected(bundle);
        // check if the current fragment is location aware
        if (mCurrentFragment instanceof LocationAwareFragment) {
            ((LocationAwareFragment) mCurrentFragment).onLocationAcquired();
        }
    }


    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // check if the current fragment is location aware
        if (mCurrentFragment instanceof LocationAwareFragment) {
            ((LocationAwareFragment) mCurrentFragment).onNewLocationReceived();
        }

        // if this fragment is a message fragment, go to the main fragment
        if (mCurrentFragment instanceof MessageFragment) {
            // While the location message is shown, the first location fix replaces it with the
            // offers feed. switchFragment always proceeds for a MessageFragment, even when the
            // position is unchanged.
            switchFragment(NEW_OFFERS_FEED_FRAGMENT_POSITION);
            // mCurrentFragment is now the feed fragment, so the title comes from it rather than
            // from the message.
            setTitle(((NavigationDrawerFragment) mCurrentFragment).getTitle());
        }
    }


    @Override
    public void onDisconnected() {
        super.onDisconnected();
        if (mCurrentFragment instanceof LocationAwareFragment) {
            ((LocationAwareFragment) mCurrentFragment).onLocationDisconnected();
        }
    }


    /**
     * when the drawer navigation is closed, update the action bar title
     */
    @Override
    public void onMenuDrawerClosed() {
        super.onMenuDrawerClosed();
        // As in initActionBarOptions, the title is left unchanged while the message is shown.
        if (!(mCurrentFragment instanceof MessageFragment)) {
            getSupportActionBar().setTitle(((NavigationDrawerFragment) mCurrentFragment).getTitle());
        }
    }


    /**
     * Listen for the navigation drawer item clicks
     */
    @Override
    public void onMenuDrawerItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // When logged in, drawer row 0 is the account header, so rows shift by one: row 4
        // (wishlist) maps to fragment index 3, WISHLIST_POSITION. When logged out, rows map one to
        // one.
        super.onMenuDrawerItemClick(adapterView, view, position, id);
        // set the correct index for the drawer menu navigation
        switchFragment(!Accounts.isLogged(getApplicationContext()) ? position : position - 1);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.menu_settings:
            intent = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(intent);
            break;
        case R.id.menu_help:
            Uri webpage = Uri.parse("http://www.offers-app.example/help/documents/faq");
            intent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(intent);
            break;
        case R.id.menu_profile:
            intent = new Intent(getApplicationContext(), ProfileActivity.class);
            startActivity(intent);
            break;
        default:
            // Ids not handled here are passed to the parent class, and its result is returned.
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }


    /**
     * The change is set to true and must be detected on the onResume callback where the navigation
     * manager will be rebuilt
     * 
     */
    @Override
    public void onChanged(UserAccountNotifier.Status status) {
        mChange = true;
    }


    /**
     * Shows the fragment at position in fragment_container. It does nothing if that position is
     * already showing, unless this is the first call or the location message is displayed. On the
     * first call, oldFragment and the new fragment are the same instance.
     */
    private void switchFragment(int position) {
        if (position != mCurrentPosition || mFirstCalled
                || mCurrentFragment instanceof MessageFragment) {
            // Read before mCurrentPosition is overwritten, so the previously shown fragment is the
            // one detached.
            Fragment oldFragment = mInstantiatedFragments.get(mCurrentPosition);
            mCurrentPosition = position;
            mCurrentFragment = mInstantiatedFragments.get(mCurrentPosition);
            getSupportFragmentManager().beginTransaction().detach(oldFragment)
                    .replace(R.id.fragment_container, mCurrentFragment).attach(mCurrentFragment)
                    .commit();
        }
    }


    /**
     * initiaize the navigation view tabs
     */
    private void initFragments() {
        // The same instances are reused for every switch, so each position always maps to one
        // fragment object.
        mInstantiatedFragments.add(new NewOffersFeedFragment());
        mInstantiatedFragments.add(new NewIssuedOffersFragment());
        mInstantiatedFragments.add(ResourceListLoaderFactory.newFavCommercesFragment(this));
        mInstantiatedFragments.add(ResourceListLoaderFactory.newWishlistFragment(this));

        // get the current location fragment
        if (isLocationAvailable()) {
            mCurrentFragment = mInstantiatedFragments.get(mCurrentPosition);
            switchFragment(mCurrentPosition);
        } else {
            // mCurrentPosition stays at the feed position, so the first location fix or a drawer
            // click replaces this message.
            mCurrentFragment = new MessageFragment(R.string.geo_not_available);
            // the location provider is not enabled, so the user is shown a message to enable it
            Fragments.performTransaction(this, mCurrentFragment, R.id.fragment_container);
        }
        mFirstCalled = false;
    }


    /**
     * Show the title of the current tab on action bar
     */
    private void initActionBarOptions() {
        // The message fragment is never cast to NavigationDrawerFragment; the title is left
        // unchanged while it is shown.
        if (!(mCurrentFragment instanceof MessageFragment)) {
            getSupportActionBar().setTitle(((NavigationDrawerFragment) mCurrentFragment).getTitle());
        }
    }


    /**
     * Registering the GCM client
     */
    private void registerGCMClient() {
        // checkManifest throws if the manifest is not set up for GCM. A device that cannot use GCM
        // has no push messages: nothing is registered, and the screen goes on without them.
        try {
            GCMRegistrar.checkDevice(this);
        } catch (UnsupportedOperationException e) {
            return;
        }
        GCMRegistrar.checkManifest(this);

        // An empty id means no registration is stored, so registration is requested once rather
        // than on every resume.
        if (GCMRegistrar.getRegistrationId(this).equals("")) {
            Log.i(TAG, "GCM registered");
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
            GCMRegistrar.setRegisteredOnServer(mAppContext, true);
        }

    }


    /**
     * Set the base url for request the resources. This value depend if the user is logged or not
     * 
     * @param index
     * @param url
     */
    private void setUrlForResourcesLoaderFragments(int index, String url) {
        // index must hold a ResourceLoaderListFragment, or the cast throws ClassCastException.
        // Only FAVORITES_COMMERCES_POSITION and WISHLIST_POSITION are passed.
        ResourceLoaderListFragment fragment = (ResourceLoaderListFragment) mInstantiatedFragments
                .get(index);
        fragment.setBaseUrl(url);
    }
}
