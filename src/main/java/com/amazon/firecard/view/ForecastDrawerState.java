package com.amazon.firecard.view;

import com.amazon.firecard.template.WeatherForecastType;

/**
 * Singleton holding the forecast type currently shown in the forecast drawer.
 * */
public class ForecastDrawerState {
    /** Singleton instance. */
    private static ForecastDrawerState instance;
    /** Current state of the forecast drawer. */
    private WeatherForecastType forecastType;
    /** Constructor for the singleton. */
    private ForecastDrawerState() {}

    public static ForecastDrawerState getInstance() {
        // The instance is created on the first call, and all callers then share it.
        if (ForecastDrawerState.instance == null) {
            ForecastDrawerState.instance = new ForecastDrawerState();
        }
        return ForecastDrawerState.instance;
    }

    public void setState(final WeatherForecastType forecastType) {
        instance.forecastType = forecastType;
    }

    public WeatherForecastType getState() {
        // This is null until setState is first called.
        return instance.forecastType;
    }
}
