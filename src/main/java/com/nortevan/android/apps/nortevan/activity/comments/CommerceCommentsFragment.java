/*
 * Shows a preview of one commerce's comments in fixed frames and links to its full list. onResume
 * restores the commerce from the arguments and wires the button that opens
 * CommerceFullCommentsActivity. Unless the current view is already filled, it also queues a GET
 * for the commerce's comments, and the response goes to inflateComments. onCreateView clears
 * mFilled for each new view and inflateComments sets it once something is placed, so resuming a
 * filled view sends no request.
 */
package com.nortevan.android.apps.nortevan.activity.comments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.model.Comment;
import com.nortevan.android.apps.nortevan.net.cursor.Cursor;
import com.nortevan.android.apps.nortevan.net.cursor.CursorCommentResponse;
import com.nortevan.android.apps.nortevan.ui.viewhelpers.ViewBuilder;
import com.nortevan.android.commons.model.Commerce;
import com.nortevan.android.commons.net.volley.GsonRequest;
import com.nortevan.android.commons.net.volley.utils.VolleyExtendedErrorListener;

import java.util.List;

import roboguice.inject.InjectView;

public class CommerceCommentsFragment extends RoboSherlockFragment {
    /**
     * Argument key for the commerce; the click handler uses the same literal as its extra key, and
     * CommerceFullCommentsActivity injects its extra under it, so all three must stay equal.
     */
    private static final String ARG_COMMERCE = "com.nortevan.android.apps.nortevan.EXTRA_PARCELABLE_COMMERCE";

    @Inject
    private RequestQueue mRequestQueue;

    private Context mContext;
    private Commerce mCommerce;

    @InjectView(R.id.comment1)
    private FrameLayout mComment1;

    @InjectView(R.id.comment2)
    private FrameLayout mComment2;

    @InjectView(R.id.comment3)
    private FrameLayout mComment3;

    @InjectView(R.id.comment4)
    private FrameLayout mComment4;

    @InjectView(R.id.all_comments)
    private Button allComments;

    /**
     * Filled in onResume from the injected views in display order, so comment i of the list lands
     * in frame i+1.
     */
    FrameLayout[] mCommentFrames;

    /**
     * Stays false after a null or empty response, so the next onResume of the same view asks the
     * server again.
     */
    private boolean mFilled;


    /**
     * For the framework, which recreates the fragment with its arguments.
     */
    public CommerceCommentsFragment() {
    }

    /**
     * commerce must be non-null: it builds the request URL and travels as the extra to the full
     * list.
     */
    public CommerceCommentsFragment(Commerce commerce) {
        this.mCommerce = commerce;
        Bundle args = new Bundle();
        args.putParcelable(ARG_COMMERCE, commerce);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // New frames are empty.
        mFilled = false;
        return inflater.inflate(R.layout.fragment_commerce_comments, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read from the arguments rather than the field, because a recreated instance comes
        // through the no-argument constructor with only its arguments set.
        mCommerce = getArguments().getParcelable(ARG_COMMERCE);

        mContext = getActivity().getApplicationContext();

        mCommentFrames = new FrameLayout[]{mComment1, mComment2, mComment3, mComment4};

        allComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity().getApplicationContext(), CommerceFullCommentsActivity.class);
                intent.putExtra("com.nortevan.android.apps.nortevan.EXTRA_PARCELABLE_COMMERCE", mCommerce);
                startActivity(intent);
            }
        });

        // Skips the request when this view already shows comments; a new view from onCreateView
        // always triggers one.
        if (!mFilled) {
            mRequestQueue.add(GsonRequest.get(
                    NortevanResources.commentsByCommerceId(mCommerce),
                    CursorCommentResponse.class,
                    new Response.Listener<CursorCommentResponse>() {
                        @Override
                        public void onResponse(CursorCommentResponse cursorCommentResponse) {
                            inflateComments(cursorCommentResponse);
                        }
                    },
                    new VolleyExtendedErrorListener() {
                    }
            ));
        }

    }

    /**
     * Takes at most three comments from the cursor and hands each to ViewBuilder.addComment with
     * the matching frame, using the context stored in onResume; null or empty data changes
     * nothing.
     */
    public void inflateComments(Cursor cursor) {

        if (cursor.getData() != null) {
            List<Comment> comments = cursor.getData();
            if (comments.size() != 0) {
                // Caps the list at three: with five comments subList(0, 3) keeps the first three,
                // and with two it keeps both.
                comments = comments.subList(0, (comments.size() > 3 ? 3 : comments.size()));
                for (int i = 0; i < comments.size(); i++) {
                    ViewBuilder.addComment(mContext, mCommentFrames[i], comments.get(i));
                }
                mFilled = true;
            }
        }
    }
}
