/*
 * The offer arrives as an intent extra under one key, which startActivity writes and mOffer reads
 * by injection. onCreate either leaves for the offer's web page or lets SinglePaneActivity show
 * PayChooserFragment, and that fragment reads the offer back from its host. The pay button maps
 * the checked radio button to a payment URL, stores a Payment for the offer, then opens the URL
 * and closes the chooser.
 */
package com.nortevan.android.apps.nortevan.activity.offers.confirm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.SinglePaneActivity;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.model.Payment;
import com.nortevan.android.apps.nortevan.sql.dao.PaymentsDao;
import com.nortevan.android.apps.nortevan.utils.Accounts;
import com.nortevan.android.commons.model.Offer;

import java.util.Date;

import roboguice.inject.InjectExtra;

/**
 * Confirms the offer and lets the user pick a way to pay. Paying records a {@link Payment} and
 * opens the payment page; back on the detail, the pending payment makes it fetch the coupon. An
 * offer with redirectToWeb opens its web page instead.
 */
public class PayChooser extends SinglePaneActivity {

    @InjectExtra("com.nortevan.parcelable.offer")
    private Offer mOffer;

    /**
     * Starts the payment of the offer, carried under "com.nortevan.parcelable.offer".
     */
    public static void startActivity(Context context, Offer offer) {
        Intent intent = new Intent(context, PayChooser.class);
        // The key must match the @InjectExtra key on mOffer, or the injected offer is missing.
        intent.putExtra("com.nortevan.parcelable.offer", offer);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A redirect offer never reaches the pay methods: the web page opens and the chooser
        // finishes.
        if (mOffer.getRedirectToWeb()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mOffer.getUrl())));
            finish();
        }
    }

    @Override
    protected Fragment onCreatePane() {
        return new PayChooserFragment();
    }

    /**
     * The pay button: records the payment and opens the page of the chosen way to pay.
     */
    @Override
    public void onClick(View view) {
        // Only the pay button is handled; clicks from any other view are ignored.
        if (view.getId() != R.id.pay) return;
        String url;
        switch (((RadioGroup) findViewById(R.id.pay_methods)).getCheckedRadioButtonId()) {
        case R.id.pay_paypal:
            url = NortevanResources.paypalPaymentForm(this, mOffer);
            break;
        case R.id.pay_web:
            url = NortevanResources.buyOffer(this, mOffer);
            break;
        // Covers the secure-payment choice and also an unchecked group, where
        // getCheckedRadioButtonId gives -1, so some URL is always built.
        default:
            url = NortevanResources.securePayment(mOffer, Accounts.getUser(this));
            break;
        }
        // The payment is stored before the browser opens, so it already exists when the user comes
        // back to the offer detail.
        Payment payment = new Payment();
        payment.setOfferId(mOffer.getId());
        payment.setCreatedAt(new Date());
        PaymentsDao paymentsDao = new PaymentsDao(this);
        // The DAO is opened just for this one insert and closed right after.
        paymentsDao.open();
        paymentsDao.add(payment);
        paymentsDao.close();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        // Finishing removes the chooser, so going back from the payment page lands on the screen
        // that opened it.
        finish();
    }

    /**
     * The offer to confirm and the ways to pay.
     */
    public static class PayChooserFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_pay_chooser, container, false);
            // The cast means this fragment only works hosted by PayChooser, whose offer it reads
            // instead of taking its own arguments.
            Offer offer = ((PayChooser) getActivity()).mOffer;
            ((TextView) view.findViewById(R.id.title)).setText(offer.getTitle());
            ((TextView) view.findViewById(R.id.commerce_name)).setText(offer.getCommerceName());
            ((TextView) view.findViewById(R.id.price)).setText(offer.getFormatedPrice());
            return view;
        }
    }
}
