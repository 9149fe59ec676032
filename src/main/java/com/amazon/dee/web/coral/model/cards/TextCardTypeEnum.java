/*
 * Declares the text card type names as String constants plus a values() array of the same three
 * names; the private constructor throws, so the class only serves as a holder of constants.
 */
package com.amazon.dee.web.coral.model.cards;

public class TextCardTypeEnum {

    private static final String[] values = {
        "STANDARD",
        "BANNER",
        "SELECTABLE"
    };

    public static String[] values() {
        return values;
    }
    public static final String STANDARD = "STANDARD";
    public static final String BANNER = "BANNER";
    public static final String SELECTABLE = "SELECTABLE";

    /**
     * Throwing here means even reflective instantiation fails, not just ordinary construction.
     */
    private TextCardTypeEnum() {
        throw new UnsupportedOperationException();
    }
}
