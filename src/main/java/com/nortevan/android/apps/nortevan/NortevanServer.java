/*
 * Fixes the server base URLs once, when the class loads: the API comes from the system property or
 * the local default, and the back office is the very same string.
 */
package com.nortevan.android.apps.nortevan;

import com.nortevan.android.apps.nortevan.config.NortevanEnvironment;

/**
 * The server the app talks to. In MOCK_SERVER the base URL comes from the system property
 * "nortevan.api" (the API replacement on this machine), read once when this class loads.
 */
public class NortevanServer {

    /**
     * No URL in this class depends on this value.
     */
    public static NortevanEnvironment ENVIRONMENT = NortevanEnvironment.MOCK_SERVER;

    /**
     * Base URL of the REST API, without a trailing slash.
     */
    public static final String API = System.getProperty("nortevan.api", "http://localhost:8080");

    /**
     * Base URL of the back office (provider logos), without a trailing slash; the same server.
     */
    public static final String BACKOFFICE = API;

}
