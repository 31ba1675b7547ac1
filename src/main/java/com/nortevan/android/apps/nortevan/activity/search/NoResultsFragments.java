/*
 * Shows a fixed layout for a search with no results. It is used when the response has no data or
 * the server answers with status 500.
 */
package com.nortevan.android.apps.nortevan.activity.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.nortevan.android.apps.nortevan.R;

public class NoResultsFragments extends RoboSherlockFragment {


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_search_results, container, false);
    }

}
