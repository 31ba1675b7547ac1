package com.nortevan.android.apps.nortevan.activity.offers.confirm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.nortevan.android.apps.nortevan.activity.SinglePaneActivity;
import com.nortevan.android.commons.model.Offer;

/**
 * The screen that pays for an offer.
 */
public class PayChooser extends SinglePaneActivity {

    /**
     * Starts the payment of the offer, carried under "com.nortevan.parcelable.offer".
     */
    public static void startActivity(Context context, Offer offer) {
        Intent intent = new Intent(context, PayChooser.class);
        intent.putExtra("com.nortevan.parcelable.offer", offer);
        context.startActivity(intent);
    }

    /**
     * The payment pane is still to be written.
     */
    @Override
    protected Fragment onCreatePane() {
        return new Fragment();
    }
}
