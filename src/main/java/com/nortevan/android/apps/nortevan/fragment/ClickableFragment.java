package com.nortevan.android.apps.nortevan.fragment;

import android.view.View;

/**
 * Same signature as View.OnClickListener.onClick, without extending that interface.
 */
public interface ClickableFragment {
    /**
     * @param v the clicked view
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v);
}
