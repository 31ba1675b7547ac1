/*
 * Shows the cached offers as markers on a Google Map held in the SupportMapFragment with id map.
 * onActivityCreated takes the application's offer cache, indexes its offers by id, then tries to
 * get the map; onResume tries again because the map can still be null on the first attempt. Once a
 * map is obtained, initMap sets the UI, the click listener and a one-time camera fit, and
 * initOffersMarkers adds one marker per sized offer. Each marker carries its offer id in the
 * snippet, which both the info window adapter and the click listener use to find the offer again.
 */
package com.nortevan.android.apps.nortevan.activity.near;

import android.app.Activity;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.collect.Maps;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.NortevanApplication;
import com.nortevan.android.apps.nortevan.memory.OffersCache;
import com.nortevan.android.apps.nortevan.utils.Activities;
import com.nortevan.android.commons.model.Category;
import com.nortevan.android.commons.model.Offer;

import java.util.HashMap;
import java.util.List;

public class NearestOffersFragment extends RoboSherlockFragment {

    public static final String TAG = NearestOffersFragment.class.getSimpleName();
    public static final Integer TITLE_MAX_LENGTH = 20;
    private GoogleMap mGoogleMap;
    private NortevanApplication mContext;
    private Activity mActivity;
    private LayoutInflater mInflater;
    private OffersCache mOffersCache;
    /**
     * Offer id to offer, built from getOffers(); NearInfoWindow reads the snippet of a marker as
     * the key here.
     */
    private HashMap<String, Offer> mOffers;
    /**
     * The user's position when the application knew it during initMap; it stays null otherwise,
     * and the camera fit then covers only the offers.
     */
    private LatLng latLng;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_nearest_offers, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        mInflater = mActivity.getLayoutInflater();
        mContext = (NortevanApplication) getActivity().getApplicationContext();
        mOffersCache = mContext.getOfferCache();
        // mapOffers must run before the map is set up, because the info window adapter added there
        // reads mOffers.
        mapOffers();
        setUpMapIfNeeded();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check inside keeps this from adding a second set of markers when the map was
        // already set up in onActivityCreated.
        setUpMapIfNeeded();
    }

    private void mapOffers() {
        mOffers = Maps.newHashMap();
        for (Offer o : mContext.getOfferCache().getOffers()) {
            mOffers.put(o.getId(), o);
        }
    }

    /**
     * The markers and settings are applied only on the call that first gets a non-null map; later
     * calls do nothing.
     */
    private void setUpMapIfNeeded() {
        if (mGoogleMap == null) {
            mGoogleMap = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
            if (mGoogleMap != null) {
                initMap();
                initOffersMarkers();
            }
        }

    }

    private void initOffersMarkers() {
        boolean firstMarker = true;
        // Markers come from getSizedOffers(), while the id index and the camera bounds use
        // getOffers().
        List<Offer> sizedOffers = mContext.getOfferCache().getSizedOffers();
        if (mGoogleMap == null) {
            Log.i(TAG, "Google maps was null");
            mGoogleMap = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
        }
        Marker openedMarker = null;
        for (Offer o : sizedOffers) {
            String firstCategory = o.getFirstCategory();
            MarkerOptions marker = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(Category.getMarkerDrawable(firstCategory)))
                    .position(o.getLocation())
                    .title(o.getTitle())
                    .snippet(o.getId());
            Marker addedMarker = mGoogleMap.addMarker(marker);
            // Only the first marker added is remembered, so its info window can be opened once all
            // markers are on the map.
            if (firstMarker) {
                firstMarker = false;
                openedMarker = addedMarker;
            }
        }
        // The adapter is set before showInfoWindow, so the window opened below already uses the
        // custom layout.
        mGoogleMap.setInfoWindowAdapter(new NearInfoWindow());
        if (openedMarker != null) {
            openedMarker.showInfoWindow();
        }
    }

    /**
     * Reads the location once; if the application has none, latLng keeps its previous value.
     */
    private void initMap() {
        Location locationInfo = mContext.getGoogleLocation();
        if (locationInfo != null) {
            latLng = new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude());
        }
        mGoogleMap.setMyLocationEnabled(true);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);

        mGoogleMap.setOnInfoWindowClickListener(new ClickInfoWindow());

        SupportMapFragment mapFragment = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.map));
        if (mapFragment != null) {
            final View mapView = mapFragment.getView();
            // The bounds camera update needs the map view to have a size, so the fit waits for the
            // first global layout pass and then removes its own listener so it runs only once.
            if (mapView.getViewTreeObserver().isAlive()) {
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                        // The bounds cover every cached offer plus the user's position when known,
                        // so all of them fit on screen together.
                        for (Offer offer : mOffersCache.getOffers()) {
                            boundsBuilder.include(offer.getLocation());
                        }
                        if (latLng != null) {
                            boundsBuilder.include(latLng);
                        }
                        // build() needs at least one point: with no cached offer and no known
                        // location there are no bounds, and the camera stays where it is.
                        final LatLngBounds bounds = latLng == null && mOffersCache.isEmpty() ? null : boundsBuilder.build();
                        // Before API 16 only removeGlobalOnLayoutListener exists; from API 16 on
                        // removeOnGlobalLayoutListener is the name to call.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        if (bounds != null) {
                            // The 50 is padding in pixels kept between the outermost points and
                            // the map edges.
                            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                        }
                    }
                });
            }

        }

    }

    public class NearInfoWindow implements GoogleMap.InfoWindowAdapter {

        private final View mContents;
        private final View mWindow;

        {
            // Runs on construction and needs mInflater, which onActivityCreated sets before the
            // map and this adapter are created. Both views come from the same layout, but
            // getInfoWindow only ever returns mWindow.
            mContents = mInflater.inflate(R.layout.map_nearest_info_content, null);
            mWindow = mInflater.inflate(R.layout.map_nearest_info_content, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // The snippet holds the offer id set when the marker was added.
            final Offer offer = mOffers.get(marker.getSnippet());
            String title = marker.getTitle();
            // A title of 20 or more characters keeps its first 20 and gets "..." added; a
            // 25-character title becomes 23 characters, and one of exactly 20 becomes 20
            // characters plus "...".
            if (title.length() >= TITLE_MAX_LENGTH) {
                title = title.substring(0, TITLE_MAX_LENGTH) + "...";
            }
            TextView tvTitle = ((TextView) mWindow.findViewById(R.id.name));
            tvTitle.setText(title);

            LinearLayout viewContainer = (LinearLayout) mWindow.findViewById(R.id.info_window_container);
            // The window background is the colour of the offer's first category.
            viewContainer.setBackgroundColor(mWindow.getResources().getColor(Category.findColorBySlug(offer.getFirstCategory())));
            return mWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Because getInfoWindow always returns a view, the Maps library never uses this
            // default-frame path.
            return null;
        }
    }


    private class ClickInfoWindow implements GoogleMap.OnInfoWindowClickListener {
        @Override
        public void onInfoWindowClick(Marker marker) {
            // The id is resolved through the cache's findOfferById, not through mOffers, before
            // the offer screen is started.
            String id = marker.getSnippet();
            Offer offer = mContext.getOfferCache().findOfferById(id);
            Activities.startOfferActivity(mActivity, offer);
        }
    }

}
