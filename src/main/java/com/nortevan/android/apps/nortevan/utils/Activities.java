/*
 * Opens the offer detail screen for an offer, passing the offer as a parcelable extra under a
 * fixed key that the detail screen must read back.
 */
package com.nortevan.android.apps.nortevan.utils;

import android.content.Context;
import android.content.Intent;

import com.nortevan.android.apps.nortevan.activity.detail.OfferDetailActivity;
import com.nortevan.android.commons.model.Offer;

public class Activities {
    public static void startOfferActivity(Context context, Offer offer){
        Intent intentOfferDetail = new Intent(context.getApplicationContext(), OfferDetailActivity.class);
        intentOfferDetail.putExtra("com.nortevan.parcelable.offer", offer);

        context.startActivity(intentOfferDetail);
    }
}
