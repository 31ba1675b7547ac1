/*
 * On each resume, asks the server whether the given commerce is a favorite of the logged-in user
 * and passes the answer to the hosting activity. Nothing is requested when no user is logged in.
 * The host must be a CommerceProfileActivity, because the response is cast to it and given to its
 * checkFavorite.
 */
package com.nortevan.android.apps.nortevan.activity.commerces;

import android.app.Activity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.net.responses.FavoriteResponse;
import com.nortevan.android.apps.nortevan.utils.Accounts;
import com.nortevan.android.commons.net.volley.GsonRequest;
import com.nortevan.android.commons.net.volley.utils.VolleyExtendedErrorListener;

public class CheckFavoriteFragment extends RoboSherlockFragment {

	@Inject
	private RequestQueue mRequestQueue;

	private String mCommerceId;
	private Activity mActivity;

	/**
	 * The id is held only in this field, not in the fragment arguments.
	 */
	public CheckFavoriteFragment(String commerceId) {
		mCommerceId = commerceId;
	}

	@Override
	public void onResume() {
		super.onResume();
		mActivity = getActivity();
		if (Accounts.isLogged(getActivity().getApplicationContext())) {
			doCheckFavorite();
		}
	}

	private void doCheckFavorite() {
		mRequestQueue.add(GsonRequest.get(
				NortevanResources
						.getFavorite(mCommerceId, getActivity()
								.getApplicationContext()),
				FavoriteResponse.class,
				new Response.Listener<FavoriteResponse>() {
					// mActivity was assigned in onResume before the request was queued.
					@Override
					public void onResponse(FavoriteResponse favorite) {
						((CommerceProfileActivity) mActivity)
								.checkFavorite(favorite);
					}
				}, new VolleyExtendedErrorListener() {

				}));
	}
}
