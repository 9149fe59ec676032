package com.amazon.heroshoveler.weather;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A temperature with the unit it was measured in. It can be read in either unit.
 */
public class Temperature {

    /**
     * Temperature units.
     */
    public enum Type {
        CELSIUS,
        FAHRENHEIT
    }

    private final double value;
    private final Type type;

    @JsonCreator
    public Temperature(@JsonProperty("value") double value, @JsonProperty("type") Type type) {
        this.value = value;
        this.type = type;
    }

    /**
     * @param units the unit to read the temperature in
     * @return the temperature in those units, rounded to whole degrees
     */
    public int getValue(Type units) {
        return (int) Math.round(getExactValue(units));
    }

    /**
     * @return the temperature converted to the unit, not rounded
     */
    double getExactValue(Type units) {
        if (units == type) {
            return value;
        }
        if (units == Type.CELSIUS) {
            return (value - 32) * 5 / 9;
        }
        return value * 9 / 5 + 32;
    }

    @Override
    public String toString() {
        return value + " " + type;
    }
}
