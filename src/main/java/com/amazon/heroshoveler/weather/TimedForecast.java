package com.amazon.heroshoveler.weather;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

/**
 * The forecast for one hour or one day. An hourly forecast holds one temperature; a daily
 * forecast holds the maximum then the minimum.
 */
public class TimedForecast {
    /** ISO 8601 time the forecast is for, as the weather source gives it. */
    private final String time;
    /** Status id of the weather source. */
    private final int statusId;
    private final Temperature[] temperature;

    @JsonCreator
    public TimedForecast(@JsonProperty("time") String time,
                         @JsonProperty("statusId") int statusId,
                         @JsonProperty("temperature") Temperature... temperature) {
        this.time = time;
        this.statusId = statusId;
        this.temperature = temperature;
    }

    public String getTime() {
        return time;
    }

    public int getStatusId() {
        return statusId;
    }

    public Temperature[] getTemperature() {
        return temperature;
    }

    @Override
    public String toString() {
        return time + " (" + statusId + ") " + Arrays.toString(temperature);
    }
}
