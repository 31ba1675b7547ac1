/*
 * Reuses the ClickableActivity click callback under a fragment-side type, adding nothing.
 */
package com.nortevan.android.commons.fragment;

import com.nortevan.android.commons.activity.ClickableActivity;

public interface ClickableFragment extends ClickableActivity {
}
