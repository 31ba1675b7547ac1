/*
 * Hosts the profile of one commerce, looked up by id in a local database, and handles its action
 * bar menu. The id comes from an intent extra or, when a data URI is present, from a segment of
 * that URI. A stored record shows the profile fragment; otherwise a loading fragment receives the
 * id. Once the menu exists and a user is logged in, the activity requests the favorite state, and
 * checkFavorite shows the star with the matching icon and stops the spinner.
 */
package com.nortevan.android.apps.nortevan.activity.commerces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.SinglePaneActivity;
import com.nortevan.android.apps.nortevan.activity.location.LocationActivity;
import com.nortevan.android.apps.nortevan.activity.offers.SettingsActivity;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.fragment.DialogFragmentFactory;
import com.nortevan.android.apps.nortevan.net.responses.FavoriteResponse;
import com.nortevan.android.apps.nortevan.sql.dao.CommerceDao;
import com.nortevan.android.apps.nortevan.utils.Accounts;
import com.nortevan.android.commons.model.Commerce;
import com.nortevan.android.commons.net.volley.GsonRequest;
import com.nortevan.android.commons.net.volley.utils.VolleyExtendedErrorListener;
import com.nortevan.android.commons.utils.SplitterUtils;

import java.util.HashMap;

public class CommerceProfileActivity extends SinglePaneActivity {

	/**
	 * Tag of the no-connection dialog shown when a favorite toggle fails for lack of a network.
	 */
	private static final String NO_INTERNET_ALERT_DIALOG = "NoInternetConnectionAlertDialog";
	@Inject
	private RequestQueue mRequestQueue;

	private String mCommerceId;
	private Context mContext;
	private boolean favourite;
	private MenuItem favStar;

	private Activity mActivity;

	private Commerce mCommerce;

    /**
     * Opened in onCreatePane and onResume, and closed right after the lookup and in onPause, so it
     * stays open only while the activity is resumed.
     */
    private CommerceDao mCommerceDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		// The spinner keeps running until checkFavorite accepts a response; initActionBarOptions
		// sets it again from the login state.
		setSupportProgressBarIndeterminateVisibility(true);
	}

	@Override
	protected Fragment onCreatePane() {
        mCommerceDao = new CommerceDao(getApplicationContext());
        mCommerceDao.open();
		mCommerceId = getIntent().getStringExtra(
				"com.nortevan.android.apps.nortevan.EXTRA_COMMERCE_ID");
		// A data string takes priority over the extra and supplies the fifth element of its split
		// on slashes. Iterables.get throws IndexOutOfBoundsException when the split yields fewer
		// than five parts.
		if (getIntent().getDataString() != null) {
			mCommerceId = Iterables
					.get(SplitterUtils.ON_SLASH.split(getIntent().getDataString()),4);
		}
        // Looks only in the local table. Null means the commerce is not stored, so
        // LoadingCommerceFragment gets the id to fetch it.
        Commerce commerce = mCommerceDao.findById(mCommerceId);
        mCommerceDao.close();
        return (commerce == null) ? new LoadingCommerceFragment(mCommerceId) : new CommerceProfileFragment(commerce);
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the DAO that was closed after the lookup or in onPause.
        mCommerceDao.open();
        mActivity = this;
        mContext = getApplicationContext();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCommerceDao.close();
    }

	/**
	 * Called by CommerceProfileFragment on resume. The map and share items read mCommerce, so they
	 * are shown only once this has run.
	 */
	public void setCommerce(Commerce commerce) {
		// Invalidates only when the first commerce arrives, so onPrepareOptionsMenu runs again and
		// reveals map and share; later calls only replace the commerce.
		if (mCommerce == null) supportInvalidateOptionsMenu();
        mCommerce = commerce;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// There is no commerce yet while it is loaded from a link (or none was found).
		menu.findItem(R.id.menu_map).setVisible(mCommerce != null);
		menu.findItem(R.id.menu_share).setVisible(mCommerce != null);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_commerce_profile, menu);
		// Assigned before doCheckFavorite and initActionBarOptions, both of which use favStar.
		favStar = menu.findItem(R.id.menu_fav);

		// Reads mContext, which is assigned in onCreate: after a recreation this runs before onResume.
		if (Accounts.isLogged(mContext)) {
			doCheckFavorite();
		}

		initActionBarOptions();
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Applies a response only when it belongs to the current user and to this commerce. Any other
	 * response leaves the star hidden and the spinner running. Needs favStar, which
	 * onCreateOptionsMenu sets before either request can be sent.
	 */
	public void checkFavorite(FavoriteResponse favorite) {
		if (Accounts.equalsWithCurrentUserById(getApplicationContext(),
				favorite.getUser())) {
			if (favorite.getCommerce().equals(mCommerceId)) {
				setSupportProgressBarIndeterminateVisibility(false);
				favStar.setVisible(true);
				favStar.setIcon(favorite.isFavorite() ? R.drawable.rate_star_big_on_holo_dark
						: R.drawable.rate_star_big_off_holo_dark);
			}
		}
	}

	private void initActionBarOptions() {
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setTitle(R.string.commerce);
		// Hidden until checkFavorite accepts a response. For a logged-out user the star stays
		// hidden and the spinner is off.
		favStar.setVisible(false);
		setSupportProgressBarIndeterminateVisibility(Accounts.isLogged(mContext));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true so each handled case needs only a break; only the default case asks the
		// superclass.
		boolean handled = true;
		Intent intent;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_fav:
			toggleFavorite();
			break;
		case R.id.menu_map:
			intent = new Intent(mContext, LocationActivity.class);
			// Needs mCommerce set. A commerce without photos sends no image.
			intent.putExtra("com.nortevan.parcelable.location", mCommerce.getGeo());
			intent.putExtra("com.nortevan.android.apps.nortevan.EXTRA_OFFER_TITLE",
					mCommerce.getName());
			intent.putExtra("com.nortevan.android.apps.nortevan.EXTRA_COMMERCE_TITLE",
					mCommerce.getName());
			intent.putExtra("com.nortevan.android.apps.nortevan.EXTRA_COMMERCE_ADDRESS",
					mCommerce.getFormattedAddress());
			intent.putExtra("com.nortevan.android.apps.nortevan.EXTRA_COMMERCE_IMAGE",
					mCommerce.getPhotos().length != 0 ? mCommerce.getPhotos()[0] : null);
			startActivity(intent);
			break;
		case R.id.menu_share:
			// The format string receives the commerce name and the sharing text as its two
			// arguments.
			String shareSubject = String.format(
					getResources().getString(R.string.share_text_commerce),
					mCommerce.getName(), getResources().getString(
							R.string.sharing_commerce));
			String commerceLink = NortevanResources.getSharedCommerce(mCommerce);
			Intent sharingIntent = new Intent(
					Intent.ACTION_SEND);
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
			// The shared text is the commerce link alone, and the chooser lets the user pick the
			// app.
			sharingIntent.putExtra(Intent.EXTRA_TEXT, commerceLink);
			sharingIntent.setType("text/plain");
			startActivity(Intent.createChooser(sharingIntent, getResources()
					.getString(R.string.share_commerce)));
			break;
		case R.id.menu_settings:
			Intent settingsIntent = new Intent(mContext,
					SettingsActivity.class);
			startActivity(settingsIntent);
			break;
		case R.id.menu_help:
			Uri uriFAQ = Uri.parse("http://www.offers.example/help/documents/faq");
			Intent faqIntent = new Intent(Intent.ACTION_VIEW, uriFAQ);
			startActivity(faqIntent);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * The error listener overrides nothing, so on failure the star stays hidden and the spinner
	 * keeps the state initActionBarOptions gave it.
	 */
	private void doCheckFavorite() {
		mRequestQueue.add(GsonRequest.get(NortevanResources.getFavorite(
				mCommerceId, getApplicationContext()), FavoriteResponse.class,
				new Response.Listener<FavoriteResponse>() {

					@Override
					public void onResponse(FavoriteResponse favorite) {
						checkFavorite(favorite);
					}
				}, new VolleyExtendedErrorListener() {

				}));
	}

	/**
	 * Sends a PUT with an empty parameter map. The response carries the new state and goes through
	 * checkFavorite, which swaps the star icon. Only a missing connection shows a dialog; other
	 * errors get the default handling.
	 */
	public void toggleFavorite() {
		mRequestQueue.add(GsonRequest.put(
				NortevanResources.toggleFavorite(mCommerceId, mContext),
				FavoriteResponse.class, new HashMap<String, String>(),
				new Response.Listener<FavoriteResponse>() {
					@Override
					public void onResponse(FavoriteResponse result) {
						checkFavorite(result);
					}
				}, new VolleyExtendedErrorListener() {

					@Override
					public void onNoConnectionError(
							NoConnectionError noConnectionError) {
						DialogFragmentFactory
								.createNoInternetConnectionDialog(
										getApplicationContext()).show(
										getSupportFragmentManager()
												.beginTransaction(),
										NO_INTERNET_ALERT_DIALOG);
					}

				}));
	}

}
