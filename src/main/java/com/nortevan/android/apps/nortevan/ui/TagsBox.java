/*
 * Shows an offer's category as a colored, clickable tag inside a horizontal box. fillTags passes
 * the offer's tags to addTags, which maps only the first tag to a Category and adds one Tag view
 * for it. Tapping that view starts a filtered search for the category around the user's current
 * location.
 */
package com.nortevan.android.apps.nortevan.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.NortevanApplication;
import com.nortevan.android.apps.nortevan.activity.StarterActivity;
import com.nortevan.android.apps.nortevan.activity.search.FilteredSearchActivity;
import com.nortevan.android.apps.nortevan.activity.search.filters.SearchFilter;
import com.nortevan.android.commons.model.Category;
import com.nortevan.android.commons.model.GeoPoint;
import com.nortevan.android.commons.model.Offer;

public class TagsBox extends LinearLayout{

    private LinearLayout mTagsContainer;
    private Context mContext;

    public TagsBox(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public TagsBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init(){
        // This box and its inner container both get RelativeLayout params. This box spans its
        // parent's width and wraps its height, while the inner container wraps its content and
        // carries a CENTER_IN_PARENT rule.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        mTagsContainer = new LinearLayout(mContext);
        RelativeLayout.LayoutParams tagsParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        tagsParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        mTagsContainer.setLayoutParams(tagsParams);
        addView(mTagsContainer);
    }

    public void fillTags(Offer offer){
        addTags(offer.getTags());
    }

    public void addTags(String[] tags){
        // Tags now used as categories
        Category category = Category.findBySlug(tags[0]);
        addTag(category);
    }

    public void addTag(Category category){
        // The tag text is the category name returned for this context.
        Tag tag = new Tag(mContext, category, category.getName(mContext));
        mTagsContainer.addView(tag);
    }

    public static class Tag extends TextView{
        private NortevanApplication mContext;
        private Category mCategory;
        private Activity mActivity;

        public Tag(Context context, Category cat, String tag) {
            super(context);
            mCategory = cat;
            // The context must be an Activity whose application is a NortevanApplication. The click
            // handler further needs a StarterActivity.
            mActivity = (Activity) context;
            mContext = (NortevanApplication) mActivity.getApplicationContext();
            this.setText(tag);

            // mutate gives this tag its own drawable state, so setting the color does not change
            // other views that use tag_back.
            GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.tag_back).mutate();

            int mainColor = cat.getColor(context);
            drawable.setColor(mainColor);
            this.setBackgroundDrawable(drawable);

            int padding = (int) context.getResources().getDimension(R.dimen.tag_padding);
            this.setPadding(padding, padding, padding, padding);

            // The size is read in pixels and applied with COMPLEX_UNIT_PX, so it is not scaled
            // again.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.tag_text_size));
            this.setTextColor(context.getResources().getColor(R.color.white));
            this.setClickable(true);

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The filter holds only this category and a point built from the application's
                    // Google location.
                    SearchFilter filter = new SearchFilter(new Category[]{mCategory}, new GeoPoint(mContext.getGoogleLocation()));
                    final Bundle bundle = new Bundle();
                    // The filter is passed as a Parcelable under this key, and the receiving side
                    // needs the same key to read it back.
                    bundle.putParcelable("com.nortevan.parcelable.searchfilters", filter);
                    StarterActivity starterActivity = (StarterActivity)mActivity;
                    // This calls StarterActivity's own startActivity overload, which takes the
                    // target class and the bundle.
                    starterActivity.startActivity(FilteredSearchActivity.class, bundle);
                }
            });
        }
    }
}
