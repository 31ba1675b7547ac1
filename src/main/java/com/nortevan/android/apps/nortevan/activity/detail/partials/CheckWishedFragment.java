/*
 * A fragment with no view that, on each resume of a logged-in session, passes the user id, the
 * offer id and a cached wished flag to the hosting OfferDetailActivity so it can check and update
 * the offer's wished state.
 */
package com.nortevan.android.apps.nortevan.activity.detail.partials;

import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.nortevan.android.apps.nortevan.activity.detail.OfferDetailActivity;
import com.nortevan.android.apps.nortevan.model.User;
import com.nortevan.android.apps.nortevan.utils.Accounts;
import com.nortevan.android.apps.nortevan.utils.Preferences;

public class CheckWishedFragment extends RoboSherlockFragment
{
  @Inject private RequestQueue mRequestQueue;

  private String mOfferId;

  public CheckWishedFragment()
  {
  }

  public CheckWishedFragment(String offerId)
  {
    mOfferId = offerId;
    setArguments(new Bundle());
    getArguments().putString("com.nortevan.offerId", offerId);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    mOfferId = getArguments().getString("com.nortevan.offerId");

    // Logged-out sessions skip the check; the host must be an OfferDetailActivity or the cast
    // throws.
    if (Accounts.isLogged(getActivity().getApplicationContext()))
    {
      User user = Accounts.getUser(getActivity().getApplicationContext());
      // The flag is a substring test on the stored string, and an absent preference defaults to
      // empty, giving false.
      String wishedOffersCache = Preferences.getString(
          "com.nortevan.android.detail.WISHED_OFFER", "");
      ((OfferDetailActivity) getActivity()).checkWishedStateAndModify(user.getId(), mOfferId,
          wishedOffersCache.contains(mOfferId));
    }
  }
}
