/*
 * Three string constants acting as an enum. values() returns them in the order I_HEART_RADIO,
 * TUNE_IN, CLOUD_PLAYER.
 */
package com.amazon.dee.web.coral.model.cards;

public class MP3StoreAffiliateTagEnum {

    private static final String[] values = new String[] {
        "I_HEART_RADIO",
        "TUNE_IN",
        "CLOUD_PLAYER"
    };

    public static final String I_HEART_RADIO = "I_HEART_RADIO";
    public static final String TUNE_IN = "TUNE_IN";
    public static final String CLOUD_PLAYER = "CLOUD_PLAYER";

    /**
     * Not instantiable: the constructor always throws.
     */
    private MP3StoreAffiliateTagEnum() { throw new UnsupportedOperationException(); }

    public static String[] values() { return values; }

}
