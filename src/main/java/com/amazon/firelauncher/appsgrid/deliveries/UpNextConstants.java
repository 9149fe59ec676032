package com.amazon.firelauncher.appsgrid.deliveries;

/**
 * Constants used by UpNext
 */
public class UpNextConstants {
    /**
     * Shared identifier string for UpNext; changing it changes every lookup that uses this
     * constant.
     */
    public static final String UP_NEXT = "UP_NEXT";
}
