/*
 * Lists every comment of one commerce on a full screen with an up button. The commerce arrives as
 * an intent extra, and onCreatePane builds a ResourceLoaderListFragment from its comments URL.
 * That fragment is kept in a field, which onResume then uses to set the empty-list text. The home
 * action closes the screen.
 */
package com.nortevan.android.apps.nortevan.activity.comments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.SinglePaneActivity;
import com.nortevan.android.apps.nortevan.activity.detail.comment.CommentsAdapter;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.fragment.ResourceLoaderListFragment;
import com.nortevan.android.apps.nortevan.net.cursor.CursorCommentResponse;
import com.nortevan.android.commons.model.Commerce;

import roboguice.inject.InjectExtra;

public class CommerceFullCommentsActivity extends SinglePaneActivity {

    /**
     * Injected from the extra that CommerceCommentsFragment puts under the same key; onCreatePane
     * needs it to build the comments URL.
     */
    @InjectExtra("com.nortevan.android.apps.nortevan.EXTRA_PARCELABLE_COMMERCE")
    private Commerce mCommerce;

    private ResourceLoaderListFragment<CursorCommentResponse> mCommentsFragment;

    @Override
    protected Fragment onCreatePane() {
        // Kept in a field because onResume sets the empty text on this same instance, so it must
        // be assigned before onResume runs.
        mCommentsFragment = new ResourceLoaderListFragment<>(getApplicationContext(),
                NortevanResources.BaseUrls.getCommentsByCommerce(mCommerce),
                CommentsAdapter.class,
                null,
                CursorCommentResponse.class,
                "key",
                ResourceLoaderListFragment.Storage.MEMORY);
        return mCommentsFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCommentsFragment.setEmptyText(getResources().getString(R.string.no_comments_yet));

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
        switch(item.getItemId()) {
            case android.R.id.home:
                // Home closes this activity instead of opening a parent, returning to the screen
                // that started it.
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
