/*
 * Defines string keys for invalidation context attributes, and turns a recency list into a short
 * text fingerprint. The fingerprint is the decimal hash of the list joined with commas.
 */
package com.amazon.firelauncher;

import java.util.List;

public class InvalidationContextAttributes {
    public static final String LOCALE = "LOCALE";
    public static final String ADVERTISING_ID = "ADVERTISING_ID";
    public static final String IS_OPT_OUT = "IS_OPT_OUT";
    public static final String COR = "COR";
    public static final String PFM = "PFM";
    public static final String SIS_ID = "SIS_ID";
    public static final String CLIENT_ID = "CLIENT_ID";
    public static final String DEVICE_DESCRIPTOR_ID = "DEVICE_DESCRIPTOR_ID";
    public static final String CLIENT_VERSION = "CLIENT_VERSION";
    public static final String BLOCKED_CONTENT_TYPES = "BLOCKED_CONTENT_TYPES";
    public static final String IS_DTCP_ENABLED = "IS_DTCP_ENABLED";
    public static final String IS_RECOMMENDATION_ENABLED = "IS_RECOMMENDATION_ENABLED";
    public static final String DEVICE_TYPE = "DEVICE_TYPE";
    public static final String BUILD_ID = "BUILD_ID";
    public static final String IS_KET_DEVICE = "IS_KET_DEVICE";
    public static final String USER_AGENT = "USER_AGENT";
    public static final String RECENCY_LIST = "RECENCY_LIST";
    public static final String IS_MATURE_CONTENT_BLOCKED = "IS_MATURE_CONTENT_BLOCKED";
    public static final String IS_PC_ENABLED = "IS_PC_ENABLED";

    /**
     * Joins the elements with commas and returns String.hashCode of the result in decimal. For
     * example, ["a","b"] joins to "a,b". A single element "a,b" joins to the same text, so it
     * gives the same result. A null element joins as "null", and a null list throws.
     */
    public static final String getHashCodeFromList(List<String> recencyList) {
        String listString = String.join(",", recencyList);
        return String.valueOf(listString.hashCode());
    }
}
