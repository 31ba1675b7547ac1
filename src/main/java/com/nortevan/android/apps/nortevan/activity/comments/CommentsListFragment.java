/*
 * Fragment with no view of its own; Fragment's default onCreateView leaves it blank.
 */
package com.nortevan.android.apps.nortevan.activity.comments;

import android.support.v4.app.Fragment;

/**
 * The pane of {@link CommentsListActivity}. Nothing starts that activity, so the pane is empty.
 */
public class CommentsListFragment extends Fragment {

    public CommentsListFragment() {
    }
}
