/*
 * Stand-in for the GCM client library's GCMRegistrar, so the project's code runs here; not the real
 * push service. Each registration gets a new id, kept in memory and handed to the app's
 * GCMIntentService (in its root package), as the device would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

    static final String EXTRA_REGISTRATION_ID = "registration_id";

    private static String sRegistrationId = "";
    private static boolean sRegisteredOnServer;

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    /**
     * Empty when not registered, like the real one.
     */
    public static String getRegistrationId(Context context) {
        return sRegistrationId;
    }

    public static void register(Context context, String... senderIds) {
        sRegistrationId = "gcm-" + UUID.randomUUID();
        context.startService(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .setClassName(context, context.getPackageName() + ".GCMIntentService")
                .putExtra(EXTRA_REGISTRATION_ID, sRegistrationId));
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        sRegisteredOnServer = flag;
    }
}
