/*
 * Holds plain data classes for current conditions, daily and hourly forecasts, locations and
 * countries. Each class extends NonNullDto, so once a record has been filled, calling validate()
 * replaces its null object fields with default instances.
 */
package com.amazon.heroshoveler.weather.accuweather;

import java.lang.reflect.Field;

public class Dtos {
    static class ValueDto extends NonNullDto {
        double value;
        int unitType;
    }

    static class LocationAdminAreaDto extends NonNullDto {
        String localizedName;
        String englishName;
    }

    static class LocationCountryDto extends NonNullDto {
        String localizedName;
        String englishName;
    }

    static class LocationDto extends NonNullDto {
        String key;
        String localizedName;
        String englishName;
        LocationAdminAreaDto administrativeArea;
        LocationCountryDto country;
    }

    static class MetricImperialValueDto extends NonNullDto {
        ValueDto imperial;
    }

    static class CurrentConditionsDto extends NonNullDto {
        boolean isDayTime;
        String weatherText;
        int weatherIcon;
        MetricImperialValueDto temperature;
    }

    static class MinMaxValueDto extends NonNullDto {
        ValueDto minimum;
        ValueDto maximum;
    }

    static class DayNightDto extends NonNullDto {
        int icon;
        double snowProbability;
        double rainProbability;
    }

    static class DailyForecastDto extends NonNullDto {
        String date;
        MinMaxValueDto temperature;
        DayNightDto day;
        DayNightDto night;
    }

    static class DailyForecastContainerDto extends NonNullDto {
        /**
         * validate cannot create an array, so this stays null when absent, and its elements are
         * never validated.
         */
        DailyForecastDto[] dailyForecasts;
    }

    /**
     * A Dto for a single hourly forecast.
     */
    static class HourlyForecastDto extends NonNullDto {
        String dateTime;
        ValueDto temperature;
        int weatherIcon;
    }

    public static class CountriesDto extends NonNullDto {
        public String countryCode;
        public String countryName;
        public String continentName;
        public String capitalName;
        public double capitalLatitude;
        public double capitalLongitude;
    }

    abstract static class NonNullDto {
        /**
         * Replaces null fields with default-constructed instances where possible
         * and validates nested DTOs recursively.
         */
        public void validate() {
            // getDeclaredFields returns only the runtime class's own fields, not inherited ones;
            // primitive fields come back boxed and never null, so they are left unchanged.
            final Field[] allFields = this.getClass().getDeclaredFields();
            for (Field f : allFields) {
                try {
                    final Class<?> c = f.getType();
                    Object value = f.get(this);
                    if (value == null) {
                        // A null String becomes an empty string and a null nested DTO becomes a
                        // fresh instance; array types have no constructor, so the exception is
                        // swallowed and that field stays null.
                        value = c.getDeclaredConstructor().newInstance();
                        f.set(this, value);
                    }
                    // The recursion reaches nested DTO fields but not array elements, and any
                    // failure only skips the current field before the loop continues.
                    if (value instanceof NonNullDto) {
                        ((NonNullDto) value).validate();
                    }
                } catch (Exception ignored) { }
            }
        }
    }
}
