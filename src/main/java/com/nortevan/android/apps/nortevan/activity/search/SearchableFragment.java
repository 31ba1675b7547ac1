/*
 * A fragment that can run a search for a given filter.
 */
package com.nortevan.android.apps.nortevan.activity.search;

import com.nortevan.android.apps.nortevan.activity.search.filters.SearchFilter;

public interface SearchableFragment {
    void search(SearchFilter searchFilter);
}
