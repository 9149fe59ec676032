/*
 * Holds fourteen string constants, one for each fallback icon choice, in a class that cannot be
 * instantiated; each constant's value is its own name.
 */
package com.amazon.dee.web.coral.model.cards;

/**
 * Used in case we can&rsquo;t find an image to use.
 */
public class FallbackIconEnum {
    
    public static final String CLOUD_PLAYER = "CLOUD_PLAYER";
    
    public static final String DIGITAL_MUSIC_STORE = "DIGITAL_MUSIC_STORE";
    
    public static final String I_HEART_RADIO = "I_HEART_RADIO";
    
    public static final String ROBIN = "ROBIN";
    
    public static final String TUNE_IN = "TUNE_IN";
    
    public static final String AMBER = "AMBER";
    
    public static final String TRAFFIC = "TRAFFIC";
    
    public static final String APRICOT = "APRICOT";
    
    public static final String APRICOT_SOLAR = "APRICOT_SOLAR";
    
    public static final String APRICOT_BOOK_WALL = "APRICOT_BOOK_WALL";
    
    public static final String PUFFIN = "PUFFIN";
    
    public static final String SALMON = "SALMON";
    
    public static final String IFTTT = "IFTTT";
    
    public static final String SIRIUSXM = "SIRIUSXM";
    
    /**
     * values() returns this array, so callers see the constants in this order. A new constant must
     * be added both as a field and here, or values() will miss it.
     */
    private static final String[] values = {
        CLOUD_PLAYER,
        DIGITAL_MUSIC_STORE,
        I_HEART_RADIO,
        ROBIN,
        TUNE_IN,
        AMBER,
        TRAFFIC,
        APRICOT,
        APRICOT_SOLAR,
        APRICOT_BOOK_WALL,
        PUFFIN,
        SALMON,
        IFTTT,
        SIRIUSXM};
    
    /**
     * Throwing here blocks instances even when the private constructor is reached through
     * reflection.
     */
    private FallbackIconEnum() {
        throw new UnsupportedOperationException();
    }
    
    public static String[] values() {
        return values;
    }
}
