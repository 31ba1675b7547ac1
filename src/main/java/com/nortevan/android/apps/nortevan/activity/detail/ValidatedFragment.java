/*
 * Shows a single issued offer: title, formatted issue date and price, then the inherited
 * description, conditions, rating and comments sections. The IssuedOffer arrives through the
 * constructor. It survives recreation by being saved as a parcelable in instance state and read
 * back in onCreate. Views are filled in onActivityCreated, after onCreateView has inflated the
 * layout the injected fields point into.
 */
package com.nortevan.android.apps.nortevan.activity.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.model.IssuedOffer;
import com.nortevan.android.commons.model.Category;

import roboguice.inject.InjectView;

public class ValidatedFragment extends OfferDetailFragment {

    @InjectView(R.id.title)
    private TextView mTitle;

    @InjectView(R.id.date)
    private TextView mDate;

    @InjectView(R.id.price)
    private TextView mPrice;

    @InjectView(R.id.conditions_container)
    private LinearLayout mConditionsContainer;

    @InjectView(R.id.description_container)
    private LinearLayout mDescriptionContainer;

    private IssuedOffer mIssuedOffer;

    /**
     * Used when the fragment is recreated; mIssuedOffer is then restored only from saved state in
     * onCreate.
     */
    public ValidatedFragment() {
    }

    public ValidatedFragment(IssuedOffer issuedOffer) {
        this.mIssuedOffer = issuedOffer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on first creation, so the value passed to the constructor is kept.
        if (savedInstanceState != null) {
            mIssuedOffer = savedInstanceState.getParcelable("com.nortevan.parcelable.offer");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back.
        outState.putParcelable("com.nortevan.parcelable.offer", mIssuedOffer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_validated_offer_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateUI();
    }

    private void updateUI() {
        // The title and price come from the wrapped offer, while the date comes from the issued
        // offer itself, formatted with the activity.
        mTitle.setText(mIssuedOffer.getOffer().getTitle());
        mDate.setText(mIssuedOffer.getFormattedIssuedDate(getActivity()));
        mPrice.setText(mIssuedOffer.getOffer().getFormatedPrice());
        appendContent(mConditionsContainer, mDescriptionContainer, mIssuedOffer.getOffer());
        // The price takes the color of the offer's first category, the same lookup the section
        // headers use.
        int color = getActivity().getResources().getColor(Category.findColorBySlug(mIssuedOffer.getOffer().getFirstCategory()));
        mPrice.setTextColor(color);
        // These ids are the containers in fragment_validated_offer_detail that receive the
        // rate-and-comment, comments and rating fragments.
        appendAllRatingsAndComments(R.id.rate_and_comment, R.id.comments, R.id.rating, mIssuedOffer.getOffer());
    }


}
