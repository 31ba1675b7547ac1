/*
 * Binds offer rows from a database Cursor into the bordered card layout. newView only inflates the
 * card; bindView reads the columns at fixed DatabaseMetadata indexes into a temporary Offer. The
 * photo, tag and geo columns are packed strings: the first comma-separated photo and tag are used,
 * and geo holds two numbers split on a vertical bar. The first tag's category sets the title
 * color, label color and card background. The distance is shown only when the application has a
 * location.
 */
package com.nortevan.android.apps.nortevan.activity.offers;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.collect.Iterables;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.NortevanApplication;
import com.nortevan.android.apps.nortevan.sql.DatabaseMetadata;
import com.nortevan.android.apps.nortevan.utils.Geospatials;
import com.nortevan.android.commons.model.Category;
import com.nortevan.android.commons.model.GeoPoint;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.utils.SplitterUtils;

public class OffersCursorAdapter extends CursorAdapter {
    public static final String TAG = OffersCursorAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private Context mContext;

    public OffersCursorAdapter(Context context, Cursor c) {
        // Delegates with flags 0.
        this(context, c, 0);
    }

    public OffersCursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        mInflater = LayoutInflater.from(context);
        // Kept for resources and later cast to NortevanApplication in bindView, so the context
        // passed in must be the application object or that cast throws.
        mContext = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.layout_bordered_card, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        TextView commerce = (TextView) view.findViewById(R.id.commerce);
        TextView distance = (TextView) view.findViewById(R.id.distance);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView price = (TextView) view.findViewById(R.id.price);
        RelativeLayout labelAbove = (RelativeLayout) view.findViewById(R.id.label_above);
        RelativeLayout cardDeck = (RelativeLayout) view.findViewById(R.id.card_deck);
        TextView discount = (TextView) view.findViewById(R.id.discount);

        final Offer offer = new Offer();

        String offerPhotos = cursor.getString(DatabaseMetadata.OFFERS_PHOTOS_INDEX);
        // Only the first of a comma-separated list is shown, e.g. "a.jpg,b.jpg" gives "a.jpg".
        String offerPhoto = Iterables.get(SplitterUtils.ON_COMMA.split(offerPhotos), 0);
        offer.setTitle(cursor.getString(DatabaseMetadata.OFFERS_TITLE_INDEX));
        offer.setPrice(cursor.getInt(DatabaseMetadata.OFFERS_PRICE_INDEX));
        offer.setCommerceName(cursor.getString(DatabaseMetadata.OFFERS_COMMERCE_NAME_INDEX));
        offer.setCurrency(cursor.getString(DatabaseMetadata.OFFERS_CURRENCY_INDEX));
        offer.setRealPrice(cursor.getInt(DatabaseMetadata.OFFERS_REALPRICE_INDEX));

        Iterable<String> geo = SplitterUtils.ON_VERTICAL_SLASH.split(cursor.getString(DatabaseMetadata.OFFERS_GEO_INDEX));
        // The geo column must hold two numeric parts, e.g. "1.5|2.5" gives {1.5, 2.5}; a
        // non-numeric part makes Double.valueOf throw.
        double[] geoArray = { Double.valueOf(Iterables.get(geo, 0)), Double.valueOf(Iterables.get(geo, 1)) };
        offer.setGeo(geoArray);
        GeoPoint geoPoint = new GeoPoint(geoArray);

        Iterable<String> tags = SplitterUtils.ON_COMMA.split(cursor.getString(DatabaseMetadata.OFFERS_TAGS_INDEX));
        String tag = Iterables.get(tags, 0);

        // The first tag alone selects the category used for the title color, the label color and
        // the card background.
        int color = Category.findBySlug(tag).getColor(context);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardDeck.getLayoutParams();
        int sideMargins = (int) mContext.getResources().getDimension(R.dimen.bordered_cards_padding_sides);
        int updownMargins = (int) mContext.getResources().getDimension(R.dimen.bordered_cards_padding_updown);
        // The card at cursor position 0 gets no top margin; every later card gets the up/down
        // margin above and below.
        layoutParams.setMargins(sideMargins, cursor.getPosition() == 0 ? 0 : updownMargins, sideMargins, updownMargins);
        layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.bordered_cards_height);
        cardDeck.setLayoutParams(layoutParams);


        UrlImageViewHelper.setUrlDrawable(photo, offerPhoto, R.drawable.ic_contact_picture);
        title.setText(offer.getTitle());
        title.setTextColor(color);

        price.setText(offer.getDecimalPrice() + " " + offer.getCurrency());
        commerce.setText(offer.getCommerceName());

        // The discount shows only when the real price is set, is not 0, and its text does not
        // begin with "-0%".
        boolean discountVisible = offer.getRealPrice() != null &&
                !offer.getRealPrice().equals(0) &&
                !offer.getDiscountText(context).startsWith("-0%");
        if (discountVisible) {
            discount.setVisibility(View.VISIBLE);
            discount.setText(offer.getDiscountText(mContext));
        } else {
            discount.setVisibility(View.GONE);
        }

        labelAbove.setBackgroundColor(color);

        cardDeck.setBackgroundResource(Category.getDrawableBySlug(tag));

        NortevanApplication application = ((NortevanApplication) mContext);
        // Without a location the distance text is left as it was.
        if (application.getGoogleLocation() != null) {
            GeoPoint currentLocation = new GeoPoint(application.getGoogleLocation());
            // %.2g keeps two significant digits: 12.345 gives "12 km", 0.4567 gives "0.46 km",
            // 123.4 gives "1.2e+02 km".
            distance.setText(String.format("%.2g km", Geospatials.haversineDistance(geoPoint, currentLocation)));
        }
    }

}
