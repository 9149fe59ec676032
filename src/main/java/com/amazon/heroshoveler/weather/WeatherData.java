/*
 * Holds one weather snapshot: location, current conditions, today's forecast, daily and hourly
 * forecast lists, temperature units and refresh time. Jackson builds it through the annotated
 * constructor. It is stored in SharedPreferences as JSON under the caller's prefix plus a fixed
 * key: persist writes it and LOADER reads it back.
 */
package com.amazon.heroshoveler.weather;

import android.content.SharedPreferences;

import com.amazon.heroshoveler.weather.location.LocationViewModel;
import com.amazon.heroshoveler.weather.location.Utils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class WeatherData implements Persistable {
    /**
     * Reads the key that persist writes; the prefix must match, e.g. "weather_data_provider_v2:"
     * gives "weather_data_provider_v2:weather_data".
     */
    public static final Loader<WeatherData> LOADER = new Loader<WeatherData>() {
        @Override
        public WeatherData load(SharedPreferences preferences, String prefix) {
            return Utils.loadFromJson(preferences, prefix + PERSIST_KEY, WeatherData.class);
        }
    };

    private static final String PERSIST_KEY = "weather_data";

    private final LocationViewModel weatherLocation;
    private final CurrentConditions currentConditions;
    private final DailyForecast forecast;
    private final List<TimedForecast> dailyItems;
    private final List<TimedForecast> hourlyItems;
    /**
     * Wall-clock milliseconds at creation, as set by WeatherDataProvider.createWeatherData.
     */
    private final long refreshTime;
    /**
     * The only mutable field, so saved data can be relabelled with new units when a fresh query
     * fails.
     */
    private Temperature.Type units;

    @JsonCreator
    public WeatherData(@JsonProperty("weatherLocation") LocationViewModel weatherLocation,
                        @JsonProperty("currentConditions") CurrentConditions currentConditions,
                        @JsonProperty("forecast") DailyForecast forecast,
                        @JsonProperty("dailyForecasts") List<TimedForecast> dailyForecasts,
                        @JsonProperty("hourlyForecasts") List<TimedForecast> hourlyForecasts,
                        @JsonProperty("units") Temperature.Type units,
                        @JsonProperty("refreshTime") long refreshTime) {
        this.weatherLocation = weatherLocation;
        this.currentConditions = currentConditions;
        this.forecast = forecast;
        this.dailyItems = dailyForecasts;
        this.hourlyItems = hourlyForecasts;
        this.units = units;
        this.refreshTime = refreshTime;
    }

    public LocationViewModel getWeatherLocation() {
        return weatherLocation;
    }

    public CurrentConditions getCurrentConditions() {
        return currentConditions;
    }

    /**
     * Returns the stored list reference itself, so callers share it with this object.
     */
    public List<TimedForecast> get10DayForecasts() {
        return dailyItems;
    }

    public List<TimedForecast> get12HourForecasts() {
        return hourlyItems;
    }

    public DailyForecast getCurrentDayForecast() {
        return forecast;
    }

    public Temperature.Type getUnits() {
        return units;
    }

    public void setUnits(Temperature.Type newUnits) {
        this.units = newUnits;
    }

    public long getRefreshTime() {
        return refreshTime;
    }

    @Override
    public void persist(SharedPreferences.Editor editor, String prefix) {
        Utils.persistAsJson(editor, prefix + PERSIST_KEY, this);
    }
}
