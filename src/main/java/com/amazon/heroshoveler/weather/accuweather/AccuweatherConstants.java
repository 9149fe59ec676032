package com.amazon.heroshoveler.weather.accuweather;

/**
 * This class holds Constants needed for Accuweather API calls.
 */

public class AccuweatherConstants {

    /**
     * Private constructor: the class only holds static constants and is never instantiated.
     */
    private AccuweatherConstants() {}

    /** Path segments to get location based on geo-coordinates*/
    static final String[] LOCATION_DATA_URL_PATH_SEGMENTS =
            new String[]{"locations", "v1", "cities", "geoposition", "search.json"};

}
