/*
 * Holds four precipitation chances read from JSON through the Jackson creator, one for each
 * pairing of day or night with rain or snow, and hands each back through its getter as stored;
 * nothing is computed, and no range is enforced on the values.
 */
package com.amazon.heroshoveler.weather;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Chances of rain and snow, in percent, for the day and for the night.
 */
public class PrecipitationRate {
    private final double dayRain;
    private final double daySnow;
    private final double nightRain;
    private final double nightSnow;

    @JsonCreator
    public PrecipitationRate(@JsonProperty("dayRain") double dayRain,
                             @JsonProperty("daySnow") double daySnow,
                             @JsonProperty("nightRain") double nightRain,
                             @JsonProperty("nightSnow") double nightSnow) {
        this.dayRain = dayRain;
        this.daySnow = daySnow;
        this.nightRain = nightRain;
        this.nightSnow = nightSnow;
    }

    public double getDayRain() {
        return dayRain;
    }

    public double getDaySnow() {
        return daySnow;
    }

    public double getNightRain() {
        return nightRain;
    }

    public double getNightSnow() {
        return nightSnow;
    }

    @Override
    public String toString() {
        // Joins all four values in constructor order; doubles print with a decimal point, so a
        // value of 40 shows as "day rain 40.0".
        return "day rain " + dayRain + ", day snow " + daySnow
                + ", night rain " + nightRain + ", night snow " + nightSnow;
    }
}
