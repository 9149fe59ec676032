package com.amazon.heroshoveler.weather;

import com.amazon.heroshoveler.weather.location.GeoCoordinates;
import com.amazon.heroshoveler.weather.location.LocationViewModel;

import java.util.Locale;

/**
 * Interface for wrapper implementations around the various weather data sources.
 */
public interface WeatherSource {
    /**
     * Get current weather conditions.
     *
     * @param location
     *         Location object
     * @param locale
     *         Locale object
     * @return Response with current weather data
     * @throws Exception
     *         If unable to retrieve the data
     */
    WeatherResponse getCurrentConditions(LocationViewModel location, Locale locale) throws Exception;

    /**
     * Get daily weather forecasts.
     *
     * @param location
     *         Location object
     * @param locale
     *         Locale object
     * @param units
     *         Desired units used in input parameter
     * @return Response with forecast data
     * @throws Exception
     *         If unable to retrieve the data
     */
    WeatherResponse getDailyForecasts(LocationViewModel location, Locale locale,
            Temperature.Type units) throws Exception;

    /**
     * Get hourly weather forecasts.
     *
     * @param location
     *         Location object
     * @param locale
     *         Locale object
     * @param units
     *         Desired units used in input parameter
     * @return Response with forecast data
     * @throws Exception
     *         If unable to retrieve the data
     */
    WeatherResponse getHourlyForecasts(LocationViewModel location, Locale locale,
            Temperature.Type units) throws Exception;

    /**
     * Get location from coords.
     *
     * @param location
     *         Location coordinates
     * @param locale
     *         Locale object
     * @return Response with location data
     * @throws Exception
     *         If unable to retrieve the data
     */
    WeatherResponse getLocation(GeoCoordinates location, Locale locale) throws Exception;

    /**
     * Get location from key for location
     *
     * @param key
     *         Key used to find location
     * @param locale
     *         Locale object
     * @return Response with location data
     * @throws Exception
     *         If unable to retrieve the data
     */
    WeatherResponse getLocation(String key, Locale locale) throws Exception;
}
