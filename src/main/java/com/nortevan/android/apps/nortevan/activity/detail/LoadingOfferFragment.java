package com.nortevan.android.apps.nortevan.activity.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.commons.model.Offer;
import com.nortevan.android.commons.net.volley.GsonRequest;
import com.nortevan.android.commons.net.volley.utils.VolleyExtendedErrorListener;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import org.holoeverywhere.app.ProgressDialog;

/**
 * Shows feedback to the user while an offer is loaded from the server by its id. Once the
 * {@link com.nortevan.android.commons.model.Offer} arrives, it is handed back to
 * {@link com.nortevan.android.apps.nortevan.activity.detail.OfferDetailActivity} so it can reload itself.
 */
public class LoadingOfferFragment extends RoboSherlockFragment {

	/**
	 * Request queue.
	 */
	@Inject private RequestQueue mRequestQueue;

    /**
     * Progress dialog shown while the offer is requested.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Id of offer we are trying to get.
     */
	private String mOfferId;

	public LoadingOfferFragment() {
	}

    /**
     * Instantiate a new loading fragment, passing new offer id.
     * @param offerId Offer id to load. String.
     */
	public LoadingOfferFragment(String offerId) {
		this.mOfferId = offerId;
		setArguments(new Bundle());
		getArguments().putString("com.nortevan.offerId", offerId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedState) {
		// attachToRoot is false because the fragment manager adds the view itself.
		return inflater.inflate(R.layout.fragment_loading_offer, root, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Loading starts here because getActivity() is needed for the progress dialog.
        mOfferId = getArguments().getString("com.nortevan.offerId");
        loadOfferFromServer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A replaced or destroyed fragment takes its dialog and its request along, so no answer
		// reaches it without its activity.
		if (mProgressDialog != null) mProgressDialog.dismiss();
		mRequestQueue.cancelAll(this);
	}

    /**
     * Show dialog to user and perform internet rest method.
     */
    public void loadOfferFromServer() {
        // The dialog is kept in a field so either callback can dismiss it. Each call replaces the
        // previous one.
        mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading));
        doLoadOfferFromServer();
    }

    private void doLoadOfferFromServer() {
        GsonRequest<Offer> request = GsonRequest.get(NortevanResources.getOfferById(mOfferId),
                Offer.class,
                new Response.Listener<Offer>() {
                    @Override
                    public void onResponse(Offer response) {
                        //update view and offer object
                        mProgressDialog.dismiss();
                        ((OfferDetailActivity) getActivity()).reload(response);
                    }
                },
                new VolleyExtendedErrorListener() {
                    @Override
                    public void onHttpError(VolleyError error, int responseCode) {
                        mProgressDialog.dismiss();
                        // Both 404 and 500 are shown as "not found". Other codes only close the
                        // dialog.
                        switch (responseCode) {
                        case 404:
                        case 500:
                            ((OfferDetailActivity) getActivity()).notFound();
                            break;
                        default:
                            break;
                        }
                    }

                    @Override
                    public void onNoConnectionError(NoConnectionError error) {
                        mProgressDialog.dismiss();
                        Crouton.makeText(getActivity(), getActivity().getString(R.string.unknown_problems_creating_user), Style.ALERT).show();
                    }
                });
        // The request runs asynchronously; Volley calls the listeners back on the main thread.
        request.setTag(this);
        mRequestQueue.add(request);
    }
}
