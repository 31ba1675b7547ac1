/*
 * Shows one commerce location on a Google map. onStart reads coordinates, title and address from
 * the host activity's intent and builds the custom info window adapter; onResume then takes the
 * map from the SupportMapFragment with id map, enables the my-location layer, centers the camera
 * and adds a single marker whose info window opens at once. The options menu starts a
 * google.navigation intent to the same point. Setup runs once per instance, because mGoogleMap
 * stays non-null after it succeeds.
 */
package com.nortevan.android.apps.nortevan.activity.location;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nortevan.android.apps.nortevan.R;

public class LocationFragment extends RoboSherlockFragment
{
  private GoogleMap mGoogleMap;

  public final static String TAG = LocationFragment.class.getSimpleName();

  /**
   * Zoom level used when the camera is first centered on the location.
   */
  private static final float OFFER_ZOOM = 13;

  private GoogleMap.InfoWindowAdapter mInfoWindowAdapter;

  private String mLocalTitle;

  private String mLocalAddress;

  /**
   * Read by the adapter: while false, each rendered marker becomes mSelectedMarker.
   */
  private boolean mRefreshingInfoWindow = false;

  private Marker mSelectedMarker;

  private LatLng mLatLng;

  public LocationFragment()
  {
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Without this, onCreateOptionsMenu is not called and the navigation item never appears.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.fragment_offer_location,
        container, false);
  }

  @Override
  public void onStart()
  {
    super.onStart();
    inflateExtras();
    // The adapter must exist before onResume runs setUpMapIfNeeded, which hands it to the map;
    // onStart always runs first.
    mInfoWindowAdapter = new NortevanInfoWindowAdapter();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    setUpMapIfNeeded();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(R.menu.menu_offerlocation, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean res = false;
    Intent intent = null;

    switch (item.getItemId())
    {
      case R.id.menu_navigation:
        // Example: latitude 10.5 and longitude -66.9 give the URI
        // "google.navigation:ll=10.5,-66.9&mode=w".
        intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("google.navigation:ll=" + mLatLng.latitude + ","
                + mLatLng.longitude + "&mode=w"));
        startActivity(intent);
        res = true;
        break;
      default:
        res = super.onOptionsItemSelected(item);
        break;
    }

    return res;
  }

  private void inflateExtras()
  {
    // The location extra is stored as [longitude, latitude].
    double[] geo = getActivity().getIntent().getExtras()
        .getDoubleArray("com.nortevan.parcelable.location");
    // Example: a stored array {-66.9, 10.5} becomes LatLng(10.5, -66.9).
    mLatLng = new LatLng(geo[1], geo[0]);
    mLocalTitle = getActivity().getIntent().getExtras()
        .getString("com.nortevan.android.apps.nortevan.EXTRA_COMMERCE_TITLE");
    mLocalAddress = getActivity().getIntent().getExtras()
        .getString("com.nortevan.android.apps.nortevan.EXTRA_COMMERCE_ADDRESS");
  }

  /**
   * Sets up the map if it is available and has not already been instantiated.
   * This ensures that {@link #initMap()} is only called once, when {@link #mGoogleMap} is not null.
   */
  private void setUpMapIfNeeded()
  {
    // Do a null check to confirm that we have not already instantiated the
    // map.
    if (mGoogleMap == null)
    {
      // getMap can return null while the map is not ready; mGoogleMap then stays null and the next
      // onResume tries again.
      mGoogleMap = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
      if (mGoogleMap != null)
      {
        initMap();
        // initMap installs the adapter before the marker's info window is opened, so the popup
        // uses the custom layout.
        addMarkerToMap();
      }
    }
  }

  /**
   * Enables the my-location layer, sets the info window adapter and moves the camera to the offer location.
   * <p>
   * This should only be called once and when we are sure that {@link #mGoogleMap} is not null.
   */
  private void initMap()
  {
    mGoogleMap.setMyLocationEnabled(true);
    mGoogleMap.setInfoWindowAdapter(mInfoWindowAdapter);
    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, OFFER_ZOOM));
  }

  private void addMarkerToMap()
  {
    Marker marker =
        mGoogleMap.addMarker(new MarkerOptions().position(mLatLng)
            .title(mLocalTitle)
            .snippet(mLocalAddress));

    // Opening the window at once makes the map call the adapter's getInfoWindow for this marker.
    marker.showInfoWindow();
  }

  @SuppressLint("InflateParams")
  private class NortevanInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
  {
    private View mWindow;

    private TextView mTitle;

    private TextView mAddress;

    @SuppressWarnings("unused")
    private ImageView mIconView;

    /**
     * The popup layout is inflated once; the same view is refilled and returned for every marker.
     */
    NortevanInfoWindowAdapter()
    {
      mWindow = getActivity().getLayoutInflater().inflate(R.layout.commerce_info_popup, null);
      mTitle = (TextView) mWindow.findViewById(R.id.title);
      mAddress = (TextView) mWindow.findViewById(R.id.snippet);
    }

    /**
     * Returning a non-null view here makes the map use it as the whole window, so getInfoContents
     * is not consulted.
     */
    @Override
    public View getInfoWindow(Marker marker)
    {
      render(marker);
      return mWindow;
    }

    private void render(Marker marker)
    {
      if (!mRefreshingInfoWindow)
      {
        // new marker
        mSelectedMarker = marker;
      }

      mTitle.setText(marker.getTitle());

      mAddress.setText(marker.getSnippet());

    }

    @Override
    public View getInfoContents(Marker marker)
    {
      // Null defers to getInfoWindow, which already supplies the complete window.
      return null;
    }
  }
}
