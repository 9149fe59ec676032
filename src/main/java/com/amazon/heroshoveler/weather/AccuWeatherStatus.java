package com.amazon.heroshoveler.weather;

import com.amazon.firecard.template.WeatherForecast;

/**
 * Maps the weather icon numbers of the AccuWeather API to forecast categories.
 */
public class AccuWeatherStatus implements WeatherStatus {

    @Override
    public WeatherForecast getForecast(int statusId) {
        switch (statusId) {
            case 1: // sunny
            case 2: // mostly sunny
            case 5: // hazy sunshine
                return WeatherForecast.SUNNY;
            case 3: // partly sunny
            case 4: // intermittent clouds
            case 6: // mostly cloudy
                return WeatherForecast.PARTLY_CLOUDY;
            case 7: // cloudy
            case 8: // dreary
            case 11: // fog
                return WeatherForecast.CLOUDY;
            case 12: // showers
            case 13: // mostly cloudy with showers
            case 18: // rain
                return WeatherForecast.RAINY;
            case 14: // partly sunny with showers
                return WeatherForecast.PARTLY_CLOUDY_RAINY;
            case 15: // thunderstorms
            case 16: // mostly cloudy with thunderstorms
            case 17: // partly sunny with thunderstorms
            case 41: // partly cloudy with thunderstorms (night)
            case 42: // mostly cloudy with thunderstorms (night)
                return WeatherForecast.LIGHTNING;
            case 19: // flurries
            case 20: // mostly cloudy with flurries
            case 21: // partly sunny with flurries
            case 43: // mostly cloudy with flurries (night)
                return WeatherForecast.FLURRIES;
            case 22: // snow
            case 23: // mostly cloudy with snow
            case 44: // mostly cloudy with snow (night)
                return WeatherForecast.SNOW;
            case 24: // ice
                return WeatherForecast.ICE;
            case 25: // sleet
            case 26: // freezing rain
            case 29: // rain and snow
                return WeatherForecast.SLEET;
            case 30:
                return WeatherForecast.HOT;
            case 31:
                return WeatherForecast.COLD;
            case 32:
                return WeatherForecast.WINDY;
            case 33: // clear
            case 34: // mostly clear
            case 37: // hazy moonlight
                return WeatherForecast.CLEAR_NIGHT;
            case 35: // partly cloudy
            case 36: // intermittent clouds
            case 38: // mostly cloudy
                return WeatherForecast.PARTLY_CLOUDY_NIGHT;
            case 39: // partly cloudy with showers
            case 40: // mostly cloudy with showers
                return WeatherForecast.PARTLY_CLOUDY_RAINY_NIGHT;
            default:
                return WeatherForecast.UNKNOWN;
        }
    }
}
