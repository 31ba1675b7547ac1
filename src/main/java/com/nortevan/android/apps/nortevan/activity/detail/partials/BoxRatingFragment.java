/*
 * Shows an offer's rating and its commerce's rating in two boxes. The offer given to the
 * constructor is kept in the arguments bundle and read back on each onStart, which then queues a
 * GET request through the injected Volley queue. When the response arrives and the fragment is
 * still attached, fillRatingBoxes writes both averages and review counts and reveals the boxes.
 */
package com.nortevan.android.apps.nortevan.activity.detail.partials;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.net.responses.OfferRatingResponse;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.net.volley.GsonRequest;
import com.nortevan.android.commons.net.volley.utils.VolleyExtendedErrorListener;

import roboguice.inject.InjectView;

public class BoxRatingFragment extends RoboSherlockFragment
{
  @InjectView(R.id.offer_rating) private TextView mOfferRating;

  @InjectView(R.id.offer_num_ratings) private TextView mOfferNumRatings;

  @InjectView(R.id.commerce_rating) private TextView mCommerceRating;

  @InjectView(R.id.commerce_num_ratings) private TextView mCommerceNumRatings;

  @InjectView(R.id.offer_rating_box) private LinearLayout mOfferRatingBox;

  @InjectView(R.id.commerce_rating_box) private LinearLayout mCommerceRatingBox;

  /**
   * Injected Volley queue that sends the rating request; its result reaches the listener in
   * doFetchRatings.
   */
  @Inject private RequestQueue mRequestQueue;

  private Offer mOffer;

  public BoxRatingFragment()
  {
  }

  /**
   * Puts the offer under the same bundle key that onStart reads, so an instance rebuilt through
   * the empty constructor still finds it.
   */
  public BoxRatingFragment(Offer offer)
  {
    mOffer = offer;
    setArguments(new Bundle());
    getArguments().putParcelable("com.nortevan.parcelable.offer", offer);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.fragment_rating, container, false);
  }

  @Override
  public void onStart()
  {
    super.onStart();
    // Reading from the arguments instead of relying on mOffer covers instances created by the
    // no-argument constructor.
    mOffer = getArguments().getParcelable("com.nortevan.parcelable.offer");
    doFetchRatings();
  }

  public void fillRatingBoxes(OfferRatingResponse orr)
  {
    // Two decimals in the default locale, so a rating of 4.5 shows as "4.50".
    mCommerceRating.setText(String.format("%.2f", orr.commerce.rating));
    mCommerceNumRatings.setText(String.format(orr.commerce.numRatings + " " + getString(R.string.reviews)));
    mOfferRating.setText(String.format("%.2f", orr.offer.rating));
    mOfferNumRatings.setText(String.format(orr.offer.numRatings + " " + getString(R.string.reviews)));
    // The boxes are made visible only here, after all four texts are set.
    mOfferRatingBox.setVisibility(View.VISIBLE);
    mCommerceRatingBox.setVisibility(View.VISIBLE);
  }

  private void doFetchRatings()
  {
    mRequestQueue.add(GsonRequest.get(NortevanResources.ratingByOffer(mOffer),
        OfferRatingResponse.class, new Response.Listener<OfferRatingResponse>() {
          @Override
          public void onResponse(OfferRatingResponse orr)
          {
            // The response can arrive after the fragment has been detached; isAdded guards
            // getString and the view updates, which need an attached fragment.
            if (isAdded())
            {
              fillRatingBoxes(orr);
            }
          }
        }, new VolleyExtendedErrorListener() {}));
  }
}
