/*
 * String constants standing in for an enum. values() lists them in array order, TRAFFIC then
 * MUSIC.
 */
package com.amazon.dee.web.coral.model.cards;

public class ImageContentIdentifierEnum {

    private static final String[] values = new String[] {
        "TRAFFIC",
        "MUSIC"
    };

    public static final String MUSIC = "MUSIC";
    public static final String TRAFFIC = "TRAFFIC";

    /**
     * The constructor always throws, so the class is never instantiated.
     */
    private ImageContentIdentifierEnum() { throw new UnsupportedOperationException(); }

    public static String[] values() { return values; }

}
