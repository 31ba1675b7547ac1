/*
 * Fetches a commerce's average rating and rating count from the server and shows them in a rating
 * bar and a count label. onResume reads the commerce from the fragment arguments and refreshes the
 * activity reference that the success listener uses for strings. It then queues a GET request
 * whose JSON Gson parses into CommerceRatingResponse. Because the request is queued on every
 * resume, the figures are refreshed each time the fragment returns to the foreground.
 */
package com.nortevan.android.apps.nortevan.activity.commerces;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.commons.model.Commerce;
import com.nortevan.android.commons.net.volley.GsonRequest;

import roboguice.inject.InjectView;

public class CommerceRatingFragment extends RoboSherlockFragment{
	private static final String ARG_COMMERCE = "com.nortevan.android.apps.nortevan.EXTRA_PARCELABLE_COMMERCE";

	private Activity mActivity;
	private Commerce mCommerce;
	
    @Inject
    private RequestQueue mRequestQueue;
    
    @InjectView(R.id.commerce_ratingbar)
	private RatingBar mRatingBar;
	
	@InjectView(R.id.commerce_num_ratings)
	private TextView mCommerceNumRatings;


	/**
	 * Converts the double rating to the float the bar needs through its string form, so 4.5
	 * becomes 4.5f. The singular string is chosen only when the count is exactly 1, so a count of
	 * 0 or 3 uses the plural and shows as the number, a space, then that string.
	 */
	private Response.Listener<CommerceRatingResponse> mRatingListener = 
			new Response.Listener<CommerceRatingResponse>() {

				@Override
				public void onResponse(CommerceRatingResponse response) {
					Double rating = response.rating;
					int numRatings = response.numRatings;
					mRatingBar.setRating(Float.parseFloat(Double.toString(rating)));
					String s = numRatings == 1 ? mActivity.getString(R.string.comment) : mActivity.getString(R.string.comments);
					mCommerceNumRatings.setText(String.valueOf(numRatings) + " " + s);	
				}
	};
	
	private Response.ErrorListener mRatingErrorListener =
			new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
				}
	};
	
	
	/**
	 * Shape filled by Gson from the JSON fields rating and numRatings; the listener above reads
	 * these private fields directly because it is inside the same top-level class.
	 */
	private class CommerceRatingResponse{
		
		private double rating;
		private int numRatings;
		
		protected CommerceRatingResponse(Parcel in){
			rating = in.readDouble();
			numRatings = in.readInt();
		}
	}
	
	/**
	 * For the framework, which recreates the fragment with its arguments.
	 */
	public CommerceRatingFragment() {
	}

	/**
	 * The commerce goes into the arguments so that a fragment recreated by the framework still has
	 * it when onResume reads it.
	 */
	public CommerceRatingFragment(Commerce commerce){
		mCommerce = commerce;
		Bundle args = new Bundle();
		args.putParcelable(ARG_COMMERCE, commerce);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_commerce_ratings, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mCommerce = getArguments().getParcelable(ARG_COMMERCE);
		mActivity = getActivity();
		mRequestQueue.add(GsonRequest.get(NortevanResources.ratingByCommerce(mCommerce),
				CommerceRatingResponse.class, mRatingListener, mRatingErrorListener));
	}

}
