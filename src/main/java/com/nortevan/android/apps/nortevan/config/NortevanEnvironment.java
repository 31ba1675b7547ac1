/*
 * Enumerates four server targets: development, preproduction, production and a mock server.
 */
package com.nortevan.android.apps.nortevan.config;

public enum NortevanEnvironment {

    /**
     * Development environment.
     */
    DEVELOPMENT,
    /**
     * Preproduction environment.
     */
    PREPRODUCTION,

    PRODUCTION,

    MOCK_SERVER

    ;

}
