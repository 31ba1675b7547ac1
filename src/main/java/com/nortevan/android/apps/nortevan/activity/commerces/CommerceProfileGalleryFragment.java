/*
 * Shows up to five thumbnails of a commerce's photos and opens the photo viewer at the tapped one.
 * The commerce travels as a parcelable in the fragment arguments, set by the two-argument
 * constructor. onResume reads it back, together with the current host activity, then loads each
 * thumbnail from its URL with a default drawable. Each thumbnail's click listener captures the
 * index of the photo it shows, so the viewer opens on that same photo.
 */
package com.nortevan.android.apps.nortevan.activity.commerces;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.photoviewer.PhotoViewerActivity;
import com.nortevan.android.commons.model.Commerce;

import roboguice.inject.InjectView;

public class CommerceProfileGalleryFragment extends RoboSherlockFragment{
	/**
	 * Argument key under which the commerce is stored; the constructor writes it and onResume
	 * reads it, so both must use this constant.
	 */
	private static final String ARG_COMMERCE = "com.nortevan.android.apps.nortevan.EXTRA_PARCELABLE_COMMERCE";
	
    private Activity mActivity;
	private Commerce mCommerce;
	
	@InjectView(R.id.photo1)
	private ImageView mPhoto1;
	@InjectView(R.id.photo2)
	private ImageView mPhoto2;
	@InjectView(R.id.photo3)
	private ImageView mPhoto3;
	@InjectView(R.id.photo4)
	private ImageView mPhoto4;
	@InjectView(R.id.photo5)
	private ImageView mPhoto5;
	
	/**
	 * For the framework, which recreates the fragment with its arguments.
	 */
	public CommerceProfileGalleryFragment() {
	}

	/**
	 * Putting the commerce in the arguments lets a fragment recreated through the no-arg
	 * constructor still find it in onResume, which overwrites both fields set here.
	 */
	public CommerceProfileGalleryFragment(Activity activity, Commerce commerce){
		mActivity = activity;
		mCommerce = commerce;
		Bundle args = new Bundle();
		args.putParcelable(ARG_COMMERCE, commerce);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.photo_gallery_commerce_profile, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mActivity = getActivity();
		mCommerce = getArguments().getParcelable(ARG_COMMERCE);
		
		ImageView[] gallery = {mPhoto1, mPhoto2, mPhoto3, mPhoto4, mPhoto5};
		
		// The first photo is skipped; the following ones fill the thumbnails
		for(int i = 1; i < mCommerce.getPhotos().length && i <= gallery.length; i++){
			// Photo i goes into slot i - 1: with 7 photos, indices 1 to 5 fill all five slots and
			// index 6 is never shown; with 3 photos only slots 0 and 1 get an image and a
			// listener; with 0 or 1 photo the loop does not run.
			UrlImageViewHelper.setUrlDrawable(gallery[i - 1], mCommerce.getPhotos()[i], R.drawable.bg_default);
			// A tap opens the viewer over the commerce's photos at this one.
			final int position = i;
			// position is a final copy of i so the anonymous listener can capture it; because slot
			// i - 1 shows photo i, the viewer starts at the photo that was tapped.
			gallery[i - 1].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(PhotoViewerActivity.createPhotoViewerIntent(mActivity, mCommerce)
							.putExtra(PhotoViewerActivity.EXTRA_POSITION, position));
				}
			});
		}
	}
}
