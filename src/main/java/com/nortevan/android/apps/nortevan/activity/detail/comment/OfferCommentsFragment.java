/*
 * Shows an offer's comments inside a detail screen, leaving out the logged-in user's own. It opens
 * OffersFullCommentsActivity when the all-comments button is tapped. The offer is kept in the
 * arguments bundle so it survives recreation. onResume reads the offer back, styles the button
 * from the offer's first tag and queues a Volley GsonRequest for the offer's comments. The
 * response clears the comments container and adds one row per kept comment through ViewBuilder.
 */
package com.nortevan.android.apps.nortevan.activity.detail.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.model.Comment;
import com.nortevan.android.apps.nortevan.net.cursor.CursorCommentResponse;
import com.nortevan.android.apps.nortevan.ui.viewhelpers.ViewBuilder;
import com.nortevan.android.apps.nortevan.utils.Accounts;
import com.nortevan.android.commons.model.Category;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.net.volley.GsonRequest;
import com.nortevan.android.commons.net.volley.utils.VolleyExtendedErrorListener;

import java.util.List;

import roboguice.inject.InjectView;

public class OfferCommentsFragment extends RoboSherlockFragment implements View.OnClickListener {

    @InjectView(R.id.comments)
    private LinearLayout mCommentsView;

    @InjectView(R.id.all_comments)
    private Button mAllComments;

    /**
     * Injected Volley queue that carries every comment request from this fragment.
     */
    @Inject
    private RequestQueue mRequestQueue;
    private Activity mActivity;
    private Offer mOffer;
    private Context mContext;

    /**
     * Used on recreation; mOffer is then read from the arguments in onResume.
     */
    public OfferCommentsFragment() {
    }

    public OfferCommentsFragment(Offer offer) {
        this.mOffer = offer;
        // Keeping the offer in the arguments lets onResume recover it after recreation, when only
        // the empty constructor runs.
        setArguments(new Bundle());
        getArguments().putParcelable("com.nortevan.parcelable.offer", offer);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offer_comments, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        this.mActivity = getActivity();
        // The application context is kept for the Accounts lookup made in the response callback.
        this.mContext = getActivity().getApplicationContext();
        this.mOffer = getArguments().getParcelable("com.nortevan.parcelable.offer");
        mAllComments.setOnClickListener(this);
        // The background drawable is chosen by the offer's first tag, so the offer needs at least
        // one tag.
        mAllComments.setBackgroundResource(Category.getDrawableBySlug(mOffer.getTags()[0]));
        // Comments are requested again on every resume, and each response replaces the rows of the
        // comments view.
        doFetchComments();
    }

    private void doFetchComments() {
        mRequestQueue.add(GsonRequest.get(NortevanResources.getCommentsByOffer(getActivity().getApplicationContext(), mOffer), CursorCommentResponse.class, new Response.Listener<CursorCommentResponse>() {
            @Override
            public void onResponse(CursorCommentResponse commentCursor) {

                List<Comment> comments = commentCursor.getData();
                // Clearing first keeps repeated fetches from stacking duplicate rows.
                mCommentsView.removeAllViews();

                // Skip the logged user's own comment
                for (Comment comment : comments) {
                    // Compares user ids with equals. A comment whose user id matches
                    // Accounts.getUser's id is left out, and all others are added in response
                    // order.
                    if (!comment.getUser().getId().equals(Accounts.getUser(mContext).getId())) {
                        ViewBuilder.addComment(mActivity, mCommentsView, comment);
                    }
                }
            }
        }, new VolleyExtendedErrorListener() {

        }));
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.all_comments:
                final Intent intent = new Intent(getActivity().getApplicationContext(), OffersFullCommentsActivity.class);
                // Passed under the same key that OffersFullCommentsActivity injects with
                // @InjectExtra.
                intent.putExtra("com.nortevan.parcelable.offer", mOffer);
                startActivity(intent);
                break;
        }
    }


}
