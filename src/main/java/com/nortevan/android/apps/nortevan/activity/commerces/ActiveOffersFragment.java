/*
 * Shows up to four offers of one commerce in four fixed frames, plus a button that opens the full
 * list. The commerce travels in the fragment arguments. Each onResume reads it back, collects the
 * four injected frames into an array and, unless the frames were already filled since the view was
 * inflated, asks the request queue for the commerce's active offers. The response callback
 * inflates one small view per offer into a frame and gives that frame a click listener, which
 * either opens the offer or finishes the hosting activity when it was opened for that same offer.
 */
package com.nortevan.android.apps.nortevan.activity.commerces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.common.base.Strings;
import com.google.inject.Inject;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.net.cursor.CursorOfferResponse;
import com.nortevan.android.apps.nortevan.utils.Activities;
import com.nortevan.android.commons.model.Commerce;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.net.volley.GsonRequest;
import com.nortevan.android.commons.net.volley.utils.VolleyExtendedErrorListener;
import com.nortevan.android.commons.utils.Dates;

import java.util.List;

import roboguice.inject.InjectView;

public class ActiveOffersFragment extends RoboSherlockFragment {
	/**
	 * Argument key. The all-offers button writes the same string as an intent extra, so both
	 * screens read the commerce under one key.
	 */
	private static final String ARG_COMMERCE = "com.nortevan.android.apps.nortevan.EXTRA_PARCELABLE_COMMERCE";
	@Inject
	private RequestQueue mRequestQueue;

	private Commerce mCommerce;
	private Context mContext;
	private FrameLayout[] mOfferFrames;
	private Activity mActivity;
	private String mExtraOfferId;
	private Offer mOffer;

	/**
	 * True once a response has put views into the frames. It is reset on each view inflation, so a
	 * resume of an already-filled view neither requests nor adds the offers a second time.
	 */
	private boolean mFilled;

	@InjectView(R.id.offer1)
	private FrameLayout mOffer1;

	@InjectView(R.id.offer2)
	private FrameLayout mOffer2;

	@InjectView(R.id.offer3)
	private FrameLayout mOffer3;

	@InjectView(R.id.offer4)
	private FrameLayout mOffer4;

	@InjectView(R.id.all_offers)
	private Button allOffers;

	/**
	 * For the framework, which recreates the fragment with its arguments.
	 */
	public ActiveOffersFragment() {
	}

	/**
	 * Stores the commerce in the arguments so onResume can read it again after the framework
	 * recreates the fragment through the no-argument constructor.
	 */
	public ActiveOffersFragment(Commerce commerce) {
		mCommerce = commerce;
		Bundle args = new Bundle();
		args.putParcelable(ARG_COMMERCE, commerce);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// New frames are empty.
		mFilled = false;
		return inflater.inflate(R.layout.fragment_commerce_active_offers,
				container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read from the arguments rather than from the field, which is null after a recreation.
		mCommerce = getArguments().getParcelable(ARG_COMMERCE);
		mActivity = getActivity();
		// Rebuilt on each resume because the injected frames belong to the current view;
		// inflateOffers puts the i-th offer into element i.
		mOfferFrames = new FrameLayout[] { mOffer1, mOffer2, mOffer3, mOffer4 };
		mContext = getActivity().getApplicationContext();
		// Id of the offer the hosting activity was started for, if any; ClickListener.start
		// compares it with the tapped offer.
		mExtraOfferId = getActivity().getIntent().getStringExtra(
				"com.nortevan.offerId");
		if (!mFilled)
			doGetActiveOffersByCommerce();
		allOffers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActiveOffersFragment.this
						.getActivity().getApplicationContext(),
						ActiveOffersFullCommerceActivity.class);
				intent.putExtra(
						"com.nortevan.android.apps.nortevan.EXTRA_PARCELABLE_COMMERCE",
						mCommerce);
				startActivity(intent);
			}
		});
	}

	public void inflateOffers(CursorOfferResponse cursorOfferResponse) {
		// A null or empty list leaves the frames empty and mFilled false, so the next resume
		// requests the offers again.
		if (cursorOfferResponse.getData() != null) {
			List<Offer> offers = cursorOfferResponse.getData();
			if (offers.size() == 0)
				return;
			// Caps the list at the four frames: 6 offers become subList(0, 4) and 3 offers stay
			// subList(0, 3), so the loop never goes past mOfferFrames[3].
			offers = offers.subList(0, (offers.size() <= 4) ? offers.size() : 4);
			for (int i = 0; i < offers.size(); i++) {
				final Offer offer = offers.get(i);
				// When fewer than four offers arrive, the remaining frames keep no view and no
				// listener.
				mOfferFrames[i].addView(inflateOffer(offer));
				mOfferFrames[i].setOnClickListener(new ClickListener(offer));
			}
			mFilled = true;
		}
	}

	/**
	 * Inflates with a null parent. The photo loads asynchronously, with bg_default shown until it
	 * arrives.
	 */
	public View inflateOffer(Offer offer) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View offerView = inflater.inflate(
				R.layout.fragment_commerce_active_offer, null);

		ImageView offerPhoto = (ImageView) offerView
				.findViewById(R.id.offer_photo);
		TextView offerTitle = (TextView) offerView
				.findViewById(R.id.offer_tittle);
		TextView offerTime = (TextView) offerView.findViewById(R.id.offer_time);

		UrlImageViewHelper.setUrlDrawable(offerPhoto, offer.getPhoto(),
				R.drawable.bg_default);
		offerTitle.setText(offer.getTitle());
		// Uses getActivity() for formatting, so this needs the fragment to be attached.
		offerTime.setText(Dates.formatDateRange(getActivity(),
				offer.getValidityIn(), offer.getValidityOut()));
		return offerView;
	}

	/**
	 * The error listener overrides nothing, so a failed request gets its default handling and the
	 * frames stay empty.
	 */
	private void doGetActiveOffersByCommerce() {
		mRequestQueue.add(GsonRequest.get(
				NortevanResources.getActiveOffersByCommerce(mCommerce),
				CursorOfferResponse.class,
				new Response.Listener<CursorOfferResponse>() {
					@Override
					public void onResponse(
							CursorOfferResponse cursorOfferResponse) {
						ActiveOffersFragment.this
								.inflateOffers(cursorOfferResponse);
					}
				}, new VolleyExtendedErrorListener() {

				}));
	}

	/**
	 * Holds the offer shown by one frame; mExtraOfferId and mActivity are read from the outer
	 * fragment at click time.
	 */
	public class ClickListener implements View.OnClickListener {
		private Offer mClickableOffer;

		public ClickListener(Offer offer) {
			mClickableOffer = offer;
		}

		@Override
		public void onClick(View v) {
			start();
		}

		/**
		 * When this screen was opened for an offer (extra "com.nortevan.offerId") and that same
		 * offer is tapped, the activity finishes instead of starting another offer activity for
		 * it.
		 */
		public void start() {
			if (Strings.isNullOrEmpty(mExtraOfferId)) {
				Activities.startOfferActivity(mActivity, mClickableOffer);
			} else {
				// mExtraOfferId is known to be non-empty here, so equals is called on it and a
				// null offer id simply compares unequal.
				if (mExtraOfferId.equals(mClickableOffer.getId())) {
					mActivity.finish();
				} else {
					Activities.startOfferActivity(mActivity, mClickableOffer);
				}
			}
		}

	}
}
