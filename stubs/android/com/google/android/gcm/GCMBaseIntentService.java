/*
 * Stand-in for the GCM client library's GCMBaseIntentService, so the project's code runs here; not
 * the real push service. GCMRegistrar.register hands it each new registration id, as the device
 * would.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        onRegistered(getApplicationContext(), intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
    }

    /**
     * The device is registered: the app sends the id to its server.
     */
    protected abstract void onRegistered(Context context, String registrationId);
}
