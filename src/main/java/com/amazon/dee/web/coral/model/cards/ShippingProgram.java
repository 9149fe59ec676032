/*
 * Acts as a string enum: four named constants and a values() method that lists them. The private
 * constructor throws, so the class is never instantiated.
 */
package com.amazon.dee.web.coral.model.cards;

public class ShippingProgram {
    public static final String ADD_ON_ITEM = "ADD_ON_ITEM";
    public static final String PRIME_PANTRY = "PRIME_PANTRY";
    public static final String PRIME_NOW = "PRIME_NOW";
    public static final String PRIME = "PRIME";
    private static final String[] values;

    private ShippingProgram() {
        throw new UnsupportedOperationException();
    }

    public static String[] values() {
        return values;
    }

    static {
        // The order is ADD_ON_ITEM, PRIME_PANTRY, PRIME_NOW, PRIME, and values() returns it as is.
        values = new String[]{"ADD_ON_ITEM", "PRIME_PANTRY", "PRIME_NOW", "PRIME"};
    }
}
