/*
 * Loads a commerce by id from the server while showing a loading layout, then replaces itself with
 * the commerce profile or a not-found message. onResume reads the id from the fragment arguments
 * and keeps the activity and application context that the callbacks use. On success the commerce
 * is written through CommerceDao, a CommerceProfileFragment replaces this fragment in
 * root_container, and the host activity receives the commerce. Each request is tagged with this
 * fragment, so onPause can cancel every request still pending.
 */
package com.nortevan.android.apps.nortevan.activity.commerces;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.MessageFragment;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.sql.dao.CommerceDao;
import com.nortevan.android.commons.model.Commerce;
import com.nortevan.android.commons.net.volley.GsonRequest;
import com.nortevan.android.commons.net.volley.utils.VolleyExtendedErrorListener;
import com.nortevan.android.commons.utils.Fragments;

public class LoadingCommerceFragment extends RoboSherlockFragment{
	private static final String ARG_COMMERCE_ID = "com.nortevan.android.apps.nortevan.EXTRA_COMMERCE_ID";

	private Activity mActivity;
	private Context mContext;
	private String mCommerceId;
	/**
	 * A new DAO is created for each response; it is opened, written and closed inside that
	 * callback.
	 */
	private CommerceDao mCommerceDao;
	
    @Inject
    private RequestQueue mRequestQueue;
	
	/**
	 * For the framework, which recreates the fragment with its arguments.
	 */
	public LoadingCommerceFragment() {
	}

	public LoadingCommerceFragment(String commerceId){
		mCommerceId = commerceId;
		Bundle args = new Bundle();
		args.putString(ARG_COMMERCE_ID, commerceId);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_loading_commerce, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mCommerceId = getArguments().getString(ARG_COMMERCE_ID);
		mActivity = getActivity();
		// The DAO is built from the application context, which outlives the activity that may be
		// gone when a reply arrives.
		mContext = getActivity().getApplicationContext();

		// This runs on every resume: coming back before a reply arrives queues the fetch that
		// onPause cancelled.
		doGetCommerceById();
	}

	@Override
	public void onPause() {
		super.onPause();
		// A reply after this could reach a screen that has saved its state or is gone.
		mRequestQueue.cancelAll(this);
	}
	
	private void doGetCommerceById(){
		
		// The setTag(this) at the end of this call is what lets cancelAll(this) in onPause find
		// and cancel the request.
		mRequestQueue.add(GsonRequest.get(NortevanResources.getCommerceById(mCommerceId), Commerce.class, 
				new Response.Listener<Commerce>() {
					@Override
					public void onResponse(Commerce commerce) {
						// The DAO must be opened before add and closed after it, all before the
						// screen swap below.
						mCommerceDao = new CommerceDao(mContext);
						mCommerceDao.open();
						mCommerceDao.add(commerce);
						mCommerceDao.close();
						// Both this cast and the next require the host to be a
						// CommerceProfileActivity, which is also a FragmentActivity.
						Fragments.performTransaction((FragmentActivity) mActivity, 
								new CommerceProfileFragment(commerce),
								R.id.root_container);
						((CommerceProfileActivity) mActivity).setCommerce(commerce);
					}
		}, new VolleyExtendedErrorListener(){
			// Every HTTP error status, not just 404, shows the not-found message in place of this
			// fragment; only HTTP errors are overridden here.
			@Override
			public void onHttpError(VolleyError volleyError, int statusCode) {
				Fragments.performTransaction(getActivity(), 
						new MessageFragment(R.string.commerce_not_found),
						R.id.root_container);
			}
		}).setTag(this));
	}
	
}
