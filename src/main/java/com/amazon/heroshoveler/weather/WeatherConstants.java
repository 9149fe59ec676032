/*
 * Holds shared weather constants: distance and forecast-count limits, preference names and a
 * content URI, a default location id, bundle keys, a test broadcast action, and the refresh-reason
 * labels that WeatherCardUpdater.getRefreshAction returns. The private constructor leaves only
 * static access.
 */
package com.amazon.heroshoveler.weather;

public final class WeatherConstants {

    private WeatherConstants() {
        // To prevent instantiation
    }
    public static final int MAX_DISTANCE_DELTA_METERS = 5000;
    public static final int NUM_HOURLY_FORECASTS_QUERIED = 12;
    public static final int NUM_DAILY_FORECASTS_QUERIED = 10;
    public static final String PRODUCER_SHARED_PREF = "weather";

    /**
     * Bundle keys read by WeatherDataProvider; each counts only when its value is Boolean.TRUE.
     */
    public static final String FORCE_REFRESH_WEATHER = "FORCE_REFRESH_WEATHER";
    public static final String WEATHER_PREFS_URI = "content://com.amazon.weather.authority.WEATHER_PREFERENCES";
    public static final String DEFAULT_LOCATION_ID = "351409";
    public static final String KEEP_OLD_DATA = "KEEP_OLD_DATA";
    public static final String ALL_CARDS_BROADCAST = "com.amazon.heroshoveler.weather.test.ALL_CARDS";

    /**
     * Refresh-reason labels; "Unknown" covers both a null action and an unrecognised one.
     */
    public static final String GLOBAL_SYNC_REFRESH_ACTION = "GlobalSync";
    public static final String REFRESH_CARDS_REFRESH_ACTION = "RefreshCards";
    public static final String WEATHER_UPDATE_REFRESH_ACTION = "WeatherUpdate";
    public static final String FOR_YOU_REFRESH_ACTION = "ForYouVisible";
    public static final String LOCALE_CHANGE_REFRESH_ACTION = "LocaleChange";
    public static final String REGISTRATION_CHANGE_REFRESH_ACTION = "RegistrationChange";
    public static final String UNKNOWN_REFRESH_ACTION = "Unknown";
}
