package com.amazon.heroshoveler.weather;

import com.amazon.heroshoveler.weather.location.GeoCoordinates;
import com.amazon.heroshoveler.weather.location.LocationViewModel;

import java.util.List;

/**
 * Converts source responses into weather models. WeatherDataProvider treats a null from the
 * conditions or forecast methods as a failed step and stops fetching.
 */
public interface WeatherParser {

    /**
     * Parse the daily forecast (today) from the forecast response
     */
    DailyForecast getTodayForecast(WeatherResponse response);

    /**
     * Parse the daily forecasts of weather for a location from
     * WeatherResponse
     */
    List<TimedForecast> getDailyForecastItems(WeatherResponse response);

    /**
     * Parse the list of hourly forecasts contained in the forecast response
     */
    List<TimedForecast> getHourlyForecastItems(WeatherResponse response);

    /**
     * Parse the current conditions from the forecast response
     */
    CurrentConditions getCurrentConditions(WeatherResponse response);

    /**
     * parse the location and its name from a forecast response, lat and long from the geocode
     * response, and a flag indicating if this is the default location
     */
    LocationViewModel getLocation(WeatherResponse response, GeoCoordinates coordinates,
                                  boolean isDefaultLocation, boolean locationPermission,
                                  String processPermissionResponseStatus);
}
