/*
 * Groups the five open-status strings as constants, each equal to its own name; the class cannot
 * be instantiated, and values() lists the five in declaration order.
 */
package com.amazon.dee.web.coral.model.templates;

public class OpenStatus {
    public static final String OPEN_DURING_HOURS = "OPEN_DURING_HOURS";

    public static final String OPEN_24_HOURS = "OPEN_24_HOURS";

    public static final String CLOSED = "CLOSED";

    public static final String HOLIDAY = "HOLIDAY";

    public static final String UNKNOWN = "UNKNOWN";

    private static final String[] values = new String[] { 
            OPEN_DURING_HOURS,
            OPEN_24_HOURS,
            CLOSED,
            HOLIDAY,
            UNKNOWN };

    private OpenStatus() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the same array on every call, so a caller that writes into it changes what later
     * callers see.
     */
    public static String[] values() {
        return values;
    }
}
