/*
 * Binds rows of an issued offers cursor to bordered card views showing the title, the price with
 * its currency, a status line, a photo and colours taken from the first category. Every bind reads
 * the columns by fixed index, formats the stored price, colours the label and title, loads the
 * photo URL and resets the card's margins, height and background. newView inflates the card and
 * binds it straight away.
 */
package com.nortevan.android.apps.nortevan.activity.offers;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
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
import com.nortevan.android.apps.nortevan.sql.DatabaseMetadata;
import com.nortevan.android.commons.model.Category;
import com.nortevan.android.commons.utils.SplitterUtils;

import java.text.DecimalFormat;

public class IssuedOffersCursorAdapter extends CursorAdapter {

    public static final String TAG = IssuedOffersCursorAdapter.class.getSimpleName();

    private LayoutInflater mInflater;

    public IssuedOffersCursorAdapter(Context context, Cursor c) {
        // FLAG_AUTO_REQUERY makes the base class requery the cursor when its content changes.
        super(context, c, FLAG_AUTO_REQUERY);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView price = (TextView) view.findViewById(R.id.price);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        RelativeLayout labelLayout = (RelativeLayout) view.findViewById(R.id.label_above);
        RelativeLayout cardDeck = (RelativeLayout) view.findViewById(R.id.card_deck);
        // The status text is shown in the view with id distance.
        TextView status = (TextView) view.findViewById(R.id.distance);
        TextView discount = (TextView) view.findViewById(R.id.discount);
        // Columns are read by index: 2 price, 3 title, 9 photo URL, 11 status, 15 categories, 16
        // currency. The query's projection must keep this order.
        String sTitle = cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_TITLE_INDEX);
        String sPrice = cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_PRICE_INDEX);
        String sCurrency = cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_CURRENCY_INDEX);
        String sStatus = cursor.getString(DatabaseMetadata.ISSUED_OFFERS_STATUS_INDEX);
        String sCategories = cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_TAGS_INDEX);
        // The discount view is hidden on every bind; this adapter never shows it.
        discount.setVisibility(View.GONE);
        Log.i(TAG, "Here comes the status " + sStatus + "(pos " + cursor.getPosition() + ")");
        // mContext is the base class field holding the context given to the constructor.
        final Resources resources = mContext.getResources();
        // The categories column is a comma-separated list of slugs and only the first is used, for
        // example "a,b" gives "a"; that slug sets the label colour, the title colour and the card
        // background.
        String bgCat = Iterables.toArray(SplitterUtils.ON_COMMA.split(sCategories), String.class)[0];
        int color = resources.getColor(Category.findColorBySlug(bgCat));
        title.setText(sTitle);
        // Price is stored in cents
        Double val = Integer.valueOf(sPrice) / 100.0;
        // The pattern gives two to four decimals: 19.99 stays "19.99", 5 becomes "5.00", and the
        // currency follows after a space.
        DecimalFormat df = new DecimalFormat("0.00##");
        price.setText(df.format(val) + " " + sCurrency);
        status.setText(sStatus);

        labelLayout.setBackgroundColor(color);
        title.setTextColor(color);
        UrlImageViewHelper.setUrlDrawable(photo, cursor.getString(DatabaseMetadata.ISSUED_OFFERS_ITEM_PHOTO_INDEX), R.drawable.bg_default);

        // The new parameters copy width and height from the card's current ones; margins and
        // height are then set from dimension resources on each bind.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cardDeck.getLayoutParams());
        Integer pHoriz = (int) mContext.getResources().getDimension(R.dimen.bordered_cards_padding_sides);
        Integer pVert = (int) mContext.getResources().getDimension(R.dimen.bordered_cards_padding_updown);
        params.setMargins(pHoriz, pVert, pHoriz, pVert);
        params.height = (int) mContext.getResources().getDimension(R.dimen.bordered_cards_height);
        cardDeck.setLayoutParams(params);
        // The card background drawable is also chosen by the first category slug.
        cardDeck.setBackgroundResource(Category.getDrawableBySlug(bgCat));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.layout_bordered_card, parent, false);
        // The base class calls bindView again after newView, so a freshly created card is filled
        // twice with the same row.
        bindView(view, context, cursor);
        return view;
    }

}
