/*
 * String constants for image size names, held in a class that cannot be instantiated. values()
 * lists all seven in declaration order.
 */
package com.amazon.dee.web.coral.model.templates;

public class ImageSizeEnum {


    public static final String XSMALL = "XSMALL";


    /**
     * This is a separate value from XSMALL: it carries a hyphen.
     */
    public static final String X_SMALL = "X-SMALL";


    public static final String SMALL = "SMALL";


    public static final String MEDIUM = "MEDIUM";


    public static final String LARGE = "LARGE";


    public static final String XLARGE = "XLARGE";


    public static final String X_LARGE = "X-LARGE";

    private static final String[] values = new String[]{
        XSMALL,
        X_SMALL,
        SMALL,
        MEDIUM,
        LARGE,
        XLARGE,
        X_LARGE,
    };

    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private ImageSizeEnum() {
        throw new UnsupportedOperationException();
    }

    public static String[] values() {
        return values;
    }

}
