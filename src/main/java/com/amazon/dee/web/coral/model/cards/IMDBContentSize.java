/*
 * Four size names held as String constants. values() returns the shared array of them, ordered
 * from SMALL to ORIGINAL.
 */
package com.amazon.dee.web.coral.model.cards;

public class IMDBContentSize
{
    public static final String SMALL = "SMALL";
    public static final String MEDIUM = "MEDIUM";
    public static final String LARGE = "LARGE";
    public static final String ORIGINAL = "ORIGINAL";

    /**
     * Returned as is by values(), not copied.
     */
    private static final String[] values = {SMALL, MEDIUM, LARGE, ORIGINAL};

    public static String[] values()
    {
        return values;
    }

    private IMDBContentSize() {
        throw new UnsupportedOperationException();
    }
}
