/*
 * Feeds a ViewPager from a list of photo URLs. Each page is a fresh ImageView that is added to the
 * container and used as its own page key, so isViewFromObject is a plain identity test.
 * UrlImageViewHelper fills the image, and destroyItem takes the view out again.
 */
package com.nortevan.android.apps.nortevan.activity.photoviewer;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.nortevan.android.apps.nortevan.R;

import java.util.List;

/**
 * One ImageView page per photo URL. A null URL shows the default drawable.
 */
public class PhotoViewerViewPagerAdapter extends PagerAdapter {

    private final Context mContext;
    /**
     * The caller's list, held as given; getCount and instantiateItem both read it directly.
     */
    private final List<String> mUrls;

    public PhotoViewerViewPagerAdapter(Context context, List<String> urls) {
        mContext = context;
        mUrls = urls;
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view per call; pages are not recycled, and the pager keeps only the pages it has
        // not destroyed.
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // bg_default shows until the URL's image has loaded, and stays when the URL is null.
        UrlImageViewHelper.setUrlDrawable(image, mUrls.get(position), R.drawable.bg_default);
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The returned view is also the key handed back to destroyItem and isViewFromObject.
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
