/*
 * Defines the string contract for a location-permission exchange. It holds the request action, the
 * response action and the response extra keys for status, job id, and service package and class.
 * It also holds the three status values: allowed, denied and never_show_again.
 */
package com.amazon.firelauncher.cardproducer.utils;

public final class LocationPermissionContract {
    private LocationPermissionContract() {}

    // request
    public static final String ACTION_REQUEST_LOCATION_PERMISSION = "com.amazon.firelauncher.REQUEST_LOCATION_PERMISSION";

    // response
    public static final String ACTION_HANDLE_LOCATION_PERMISSION_RESPONSE = "com.amazon.firelauncher.HANDLE_LOCATION_PERMISSION_RESPONSE";
    public static final String EXTRA_RESPONSE_STATUS = "com.amazon.firelauncehr.RESPONSE_STATUS";
    public static final String EXTRA_RESPONSE_JOB_ID = "com.amazon.firelauncher.EXTRA_RESPONSE_JOB_ID";
    public static final String EXTRA_RESPONSE_SERVICE_PACKAGE = "com.amazon.firelauncher.RESPONSE_SERVICE_PACKAGE";
    public static final String EXTRA_RESPONSE_SERVICE_CLASS = "com.amazon.firelauncher.RESPONSE_SERVICE_CLASS";

    // status
    public static final String STATUS_ALLOWED = "allowed";
    public static final String STATUS_DENIED = "denied";
    public static final String STATUS_NEVER_SHOW_AGAIN = "never_show_again";

    public @interface PermissionResponseStatus {}
}
