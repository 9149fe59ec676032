/*
 * Three parking-type String constants in a class that cannot be instantiated; values() returns
 * them in declaration order as one array.
 */
package com.amazon.dee.web.coral.model.cards;

/**
 * Whether parking is free, paid, or for customers only
 */
public class ParkingTypeEnum {

    public static final String FREE = "FREE";

    public static final String PAID = "PAID";

    public static final String CUSTOMERS_ONLY = "CUSTOMERS_ONLY";

    private static final String[] values = {
            FREE,
            PAID,
            CUSTOMERS_ONLY
    };

    /**
     * Throws so that no instance can ever be made.
     */
    private ParkingTypeEnum(){
        throw new UnsupportedOperationException();
    }

    public static String[] values() {
        return values;
    }
}
