/*
 * String constants for two content kinds, with a private constructor that throws so the class is
 * never instantiated, not even reflectively, and values() returning the constants in declaration
 * order, station then show.
 */
package com.amazon.dee.web.coral.model.cards;

public class TuneInContentTypeEnum {

    private TuneInContentTypeEnum() {
        throw new UnsupportedOperationException();
    }

    public static final String STATION = "station";

    public static final String SHOW = "show";

    private static final String[] values = {
        STATION,
        SHOW
    };

    public static String[] values() {
        return values;
    }

}
