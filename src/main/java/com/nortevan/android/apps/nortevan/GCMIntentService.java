/*
 * When registration with the push service succeeds, onRegistered reads the stored user. It then
 * queues, on the shared request queue, a GsonRequest.put to the URL that updateGCMInfo builds from
 * that user and the new id, and parses the reply as a User. The reply is dropped and a failure is
 * only logged under TAG, so nothing here retries the upload.
 */
package com.nortevan.android.apps.nortevan;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gcm.GCMBaseIntentService;
import com.nortevan.android.apps.nortevan.config.NortevanResources;
import com.nortevan.android.apps.nortevan.model.User;
import com.nortevan.android.apps.nortevan.utils.Accounts;
import com.nortevan.android.commons.net.volley.GsonRequest;
import com.nortevan.android.commons.net.volley.RequestQueueFactory;

import java.util.HashMap;

/**
 * Receives the push registration that MainActivity2 asks for and sends its id to the API for the
 * logged user.
 */
public class GCMIntentService extends GCMBaseIntentService {

    public static final String TAG = GCMIntentService.class.getSimpleName();

    @Override
    protected void onRegistered(Context context, String registrationId) {
        User user = Accounts.getUser(context);
        // The user and the id reach the server only through updateGCMInfo; the parameter map sent
        // with the request is empty.
        RequestQueueFactory.get(context).add(GsonRequest.put(NortevanResources.updateGCMInfo(context, user, registrationId),
                User.class, new HashMap<String, String>(), new Response.Listener<User>() {
                    @Override
                    public void onResponse(User response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Could not send the push id", error);
                    }
                }));
    }
}
