/*
 * Builds the shared detail content for an offer screen. For the description and for the conditions
 * it adds a colored, all-caps header above the content, with one row per condition line. Rating
 * and comment fragments are placed into given container ids. Subclasses call these methods once
 * their views exist. Both headers take their color from the resource matching the offer's first
 * category. The rating and comment fragments are added only while Accounts reports a logged-in
 * user, so other users see just description and conditions.
 */
package com.nortevan.android.apps.nortevan.activity.detail;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.detail.comment.OfferCommentsFragment;
import com.nortevan.android.apps.nortevan.activity.detail.partials.BoxRatingFragment;
import com.nortevan.android.apps.nortevan.activity.detail.partials.RateAndCommentFragment;
import com.nortevan.android.apps.nortevan.utils.Accounts;
import com.nortevan.android.commons.model.Category;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.ui.Condition;
import com.nortevan.android.commons.ui.Header;
import com.nortevan.android.commons.utils.Fragments;
import com.nortevan.android.commons.utils.SplitterUtils;

public class OfferDetailFragment extends RoboSherlockFragment {

    /**
     * The description section is built before the conditions section. Each call appends new views,
     * so calling it twice on the same containers duplicates the headers and rows.
     */
    public void appendContent(LinearLayout conditionContainer, LinearLayout descriptionContainer, Offer model) {
        appendDescriptionOn(descriptionContainer, model);
        appendConditionsOn(conditionContainer, model);
    }

    public void appendContent(LinearLayout conditionContainer, LinearLayout descriptionContainer, FrameLayout rateAndComment, Offer model) {
        appendContent(conditionContainer, descriptionContainer, model);
    }

    /**
     * Each id is the container view that receives its fragment through
     * Fragments.performTransaction. The rate-and-comment form goes in first, then the comment
     * list, then the rating box. Each step checks the login on its own.
     */
    public void appendAllRatingsAndComments(int idRate, int idComments, int idRating, Offer offer) {
        appendRateAndComment(idRate, offer);
        appendComments(idComments, offer);
        appendRating(idRating, offer);
    }

    public void appendRateAndComment(int id, Offer offer) {
        // Nothing is added for a user who is not logged in, so the container keeps whatever it
        // already shows.
        if (Accounts.isLogged(getActivity())) {
            Fragments.performTransaction(getActivity(), new RateAndCommentFragment(offer), id);
        }
    }

    public void appendComments(int id, Offer offer) {
        if (Accounts.isLogged(getActivity())) {
            Fragments.performTransaction(getActivity(), new OfferCommentsFragment(offer), id);
        }
    }

    public void appendRating(int id, Offer offer) {
        if (Accounts.isLogged(getActivity())) {
            Fragments.performTransaction(getActivity(), new BoxRatingFragment(offer), id);
        }
    }

    /**
     * Adds a header and then one Condition row for each line of the offer's conditions text.
     */
    public void appendConditionsOn(LinearLayout conditionContainer, Offer model) {
        Header header = new Header(getActivity());
        header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setText(R.string.conditions_header);
        // findColorBySlug maps the offer's first category to a color resource id, which getColor
        // resolves. appendDescriptionOn does the same, so both headers match.
        header.setColor(getResources().getColor(Category.findColorBySlug(model.getFirstCategory())));
        header.setSize(getResources().getDimensionPixelSize(R.dimen.header_standard_size));
        header.setAllCaps(true);
        conditionContainer.addView(header);

        // The text is split on new lines, so "A\nB" gives two rows below the header.
        Iterable<String> conditions = SplitterUtils.ON_NEW_LINE.split(model.getConditions());

        // After the loop this holds the row added last.
        Condition conditionView = null;

        for (String condition : conditions) {
            conditionView = new Condition(getActivity());
            conditionView.setCondition(condition);
            // Each row gets span_1 padding on the left and right and none on top or bottom.
            conditionView.setPadding(getActivity().getResources().getDimensionPixelSize(R.dimen.span_1), 0, getActivity().getResources().getDimensionPixelSize(R.dimen.span_1), 0);
            conditionContainer.addView(conditionView);
        }

        // hideLineAbove is applied only to the last condition row, not to the earlier ones.
        conditionView.hideLineAbove();
    }

    public void appendDescriptionOn(LinearLayout descriptionContainer, Offer model) {
        Header header = new Header(getActivity());
        header.setText(R.string.description_header);
        header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setColor(getResources().getColor(Category.findColorBySlug(model.getFirstCategory())));
        header.setSize(getResources().getDimensionPixelSize(R.dimen.header_standard_size));
        header.setAllCaps(true);
        descriptionContainer.addView(header);

        // A plain TextView with grey text and the same span_1 side padding as the condition rows.
        TextView description = new TextView(getActivity());
        description.setPadding(getActivity().getResources().getDimensionPixelSize(R.dimen.span_1), 0, getActivity().getResources().getDimensionPixelSize(R.dimen.span_1), 0);
        description.setTextColor(getActivity().getResources().getColor(R.color.font_grey));
        description.setText(model.getDescription());
        descriptionContainer.addView(description);

    }

}
