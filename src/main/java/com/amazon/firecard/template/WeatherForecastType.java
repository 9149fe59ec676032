/*
 * Lists the two forecast granularities, each holding its own name as a string.
 */
package com.amazon.firecard.template;

public enum WeatherForecastType {
    HOURLY("HOURLY"),
    DAILY("DAILY");

    private String type;

    WeatherForecastType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
