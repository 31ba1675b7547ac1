/*
 * Stand-in for BugSense's BugSenseHandler, so the project's code runs here; no crash reports are
 * sent.
 */
package com.bugsense.trace;

public final class BugSenseHandler {

    private BugSenseHandler() {
    }

    public static void addCrashExtraData(String key, String value) {
    }
}
