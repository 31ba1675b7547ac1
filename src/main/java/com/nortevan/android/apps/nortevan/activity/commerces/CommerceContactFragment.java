/*
 * Shows the contact listing of one commerce. The one-argument constructor stores the commerce in
 * the fragment arguments. Once the view exists, the commerce is read back and handed to the
 * injected ListingView, which fills itself from it.
 */
package com.nortevan.android.apps.nortevan.activity.commerces;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.ui.ListingView;
import com.nortevan.android.commons.model.Commerce;

import roboguice.inject.InjectView;

public class CommerceContactFragment extends RoboSherlockFragment {
    /**
     * The same key string that ActiveOffersFragment and CommerceProfileFragment use for their
     * arguments.
     */
    private static final String ARG_COMMERCE = "com.nortevan.android.apps.nortevan.EXTRA_PARCELABLE_COMMERCE";

    @InjectView(R.id.commerce_listings)
    private ListingView mListingView;

    private Commerce mCommerce;

    /**
     * For the framework, which recreates the fragment with its arguments.
     */
    public CommerceContactFragment() {
    }

    public CommerceContactFragment(Commerce commerce) {
        mCommerce = commerce;
        Bundle args = new Bundle();
        args.putParcelable(ARG_COMMERCE, commerce);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_commerce_contact, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads from the arguments so a fragment rebuilt by the framework still gets the commerce;
        // the injected view is available after super.onViewCreated.
        mCommerce = getArguments().getParcelable(ARG_COMMERCE);
        mListingView.fillFrom(mCommerce);
    }

}
