/*
 * A string enum with three constants and a private constructor that throws. values() returns
 * NORMAL, WARN, CRITICAL, which is not the order the constants are declared in.
 */
package com.amazon.dee.web.coral.model.cards;

public class SpecialBusinessHoursDisplayTypeEnum {
    public static final String WARN = "WARN";
    public static final String CRITICAL = "CRITICAL";
    public static final String NORMAL = "NORMAL";
    private static final String[] values;

    private SpecialBusinessHoursDisplayTypeEnum() {
        throw new UnsupportedOperationException();
    }

    public static String[] values() {
        return values;
    }

    static {
        values = new String[]{"NORMAL", "WARN", "CRITICAL"};
    }
}
