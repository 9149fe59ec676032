/*
 * Defines one unit constant, kiloWatt, whose value matches its name in the same mixed case, and
 * lists it as the only entry from values().
 */
package com.amazon.dee.web.coral.model.cards;

public class ChargingSpeedUnitEnum {

    /**
     * power unit.
     */
    public static final String kiloWatt = "kiloWatt";


    private static final String[] values = {
        "kiloWatt"
    };

    public static String[] values() {
        return values;
    }

    private ChargingSpeedUnitEnum() {
        // prevent this from being inadvertently instantiated
        throw new UnsupportedOperationException();
    }
}
