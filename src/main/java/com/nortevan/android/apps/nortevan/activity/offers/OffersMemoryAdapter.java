/*
 * Lists in-memory Offer objects in the same bordered card layout as the cursor adapter. Child
 * lookups are cached in a view holder kept in the view's tag. Online offers show the just_online
 * string instead of a distance; other offers show the haversine distance to the application's
 * current location. addAll adds items one at a time and then notifies once.
 */
package com.nortevan.android.apps.nortevan.activity.offers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.NortevanApplication;
import com.nortevan.android.apps.nortevan.utils.Geospatials;
import com.nortevan.android.commons.model.Category;
import com.nortevan.android.commons.model.GeoPoint;
import com.nortevan.android.commons.model.Offer;

import java.util.Collection;

public class OffersMemoryAdapter extends ArrayAdapter<Offer> {

    private Context mContext;

    public OffersMemoryAdapter(Context activity) {
        // The layout id given to the superclass is not used to build views, because getView
        // inflates its own card.
        super(activity, R.layout.layout_bordered_card);
        mContext = activity;
    }

    @Override
    public void addAll(Collection<? extends Offer> collection) {
        // Each add() goes through ArrayAdapter, which notifies on every change unless
        // setNotifyOnChange(false) was called; the final call notifies after the whole batch.
        for (Offer item: collection) {
            add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Views are inflated only when none is recycled; the holder stored in the tag spares
        // recycled views their findViewById calls.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_bordered_card, parent, false);
            OfferViewHolder viewHolder = new OfferViewHolder();
            viewHolder.price = (TextView) view.findViewById(R.id.price);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.photo = (ImageView) view.findViewById(R.id.photo);
            viewHolder.labelAbove = (RelativeLayout) view.findViewById(R.id.label_above);
            viewHolder.cardDeck = (RelativeLayout) view.findViewById(R.id.card_deck);
            viewHolder.container = (LinearLayout) view.findViewById(R.id.bordered_card);
            viewHolder.distance = (TextView) view.findViewById(R.id.distance);
            viewHolder.commerce = (TextView) view.findViewById(R.id.commerce);
            viewHolder.discount = (TextView) view.findViewById(R.id.discount);
            view.setTag(viewHolder);
        }
        Offer offer = getItem(position);
        if (offer != null) {
            OfferViewHolder viewHolder = (OfferViewHolder) view.getTag();
            viewHolder.price.setText(offer.getDecimalPrice().toString() + " " + offer.getCurrency());
            viewHolder.title.setText(offer.getTitle());
            UrlImageViewHelper.setUrlDrawable(viewHolder.photo, offer.getPhoto(), R.drawable.bg_default);
            // The offer must have at least one tag; the first one sets the label color, the title
            // color and the card background.
            String firstTag = offer.getTags()[0];
            int mainColor = Category.findBySlug(firstTag).getColor(mContext);
            viewHolder.labelAbove.setBackgroundColor(mainColor);
            viewHolder.title.setTextColor(mainColor);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.cardDeck.getLayoutParams();
            int sideMargins = (int) mContext.getResources().getDimension(R.dimen.bordered_cards_padding_sides);
            int updownMargins = (int) mContext.getResources().getDimension(R.dimen.bordered_cards_padding_updown);
            // As in the cursor adapter, position 0 gets no top margin.
            layoutParams.setMargins(sideMargins, position == 0 ? 0 : updownMargins, sideMargins, updownMargins);
            layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.bordered_cards_height);
            viewHolder.cardDeck.setLayoutParams(layoutParams);

            // Here the application is reached through getApplicationContext(), so any Context may
            // be passed to the constructor.
            NortevanApplication context = ((NortevanApplication) mContext.getApplicationContext());

            String distance;
            if (offer.isOnline()) {
                distance = mContext.getResources().getString(R.string.just_online);
            } else {
                // Two significant digits, e.g. 0.4567 gives "0.46 km"; the current location is
                // read afresh for each row.
                distance = String.format("%.2g km", Geospatials.haversineDistance(offer.getGeoPoint(), new GeoPoint(context.getGoogleLocation())));
            }

            viewHolder.distance.setText(distance);
            viewHolder.commerce.setText(offer.getCommerceName());

            boolean discountVisible = offer.getRealPrice() != null &&
                    !offer.getRealPrice().equals(0) &&
                    !offer.getDiscountText(context).startsWith("-0%");
            // Visibility is set on both branches so a recycled view does not keep a discount from
            // an earlier offer.
            viewHolder.discount.setVisibility(discountVisible ? View.VISIBLE : View.GONE);
            if (discountVisible) {
                viewHolder.discount.setText(offer.getDiscountText(mContext));
            }

            viewHolder.cardDeck.setBackgroundResource(Category.getDrawableBySlug(firstTag));
        }
        return view;
    }

    /**
     * Filled once when a view is inflated, then reused for every offer bound to that view.
     */
    private static class OfferViewHolder {
        RelativeLayout labelAbove;
        TextView price;
        TextView title;
        ImageView photo;
        RelativeLayout cardDeck;
        LinearLayout container;
        TextView distance;
        TextView commerce;
        TextView discount;
    }

}
