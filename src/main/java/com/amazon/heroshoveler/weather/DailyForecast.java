package com.amazon.heroshoveler.weather;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Today's forecast: its lowest and highest temperature and the chances of rain and snow.
 */
public class DailyForecast {
    private final Temperature minTemperature;
    private final Temperature maxTemperature;
    private final PrecipitationRate precipitationRate;

    @JsonCreator
    public DailyForecast(@JsonProperty("minTemperature") Temperature minTemperature,
                         @JsonProperty("maxTemperature") Temperature maxTemperature,
                         @JsonProperty("precipitationRate") PrecipitationRate precipitationRate) {
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
        this.precipitationRate = precipitationRate;
    }

    /**
     * @param current the temperature measured now
     * @return the forecast maximum, or the current temperature when it is already higher
     */
    public Temperature getMaxTemperature(Temperature current) {
        if (current != null && current.getExactValue(Temperature.Type.CELSIUS)
                > maxTemperature.getExactValue(Temperature.Type.CELSIUS)) {
            return current;
        }
        return maxTemperature;
    }

    /**
     * @param current the temperature measured now
     * @return the forecast minimum, or the current temperature when it is already lower
     */
    public Temperature getMinTemperature(Temperature current) {
        if (current != null && current.getExactValue(Temperature.Type.CELSIUS)
                < minTemperature.getExactValue(Temperature.Type.CELSIUS)) {
            return current;
        }
        return minTemperature;
    }

    public PrecipitationRate getPrecipitationRate() {
        return precipitationRate;
    }

    @Override
    public String toString() {
        return "min " + minTemperature + ", max " + maxTemperature + ", " + precipitationRate;
    }
}
