/*
 * Displays the signed-in user's profile as read from Accounts. onCreateView inflates the view,
 * onActivityCreated caches the activity and its application context, and onResume reloads
 * preferences and refills every field. Because of that, changes made elsewhere appear each time
 * the screen returns. Tapping the picture opens PhotoViewerActivity on the user's photo, and the
 * favourite categories control whether the filter and its header are visible.
 */
package com.nortevan.android.apps.nortevan.activity.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.photoviewer.PhotoViewerActivity;
import com.nortevan.android.apps.nortevan.activity.search.ui.CategoriesFilter;
import com.nortevan.android.apps.nortevan.model.User;
import com.nortevan.android.apps.nortevan.utils.Accounts;
import com.nortevan.android.apps.nortevan.utils.Preferences;
import com.nortevan.android.commons.ui.Header;
import com.nortevan.android.commons.utils.Dates;

import java.util.Date;

import roboguice.inject.InjectView;

public class ProfileFragment extends RoboSherlockFragment {
	@InjectView(R.id.profile_picture)
	private ImageView mProfilePicture;
	@InjectView(R.id.firstName)
	private TextView mFirstName;
	@InjectView(R.id.lastName)
	private TextView mLastName;
	@InjectView(R.id.email)
	private TextView mEmail;
	@InjectView(R.id.birthday)
	private TextView mBirthday;
	@InjectView(R.id.gender)
	private TextView mGender;

	@InjectView(R.id.categories_filter)
	private CategoriesFilter mFilters;

	@InjectView(R.id.header_recommendations)
	private Header mHeaderRecommendations;

	private User mUser;

	private Activity mActivity;
	/**
	 * Set in onActivityCreated, which runs before onResume, so onResume can use it without a null
	 * check.
	 */
	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_profile, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		mContext = mActivity.getApplicationContext();
	}

	@Override
	public void onResume() {
		super.onResume();
		Preferences.reload(getActivity());
		this.setHasOptionsMenu(true);
		// The user is read again on every resume rather than kept from an earlier one, so an
		// account updated while this screen was away is shown.
		mUser = Accounts.getUser(mContext);
		// The contact placeholder stays visible until the photo URL has loaded.
		UrlImageViewHelper.setUrlDrawable(mProfilePicture, mUser.getPhoto(), R.drawable.ic_contact_picture);
		mEmail.setText(mUser.getEmail());
		mFirstName.setText(mUser.getFirstName());
		mLastName.setText(mUser.getLastName());
		String birthday = mUser.getBirthday();
		// The birthday is an ISO 8601 string. When it is absent, the view keeps whatever text it
		// already had.
		if (birthday != null) {
			Date parsed = Dates.parseIso8601(birthday);
			mBirthday.setText(DateUtils.formatDateTime(mContext, parsed.getTime(),
					Dates.DATE_FORMAT));
		}
		// A user without a gender gets the no_gender_found string instead of a translated value.
		mGender.setText(
				mUser.getGender() != null ? mUser.getGender().getTranslation(getActivity().getApplicationContext())
						: getResources().getString(R.string.no_gender_found));
		// Resets the updated-photo flag once the picture has been requested above.
		Preferences.putBoolean("nortevan.user.updated_photo", false);
		// The listener is replaced on each resume and reads mUser only when clicked, so it opens
		// the photo loaded by the latest resume.
		mProfilePicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(PhotoViewerActivity.createPhotoViewerIntent(getActivity(), mUser));
			}
		});
		// A null or empty favourite list hides both the filter and its header; a later resume
		// with favourites shows them again.
		if (mUser.getFavCategories() == null || mUser.getFavCategories().length == 0) {
			mFilters.setVisibility(View.GONE);
			mHeaderRecommendations.setVisibility(View.GONE);
		} else {
			mFilters.setVisibility(View.VISIBLE);
			mHeaderRecommendations.setVisibility(View.VISIBLE);
			mFilters.preSelectCategories(mUser.getFavCategories());
		}
	}
}
