/*
 * Fragment that inflates fragment_message and sets its text from the string resource stored in the
 * arguments.
 */
package com.nortevan.android.apps.nortevan.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevan.android.apps.nortevan.R;

/**
 * Shows one message, such as the one asking to turn on the location.
 */
public class MessageFragment extends Fragment {

    /**
     * For the framework, which recreates the fragment with its arguments.
     */
    public MessageFragment() {
    }

    /**
     * @param messageRes the string resource to show
     */
    public MessageFragment(int messageRes) {
        // Stored in the arguments, so a recreation through the empty constructor still finds the
        // resource.
        Bundle args = new Bundle();
        args.putInt("messageRes", messageRes);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the framework adds the returned view.
        View rootView = inflater.inflate(R.layout.fragment_message, container, false);
        ((TextView) rootView.findViewById(R.id.message)).setText(getArguments().getInt("messageRes"));
        return rootView;
    }
}
