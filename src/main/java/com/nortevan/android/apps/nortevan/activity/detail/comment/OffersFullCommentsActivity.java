/*
 * Full-screen list of an offer's comments, with the offer taken from the launching intent's extra.
 * onCreatePane builds a ResourceLoaderListFragment that loads a CursorCommentResponse from the
 * offer's comments URL, renders its items with CommentsAdapter and uses memory storage. onCreate
 * sets up the action bar with the all-comments title and an up button. onResume sets the list's
 * empty text.
 */
package com.nortevan.android.apps.nortevan.activity.detail.comment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.SinglePaneActivity;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.fragment.ResourceLoaderListFragment;
import com.nortevan.android.apps.nortevan.net.cursor.CursorCommentResponse;
import com.nortevan.android.commons.model.Offer;

import roboguice.inject.InjectExtra;

public class OffersFullCommentsActivity extends SinglePaneActivity {

    @InjectExtra("com.nortevan.parcelable.offer")
    private Offer mOffer;

    private ResourceLoaderListFragment<CursorCommentResponse> mResourceLoaderListFragment;

    @Override
    protected Fragment onCreatePane() {
        // The URL comes from NortevanResources.BaseUrls.getCommentsByOffer, which takes only the
        // offer, unlike the context-taking variant the embedded comments fragment uses.
        mResourceLoaderListFragment = new ResourceLoaderListFragment<CursorCommentResponse>(getApplicationContext(), NortevanResources.BaseUrls.getCommentsByOffer(mOffer), CommentsAdapter.class, null, CursorCommentResponse.class, "key", ResourceLoaderListFragment.Storage.MEMORY);
        return mResourceLoaderListFragment;
    }

    /*
    * Lifecycle.
    * */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is configured right after super.onCreate, once the activity exists.
        updateUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume, this message is shown when the loaded list has no comments.
        mResourceLoaderListFragment.setEmptyText(getResources().getString(R.string.no_comments_yet));
    }

    public void updateUI() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(R.string.all_comments);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Up simply finishes this activity, returning to whichever screen started it.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                // Any other item is left to the superclass, and its result is returned.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
