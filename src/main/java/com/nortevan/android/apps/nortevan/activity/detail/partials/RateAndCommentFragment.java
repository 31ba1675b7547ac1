/*
 * Lets the user rate and comment on an offer. Each resume tints the header with the offer's first
 * category color and requests the user's own comment on that offer. A returned comment hides the
 * loading and empty views and shows the filled comment; a 403 or 404 reveals the clickable empty
 * view instead. Tapping either view opens WriteCommentDialog, blank or pre-filled with the current
 * comment, and a confirmed comment is shown through the same path as a fetched one.
 */
package com.nortevan.android.apps.nortevan.activity.detail.partials;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.comments.WriteCommentDialog;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.model.Comment;
import com.nortevan.android.commons.model.Category;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.net.volley.GsonRequest;
import com.nortevan.android.commons.net.volley.utils.VolleyExtendedErrorListener;
import com.nortevan.android.commons.ui.Header;

import org.apache.http.HttpStatus;

import roboguice.inject.InjectView;

public class RateAndCommentFragment extends RoboSherlockFragment implements View.OnClickListener
{
  @InjectView(R.id.loading) private LinearLayout mLoading;
  @InjectView(R.id.loaded) private RelativeLayout mLoaded;
  @InjectView(R.id.filled_comment) private LinearLayout mFilledComment;
  @InjectView(R.id.rating_bar) private RatingBar mRatingBar;
  @InjectView(R.id.comment_text) private TextView mCommentText;
  @InjectView(R.id.header) private Header mHeader;

  @Inject private RequestQueue mRequestQueue;

  /**
   * Last fetched or confirmed comment; fillOwnComment and the edit dialog read it, so it must be
   * set before either runs.
   */
  private Comment mComment;
  private Offer mOffer;

  public RateAndCommentFragment()
  {
  }

  /**
   * Stores the offer under the bundle key that onResume reads, so instances built by the empty
   * constructor still get it.
   */
  public RateAndCommentFragment(Offer offer)
  {
    mOffer = offer;
    setArguments(new Bundle());
    getArguments().putParcelable("com.nortevan.parcelable.offer", offer);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View root = inflater.inflate(R.layout.fragment_rate_and_comment, container, false);
    RelativeLayout loaded = (RelativeLayout) root.findViewById(R.id.loaded);
    // The empty-state view gets its click listener here, while the filled-comment view gets its
    // listener in onResume.
    loaded.setOnClickListener(this);
    return root;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    mOffer = getArguments().getParcelable("com.nortevan.parcelable.offer");

    // findColorBySlug yields a color resource id, which getColor resolves to the actual color
    // value.
    int abColor = getActivity().getResources()
        .getColor(Category.findColorBySlug(mOffer.getFirstCategory()));
    mHeader.setTextColor(abColor);

    mFilledComment.setOnClickListener(this);

    checkComment();
  }

  public void fillOwnComment()
  {
    // Number.intValue truncates, so a rating of 3.7 shows as 3 stars.
    mRatingBar.setRating(mComment.getRating().intValue());
    mCommentText.setText(mComment.getText());
  }

  private void checkComment()
  {
    mRequestQueue.add(GsonRequest.get(
        NortevanResources.commentByOfferAndUser(getActivity().getApplicationContext(), mOffer),
        Comment.class, new Response.Listener<Comment>() {
          @Override
          public void onResponse(Comment comment)
          {
            // Loading and empty views are hidden before the filled view is shown, so only one of
            // the three is visible.
            mLoading.setVisibility(View.GONE);
            mLoaded.setVisibility(View.GONE);

            mFilledComment.setVisibility(View.VISIBLE);
            mComment = comment;
            fillOwnComment();
          }
        }, new VolleyExtendedErrorListener() {
          @Override
          public void onHttpError(VolleyError error, int errorCode)
          {
            switch (errorCode)
            {
              // Forbidden and not-found both end loading and show the empty, clickable view; any
              // other code leaves the loading view in place.
              case HttpStatus.SC_FORBIDDEN:
              case HttpStatus.SC_NOT_FOUND:
                mLoading.setVisibility(View.GONE);
                mLoaded.setVisibility(View.VISIBLE);
                mFilledComment.setVisibility(View.GONE);
                break;
              default:
                break;
            }
          }
        }));
  }

  @Override
  public void onClick(View v)
  {
    int id = v.getId();

    // One listener serves both dialogs, so a created or edited comment updates the views just like
    // a fetched one.
    WriteCommentDialog.Listener cb = new WriteCommentDialog.Listener() {
      @Override
      public void onConfirm(Comment comment)
      {
        mLoading.setVisibility(View.GONE);
        mLoaded.setVisibility(View.GONE);

        mFilledComment.setVisibility(View.VISIBLE);
        mComment = comment;
        fillOwnComment();
      }
    };

    switch (id)
    {
      case R.id.loaded:
        // A new comment starts from the offer alone; the filled-comment branch also passes
        // mComment so the dialog edits it.
        WriteCommentDialog firstDialog = WriteCommentDialog.newInstance(mOffer);
        firstDialog.setListener(cb);
        firstDialog.show(getFragmentManager(), WriteCommentDialog.TAG);
        break;

      case R.id.filled_comment:
        WriteCommentDialog dialog = WriteCommentDialog.newInstance(mOffer, mComment);
        dialog.setListener(cb);
        dialog.show(getFragmentManager(), WriteCommentDialog.TAG);
        break;
    }
  }
}
