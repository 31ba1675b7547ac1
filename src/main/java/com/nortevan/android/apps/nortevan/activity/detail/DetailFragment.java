/*
 * Shows one offer's details, reports a visit, and asks the server how many units remain before
 * enabling the buy button. The offer comes from the constructor or, after recreation, from saved
 * state under the key that onSaveInstanceState writes. onActivityCreated resolves the category
 * color, fills the views, posts the visit and requests the remaining count. toggle flips the offer
 * in the wish list and hands the reply to the host OfferDetailActivity. Conditions, description
 * and ratings are filled by methods inherited from OfferDetailFragment.
 */
package com.nortevan.android.apps.nortevan.activity.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.inject.Inject;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.photoviewer.PhotoViewerActivity;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.net.responses.WishedOffer;
import com.nortevan.android.apps.nortevan.ui.TagsBox;
import com.nortevan.android.commons.model.Category;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.net.volley.GsonRequest;
import com.nortevan.android.commons.net.volley.utils.VolleyExtendedErrorListener;
import com.nortevan.android.commons.utils.Dates;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;

import roboguice.inject.InjectView;

public class DetailFragment extends OfferDetailFragment {
	
	public static final String TAG = DetailFragment.class.getSimpleName();
	
    @InjectView(R.id.title)
    private TextView mTitle;	
	
    @InjectView(R.id.price)
    private TextView mPrice;
    
    @InjectView(R.id.photo)
    private ImageView mPhoto;
    
    @InjectView(R.id.online)
    private TextView mOnline;
	
    @InjectView(R.id.date)
    private TextView mDate;
    
    @InjectView(R.id.remaining)
    private TextView mRemaining;
    
    @InjectView(R.id.discount)
    private TextView mDiscount;
    
    @InjectView(R.id.description)
    private LinearLayout mDescriptionBox;
    
    @InjectView(R.id.conditions_box)
    private LinearLayout mConditionsBox;
    
	@InjectView(R.id.iWantIt)
	private Button mBuyButton;
    
    @InjectView(R.id.tags_box)
    private TagsBox mTagsBox;
	
    @Inject
    private RequestQueue mRequestQueue;
    
    /**
     * Set by the one-argument constructor or restored in onCreate; the no-arg constructor leaves
     * it null until a restore, and every method here dereferences it.
     */
    private Offer mOffer;
    private Activity mActivity;
    /**
     * Color of the offer's first category, resolved in onActivityCreated before updateUI, which
     * uses it for the price text and the online badge.
     */
    private int mColor;
    
    public DetailFragment() {}
    
    public DetailFragment(Offer offer) {
        mOffer = offer;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only restored state replaces the offer; a freshly created fragment keeps the one passed
		// to its constructor.
		if(savedInstanceState != null)
            mOffer = savedInstanceState.getParcelable("com.nortevan.parcelable.offer");		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_offer_details, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		
        // This must run before updateUI, which reads mColor; findColorBySlug turns the first
        // category's slug into a color resource id that getColor then resolves.
        mColor = getActivity().getResources().getColor(Category.findColorBySlug(mOffer.getFirstCategory()));
		
		mPhoto.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The viewer opens only when the offer has at least one photo; with a null or
				// empty array the tap does nothing.
				if(mOffer.getPhotos() != null && mOffer.getPhotos().length != 0){
                    startActivity(PhotoViewerActivity.createPhotoViewerIntent(getActivity(), mOffer));				
				}
			}
		});
		
		// The views are filled from the offer before the two requests go out, so the
		// remaining-count callback finds the buy button and label already set up.
		updateUI();
        postVisit();
        getRemainingOffers();
	}

    @Override
    public void onResume() {
        super.onResume();
        // The callbacks in getRemainingOffers and toggle read mActivity, set first in
        // onActivityCreated for updateUI and those callbacks.
        mActivity = getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("com.nortevan.parcelable.offer", mOffer);
    }	
	
	public void updateUI(){
		mTitle.setText(mOffer.getTitle());
		mPrice.setText(mOffer.getFormatedPrice());
        UrlImageViewHelper.setUrlDrawable(mPhoto, mOffer.getPhoto(), R.drawable.bg_default);
		mDate.setText(Dates.formatDateRange(mActivity, 
					                          mOffer.getValidityIn(),
											  mOffer.getValidityOut()));
        appendContent(mConditionsBox, mDescriptionBox, mOffer);
		if(mOffer.isOnline()) {
			mOnline.setVisibility(View.VISIBLE);
            mOnline.setBackgroundColor(mColor);
        }
		int black = getActivity().getResources().getColor(R.color.black);
        mPrice.setTextColor(mColor);
        mTitle.setTextColor(black);
		mTagsBox.fillTags(mOffer);
		
		if (mOffer.getRedirectToWeb()) {
			mBuyButton.setText(R.string.check_at_web);
		}
		appendAllRatingsAndComments(R.id.rate_and_comment, R.id.comments, R.id.rating, mOffer);

		// The discount label is shown only when a real price is present and not equal to 0;
		// otherwise it is removed from the layout with GONE.
		boolean discountVisible = mOffer.getRealPrice() != null && !mOffer.getRealPrice().equals(0);
		mDiscount.setVisibility(discountVisible ? View.VISIBLE : View.GONE);
		if(discountVisible) {
			mDiscount.setText(mOffer.getDiscountText(getActivity()));
		}
	}

    /**Makes the buy button clickable and shows the remaining offers,
     * or, when none remain, sets a click listener telling the offer
     * has been sold out*/
    public void getRemainingOffers(){
        // Once a count arrives the button becomes clickable. With 0 left, a tap shows a sold-out
        // alert and, if the offer shows its remainder, the label reads sold out. With any other
        // count no click listener is set here, and the label shows the count.
        mRequestQueue.add(GsonRequest.get(NortevanResources.getRemainingOffers(mOffer),
                Integer.class,
                new Response.Listener<Integer>() {
                    @Override
                    public void onResponse(final Integer remaining) {
                        mBuyButton.setClickable(true);
                        if (remaining == 0){
                            mBuyButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Crouton.makeText(getActivity(), R.string.sold_out_offer, Style.ALERT).show();
                                }
                            });
                            if (mOffer.isShowRemaining()){
                                mRemaining.setVisibility(View.VISIBLE);
                                mRemaining.setText(mActivity.getResources().getString(R.string.sold_out_offer));
                            }
                        } else{
                            if (mOffer.isShowRemaining()){
                                mRemaining.setVisibility(View.VISIBLE);
                                String offersRemaining = mActivity.getResources()
                                        .getQuantityString(R.plurals.remaining_offers, remaining, remaining);
                                mRemaining.setText(offersRemaining);
                            }
                        }
                    }
                }, new VolleyExtendedErrorListener(){
            @Override
            public void onHttpError(VolleyError volleyError, int statusCode) {
                // Only status 412 makes the button clickable, keeping whatever listener it already
                // had; any other HTTP error leaves its clickable state unchanged.
                switch(statusCode) {
                    case 412:
                        mBuyButton.setClickable(true);
                        break;
                }
            }
        }));
    }
	
	/**
	 * Posts the visit with the single parameter source=android; the reply is ignored and errors go
	 * to a listener that overrides nothing.
	 */
	private void postVisit(){
        mRequestQueue.add(GsonRequest.post(NortevanResources.visitOffer(mOffer),
		String.class, new HashMap<String, String>() {{
			put("source", "android");
		}},
		new Response.Listener<String>() {
			public void onResponse(String message) {}
		},
        new VolleyExtendedErrorListener(){}));
	}

    /**
     * Sends a PUT with no parameters to toggle the offer in the wish list, keyed by offer id and
     * the application context. On success the WishedOffer goes to the host, which must be an
     * OfferDetailActivity. No connection shows a network error, other network failures show
     * not-added, and HTTP 404 shows not-found; other statuses show nothing.
     */
    public void toggle() {
        mRequestQueue.add(GsonRequest.put(
        NortevanResources.toggleDesiredOffer(
                mOffer.getId(), getActivity().getApplicationContext()),
                WishedOffer.class, new HashMap<String, String>(),
                new Response.Listener<WishedOffer>() {
                    @Override
                    public void onResponse(WishedOffer wishedOffer) {
                       ((OfferDetailActivity) mActivity).checkWishedStateAndModify(wishedOffer);
                    }
                }, new VolleyExtendedErrorListener() {

            @Override
            public void onNoConnectionError(
                    NoConnectionError connectionError) {
                Crouton.makeText(mActivity, R.string.network_error, Style.ALERT).show();
            }

            @Override
            public void onNetworkError(
                    NetworkError networkError) {
                Crouton.makeText(mActivity, R.string.offer_not_added_to_wishlist, Style.ALERT).show();
            }

            @Override
            public void onHttpError(VolleyError volleyError, int statusCode) {
                switch (statusCode) {
                    case 404:
                        Crouton.makeText(mActivity, R.string.offer_not_found, Style.ALERT).show();
                        break;
                }
            }
        }));
    }
}
