/*
 * Shows the comments list by hosting a new CommentsListFragment as its single pane; onResume only
 * delegates to the superclass.
 */
package com.nortevan.android.apps.nortevan.activity.comments;

import android.support.v4.app.Fragment;

import com.nortevan.android.apps.nortevan.activity.SinglePaneActivity;

public class CommentsListActivity extends SinglePaneActivity {

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected Fragment onCreatePane() {
        return new CommentsListFragment();
    }
}
