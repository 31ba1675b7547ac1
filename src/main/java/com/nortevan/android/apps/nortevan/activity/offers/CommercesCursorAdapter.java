/*
 * Binds rows of a commerces cursor to the favourites row layout, showing each commerce's name, its
 * description and the first of its photos. newView only inflates the row; CursorAdapter then calls
 * bindView, which reads the columns by fixed index and fills the views.
 */
package com.nortevan.android.apps.nortevan.activity.offers;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.Iterables;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.sql.DatabaseMetadata;
import com.nortevan.android.commons.utils.SplitterUtils;

public class CommercesCursorAdapter extends CursorAdapter {

    public static final String TAG = CommercesCursorAdapter.class.getSimpleName();

    private LayoutInflater mInflater;

    public CommercesCursorAdapter(Context context, Cursor c) {
        // Passing flags 0 sets neither auto-requery nor a content observer, so the cursor is not
        // refreshed on its own.
        this(context, c, 0);
    }

    public CommercesCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The view is not attached here; the parent is used only for its layout parameters.
        return mInflater.inflate(R.layout.favorites_commerces_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView photo = (ImageView) view.findViewById(R.id.commerce_thumbnail);
        TextView title = (TextView) view.findViewById(R.id.commerce_name);
        TextView description = (TextView) view.findViewById(R.id.commerce_description);
        // Title cursor position is 1
        String commerceTitle = cursor.getString(DatabaseMetadata.COMMERCES_NAME_COLUMN_INDEX);
        // Description cursor position is 2
        String commerceDescription = cursor.getString(DatabaseMetadata.COMMERCES_DESCRIPTION_COLUMN_INDEX);
        // Photos cursor position is 6
        String commercePhoto = cursor.getString(DatabaseMetadata.COMMERCES_PHOTOS_COLUMN_INDEX);
        if (commercePhoto != null) {
            // The photos column is a comma-separated list of URLs; only the first is loaded, and
            // bg_default is shown until it arrives. For example "a.jpg,b.jpg" loads "a.jpg".
            String oneImage = Iterables.get(SplitterUtils.ON_COMMA.split(commercePhoto), 0);
            UrlImageViewHelper.setUrlDrawable(photo, oneImage, R.drawable.bg_default);
        }
        title.setText(commerceTitle);
        description.setText(commerceDescription);
    }

}
