/*
 * Lets a user pick favourite categories and send them to the server as recommendations, or skip
 * the quiz. Both ways end the host activity with RESULT_OK, but sending does so only once the PUT
 * succeeds. The user comes in through the constructor and is read back from the arguments just
 * before the request. The chosen categories come from the injected CategoriesFilter view. A lost
 * connection shows a dialog and leaves the quiz open.
 */
package com.nortevan.android.apps.nortevan.activity.quiz;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.search.ui.CategoriesFilter;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.fragment.ClickableFragment;
import com.nortevan.android.apps.nortevan.fragment.DialogFragmentFactory;
import com.nortevan.android.apps.nortevan.model.User;
import com.nortevan.android.commons.net.volley.GsonRequest;
import com.nortevan.android.commons.net.volley.utils.VolleyExtendedErrorListener;

import java.util.HashMap;

import roboguice.inject.InjectView;

public class QuizFragment extends RoboSherlockFragment implements ClickableFragment {

    private static final String NO_INTERNET_ALERT_DIALOG = "NoInternetConnectionAlertDialog";
    @InjectView(R.id.categories_filter) private CategoriesFilter mFilters;
    private User mUser;

    @Inject private RequestQueue mRequestQueue;

    /**
     * Fragments need a no-argument constructor for when the system recreates them, and in that
     * case the user comes only from the arguments.
     */
    public QuizFragment() {
    }

    /**
     * The user is also kept in the arguments bundle, so that a recreated fragment reads it back.
     */
    public QuizFragment(User user) {
        mUser = user;
        Bundle arguments = new Bundle();
        arguments.putParcelable("user", user);
        setArguments(arguments);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quizz, container, false);
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skip:
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                break;
            case R.id.set:
                doSendFavorites();
                break;
        }
    }

    private void doSendFavorites() {
        // Reads the user from the arguments, not the field, so a fragment recreated through the
        // empty constructor still has it.
        mUser = getArguments().getParcelable("user");
        // Sends a PUT to the recommendations resource built from the user and the selected
        // category values, with an empty map, and reads the answer as a String.
        GsonRequest<String> request = GsonRequest.put(NortevanResources.setRecommendations(mUser, mFilters.getValues()), String.class, new HashMap<String, String>(),
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) {
                        // After the user has left the quiz, the answer has no screen to end.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }, new VolleyExtendedErrorListener() {
            @Override public void onNoConnectionError(NoConnectionError noConnectionError) {
                // Uses the same guard as the success path, because a detached fragment has no
                // activity to show the dialog on.
                if (getActivity() == null) {
                    return;
                }
                DialogFragmentFactory.createNoInternetConnectionDialog(getActivity()).show(getFragmentManager(), NO_INTERNET_ALERT_DIALOG);
            }
        });
        // The request runs asynchronously, and nothing more happens until one of the listeners
        // fires.
        mRequestQueue.add(request);
    }
}
