/*
 * Builds the list fragments for favourite commerces, the wishlist and three views of the user's
 * issued offers. Each is an anonymous subclass of ResourceLoaderListFragment set up with a cursor
 * adapter class, a DAO class, a response class, a last-update key and DAO storage. Every factory
 * then sets an empty-list text and a click listener that reads an id from the clicked cursor row
 * and starts an activity for it. The wishlist and issued-offer fragments each own a DAO that the
 * anonymous class and the listener both capture; it is opened on resume and closed on pause. The
 * two navigable ones also supply a drawer title and menu.
 */
package com.nortevan.android.apps.nortevan.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.NavigationDrawerFragment;
import com.nortevan.android.apps.nortevan.activity.commerces.CommerceProfileActivity;
import com.nortevan.android.apps.nortevan.activity.offers.CommercesCursorAdapter;
import com.nortevan.android.apps.nortevan.activity.offers.IssuedOffersCursorAdapter;
import com.nortevan.android.apps.nortevan.activity.offers.OffersCursorAdapter;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.model.CursorIssuedOffersResponse;
import com.nortevan.android.apps.nortevan.model.IssuedOffer;
import com.nortevan.android.apps.nortevan.net.cursor.CursorCommerceResponse;
import com.nortevan.android.apps.nortevan.net.cursor.CursorOfferResponse;
import com.nortevan.android.apps.nortevan.sql.DatabaseMetadata;
import com.nortevan.android.apps.nortevan.sql.dao.CommerceDao;
import com.nortevan.android.apps.nortevan.sql.dao.Dao;
import com.nortevan.android.apps.nortevan.sql.dao.IssuedOffersDao;
import com.nortevan.android.apps.nortevan.sql.dao.OfferDao;
import com.nortevan.android.apps.nortevan.utils.Activities;
import com.nortevan.android.commons.model.Offer;

/**
 * Factory of the currently available fragment list loaders.
 * ResourceLoaderListFragments that can be directly visible from the navigation drawer
 * should extend {@link com.nortevan.android.apps.nortevan.fragment.ResourceListLoaderFactory.ResourceListLoaderNavigableFragment}
 */
public class ResourceListLoaderFactory {
    /**
     * Initializes wiring to fav commerce loader fragment.
     *
     * @return list loader
     */
    public static ResourceListLoaderNavigableFragment newFavCommercesFragment(final Activity activity) {
        // No URL is passed here, unlike the issued-offer fragments, and the activity itself is the
        // context.
        ResourceListLoaderNavigableFragment<CursorCommerceResponse> favCommercesFragment = new ResourceListLoaderNavigableFragment<CursorCommerceResponse>(
                activity,
                null,
                CommercesCursorAdapter.class,
                CommerceDao.class,
                CursorCommerceResponse.class,
                "fav.commerces.last.update",
                ResourceLoaderListFragment.Storage.DAO) {
            // Title and menu resources let the navigation drawer show this fragment directly.
            @Override
            public int getTitle() {
                return R.string.my_favourite_commerces;
            }

            @Override
            public int getMenu() {
                return R.menu.menu_navigation_drawer;
            }
        };

        favCommercesFragment.setEmptyText(R.string.no_favorite_commerces);
        // A click opens the commerce profile for the row's id, read straight from the cursor
        // without a DAO lookup.
        favCommercesFragment.setOnListItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // The adapter's item is a Cursor already moved to the clicked row, which is why
                // the cast works and the column can be read directly.
                Cursor c = (Cursor) l.getItemAtPosition(position);
                String _id = c.getString(DatabaseMetadata.COMMERCES_ID_COLUMN_INDEX);
                Intent intent = new Intent(activity, CommerceProfileActivity.class);
                intent.putExtra("com.nortevan.android.apps.nortevan.EXTRA_COMMERCE_ID", _id);
                activity.startActivity(intent);
            }
        });

        return favCommercesFragment;
    }

    /**
     * Method to call to initialize all properties in a wishlist fragment.
     *
     * @return newly created resource loader list fragment
     */
    public static ResourceListLoaderNavigableFragment newWishlistFragment(final Activity activity) {
        // One DAO per fragment, shared by the lifecycle overrides and the click listener below. It
        // is opened in onResume and closed in onPause, so findById in the listener relies on the
        // fragment being resumed.
        final OfferDao offerDao = new OfferDao(activity);
        // The fragment gets the application context here, while the DAO and the click listener use
        // the activity.
        ResourceListLoaderNavigableFragment<CursorOfferResponse> wishlistFragment = new ResourceListLoaderNavigableFragment<CursorOfferResponse>(
                activity.getApplicationContext(),
                null,
                OffersCursorAdapter.class,
                OfferDao.class,
                CursorOfferResponse.class,
                "wishlist.offers.last.update",
                ResourceLoaderListFragment.Storage.DAO) {

            /**
             * Opens the DAO connection.
             */
            @Override
            public void onResume() {
                // The superclass runs first, then the DAO opens, so each resume reopens the
                // connection that the matching pause closed.
                super.onResume();
                offerDao.open();
            }

            /**
             * Releases DAO connection.
             */
            @Override
            public void onPause() {
                // Closing after super.onPause pairs each close with the open in onResume.
                super.onPause();
                offerDao.close();
            }

            @Override
            public int getTitle() {
                return R.string.my_wishlist;
            }

            @Override
            public int getMenu() {
                return R.menu.menu_navigation_drawer;
            }
        };

        wishlistFragment.setEmptyText(R.string.no_wished_offers);
        // Opens the clicked offer.
        wishlistFragment.setOnListItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // Get the cursor, positioned to the corresponding row in the result set
                Cursor cursor = (Cursor) l.getItemAtPosition(position);

                // Get the offer id from the first column
                String offerId = cursor.getString(DatabaseMetadata.OFFERS_ID_INDEX);
                // Only the id is taken from the cursor. The full Offer comes from the DAO, which
                // must be open at this point.
                Offer offer = offerDao.findById(offerId);

                Activities.startOfferActivity(activity, offer);
            }
        });

        return wishlistFragment;
    }

    /**
     * Creates a loader for all the offers issued by the user.
     *
     * @param activity
     * @return
     */
    public static ResourceLoaderListFragment newAllIssuedFragment(final Activity activity) {
        // Unlike the two issued-offer factories below, this one neither opens the DAO at creation
        // nor sets a cursor. The DAO is first opened in onResume.
        final IssuedOffersDao issuedOffersDao = new IssuedOffersDao(activity.getApplicationContext());

        // The remote URL of offers by user is resolved from the application context. The two
        // factories below use the same URL, the same adapter, DAO and response classes, and the
        // same last-update key.
        ResourceLoaderListFragment<CursorIssuedOffersResponse> allIssuedOffersFragment = new ResourceLoaderListFragment<CursorIssuedOffersResponse>(
                activity,
                NortevanResources.BaseUrls.offersByUser(activity.getApplicationContext()),
                IssuedOffersCursorAdapter.class,
                IssuedOffersDao.class,
                CursorIssuedOffersResponse.class,
                "allissued.offers.last.update",
                ResourceLoaderListFragment.Storage.DAO) {

            @Override
            public void onResume() {
                super.onResume();
                issuedOffersDao.openIfNeeded();
            }

            /**
             * Releases DAO connection.
             */
            @Override
            public void onPause() {
                super.onPause();
                issuedOffersDao.close();
            }
        };

        // Text for an empty list; the only-issued fragment below reuses the same string.
        allIssuedOffersFragment.setEmptyText(R.string.no_issued_offers);
        allIssuedOffersFragment.setOnListItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                Cursor c = (Cursor) l.getItemAtPosition(position);
                // The item id column is the key for getByOfferId, and the IssuedOffer it returns
                // carries the Offer that is opened.
                String _id = c.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_ID_INDEX);

                /* IssuedOffer retrieved with the DAO */
                IssuedOffer issuedOffer = issuedOffersDao.getByOfferId(_id);
                Activities.startOfferActivity(activity, issuedOffer.getOffer());
            }
        });

        return allIssuedOffersFragment;
    }

    /**
     * Same wiring as the all-issued fragment, but the list is filled from a local cursor of issued
     * offers, rebuilt on every newAdapter call.
     */
    public static ResourceLoaderListFragment newOnlyIssuedFragment(final Activity activity) {
        final IssuedOffersDao issuedOffersDao = new IssuedOffersDao(activity);

        ResourceLoaderListFragment<CursorIssuedOffersResponse> onlyIssuedOffersFragment = new ResourceLoaderListFragment<CursorIssuedOffersResponse>(
                activity,
                NortevanResources.BaseUrls.offersByUser(activity.getApplicationContext()),
                IssuedOffersCursorAdapter.class,
                IssuedOffersDao.class,
                CursorIssuedOffersResponse.class,
                "allissued.offers.last.update",
                ResourceLoaderListFragment.Storage.DAO) {

            @Override
            public void onResume() {
                super.onResume();
                // The DAO was already opened at creation, so the first resume finds it open. After
                // a pause it finds it closed.
                issuedOffersDao.openIfNeeded();
            }

            /**
             * Releases DAO connection.
             */
            @Override
            public void onPause() {
                super.onPause();
                issuedOffersDao.close();
            }

            /**
             * A fresh cursor each time the list is filled: the one made at creation sees neither
             * the rows stored by later syncs nor a DAO reopened after a pause.
             */
            @Override
            public void newAdapter() {
                // onPause may have closed the DAO, so it is reopened before the query. The new
                // cursor is set first, and only then does super.newAdapter run.
                issuedOffersDao.openIfNeeded();
                setCursor(issuedOffersDao.findAllIssued());
                super.newAdapter();
            }
        };
        // The DAO must be open before findAllIssued on the next line. This first cursor is
        // replaced whenever newAdapter runs.
        issuedOffersDao.open();
        onlyIssuedOffersFragment.setCursor(issuedOffersDao.findAllIssued());
        onlyIssuedOffersFragment.setEmptyText(R.string.no_issued_offers);
        onlyIssuedOffersFragment.setOnListItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                Cursor c = (Cursor) l.getItemAtPosition(position);
                String _id = c.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_ID_INDEX);

                /* IssuedOffer retrieved with the DAO */
                IssuedOffer issuedOffer = issuedOffersDao.getByOfferId(_id);
                Activities.startOfferActivity(activity, issuedOffer.getOffer());
            }
        });

        return onlyIssuedOffersFragment;
    }

    /**
     * Creates a validated offers loader.
     *
     * @param activity
     * @return
     */
    public static ResourceLoaderListFragment newValidatedOffersFragment(final Activity activity) {
        // Mirrors the only-issued factory step for step, but its cursor comes from
        // findAllValidated, both at creation and in newAdapter.
        final IssuedOffersDao issuedOffersDao = new IssuedOffersDao(activity);

        ResourceLoaderListFragment<CursorIssuedOffersResponse> validatedOffersFragment = new ResourceLoaderListFragment<CursorIssuedOffersResponse>(
                activity,
                NortevanResources.BaseUrls.offersByUser(activity.getApplicationContext()),
                IssuedOffersCursorAdapter.class,
                IssuedOffersDao.class,
                CursorIssuedOffersResponse.class,
                "allissued.offers.last.update",
                ResourceLoaderListFragment.Storage.DAO) {

            /**
             * Opens the DAO connection if needed.
             */
            @Override
            public void onResume() {
                super.onResume();
                issuedOffersDao.openIfNeeded();
            }

            /**
             * Releases DAO connection.
             */
            @Override
            public void onPause() {
                super.onPause();
                issuedOffersDao.close();
            }

            /**
             * A fresh cursor each time the list is filled: the one made at creation sees neither
             * the rows stored by later syncs nor a DAO reopened after a pause.
             */
            @Override
            public void newAdapter() {
                // Reopen first in case onPause closed the DAO. The validated cursor then replaces
                // the previous one before the superclass runs.
                issuedOffersDao.openIfNeeded();
                setCursor(issuedOffersDao.findAllValidated());
                super.newAdapter();
            }
        };
        // Opened here so the first findAllValidated query can run before the fragment has ever
        // resumed.
        issuedOffersDao.open();
        validatedOffersFragment.setCursor(issuedOffersDao.findAllValidated());
        // Its own empty text, unlike the two issued lists, which share no_issued_offers.
        validatedOffersFragment.setEmptyText(R.string.no_validated_offers);
        validatedOffersFragment.setOnListItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                Cursor c = (Cursor) l.getItemAtPosition(position);
                String _id = c.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_ID_INDEX);

                /* IssuedOffer retrieved with the DAO */
                IssuedOffer issuedOffer = issuedOffersDao.getByOfferId(_id);
                // Same lookup as the other issued-offer listeners: the id comes from the row, the
                // IssuedOffer from the DAO, then its Offer is opened.
                Activities.startOfferActivity(activity, issuedOffer.getOffer());
            }
        });

        return validatedOffersFragment;
    }

    /**
     * Loader list fragment that also provides the navigation drawer title and menu resources.
     *
     * @param <T> the response type used by the loader
     */
    public static abstract class ResourceListLoaderNavigableFragment<T> extends ResourceLoaderListFragment<T>
            implements NavigationDrawerFragment {

        /**
         * Passes every argument unchanged to the superclass. The class adds only the
         * NavigationDrawerFragment type, and each anonymous subclass supplies getTitle and
         * getMenu.
         */
        public ResourceListLoaderNavigableFragment(Context context, String url, Class adapterClass,
                                                   Class<? extends Dao> dao, Class<T> response,
                                                   String lastUpdateKey,
                                                   ResourceLoaderListFragment.Storage storage) {
            super(context, url, adapterClass, dao, response, lastUpdateKey, storage);
        }
    }

}
