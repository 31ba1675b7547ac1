/*
 * Lists every active offer of one commerce on a full screen. The commerce arrives as an injected
 * intent extra. onCreatePane builds a list fragment that loads the commerce's active offers into
 * memory storage through the offers adapter, and tapping a row opens that offer. The action bar
 * shows a title, and its up button only finishes the activity.
 */
package com.nortevan.android.apps.nortevan.activity.commerces;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.SinglePaneActivity;
import com.nortevan.android.apps.nortevan.activity.offers.OffersMemoryAdapter;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.fragment.ResourceLoaderListFragment;
import com.nortevan.android.apps.nortevan.net.cursor.CursorOfferResponse;
import com.nortevan.android.apps.nortevan.utils.Activities;
import com.nortevan.android.commons.model.Commerce;
import com.nortevan.android.commons.model.Offer;

import roboguice.inject.InjectExtra;

public class ActiveOffersFullCommerceActivity extends SinglePaneActivity {
	
	/**
	 * Injected before onCreatePane reads it; the key matches the extra written by
	 * ActiveOffersFragment's button.
	 */
	@InjectExtra("com.nortevan.android.apps.nortevan.EXTRA_PARCELABLE_COMMERCE")
	private Commerce mCommerce;
	
	@Override
	protected Fragment onCreatePane() {

		// Requests the BaseUrls variant of the active-offers resource, not the one
		// ActiveOffersFragment uses.
		ResourceLoaderListFragment<CursorOfferResponse> activeOffersFragment = new ResourceLoaderListFragment<CursorOfferResponse>(
				getApplicationContext(),
				NortevanResources.BaseUrls.getActiveOffersByCommerce(mCommerce),
				OffersMemoryAdapter.class, null, CursorOfferResponse.class,
				"key", ResourceLoaderListFragment.Storage.MEMORY);

		activeOffersFragment.setOnListItemClick(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Casts the row item to Offer, so the adapter's items must be Offer instances.
				Offer offer = (Offer) parent.getItemAtPosition(position);
				Activities.startOfferActivity(
						ActiveOffersFullCommerceActivity.this, offer);
			}
		});
		
		return activeOffersFragment;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so that the support action bar is available.
		updateUI();
	}

	public void updateUI() {
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setTitle(R.string.active_offers);
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayUseLogoEnabled(true);
		ab.setHomeButtonEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// Up finishes this activity and returns to the screen that opened it, rather than starting
		// a parent screen.
		case android.R.id.home:
			finish();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

}
