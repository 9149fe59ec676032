package com.amazon.firelauncher;

/**
 * Common ref markers for widgets
 */
public class RefWidgets {
    public static final String LIBRARY = "fyl";
    /**
     * Same value as the UP_NEXT_RECENT partial tag in RefMarkerUtil.
     */
    public static final String UP_NEXT_RECENT = "urt";
    public static final String CONTINUE = "cn";
    public static final String DELIVERY = "dv";

    private RefWidgets() {
        // Utility class
    }
}
