/*
 * Stand-in for the GCM client library's GCMRegistrar, so the project's code runs here; not the real
 * push service. The registration id ("gcm-" + sender id) is only kept in memory.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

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
        sRegistrationId = "gcm-" + senderIds[0];
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        sRegisteredOnServer = flag;
    }
}
