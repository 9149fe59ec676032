/*
 * Station kinds held as String constants in a class that cannot be instantiated. values() returns
 * all five in declaration order.
 */
package com.amazon.dee.web.coral.model.cards;

public class IHeartStationTypeEnum
{
    public static final String LIVE = "LIVE";
    public static final String MOOD = "MOOD";
    public static final String ARTIST = "ARTIST";
    public static final String TRACK = "TRACK";
    public static final String CUSTOM = "CUSTOM";

    private static final String[] values = {LIVE, MOOD, ARTIST, TRACK, CUSTOM};

    public static String[] values()
    {
        return values;
    }

    /**
     * Throws even when the constructor is reached through reflection.
     */
    private IHeartStationTypeEnum() {
        throw new UnsupportedOperationException();
    }
}
