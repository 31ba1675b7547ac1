/*
 * Shows an issued offer's title, code, validity, issue date and token-secret pair, with a QR code
 * built from the offer's QR string. The offer and the generated bitmap are saved in
 * onSaveInstanceState and restored in onCreate, so a recreated fragment reuses the bitmap instead
 * of encoding again. updateUI starts encoding through QRCodeEncoder, which replies through the
 * handler with message 200 carrying the bitmap or 500 on failure. A receiver for validation
 * broadcasts is registered only between onResume and onPause.
 */
package com.nortevan.android.apps.nortevan.activity.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.google.zxing.BarcodeFormat;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.model.IssuedOffer;
import com.nortevan.android.apps.nortevan.ui.TagsBox;
import com.nortevan.android.apps.nortevan.utils.qr.QRCodeEncoder;
import com.nortevan.android.commons.model.Category;
import com.nortevan.android.commons.utils.Dates;

import roboguice.inject.InjectView;

public class IssuedFragment extends OfferDetailFragment{
	
	public static final String TAG = IssuedFragment.class.getSimpleName();
	
	@InjectView(R.id.title)
	private TextView mTitle;
	
	@InjectView(R.id.price)
	private TextView mPrice;
	
	@InjectView(R.id.qr_code)
	private ImageView mQrCode;
	
	@InjectView(R.id.code)
	private TextView mCode;	
	
	@InjectView(R.id.code_text)
	private TextView mCodeText;
	
    @InjectView(R.id.description_container)
    private LinearLayout mDescriptionContainer;
	
	@InjectView(R.id.date)
	private TextView mDate;
	
	@InjectView(R.id.issued_date)
	private TextView mIssuedDate;
	
	@InjectView(R.id.tags_box)
	private TagsBox mTagsBox;
	
    @InjectView(R.id.conditions_container)
    private LinearLayout mConditionsContainer;
	
	/**
	 * Largest QR size passed to the encoder; it is read from resources on each onCreate and, being
	 * static, is shared by every instance.
	 */
	public static int MAX_QR_DIMEN;
	
	private Bitmap mImage;
	private FragmentActivity mActivity;
	private QRCodeEncoder mQrCodeEncoder;
	private IssuedOffer mIssuedOffer;
    private int mColor;
	
	public IssuedFragment() {
	}
	
	public IssuedFragment(IssuedOffer offer) {
		mIssuedOffer = offer;
	}
	
	/**
	 * Logs each validation broadcast received while the fragment is resumed; the offer id extra is
	 * read, but no view changes.
	 */
	private BroadcastReceiver mValidationBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getExtras().getString("com.nortevan.offerId");
			Log.i(TAG, "Received info from validation on issued offer");
		}
	};
	
	/**
	 * Registration in onResume and removal in onPause must stay paired, because unregistering a
	 * receiver that is not registered throws.
	 */
	private IntentFilter mValidationIntentFilter = new IntentFilter("com.nortevan.intentfilter.validation");
	
	/**
	 * The no-arg Handler binds to the looper of the thread that builds the fragment, normally the
	 * main thread, which lets handleMessage touch views.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The bitmap is kept in mImage so onSaveInstanceState can store it, and the view is
			// found through the activity.
			case 200:
				mImage = (Bitmap) msg.obj;
				ImageView image = (ImageView) mActivity.findViewById(R.id.qr_code);
				image.setImageBitmap(mImage);
				break;
			case 500:
				mQrCodeEncoder = null;
				// The QR stays empty; the code and the token-secret pair are still shown.
				Log.w(TAG, "QR generation failed");
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the wish action would stay
		// visible.
		setHasOptionsMenu(true);
		MAX_QR_DIMEN = getResources().getInteger(R.integer.max_qr_dimen);
		if(savedInstanceState != null) {
			mIssuedOffer = savedInstanceState.getParcelable("com.nortevan.parcelable.offer");
			mImage = savedInstanceState.getParcelable("com.nortevan.parcelable.bitmap");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_issued_offer_detail, container, false);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
		// The wish action must already be in the menu after the super call; issued offers hide it.
		menu.findItem(R.id.menu_wish).setVisible(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		updateUI();
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		getActivity().registerReceiver(mValidationBroadcastReceiver, mValidationIntentFilter);
	}	
	
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mValidationBroadcastReceiver);
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("com.nortevan.parcelable.offer", mIssuedOffer);
        outState.putParcelable("com.nortevan.parcelable.bitmap", mImage);
    }
	
	public void updateUI() {
		mTitle.setText(mIssuedOffer.getOffer().getTitle());
		mCode.setText(mIssuedOffer.getCode());
		mDate.setText(Dates.formatDateRange(getActivity(),
				                            mIssuedOffer.getOffer().getValidityIn(),
									        mIssuedOffer.getOffer().getValidityOut()));
		mPrice.setText(mIssuedOffer.getOffer().getFormatedPrice());
		mIssuedDate.setText(mIssuedOffer.getFormattedIssuedDate(getActivity()));
		// Token and secret are joined by a hyphen, so token AB with secret 12 shows as AB-12.
		mCodeText.setText(mIssuedOffer.getToken() + "-" + mIssuedOffer.getSecret());
		mTagsBox.fillTags(mIssuedOffer.getOffer());
		
		// A bitmap restored from saved state is shown directly; only when none exists, as on first
		// creation, is a new encoding started.
		if(mImage == null) generateQR();
		else mQrCode.setImageBitmap(mImage);

        appendContent(mConditionsContainer, mDescriptionContainer, mIssuedOffer.getOffer());
		
		int black = getActivity().getResources().getColor(R.color.black);
        // The category color is resolved here, right before it colors the price.
        mColor = getActivity().getResources()
                .getColor(Category.findColorBySlug(mIssuedOffer.getOffer().getFirstCategory()));
        mPrice.setTextColor(mColor);
        mTitle.setTextColor(black);
        appendAllRatingsAndComments(R.id.rate_and_comment, R.id.comments, R.id.rating, mIssuedOffer.getOffer());
	}
	
	/**
	 * The encoder input is an intent carrying the encode action, text type, the offer's QR string
	 * and the QR format. The encoder receives the handler and MAX_QR_DIMEN and reports through
	 * message 200 or 500.
	 */
	private void generateQR() {
		Intent intent = new Intent("com.google.zxing.client.android.ENCODE");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
		intent.putExtra("ENCODE_DATA", mIssuedOffer.getQRString(getActivity().getApplicationContext()));
		intent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString());
		mQrCodeEncoder = new QRCodeEncoder(getActivity(), intent);		
		
		mQrCodeEncoder.requestBarcode(handler, MAX_QR_DIMEN);
		mQrCodeEncoder.requestBarcode(handler, MAX_QR_DIMEN);
	}
}
