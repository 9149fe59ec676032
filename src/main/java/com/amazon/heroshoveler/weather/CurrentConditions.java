package com.amazon.heroshoveler.weather;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The weather at a location right now.
 */
public class CurrentConditions {
    /** Text describing the weather, e.g. "Partly sunny". */
    private final String weatherStatus;
    /** Status id of the weather source, mapped to a forecast category by a {@link WeatherStatus}. */
    private final int weatherStatusId;
    private final boolean isDayTime;
    private final Temperature temperature;

    @JsonCreator
    public CurrentConditions(@JsonProperty("weatherStatus") String weatherStatus,
                             @JsonProperty("weatherStatusId") int weatherStatusId,
                             @JsonProperty("isDayTime") boolean isDayTime,
                             @JsonProperty("temperature") Temperature temperature) {
        this.weatherStatus = weatherStatus;
        this.weatherStatusId = weatherStatusId;
        this.isDayTime = isDayTime;
        this.temperature = temperature;
    }

    public String getWeatherStatus() {
        return weatherStatus;
    }

    public int getWeatherStatusId() {
        return weatherStatusId;
    }

    public boolean isDayTime() {
        return isDayTime;
    }

    public Temperature getTemperature() {
        return temperature;
    }

    @Override
    public String toString() {
        return weatherStatus + " (" + weatherStatusId + "), " + temperature + (isDayTime ? ", day" : ", night");
    }
}
