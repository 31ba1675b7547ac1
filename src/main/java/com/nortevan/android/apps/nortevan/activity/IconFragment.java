/*
 * Fragment that shows an icon image and, when a text resource is given, a caption below it; both
 * resource ids travel in the arguments.
 */
package com.nortevan.android.apps.nortevan.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevan.android.apps.nortevan.R;

/**
 * Shows a big icon with an optional text below it.
 */
public class IconFragment extends Fragment {

    /**
     * For the framework, which recreates the fragment with its arguments.
     */
    public IconFragment() {
    }

    /**
     * No caption: textRes 0 makes onCreateView hide the text view.
     */
    public IconFragment(int iconRes) {
        this(iconRes, 0);
    }

    /**
     * @param textRes the string resource of the text, 0 for none
     */
    public IconFragment(int iconRes, int textRes) {
        // Kept in the arguments rather than in fields, so the values survive when the framework
        // recreates the fragment through the empty constructor.
        Bundle args = new Bundle();
        args.putInt("iconRes", iconRes);
        args.putInt("textRes", textRes);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_icon, container, false);
        ((ImageView) rootView.findViewById(R.id.icon)).setImageResource(getArguments().getInt("iconRes"));
        TextView text = (TextView) rootView.findViewById(R.id.text);
        // Zero is the no-text marker; GONE removes the view from the layout instead of leaving an
        // empty line.
        if (getArguments().getInt("textRes") != 0) {
            text.setText(getArguments().getInt("textRes"));
        } else {
            text.setVisibility(View.GONE);
        }
        return rootView;
    }
}
