/*
 * Maps a WeatherForecast value to the drawable resource id of its icon, or to null when there is
 * no icon to show. A null forecast and UNKNOWN each give null after a warning that is written only
 * if warn-level logging is enabled. Any other constant without a case here goes to
 * RuntimeUtils.warnOrDie and then returns null. Callers therefore get a nullable Integer and must
 * check it before using it as a resource id.
 */
package com.amazon.firecard.view.utils;

import android.util.Log;

import com.amazon.firecard.template.WeatherForecast;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.R;

/**
 * A class for constructing the correct weather image for a {@link WeatherForecast}
 */
public class WeatherUtils {

    /**
     * Tag derived from this class, used by both the warning logs and the warnOrDie call.
     */
    private static final String TAG = FireLog.getTag(WeatherUtils.class);

    /**
     * Given a {@link WeatherForecast} the returns the resource id of the matching weather icon.
     *
     * @param weather {@link WeatherForecast} to get the right weather icon
     * @return the resource id of that weather icon or null if it can't find it
     */
    public static Integer getWeatherIcon(WeatherForecast weather) {
        // This check has to come before the switch, because switching on a null enum reference
        // throws a NullPointerException.
        if (weather == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "The weather forecast is null, returning no image. " +
                        "Most likely an old version of the card is in the DB");
            }
            return null;
        }
        // Each known forecast maps to exactly one drawable, and the drawable names do not always
        // match the constant names, for example WINDY returns ic_home_weather_wind.
        switch (weather) {
            case PARTLY_CLOUDY:
                return R.drawable.ic_home_weather_partly_cloudy;
            case CLOUDY:
                return R.drawable.ic_home_weather_cloudy;
            case SUNNY:
                return R.drawable.ic_home_weather_sunny;
            case PARTLY_CLOUDY_RAINY:
                return R.drawable.ic_home_weather_partly_cloudy_rain;
            case RAINY:
                return R.drawable.ic_home_weather_rainy;
            case LIGHTNING:
                return R.drawable.ic_home_weather_lightning;
            case FLURRIES:
                return R.drawable.ic_home_weather_flurries;
            case SNOW:
                return R.drawable.ic_home_weather_snow;
            case ICE:
                return R.drawable.ic_home_weather_ice;
            case SLEET:
                return R.drawable.ic_home_weather_sleet;
            case HOT:
                return R.drawable.ic_home_weather_hot;
            case COLD:
                return R.drawable.ic_home_weather_cold;
            case WINDY:
                return R.drawable.ic_home_weather_wind;
            case CLEAR_NIGHT:
                return R.drawable.ic_home_weather_clear_night;
            case PARTLY_CLOUDY_NIGHT:
                return R.drawable.ic_home_weather_partly_cloudy_night;
            case PARTLY_CLOUDY_RAINY_NIGHT:
                return R.drawable.ic_home_weather_partly_cloudy_rain_night;
            // UNKNOWN is an expected value, so it is only logged and not escalated the way the
            // default branch is.
            case UNKNOWN:
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, "Unknown weather forecast, return no image");
                }
                return null;
            // Reached only by a constant that has no case above; the trailing null is what the
            // caller gets whenever warnOrDie returns normally.
            default:
                RuntimeUtils.warnOrDie(TAG, String.format("Unsupported weather status: %s", weather));
                return null;
        }
    }
}
