/*
 * Inflates one comment row and fills it from a Comment. createComent returns the filled row
 * without attaching it, and addComment attaches it to a given parent.
 */
package com.nortevan.android.apps.nortevan.ui.viewhelpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.model.Comment;

/**
 * Builds comment rows from the fragment_comment layout: photo, first name, text and star rating.
 */
public class ViewBuilder {

    public static View createComent(Context context, Comment comment) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the layout's own root layout params are not applied, so the parent
        // supplies default params when addComment adds the view.
        View view = inflater.inflate(R.layout.fragment_comment, null);
        ImageView userPhoto = (ImageView) view.findViewById(R.id.user_photo);
        TextView username = (TextView) view.findViewById(R.id.user_name);
        TextView content = (TextView) view.findViewById(R.id.user_comment);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);

        // The contact picture drawable is shown while the URL loads.
        UrlImageViewHelper.setUrlDrawable(userPhoto, comment.getUser().getPhoto(), R.drawable.ic_contact_picture);
        username.setText(comment.getUser().getFirstName());
        content.setText(comment.getText());
        // intValue drops any fraction, so a rating of 3.7 shows as 3 stars.
        ratingBar.setRating(comment.getRating().intValue());

        return view;
    }

    public static void addComment(Context context, ViewGroup viewGroup, Comment comment) {
        viewGroup.addView(createComent(context, comment));
    }
}
