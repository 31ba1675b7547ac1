/*
 * Shows a swipeable gallery of image URLs. Each createPhotoViewerIntent overload reduces its
 * source to a String array and stores it in the intent as an ArrayList under IMG_URLS. onCreate
 * inflates the layout, and initViewPager reads that list back, hands it to a
 * PhotoViewerViewPagerAdapter and sets up the injected pager. Starting the activity without
 * IMG_URLS throws IllegalArgumentException during onCreate.
 */
package com.nortevan.android.apps.nortevan.activity.photoviewer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.common.collect.Lists;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.model.User;
import com.nortevan.android.commons.model.Commerce;
import com.nortevan.android.commons.model.Offer;

import java.util.List;

import roboguice.inject.InjectView;

public class PhotoViewerActivity extends RoboSherlockActivity {

    /**
     * Optional start page. None of the factory methods set it, so a caller that wants it adds it
     * to the returned intent.
     */
    public static final String EXTRA_POSITION = "extra_position";
    public static final String IMG_URLS = "img_urls";

    @InjectView(R.id.view_pager)
    private ViewPager mViewPager;
    private PagerAdapter mAdapter;

    public static Intent createPhotoViewerIntent(Context context, String[] photos) {
        Intent i = new Intent(context, PhotoViewerActivity.class);
        i.putStringArrayListExtra(IMG_URLS, Lists.newArrayList(photos));
        return i;
    }

    public static Intent createPhotoViewerIntent(Context context, Offer offer) {
        return PhotoViewerActivity.createPhotoViewerIntent(context, offer.getPhotos());
    }

    public static Intent createPhotoViewerIntent(Context context, Commerce commerce) {
        return PhotoViewerActivity.createPhotoViewerIntent(context, commerce.getPhotos());
    }

    public static Intent createPhotoViewerIntent(Context context, User user) {
        // A user has a single photo, so it is wrapped in a one-element array and the gallery has
        // one page.
        return PhotoViewerActivity.createPhotoViewerIntent(context, new String[] {user.getPhoto()});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        initViewPager();
    }

    private void initViewPager() {
        Intent intent = getIntent();
        // This check runs before the list is read, so a missing list fails with a clear message
        // instead of a null list reaching the adapter.
        verifyIntentExtraArguments(intent);
        List<String> imageUrls = intent.getStringArrayListExtra(IMG_URLS);
        mAdapter = new PhotoViewerViewPagerAdapter(getApplicationContext(), imageUrls);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.photoviewer_viewpager_margin));
        mViewPager.setOffscreenPageLimit(getResources().getInteger(R.integer.photoviewer_offscreen_limit));
        if (intent.hasExtra(EXTRA_POSITION)) {
            int selectedPosition = intent.getIntExtra(EXTRA_POSITION, 0);
            // A position greater than the list size falls back to the first page. For example, 7
            // with three URLs opens page 0.
            mViewPager.setCurrentItem(selectedPosition > imageUrls.size() ? 0 : selectedPosition);
        }
    }

    private void verifyIntentExtraArguments(Intent intent) {
        if (!intent.hasExtra(IMG_URLS))
            throw new IllegalArgumentException("PhotoViewerActivity must be provided with imagesUrls!");
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }
}
