/*
 * Lets the signed-in user write a comment with a rating for an offer, prefilled from an existing
 * comment when one is given. newInstance puts the offer and optional comment into the arguments,
 * and onCreate reads them back. onCreateDialog builds a header with the user's name and a body
 * with text and rating; onResume loads the profile picture. The OK button is enabled only while
 * the text is non-empty and the rounded rating is above zero, rechecked on each text or rating
 * change and in onStart. Pressing it posts the comment and passes the server's Comment to the
 * listener.
 */
package com.nortevan.android.apps.nortevan.activity.comments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockDialogFragment;
import com.google.inject.Inject;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.model.Comment;
import com.nortevan.android.apps.nortevan.utils.Accounts;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.net.volley.GsonRequest;
import com.nortevan.android.commons.net.volley.utils.VolleyExtendedErrorListener;
import com.nortevan.android.commons.utils.EditTexts;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;

public class WriteCommentDialog extends RoboSherlockDialogFragment {
    public static final String TAG = WriteCommentDialog.class.getSimpleName();

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String OFFER_PARCELABLE = "offer_parcelable";
    public static final String COMMENT_PARCELABLE = "comment_parcelable";

    // State information
    private Offer mOffer;
    private Comment mComment;
    /**
     * Optional; set through setListener and checked for null before the posted comment is
     * delivered.
     */
    private Listener mListener;
    /**
     * Captured in onStart; the error callbacks of the post request show their croutons on this
     * activity.
     */
    private Activity mActivity;

    // Views
    private RatingBar mRatingBar;
    private TextView mRatingComment;
    private EditText mCommentEditText;

    private TextView mUsername;
    private ImageView mCommentProfilePicture;

    // Services
    @Inject private RequestQueue mRequestQueue;

    /**
     * Receives the Comment the server returns after a successful post.
     */
    public interface Listener {
        void onConfirm(Comment comment);
    }

    public static WriteCommentDialog newInstance(Offer offer) {
        return newInstance(offer, null);
    }

    /**
     * comment may be null for a new comment; it is then stored as a null argument, and the text
     * starts empty and the rating at zero.
     */
    public static WriteCommentDialog newInstance(Offer offer, Comment comment) {
        WriteCommentDialog writeCommentDialog = new WriteCommentDialog();
        Bundle args = new Bundle();
        args.putParcelable(OFFER_PARCELABLE, offer);
        args.putParcelable(COMMENT_PARCELABLE, comment);
        writeCommentDialog.setArguments(args);
        return writeCommentDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOffer = getArguments().getParcelable(OFFER_PARCELABLE);
        mComment = getArguments().getParcelable(COMMENT_PARCELABLE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // User dialog header
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View headerView = inflater.inflate(R.layout.write_comment_header_dialog, null);

        mUsername = (TextView) headerView.findViewById(R.id.username);
        mUsername.setText(Accounts.getUser(getActivity()).getUsername());
        mCommentProfilePicture = (ImageView) headerView.findViewById(R.id.user_profile_picture);

        // Comment dialog content
        View contentView = inflater.inflate(R.layout.write_comment_dialog, null);
        mCommentEditText = (EditText) contentView.findViewById(R.id.comment);
        // The watcher is attached before setText, so prefilled text also goes through
        // syncOkButtonState; getDialog() is still null at this point, so that call does nothing
        // yet.
        mCommentEditText.addTextChangedListener(mEmptyTextWatcher);
        mCommentEditText.setText(mComment != null ? mComment.getText(): null);

        mRatingComment = (TextView) contentView.findViewById(R.id.rating_comment);
        mRatingComment.setText(R.string.no_rating);

        mRatingBar = (RatingBar) contentView.findViewById(R.id.rating_bar);
        // Set before setRating below so that a prefilled rating also updates the label text.
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Looks up the label for the rounded rating, e.g. 3.5 rounds to 4 and shows
                // rating_more_than_average.
                int ratingText = mRatingMapper.get(Math.round(rating));
                mRatingComment.setText(ratingText);
                syncOkButtonState();
            }
        });
        // An existing comment's rating is truncated to a whole number by intValue, e.g. 3.7
        // becomes 3.
        mRatingBar.setRating(mComment != null ? mComment.getRating().intValue() : 0);
        return new AlertDialog.Builder(getActivity())
                .setCustomTitle(headerView)
                .setView(contentView)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The body holds the comment text, the rating rounded to a whole number as
                        // a string, and the user's id, while the URL comes from the offer; the
                        // positive button dismisses the dialog before any response arrives.
                        mRequestQueue.add(GsonRequest.post(
                                NortevanResources.commentOffer(getActivity(), mOffer),
                                Comment.class,
                                new HashMap<String, String>() {{
                                    put("text", mCommentEditText.getText().toString());
                                    put("rating", String.valueOf(Math.round(mRatingBar.getRating())));
                                    put("userId", Accounts.getUser(getActivity()).getId());
                                }},
                                new Response.Listener<Comment>() {
                                    @Override
                                    public void onResponse(Comment comment) {
                                        // With no listener set, the returned comment is not passed
                                        // anywhere.
                                        if(mListener != null)
                                            mListener.onConfirm(comment);
                                    }
                                },
                                new VolleyExtendedErrorListener() {
                                    @Override
                                    public void onNoConnectionError(NoConnectionError error) {
                                        Crouton.makeText(mActivity, R.string.nointernetconnectiondialog_text, Style.ALERT).show();
                                    }

                                    @Override
                                    public void onHttpError(VolleyError error, int statusCode) {
                                        // Only status 500 shows a message; any other status code
                                        // produces no feedback here.
                                        switch (statusCode) {
                                            case 500:
                                                Crouton.makeText(mActivity, R.string.internal_server_error, Style.ALERT).show();
                                                break;
                                        }
                                    }

                                }
                        ));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, which shows the dialog, so the positive button now exists and
        // gets its first enabled state.
        syncOkButtonState();
        mActivity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        UrlImageViewHelper.setUrlDrawable(mCommentProfilePicture, Accounts.getUser(getActivity()).getPhoto(),
                R.drawable.ic_contact_picture);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the watcher from the view being destroyed so it no longer calls
        // syncOkButtonState.
        mCommentEditText.removeTextChangedListener(mEmptyTextWatcher);
    }

    /**
     * Does nothing until the dialog exists; afterwards it is the only place that enables or
     * disables OK.
     */
    private void syncOkButtonState() {
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            final Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // Rounding means a rating of 0.4 counts as zero and keeps OK disabled, while 0.5
            // rounds to 1 and enables it when text is present.
            okButton.setEnabled(!EditTexts.isEmpty(mCommentEditText) && Math.round(mRatingBar.getRating())
                    > 0);
        }
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    private TextWatcher mEmptyTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            syncOkButtonState();
        }

        @Override
        public void afterTextChanged(Editable editable) { }
    };

    /**
     * Maps each rounded rating from 0 to 5 to its label string resource, read by the rating
     * listener.
     */
    private SparseIntArray mRatingMapper = new SparseIntArray() {{
        put(0, R.string.no_rating);
        put(1, R.string.rating_low);
        put(2, R.string.rating_less_than_average);
        put(3, R.string.rating_average);
        put(4, R.string.rating_more_than_average);
        put(5, R.string.rating_excelent);
    }};

}
