/*
 * Flight status names held as plain String constants rather than a Java enum, and values() hands
 * back all eight in declaration order. The private constructor keeps the class from being
 * instantiated.
 */
package com.amazon.dee.web.coral.model.cards;

public class FlightStatusTypeEnum
{
    public static final String IN_PROGRESS = "IN_PROGRESS";
    public static final String CANCELLED = "CANCELLED";
    public static final String SCHEDULED = "SCHEDULED";
    public static final String ON_TIME = "ON_TIME";
    public static final String DELAYED = "DELAYED";
    public static final String LANDED = "LANDED";
    public static final String DIVERTED = "DIVERTED";
    public static final String REDIRECTED = "REDIRECTED";

    /**
     * values() returns this array itself, not a copy, so a write into it is seen by every later
     * caller.
     */
    private static final String[] values = {IN_PROGRESS, CANCELLED, SCHEDULED, ON_TIME, DELAYED, LANDED, DIVERTED, REDIRECTED};

    public static String[] values()
    {
        return values;
    }

    private FlightStatusTypeEnum() {
        throw new UnsupportedOperationException();
    }
}
