package com.nortevan.android.apps.nortevan.activity.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.NortevanApplication;
import com.nortevan.android.apps.nortevan.activity.MessageFragment;
import com.nortevan.android.commons.fragment.RestHandlerFragment;
import com.nortevan.android.apps.nortevan.activity.StarterActivity;
import com.nortevan.android.apps.nortevan.activity.commerces.CommerceProfileActivity;
import com.nortevan.android.apps.nortevan.activity.location.LocationActivity;
import com.nortevan.android.apps.nortevan.activity.login.MultipleLoginActivity;
import com.nortevan.android.apps.nortevan.activity.offers.SettingsActivity;
import com.nortevan.android.apps.nortevan.activity.offers.confirm.PayChooser;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.model.IssuedOffer;
import com.nortevan.android.apps.nortevan.model.Payment;
import com.nortevan.android.apps.nortevan.net.RestService;
import com.nortevan.android.apps.nortevan.net.responses.WishedOffer;
import com.nortevan.android.apps.nortevan.sql.dao.IssuedOffersDao;
import com.nortevan.android.apps.nortevan.sql.dao.PaymentsDao;
import com.nortevan.android.apps.nortevan.utils.Accounts;
import com.nortevan.android.apps.nortevan.utils.Preferences;
import com.nortevan.android.commons.model.Category;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.net.volley.GsonRequest;
import com.nortevan.android.commons.net.volley.utils.VolleyExtendedErrorListener;
import com.nortevan.android.commons.utils.Fragments;
import com.nortevan.android.commons.utils.SplitterUtils;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Set;

import org.holoeverywhere.app.ProgressDialog;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestTemplate;

/**
 * Shows an offer. Depending on whether the offer is paid, issued or neither, it shows an
 * {@link IssuedFetcherFragment}, an {@link IssuedFragment} / {@link ValidatedFragment} or a
 * {@link com.nortevan.android.apps.nortevan.activity.detail.DetailFragment}. When started from a link, the offer is
 * first loaded by a {@link LoadingOfferFragment}.
 */
public class OfferDetailActivity extends RoboSherlockFragmentActivity implements StarterActivity {
    /**
     * Current fragment selected layout.
     */
    private int mFragmentId;

    /**
     * Dao for issued offers.
     */
    private IssuedOffersDao mIssuedDataSource;

    /**
     * Current offer showing up.
     */
    private Offer mOffer;

    /**
     * Offer id taken from the link that started this activity. It stays null when the activity is
     * started with an offer extra.
     */
    private String mOfferId;

    /**
     * Progress dialog.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Menu item to mark an offer as wished when we are in DetailFragment.
     */
    private MenuItem mWishMark;

    /**
     * Holds a reference on current adopted state.
     */
    private State mState;

    /**
     * Handles interaction with REST service.
     */
    @Inject private RestTemplate mRestTemplate;

    /**
     * Request Queue
     */
    @Inject private RequestQueue mRequestQueue;

    /**
     * Whether the detail fragment has been shown.
     */
    private boolean isInDetailFragment;

    /**
     * Dao for pending payments.
     */
    private PaymentsDao mPaymentsDao;

    /**
     * Application context.
     */
    private NortevanApplication mContext;

    /**
     * Color of the action bar for the current offer's category.
     */
    private int mColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No offer extra is present when the activity is started from a link. The action bar is
        // then set up later, in reload().
        mOffer = getIntent().getParcelableExtra("com.nortevan.parcelable.offer");
        if (getIntent().getDataString() != null)
            mOfferId = Iterables.get(SplitterUtils.ON_SLASH.split(getIntent().getDataString()), 5);
        mContext = (NortevanApplication) getApplicationContext();
        setContentView(R.layout.activity_single_pane_offerdetail);
        if (mOffer != null) initActionBarOptions();
        mIssuedDataSource = new IssuedOffersDao(mContext);
        mPaymentsDao = new PaymentsDao(mContext);

        // Forces onPrepareOptionsMenu to run again so the menu matches the offer and state.
        invalidateOptionsMenu();
    }

    private void initActionBarOptions() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        // The action bar color comes from the offer's first category.
        mColor = mContext.getResources().getColor(Category.findColorBySlug(mOffer.getFirstCategory()));
        ab.setBackgroundDrawable(new ColorDrawable(mColor));

        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root because the view becomes the action bar's custom view.
        View v = inflator.inflate(R.layout.partial_commerce_header, null);
        TextView commerceAddress = (TextView) v.findViewById(R.id.commerce_address);
        TextView commerceName = (TextView) v.findViewById(R.id.commerce_name);
        commerceAddress.setText(mOffer.getFormattedAddress());
        commerceName.setText(mOffer.getCommerceName());
        ab.setCustomView(v);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When started from a link, a loading fragment is put in place on every resume until the
        // offer arrives.
        if (mOffer == null && !Strings.isNullOrEmpty(mOfferId)) {
            LoadingOfferFragment fragmentLoading = new LoadingOfferFragment(mOfferId);
            Fragments.performTransaction(this, fragmentLoading, R.id.root_container);
        }
        else {

            Preferences.reload(getApplicationContext());
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // This runs after onResume, so the fragment chosen here replaces any fragment added there.
        // A linked offer is chosen for in reload(), once it arrives.
        if (mOffer != null) updateUI();
    }

    /**
     * Works out {@link #mState} and shows the fragment that fits it.
     */
    private void updateUI() {
        // Both DAOs are opened here on each resume and closed in onPause.
        mIssuedDataSource.open();

        mPaymentsDao.open();

        // A pending payment for this offer means it is paid.
        Payment p;
        // With no pending payments at all, the lookup by offer id is skipped.
        if (mPaymentsDao.count() == 0)
            p = null;
        else
            p = mPaymentsDao.getByOfferId(mOffer.getId());

        if (p == null) {
            // With no pending payment, a locally stored issued offer selects ISSUED_OFFER;
            // otherwise the plain detail is shown.
            mState = mIssuedDataSource.isIssued(mOffer) ? State.ISSUED_OFFER : State.OFFER_DETAIL;
        }
        else {
            mState = State.PAID_OFFER;
        }

        if (mState.equals(State.PAID_OFFER)) {
            IssuedFetcherFragment issuedFetcher = new IssuedFetcherFragment(mOffer);
            Fragments.performTransaction(this, issuedFetcher, R.id.root_container);
        }
        else if (mState.equals(State.OFFER_DETAIL)) {
            DetailFragment detailFragment = new DetailFragment(mOffer);

            // This flag makes onPrepareOptionsMenu ask the server for the wished state. It is only
            // set here.
            isInDetailFragment = true;

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.root_container, detailFragment);

            // commitAllowingStateLoss is used because updateUI also runs from reload(), a network
            // callback that may arrive after the state was saved. A plain commit() would throw
            // IllegalStateException there.
            ft.commitAllowingStateLoss();
        }
        else {
            IssuedOffer issuedOffer = mIssuedDataSource.getByOfferId(mOffer.getId());
            // The commerce header is not clickable for issued offers.
            getSupportActionBar().getCustomView().setEnabled(false);
            getSupportActionBar().getCustomView().setClickable(false);

            // The validated case is told apart by the issued offer's status, not by mState.
            if (issuedOffer.getStatus().equals(IssuedOffer.VALIDATED)) {
                ValidatedFragment validatedFragment = new ValidatedFragment(issuedOffer);
                Fragments.performTransaction(this, validatedFragment, R.id.root_container);
            }
            else {
                IssuedFragment issuedFragment = new IssuedFragment(issuedOffer);
                Fragments.performTransaction(this, issuedFragment, R.id.root_container);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        mIssuedDataSource.close();
        mPaymentsDao.close();
    }

    /**
     * Handles clicks on the commerce header and the buy button of the fragments.
     */
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.partial_commerce_header:
            Intent intent = new Intent(getApplicationContext(), CommerceProfileActivity.class);
            intent.putExtra("com.nortevan.android.apps.nortevan.EXTRA_COMMERCE_ID", mOffer.getCommerce());
            intent.putExtra("com.nortevan.offerId", mOffer.getId());
            startActivity(intent);
            break;
        case R.id.iWantIt:
            buyOffer();
            break;
        default:
            break;
        }

    }

    private void buyOffer() {
        // Login is asked for only when the user is not logged in and the offer does not redirect
        // to the web. The offer goes along with the login intent.
        if (!Accounts.isLogged(mContext) && !mOffer.getRedirectToWeb()) {
            Intent i = new Intent(mContext, MultipleLoginActivity.class);
            i.putExtra("com.nortevan.parcelable.offer", mOffer);
            startActivity(i);
        }
        else {
            PayChooser.startActivity(this, mOffer);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_offersdetail, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mWishMark = menu.findItem(R.id.menu_wish);

        if (Accounts.isLogged(mContext)) {
            if (isInDetailFragment) doCheckWished();
        }
        else {
            mWishMark.setVisible(false);
        }

        MenuItem buyItem = menu.findItem(R.id.menu_buy);

        // The buy item is shown only in OFFER_DETAIL.
        if (buyItem != null && mState != State.OFFER_DETAIL) {
            buyItem.setVisible(false);
        }

        // There is no offer yet while it is loaded from a link (or none was found), so wish, share
        // and map are hidden.
        if (mOffer == null) {
            mWishMark.setVisible(false);
            menu.findItem(R.id.menu_share).setVisible(false);
            menu.findItem(R.id.menu_map).setVisible(false);
        }
        else if (mOffer.isOnline()) {
            menu.findItem(R.id.menu_map).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        Intent intent;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        case R.id.menu_map:
            intent = new Intent(mContext, LocationActivity.class);
            intent.putExtra("com.nortevan.parcelable.location", mOffer.getGeo());
            intent.putExtra("com.nortevan.android.apps.nortevan.EXTRA_OFFER_TITLE", mOffer.getTitle());
            intent.putExtra("com.nortevan.android.apps.nortevan.EXTRA_COMMERCE_TITLE", mOffer.getCommerceName());
            intent.putExtra("com.nortevan.android.apps.nortevan.EXTRA_COMMERCE_ADDRESS", mOffer.getCommerceAddress());
            intent.putExtra("com.nortevan.android.apps.nortevan.EXTRA_COMMERCE_IMAGE", mOffer.getExternalProvider());
            intent.putExtra("com.nortevan.android.apps.nortevan.EXTRA_AB_COLOR", mColor);
            startActivity(intent);
            break;
        case R.id.menu_share:
            StringBuilder sb = new StringBuilder(String.format(getResources().getString(R.string.share_text_base), mOffer.getCommerceName(), mOffer.getTitle(),
                    getResources().getString(R.string.sharing_nortevan_offer)));
            String offerLink = NortevanResources.getOffer(mOffer);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, sb.toString());
            sendIntent.putExtra(Intent.EXTRA_TEXT, offerLink);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_offer)));

            break;
        case R.id.menu_settings:
            intent = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(intent);

            break;
        case R.id.menu_help:
            String appLink = "http://www.deals.example/help/documents/faq";
            Intent helpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appLink));

            startActivity(helpIntent);
            break;
        case R.id.menu_wish:
            toggle();
            break;
        case R.id.menu_buy:
            buyOffer();
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }

        return handled;
    }

    /**
     * Quick checks if there IS at least an entry about an offer on preferences.
     *
     * @param offerId Offer id we want to know it is already wished or not.
     * @return If entry on preferences to offer id passed. Boolean.
     */
    private boolean checkOfferInPreferences(String offerId) {
        String wishedOffers = Preferences.getString("com.nortevan.android.detail.WISHED_OFFER", "");

        return wishedOffers.contains(offerId);
    }

    /**
     * Works along {@link #toggle()}. Checks the server's response and updates {@link #mWishMark} accordingly.
     *
     * @param userId     User id - for check its identity.
     * @param offerid    Offer id the response refers to.
     * @param wishedMark Value handed by server. If true changes icon to wished else to not wished.
     */
    public void checkWishedStateAndModify(String userId, String offerid, boolean wishedMark) {
        String offerId = mOffer.getId();

        // Responses for another user, or for an offer other than the one shown now, are ignored.
        if (userId.equals(Accounts.getUser(getApplicationContext()).getId()) && offerid.equals(offerId)) {
            setSupportProgressBarIndeterminateVisibility(false);
            mWishMark.setVisible(true);
            if (wishedMark) {
                mWishMark.setIcon(R.drawable.ic_menu_wish_on_dark);
            }
            else {
                mWishMark.setIcon(R.drawable.ic_menu_wish_off_dark);
            }
        }
    }

    public void checkWishedStateAndModify(WishedOffer wishedOffer) {
        checkWishedStateAndModify(wishedOffer.getUserId(), wishedOffer.getOfferId(), wishedOffer.isWished());
    }

    /**
     * Called by {@link LoadingOfferFragment} once the offer is loaded.
     */
    public void reload(Offer offer) {
        mOffer = offer;

        initActionBarOptions();
        updateUI();
    }

    /**
     * Start Message fragment notifying user that loaded Offer.id does not exist.
     */
    public void notFound() {
        MessageFragment notFound = new MessageFragment(R.string.offer_not_found);
        Fragments.performTransaction(this, notFound, R.id.root_container);
    }

    @Override
    public void startActivity(Class<?> clz, Bundle extras) {
        Intent activityIntent = new Intent(getApplicationContext(), clz);
        Set<String> keys = extras.keySet();

        for (String key : keys) {
            // Every extra is cast to Parcelable, so a non-Parcelable value throws
            // ClassCastException.
            activityIntent.putExtra(key, (Parcelable) extras.get(key));
        }

        startActivity(activityIntent);

    }

    // TODO refactor it since is quite similar to toggle..
    public void doCheckWished() {
        GsonRequest<WishedOffer> request = GsonRequest.get(NortevanResources.checkDesiredOffer(mOffer.getId(), getActivity().getApplicationContext()),
                WishedOffer.class, new Response.Listener<WishedOffer>() {
                    @Override
                    public void onResponse(WishedOffer response) {
                        checkWishedStateAndModify(response);
                    }
                }, new VolleyExtendedErrorListener() {
                    // HTTP errors leave the wish mark as it is.
                    @Override
                    public void onHttpError(VolleyError error, int statusCode) {
                    }

                    @Override
                    public void onNoConnectionError(NoConnectionError error) {
                        Crouton.makeText(getActivity(), R.string.nointernetconnectiondialog_text, Style.ALERT).show();
                    }

                    @Override
                    public void onNetworkError(NetworkError networkError) {
                        Crouton.makeText(getActivity(), R.string.offer_not_added_to_wishlist, Style.ALERT).show();
                    }
                });
        mRequestQueue.add(request);
    }

    /**
     * Toggles the wished state of the current offer on the server, then updates the menu from the server's response.
     */
    public void toggle() {
        // PUT with an empty parameter map. The server's answer carries the new wished state.
        GsonRequest<WishedOffer> request = GsonRequest.put(NortevanResources.toggleDesiredOffer(mOffer.getId(), getActivity().getApplicationContext()), WishedOffer.class,
                new HashMap<String, String>(), new Response.Listener<WishedOffer>() {
                    @Override
                    public void onResponse(WishedOffer response) {
                        checkWishedStateAndModify(response);
                    }
                }, new VolleyExtendedErrorListener() {
                    @Override
                    public void onHttpError(VolleyError error, int statusCode) {
                    }

                    @Override
                    public void onNoConnectionError(NoConnectionError error) {
                        Crouton.makeText(getActivity(), R.string.network_error, Style.ALERT).show();
                    }

                    @Override
                    public void onNetworkError(NetworkError networkError) {
                        Crouton.makeText(getActivity(), R.string.offer_not_added_to_wishlist, Style.ALERT).show();
                    }
                });
        mRequestQueue.add(request);
    }

    /**
     * Helper fragment to {@link OfferDetailActivity#updateUI} when it knows it must check about acquisition status.
     */
    public static class IssuedFetcherFragment extends RestHandlerFragment {
        /**
         * With the check mRetry <= MAX_RETRIES, a retry is made while mRetry is 0 through 5. That
         * is 6 retries after the first request, or 7 requests in all, with about 6 × 1.2 s = 7.2 s
         * of waiting.
         */
        private static final int MAX_RETRIES = 5;

        /**
         * Time we give to server confirm an offer. A unit equal to 1000 means "1 second".
         */
        private static final int WAITING_TIME = 1200;

        /**
         * Offer whose issued offer is searched on the server.
         */
        private Offer mOffer;

        /**
         * Requests queue to our server.
         */
        @Inject
        private RequestQueue mRequestQueue;

        /**
         * Number of retries done so far.
         */
        private int mRetry = 0;

        /**
         * Instantiates a fetcher that asks the server for the issued offer of the given offer.
         *
         * @param offer Offer that was paid.
         */
        public IssuedFetcherFragment(Offer offer) {
            mOffer = offer;
            setArguments(new Bundle());
            getArguments().putParcelable("com.nortevan.parcelable.offer", offer);
        }

        /**
         * For the framework, which recreates the fragment with its arguments.
         */
        public IssuedFetcherFragment() {
        }

        private OfferDetailActivity host() {
            return (OfferDetailActivity) getActivity();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedState) {
            return inflater.inflate(R.layout.fragment_message, root, false);
        }

        @Override
        public void onResume() {
            super.onResume();
            mOffer = getArguments().getParcelable("com.nortevan.parcelable.offer");
            // The progress indicator stays visible while fetch() is retried.
            host().findViewById(R.id.progress).setVisibility(View.VISIBLE);
            ((TextView) host().findViewById(R.id.message)).setText(R.string.getting_issued);

            fetch();
        }

        public void fetch() {
            // The result arrives in onRestResult. A retry after the fragment has left its activity
            // asks nothing, as RestService.get does.
            if (host() == null) {
                return;
            }
            RestService.get(this, NortevanResources.issuedFromUser(host().mContext, mOffer), IssuedOffer.class);
        }

        @Override
        public void onRestResult(int statusCode, Object object) {
            if (statusCode == HttpStatus.OK.value()) {
                IssuedOffer issuedOffer = (IssuedOffer) object;

                // Choose propper status according to statement.
                if (issuedOffer.getStatus().equals(IssuedOffer.CANCELED)) {
                    Fragments.performTransaction(getActivity(), new DetailFragment(mOffer), R.id.root_container);

                    // Removing the pending payment keeps the next updateUI from taking the
                    // PAID_OFFER path again.
                    host().mPaymentsDao.delete(issuedOffer.getOffer().getId());

                    Crouton.showText(getActivity(), R.string.failed_payment, Style.ALERT);
                }
                else {
                    // Store the issued offer locally if it is not there yet.
                    if (host().mIssuedDataSource.getByOfferId(issuedOffer.getId()) == null) {
                        // Storing the issued offer and dropping its payment makes later updateUI
                        // calls choose ISSUED_OFFER. The cached offer is also removed by id.
                        host().mIssuedDataSource.add(issuedOffer);
                        host().mPaymentsDao.delete(issuedOffer.getOffer().getId());

                        host().mContext.getOfferCache().remove(mOffer.getId());
                    }
                    IssuedFragment issuedFragment = new IssuedFragment(issuedOffer);
                    Fragments.performTransaction(getActivity(), issuedFragment, R.id.root_container);
                }
            }
            else if (mRetry <= MAX_RETRIES) {
                mRetry++;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(WAITING_TIME);
                            // The next fetch is started from this background thread once
                            // WAITING_TIME has passed.
                            fetch();
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            else if (HttpStatus.NOT_FOUND.value() == statusCode) {
                Fragments.performTransaction(getActivity(), new DetailFragment(mOffer), R.id.root_container);
                host().mPaymentsDao.delete(mOffer.getId());
                Crouton.showText(getActivity(), R.string.failed_payment, Style.ALERT);
            }
        }

    }

    /**
     * Returns this activity; the request listeners above use it as their Context.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * All possible screens when starting this activity.
     */
    private enum State {
        OFFER_DETAIL, ISSUED_OFFER, VALIDATED_OFFER,
        /**
         * User already paid an offer.
         */
        PAID_OFFER
    }
}
