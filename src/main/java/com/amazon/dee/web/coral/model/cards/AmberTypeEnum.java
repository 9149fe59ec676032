/*
 * Holds three type names as String constants; values() returns them in the order ARTIST, SONG,
 * GENRE, which differs from the constants' declaration order.
 */
package com.amazon.dee.web.coral.model.cards;

public class AmberTypeEnum {

    public static final String ARTIST = "ARTIST";

    public static final String GENRE = "GENRE";

    public static final String SONG = "SONG";


    private static final String[] values = {
        "ARTIST",
        "SONG",
        "GENRE"
    };

    public static String[] values() {
        return values;
    }

    private AmberTypeEnum() {
        // prevent this from being inadvertently instantiated
        throw new UnsupportedOperationException();
    }
}
