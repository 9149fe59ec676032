package com.amazon.firecard.template;

/**
 * The weather forecast values
 */
public enum WeatherForecast {
    SUNNY     , PARTLY_CLOUDY       , PARTLY_CLOUDY_RAINY       , CLOUDY   , RAINY    , LIGHTNING,
    FLURRIES  , SNOW                , ICE                       , SLEET    , HOT      , COLD     , WINDY,
    CLEAR_NIGHT, PARTLY_CLOUDY_NIGHT, PARTLY_CLOUDY_RAINY_NIGHT , UNKNOWN;

    /**
     * Gets a string converted from an Enum for use in a content description
     * @return Content description string for a WeatherForecast enum
     */
    public String getContentDescription() {
        // Relies on the default toString, which returns the constant name. For example,
        // PARTLY_CLOUDY_RAINY becomes "PARTLY CLOUDY RAINY".
        return this.toString().replace("_", " ");
    }
}
