/*
 * Lists Comment items as fragment_comment rows showing the user's photo, first name, text and star
 * rating. A row is inflated only when no recycled view is passed in. Its child views are cached in
 * a CommentViewHolder stored as the view's tag, so reused rows skip findViewById. addAll adds the
 * items one by one and then notifies once.
 */
package com.nortevan.android.apps.nortevan.activity.detail.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.model.Comment;

import java.util.Collection;

public class CommentsAdapter extends ArrayAdapter<Comment> {

    private final Context mContext;
    private final LayoutInflater mInflater;

    public CommentsAdapter(Context context) {
        super(context, R.layout.fragment_comment);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Adds each item through add, then calls notifyDataSetChanged. An empty collection adds
     * nothing but still notifies.
     */
    @Override
    public void addAll(Collection<? extends Comment> collection) {
        for (Comment comment : collection) {
            add(comment);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Only freshly inflated views get a holder, so a recycled view's tag is expected to be the
        // holder set here.
        if (view == null) {
            final LayoutInflater layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.fragment_comment, parent, false);

            CommentViewHolder holder = new CommentViewHolder();

            holder.photo = (ImageView) view.findViewById(R.id.user_photo);
            holder.ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
            holder.text = (TextView) view.findViewById(R.id.user_comment);
            holder.username = (TextView) view.findViewById(R.id.user_name);

            view.setTag(holder);


        }
        final Comment comment = getItem(position);
        // For a null item the row keeps whatever the recycled view last showed.
        if (comment != null) {
            CommentViewHolder holder = (CommentViewHolder) view.getTag();

            // The photo is loaded from the user's URL, with ic_contact_picture shown as the
            // default drawable.
            UrlImageViewHelper.setUrlDrawable(holder.photo, comment.getUser().getPhoto(), R.drawable.ic_contact_picture);
            holder.username.setText(comment.getUser().getFirstName());
            holder.text.setText(comment.getText());
            // intValue drops the fraction, so a rating of 3.7 shows three stars.
            holder.ratingBar.setRating(comment.getRating().intValue());
        }
        return view;
    }

    public class CommentViewHolder {
        ImageView photo;
        TextView username;
        TextView text;
        RatingBar ratingBar;
    }
}
