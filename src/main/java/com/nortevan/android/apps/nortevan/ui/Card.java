/*
 * Builds an offer tile for the cards canvas. The Activity constructor inflates the tile's layout.
 * The tile is then set up by chained calls to size and offer, and build fills in the photo, title,
 * price, commerce, provider logo, distance and discount and makes a click open the offer. offer
 * must be called before build. The activity field is set only by the Activity constructor, and
 * both build and the click handler rely on it.
 */
package com.nortevan.android.apps.nortevan.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.NortevanApplication;
import com.nortevan.android.apps.nortevan.NortevanServer;
import com.nortevan.android.apps.nortevan.utils.Activities;
import com.nortevan.android.apps.nortevan.utils.Geospatials;
import com.nortevan.android.commons.model.Category;
import com.nortevan.android.commons.model.GeoPoint;
import com.nortevan.android.commons.model.Offer;

public class Card extends RelativeLayout {

    /**
     * Margin in pixels on every side of a card; CardsCanvas also subtracts twice this value from
     * the card height.
     */
    public static final int BORDER = 2;
    public static final int WIDTH_1 = 450;
    public static final int WIDTH_2 = 520;
    public static final int WIDTH_3 = 600;

    private Activity mActivity;
    private Offer mOffer;

    private RelativeLayout mLabelAbove;
    private LinearLayout mLabelContainer;
    private TextView mTitle;
    private ImageView mProviderPhoto;


    public Card(Activity activity, Context context) {
        super(context);
        mActivity = activity;
        this.setBackgroundColor(getResources().getColor(R.color.almost_black));

        View cardLayout = inflate(context, R.layout.layout_card, this);
        mLabelAbove = (RelativeLayout) cardLayout.findViewById(R.id.label_above);
        mLabelContainer = (LinearLayout) cardLayout.findViewById(R.id.label_container);
        mTitle = (TextView) cardLayout.findViewById(R.id.title);
        mProviderPhoto = (ImageView) cardLayout.findViewById(R.id.provider_photo);
    }

    public Card(Context context, AttributeSet attrs) {
        super(context);

    }

    /**
     * Gives the card a fixed width, a height that matches the parent and a BORDER margin on each
     * side, as LinearLayout params, then returns this so calls can be chained.
     */
    public Card size(int width, int height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
        params.setMargins(BORDER, BORDER, BORDER, BORDER);
        this.setLayoutParams(params);
        return this;
    }
    
    public Card offer(Offer offer) {
        mOffer = offer;
        return this;
    }

    public Card build() {
        // We can't build without an offer
        Preconditions.checkNotNull(mOffer);

        //Puting color by category
        setColorByCategory();

        // Clicking on card
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activities.startOfferActivity(mActivity, mOffer);
            }
        });

        // Setting content
        ImageView imageView = (ImageView) findViewById(R.id.photo);
        UrlImageViewHelper.setUrlDrawable(imageView, mOffer.getPhoto(), R.drawable.bg_default);

        TextView title = (TextView) findViewById(R.id.title);
        TextView price = (TextView) findViewById(R.id.price);
        TextView commerce = (TextView) findViewById(R.id.commerce);
        title.setText(mOffer.getTitle());
        commerce.setText(mOffer.getCommerceName());
        price.setText(mOffer.getDecimalPrice() + " " + mOffer.getCurrency());

        // Setting commerce provider logo
        if (mOffer.getExternalProvider()!=null){
            // The logo URL is the back-office base, then /img/logo-, the lowercased provider name
            // and .png, so a provider "Acme" gives .../img/logo-acme.png. Without a provider,
            // mProviderPhoto is left as inflated.
            String link = NortevanServer.BACKOFFICE + "/img/logo-" + mOffer.getExternalProvider().toLowerCase() + ".png";
            UrlImageViewHelper.setUrlDrawable(mProviderPhoto, link, R.drawable.bg_default);
        }

        // Configuring distance label
        NortevanApplication app = (NortevanApplication) mActivity.getApplicationContext();
        if (app.getGoogleLocation() != null) {
            GeoPoint userPoint = new GeoPoint(app.getGoogleLocation());
            TextView distance = (TextView) findViewById(R.id.distance);
            // %.2g keeps two significant digits, so 3.456 is shown as "3.5 km". The label is set
            // only when a location is known; otherwise it keeps its layout text.
            distance.setText(String.format("%.2g km", Geospatials.haversineDistance(mOffer.getGeoPoint(), userPoint)));
        }

        // Configuring discount display
        TextView discount = (TextView) findViewById(R.id.discount);
        // The discount is shown only when a real price exists, is not equal to 0 and its text does
        // not start with "-0%". Otherwise GONE removes it from the layout.
        boolean show = mOffer.getRealPrice() != null && !mOffer.getRealPrice().equals(0) && !mOffer.getDiscountText(app).startsWith("-0%");
        discount.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            discount.setText(mOffer.getDiscountText(mActivity));
        }
        return this;
    }

    /**
     * Colors the top label with the color of the category whose slug is the offer's first tag, so
     * the offer needs at least one tag.
     */
    private void setColorByCategory() {

        String firstTag = mOffer.getTags()[0];
        Category categoryObj = Category.findBySlug(firstTag);
        int mainColor = categoryObj.getColor(mActivity);
        mLabelAbove.setBackgroundColor(mainColor);
    }

    public Offer getOffer() {
        return mOffer;
    }
}
