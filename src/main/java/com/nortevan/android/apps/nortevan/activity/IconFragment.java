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

    private int mIconRes;

    /**
     * The string resource of the text, 0 for none.
     */
    private int mTextRes;

    public IconFragment(int iconRes) {
        this(iconRes, 0);
    }

    public IconFragment(int iconRes, int textRes) {
        mIconRes = iconRes;
        mTextRes = textRes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_icon, container, false);
        ((ImageView) rootView.findViewById(R.id.icon)).setImageResource(mIconRes);
        TextView text = (TextView) rootView.findViewById(R.id.text);
        if (mTextRes != 0) {
            text.setText(mTextRes);
        } else {
            text.setVisibility(View.GONE);
        }
        return rootView;
    }
}
