package com.amazon.heroshoveler.weather;

import com.amazon.firecard.template.WeatherForecast;

/**
 * Interface that defines a way to obtain a weather forecast given a status ID.
 */
public interface WeatherStatus {
    /**
     * Obtain the weather forecast for the specified status ID.
     *
     * @param statusId The status ID.
     * @return The weather forecast.
     */
    WeatherForecast getForecast(int statusId);
}
