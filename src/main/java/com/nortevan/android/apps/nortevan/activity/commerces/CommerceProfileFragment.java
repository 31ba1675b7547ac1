/*
 * Fills the profile screen of one commerce and places child fragments for its sections. The
 * commerce is kept in the arguments. Each onResume reads it back, passes it to the host's
 * setCommerce, fills the name, address, photo and description, and adds fragments for contact info
 * (only when the commerce has some), active offers, gallery (only with more than one photo),
 * comments and rating. Tapping the photo opens the photo viewer for the commerce. The host must be
 * a CommerceProfileActivity because of the cast.
 */
package com.nortevan.android.apps.nortevan.activity.commerces;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.common.base.Strings;
import com.google.inject.Inject;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.comments.CommerceCommentsFragment;
import com.nortevan.android.apps.nortevan.activity.photoviewer.PhotoViewerActivity;
import com.nortevan.android.commons.model.Commerce;
import com.nortevan.android.commons.utils.Fragments;

import roboguice.inject.InjectView;

public class CommerceProfileFragment extends RoboSherlockFragment {

	private static final String NO_INTERNET_ALERT_DIALOG = "NoInternetConnectionAlertDialog";
	private static final String ARG_COMMERCE = "com.nortevan.android.apps.nortevan.EXTRA_PARCELABLE_COMMERCE";
	private Commerce mCommerce;
	private Context mContext;
	private CommerceContactFragment mCommerceContactFragment;
	private Activity mActivity;
	private String mCommerceId;
	
	@InjectView(R.id.profile_photo)
	private ImageView mProfilePhoto;
	
	@InjectView(R.id.commerce_name)
	private TextView mCommerceName;
	
	@InjectView(R.id.commerce_address)
	private TextView mCommerceAddress;
	
	@InjectView(R.id.description_text)
	private TextView mDescription;

	@Inject
	private RequestQueue mRequestQueue;
	
	/**
	 * For the framework, which recreates the fragment with its arguments.
	 */
	public CommerceProfileFragment() {
	}

	/**
	 * commerce must be non-null, since getId is called on it.
	 */
	public CommerceProfileFragment(Commerce commerce) {
		mCommerce = commerce;
		mCommerceId = commerce.getId();
		Bundle args = new Bundle();
		args.putParcelable(ARG_COMMERCE, commerce);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_commerce_profile, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs before onResume, so mActivity is set before fillGallery passes it
		// on.
		mActivity = getActivity();
		mContext = getActivity().getApplicationContext();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read again so a recreated fragment, whose fields start empty, still has the commerce.
		mCommerce = getArguments().getParcelable(ARG_COMMERCE);
		((CommerceProfileActivity) getActivity()).setCommerce(mCommerce);
		// Runs on every resume, creating new child fragment instances each time.
		updateFields();
		mProfilePhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(PhotoViewerActivity.createPhotoViewerIntent(getActivity(), mCommerce));				
			}
		});
	}
	
	private void updateFields() {
		fillHeader();
		// Without contact info, nothing is placed in the commerce_contact container.
		if (mCommerce.hasContactInfo()) {
			fillContactInfo();
		}
		fillActiveOffers();
		fillDescription();
		fillGallery();
		fillComments();
		fillCommerceRating();
	}

	private void fillHeader() {
		mCommerceName.setText(mCommerce.getName());
		mCommerceAddress.setText(mCommerce.getFormattedAddress());
		// Skips loading when there are no photos or the first URL is null or empty; the image view
		// then keeps its layout image.
		if (mCommerce.getPhotos().length != 0 && !Strings.isNullOrEmpty(mCommerce.getPhotos()[0])) {
			UrlImageViewHelper.setUrlDrawable(mProfilePhoto, mCommerce.getPhotos()[0], R.drawable.bg_default);
		}
	}

	private void fillGallery() {
		// The first photo already serves as the header, so the gallery is added only for extras: 1
		// photo adds nothing, 3 photos add the gallery.
		if (mCommerce.getPhotos().length > 1) {
			Fragments.performTransaction(getActivity(),
					new CommerceProfileGalleryFragment(mActivity, mCommerce),
					R.id.photo_gallery);
		}
	}
	
	private void fillComments() {
		Fragments.performTransaction(getActivity(),
				new CommerceCommentsFragment(mCommerce), R.id.comments);
	}

	private void fillDescription() {
		mDescription.setText(mCommerce.getDescription());
	}

	private void fillActiveOffers() {
		Fragments.performTransaction(getActivity(), new ActiveOffersFragment(
				mCommerce), R.id.offers);
	}

	private void fillContactInfo() {
		mCommerceContactFragment = new CommerceContactFragment(mCommerce);
		Fragments.performTransaction(getActivity(), mCommerceContactFragment,
				R.id.commerce_contact);
	}

	private void fillCommerceRating() {
		Fragments.performTransaction(getActivity(),
				new CommerceRatingFragment(mCommerce), R.id.commerce_ratings);
	}

}
