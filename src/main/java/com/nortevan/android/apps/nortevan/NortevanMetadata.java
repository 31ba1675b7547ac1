package com.nortevan.android.apps.nortevan;

/**
 * Base of the versioned API URLs that NortevanResources builds on.
 */
public class NortevanMetadata {

    /**
     * Ends with "/", so paths such as "offers/42" are appended as they are.
     */
    public static final String API_URL = NortevanServer.API + "/v0/";

}
