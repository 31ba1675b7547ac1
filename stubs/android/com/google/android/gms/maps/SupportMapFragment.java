/*
 * Stand-in for Google Play services' SupportMapFragment, so the project's code runs here; not the
 * real map. Its view is a plain placeholder that shows the open info window, if any.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout placeholder = new FrameLayout(getActivity());
        placeholder.setBackgroundColor(Color.rgb(0xe5, 0xe3, 0xdf));
        getMap().setPlaceholder(placeholder);
        return placeholder;
    }

    public GoogleMap getMap() {
        if (mMap == null) {
            mMap = new GoogleMap();
        }
        return mMap;
    }
}
