/*
 * Maps each Google Play services connection error code to a request code in the range 1000 to 1006
 * and to a string resource for the message shown to the user. The static block fills two lookup
 * tables once, when the enum class is first loaded: one keyed by request code and one keyed by
 * connection result code. fromRequestCode and fromConnectionResult return null for a key not in
 * their table, so callers can test with isErrorRequestCode or isGooglePlusErrorCode first. The
 * getters then give the other two values of the matched constant.
 */
package com.nortevan.android.apps.nortevan.activity.login.google;

import com.google.android.gms.common.ConnectionResult;
import com.google.common.collect.Maps;
import com.nortevan.android.apps.nortevan.R;

import java.util.Map;

public enum GoogleServicesErrorCodes {

    INVALID_ACCOUNT(ConnectionResult.INVALID_ACCOUNT, 1000, R.string.google_plus_invalid_account),
    NETWORK_ERROR(ConnectionResult.NETWORK_ERROR, 1001, R.string.google_plus_network_error),
    INTERNAL_ERROR(ConnectionResult.INTERNAL_ERROR, 1002, R.string.internal_server_error),
    SERVICE_INVALID(ConnectionResult.SERVICE_INVALID, 1003, R.string.google_plus_service_invalid),
    DEVELOPER_ERROR(ConnectionResult.DEVELOPER_ERROR, 1004, R.string.google_plus_developer_error),
    LICENSE_CHECK_FAILED_ERROR(ConnectionResult.LICENSE_CHECK_FAILED, 1005, R.string.google_plus_license_check_failed_error),
    SERVICE_VERSION_UPDATE_REQUIRED(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED, 1006, R.string.google_play_services_needs_update);

    /**
     * Map::fromRequestCode :: requestCode -> GoogleServicesErrorCodes
     */
    private final static Map<Integer, GoogleServicesErrorCodes> sRequestMapper = Maps.newHashMap();

    /**
     * Map::fromConnectionResult :: gplusErrorCode -> GoogleServicesErrorCodes
     */
    private final static Map<Integer, GoogleServicesErrorCodes> sGooglePlayServicesErrorCodesMapper = Maps.newHashMap();

    static {

        // Every request code is distinct, so each constant gets its own entry; if two constants
        // shared a key, the HashMap would keep only the one declared later.
        for (final GoogleServicesErrorCodes errorResponseCode : values()) {
            sRequestMapper.put(errorResponseCode.requestCode, errorResponseCode);
        }

        // Same indexing keyed by the Play services code, for example
        // ConnectionResult.NETWORK_ERROR maps to NETWORK_ERROR.
        for (final GoogleServicesErrorCodes errorResponseCode : values()) {
            sGooglePlayServicesErrorCodesMapper.put(errorResponseCode.googlePlusErrorCode, errorResponseCode);
        }

    }

    private final int requestCode;

    private final int googlePlusErrorCode;

    private final int errorMessage;

    /**
     * The first argument is the Play services code and the second the request code, the reverse of
     * the field order above, so new constants must follow the argument order.
     */
    private GoogleServicesErrorCodes(int googlePlusErrorCode, int requestCode, int errorMessage) {
        this.googlePlusErrorCode = googlePlusErrorCode;
        this.requestCode = requestCode;
        this.errorMessage = errorMessage;
    }

    /**
     * For example fromRequestCode(1001) gives NETWORK_ERROR, and any code outside 1000 to 1006
     * gives null.
     */
    public static GoogleServicesErrorCodes fromRequestCode(int code) {
        return sRequestMapper.get(code);
    }

    public static GoogleServicesErrorCodes fromConnectionResult(int gplusErrorCode) {
        return sGooglePlayServicesErrorCodesMapper.get(gplusErrorCode);
    }

    public static boolean isErrorRequestCode(int code) {
        return sRequestMapper.containsKey(code);
    }

    public static boolean isGooglePlusErrorCode(int code) {
        return sGooglePlayServicesErrorCodesMapper.containsKey(code);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getGooglePlusErrorCode() {
        return googlePlusErrorCode;
    }

    /**
     * A string resource id, to be resolved through Resources, not the message text itself.
     */
    public int getErrorMessage() {
        return errorMessage;
    }

}
