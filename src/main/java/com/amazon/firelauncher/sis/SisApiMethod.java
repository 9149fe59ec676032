/*
 * Lists each remote call the client can make. Each entry pairs a method name with a map from
 * SisConstants region keys to request URLs, and a flag saying whether the call needs an
 * authenticated connection.
 */
package com.amazon.firelauncher.sis;

import java.util.EnumSet;
import java.util.Map;

public enum SisApiMethod {
    /* SIS APIs. */
    GENERATE_DID(SisConstants.GENERATE_DID_METHOD_NAME, SisConstants.GENERATE_DID_URL_MAP, false),
    UPDATE_DEVICE_INFO(SisConstants.UPDATE_DEV_INFO_METHOD_NAME, SisConstants.UPDATE_DEV_INFO_URL_MAP, false),

    /* Maui APIs. */
    REGISTER_O_AUTH(SisConstants.REGISTER_O_AUTH_METHOD_NAME, SisConstants.REGISTER_O_AUTH_MAP, true);

    /**
     * Holds the two SIS calls and leaves out the Maui OAuth call.
     */
    static EnumSet<SisApiMethod> SIS_ID_UPDATE_METHODS = EnumSet.of(GENERATE_DID, UPDATE_DEVICE_INFO);

    private final String methodName;
    private final Map<String, SisRequest.SisRequestUrl> urlMap;
    private final boolean requireAuthenticatedConnection;

    SisApiMethod(
            final String methodSegment,
            final Map<String, SisRequest.SisRequestUrl> urlMap,
            final boolean requireAuthenticatedConnection
    ) {
        this.methodName = methodSegment;
        this.urlMap = urlMap;
        this.requireAuthenticatedConnection = requireAuthenticatedConnection;
    }

    public String getMethodName() {
        return methodName;
    }

    public Map<String, SisRequest.SisRequestUrl> getUrlMap() {
        return urlMap;
    }

    public boolean requireAuthenticatedConnection() {
        return requireAuthenticatedConnection;
    }
}
