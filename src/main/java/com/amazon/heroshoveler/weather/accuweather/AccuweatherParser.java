/*
 * Turns Accuweather JSON response bodies into the app's weather models: a location, current
 * conditions, today's forecast, and lists of daily and hourly forecast items. Each public getter
 * first checks a static override and, if one is set, returns it without reading the response at
 * all. Otherwise it deserializes the content with a Jackson reader prepared once in the
 * constructor, maps the DTO fields into model objects and returns them. Each non-null result,
 * whether from an override or from parsing, is also stored in a matching public static last field
 * that all instances share. Parse failures record a PARSING_FAILURE event metric tagged with the
 * constructor's action, log the error and return null.
 */
package com.amazon.heroshoveler.weather.accuweather;

import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.SharedObjectMapper;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;
import com.amazon.heroshoveler.MetricUtils;
import com.amazon.heroshoveler.weather.CurrentConditions;
import com.amazon.heroshoveler.weather.DailyForecast;
import com.amazon.heroshoveler.weather.PrecipitationRate;
import com.amazon.heroshoveler.weather.Temperature;
import com.amazon.heroshoveler.weather.TimedForecast;
import com.amazon.heroshoveler.weather.WeatherParser;
import com.amazon.heroshoveler.weather.WeatherResponse;
import com.amazon.heroshoveler.weather.location.GeoCoordinates;
import com.amazon.heroshoveler.weather.location.LocationViewModel;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.AnnotatedField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Parser for the Accuweather response.
 */
public class AccuweatherParser implements WeatherParser {

    private static final String TAG =
            FireLog.getTag(AccuweatherParser.class);

    /**
     * Binds each Java field to a JSON property whose first letter is upper-cased and whose
     * remaining letters keep their case, so a field named localizedName reads the property
     * LocalizedName. An empty default name is returned unchanged.
     */
    public static final PropertyNamingStrategy NAMING_STRATEGY = new PropertyNamingStrategy() {
        @Override
        public String nameForField(MapperConfig<?> config, AnnotatedField field,
                                   String defaultName) {
            String name = defaultName;
            if (!defaultName.isEmpty()) {
                StringBuilder builder = new StringBuilder(defaultName);
                char firstChar = builder.charAt(0);
                char upperCase = Character.toUpperCase(firstChar);
                builder.setCharAt(0, upperCase);
                name = builder.toString();
            }
            return name;
        }
    };

    /**
     * Used only on failure paths, where action becomes the action of each PARSING_FAILURE
     * EventMetric.
     */
    private final MetricReporter metricReporter;
    private final String action;
    /**
     * Each reader is bound to one DTO shape. Location is a single object, conditions and hourly
     * are top-level JSON arrays, and daily is an object wrapping an array.
     */
    private ObjectReader locationReader;
    private ObjectReader conditionsReader;
    private ObjectReader dailyForecastReader;
    private ObjectReader hourlyForecastReader;

    /**
     * Most recent non-null result of each getter, written by both the override path and the parse
     * path. They are static, so every parser instance overwrites the same values, and a failed or
     * empty parse leaves the previous value in place.
     */
    public static LocationViewModel lastLocation;
    public static CurrentConditions lastCurrentConditions;
    public static DailyForecast lastDailyForecast;
    /** 10 day forecast */
    public static List<TimedForecast> lastDailyForecastItems;
    /** 12 hourly forecast */
    public static List<TimedForecast> lastHourlyForecastItems;

    /**
     * When non-null, the matching getter returns this value and skips parsing entirely. They are
     * static, so one setter call affects all instances until clearOverrides or a null setter call
     * resets it.
     */
    private static LocationViewModel locationOverride;
    private static CurrentConditions currentConditionsOverride;
    private static DailyForecast dailyForecastOverride;
    private static List<TimedForecast> dailyForecastItemsOverride;
    private static List<TimedForecast> hourlyForecastItemsOverride;

    public AccuweatherParser(MetricReporter metricReporter, String action) {
        this.metricReporter = metricReporter;
        this.action = action;

        ObjectMapper mapper = SharedObjectMapper.instance();
        // Derives a separate deserialization config with the capitalizing strategy added, so the
        // shared mapper's own configuration stays as it is for its other users.
        DeserializationConfig config = mapper.getDeserializationConfig().with(NAMING_STRATEGY);

        locationReader = mapper.reader()
                .with(config)
                .forType(Dtos.LocationDto.class);

        conditionsReader = mapper.reader()
                .with(config)
                .forType(Dtos.CurrentConditionsDto[].class);

        dailyForecastReader = mapper.reader()
                .with(config)
                .forType(Dtos.DailyForecastContainerDto.class);

        hourlyForecastReader = mapper.reader()
                .with(config)
                .forType(Dtos.HourlyForecastDto[].class);
    }

    @Override
    public LocationViewModel getLocation(WeatherResponse response,
                                         GeoCoordinates currentLocation,
                                         boolean isPrimaryTile, boolean isCurrentLocation,
                                         String accuweatherId) {
        // The override takes precedence over the response, and it is also copied into lastLocation
        // so that readers of the cache see it.
        if (locationOverride != null) {
            lastLocation = locationOverride;
            return locationOverride;
        }

        try {
            Dtos.LocationDto dto = locationReader.readValue(response.getContent());
            // Called before any nested field is read, since the name choices below dereference
            // administrativeArea and country directly.
            dto.validate();

            // TextUtils.isEmpty treats null and "" alike, so a missing or blank localized name
            // falls back to the English one. For example, LocalizedName "" with EnglishName
            // "Paris" yields "Paris".
            String name = TextUtils.isEmpty(dto.localizedName) ?
                    dto.englishName : dto.localizedName;

            String adminArea =
                    TextUtils.isEmpty(dto.administrativeArea.localizedName) ?
                            dto.administrativeArea.englishName :
                            dto.administrativeArea.localizedName;

            String country = TextUtils.isEmpty(dto.country.localizedName) ?
                    dto.country.englishName : dto.country.localizedName;

            // Only the key and the three names come from the response; coordinates, tile flags and
            // the id are passed through from the caller.
            lastLocation = new LocationViewModel(dto.key, name, adminArea, country,
                    currentLocation, isPrimaryTile, isCurrentLocation, accuweatherId);
            return lastLocation;
        } catch (IOException e) {
            // This catch handles only IOException from reading. Any other exception from this
            // block propagates to the caller instead of producing a metric.
            EventMetric metric = new EventMetric("WeatherLocation", action)
                    .addStatus("PARSING_FAILURE");
            try {
                metricReporter.record(metric);
            } catch (MetricsValidationException mve) {
                // A metric validation failure is handed to RuntimeUtils.warnOrDie, separately from
                // the original parse error logged below.
                RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", mve);
            }
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Error retrieving weather location", e);
            }
        }
        // Reached only after a handled failure.
        return null;
    }

    @Override
    public CurrentConditions getCurrentConditions(WeatherResponse response) {
        if (currentConditionsOverride != null) {
            lastCurrentConditions = currentConditionsOverride;
            return currentConditionsOverride;
        }

        try {
            Dtos.CurrentConditionsDto[] dtos = conditionsReader.readValue(response.getContent());
            // A null or empty array is treated as no data: it returns null without a failure
            // metric and without touching lastCurrentConditions.
            if (dtos == null || dtos.length == 0) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Current Conditions is null or empty. Returning");
                }
                return null;
            }
            // Every element is validated even though only the first is used, so a bad later
            // element still fails the whole call.
            for (Dtos.CurrentConditionsDto dto : dtos) {
                dto.validate();
            }

            Dtos.CurrentConditionsDto dto = dtos[0];
            // Always reads the imperial value and labels it Fahrenheit; the unit-type mapping in
            // getTemperatureType is not used here.
            Temperature temperature = new Temperature(dto.temperature.imperial.value,
                                                      Temperature.Type.FAHRENHEIT);
            lastCurrentConditions = new CurrentConditions(dto.weatherText, dto.weatherIcon,
                                                          dto.isDayTime, temperature);
            return lastCurrentConditions;
        } catch (Exception e) {
            // Catches any Exception, so validation errors and missing nested fields also count as
            // a parsing failure.
            EventMetric metric = new EventMetric("WeatherConditions", action)
                    .addStatus("PARSING_FAILURE");
            try {
                metricReporter.record(metric);
            } catch (MetricsValidationException mve) {
                RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", mve);
            }
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Error retrieving current conditions", e);
            }
        }
        return null;
    }

    @Override
    public DailyForecast getTodayForecast(WeatherResponse response) {
        if (dailyForecastOverride != null) {
            lastDailyForecast = dailyForecastOverride;
            return dailyForecastOverride;
        }
        try {
            Dtos.DailyForecastContainerDto forecastContainer =
                    dailyForecastReader.readValue(response.getContent());

            // A null container or a null list means no data and returns null without a metric. An
            // empty array passes this check; indexing [0] below then throws and ends in the catch
            // as a parsing failure.
            if (forecastContainer == null || forecastContainer.dailyForecasts == null) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Empty data returned when requesting daily forecast " +
                            forecastContainer);
                }
                return null;
            }
            // Only the first entry is taken as today's forecast, in the order the response lists
            // them.
            Dtos.DailyForecastDto forecast = forecastContainer.dailyForecasts[0];

            // Each bound is converted with its own unit type, so the minimum and the maximum are
            // mapped independently.
            Temperature minTemp = new Temperature(
                    forecast.temperature.minimum.value,
                    getTemperatureType(forecast.temperature.minimum.unitType));
            Temperature maxTemp = new Temperature(
                    forecast.temperature.maximum.value,
                    getTemperatureType(forecast.temperature.maximum.unitType));

            // The argument order is day rain, day snow, night rain, night snow.
            PrecipitationRate precipitationRate = new PrecipitationRate(
                    forecast.day.rainProbability, forecast.day.snowProbability,
                    forecast.night.rainProbability, forecast.night.snowProbability);

            lastDailyForecast = new DailyForecast(minTemp, maxTemp, precipitationRate);
            return lastDailyForecast;
        } catch (Exception e) {
            EventMetric metric = new EventMetric("WeatherDailyForecast", action)
                    .addStatus("PARSING_FAILURE");
            MetricUtils.recordMetric(metricReporter, metric, TAG);

            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Error retrieving daily forecast", e);
            }
        }
        return null;
    }

    @Override
    public List<TimedForecast> getDailyForecastItems(WeatherResponse response) {
        if (dailyForecastItemsOverride != null) {
            lastDailyForecastItems = dailyForecastItemsOverride;
            return dailyForecastItemsOverride;
        }
        try {
            // Same reader and response shape as getTodayForecast. Calling both getters on one
            // response parses it twice.
            Dtos.DailyForecastContainerDto forecastContainer =
                    dailyForecastReader.readValue(response.getContent());

            if (forecastContainer == null || forecastContainer.dailyForecasts == null) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Empty data returned when requesting 10 day forecasts " +
                            forecastContainer);
                }
                return null;
            }

            // An empty dailyForecasts array yields an empty list, not null.
            List<TimedForecast> results = new ArrayList<>();
            for (Dtos.DailyForecastDto forecast : forecastContainer.dailyForecasts) {
                // Arguments are the date, the daytime icon, then the maximum temperature before
                // the minimum.
                TimedForecast result = new TimedForecast(forecast.date, forecast.day.icon,
                        new Temperature(forecast.temperature.maximum.value,
                                        getTemperatureType(forecast.temperature.maximum.unitType)),
                        new Temperature(forecast.temperature.minimum.value,
                                        getTemperatureType(forecast.temperature.minimum.unitType)));
                results.add(result);
            }
            lastDailyForecastItems = results;
            return lastDailyForecastItems;
        } catch (Exception e) {
            EventMetric metric = new EventMetric("WeatherDailyForecast", action)
                    .addStatus("PARSING_FAILURE");
            MetricUtils.recordMetric(metricReporter, metric, TAG);

            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Error retrieving 10 day forecasts", e);
            }
        }
        return null;
    }

    @Override
    public List<TimedForecast> getHourlyForecastItems(WeatherResponse response) {
        if (hourlyForecastItemsOverride != null) {
            lastHourlyForecastItems = hourlyForecastItemsOverride;
            return hourlyForecastItemsOverride;
        }
        try {
            Dtos.HourlyForecastDto[] forecastContainer =
                    hourlyForecastReader.readValue(response.getContent());

            // Unlike the daily list, an empty array here returns null rather than an empty list.
            if (forecastContainer == null || forecastContainer.length == 0) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Empty data returned when requesting 10 day forecasts " +
                            forecastContainer);
                }
                return null;
            }

            List<TimedForecast> results = new ArrayList<>();
            for (Dtos.HourlyForecastDto forecast : forecastContainer) {
                // Hourly items carry a single temperature instead of a maximum and minimum pair.
                TimedForecast result = new TimedForecast(forecast.dateTime, forecast.weatherIcon,
                        new Temperature(forecast.temperature.value,
                                        getTemperatureType(forecast.temperature.unitType)));
                results.add(result);
            }
            lastHourlyForecastItems = results;
            return lastHourlyForecastItems;
        } catch (Exception e) {
            EventMetric metric = new EventMetric("WeatherHourlyForecast", action)
                    .addStatus("PARSING_FAILURE");
            MetricUtils.recordMetric(metricReporter, metric, TAG);

            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Error retrieving 12 hourly forecasts", e);
            }
        }
        return null;
    }

    /** Maps an Accuweather unit type (17 = Celsius, 18 = Fahrenheit) to a temperature type. */
    private static Temperature.Type getTemperatureType(int unitType) {
        // Any other code, such as 0, goes to warnOrDie and, if that returns, falls back to
        // Fahrenheit.
        switch (unitType) {
            case 17:
                return Temperature.Type.CELSIUS;
            case 18:
                return Temperature.Type.FAHRENHEIT;
            default:
                RuntimeUtils.warnOrDie(TAG, "Unsupported unit type passed into getTemperatureType");
                return Temperature.Type.FAHRENHEIT;
        }
    }

    /**
     * Pass null to turn this override off for all instances.
     */
    public static void setCurrentConditionOverride(CurrentConditions currentConditionOverride) {
        AccuweatherParser.currentConditionsOverride = currentConditionOverride;
    }

    public static void setLocationOverride(LocationViewModel locationOverride) {
        AccuweatherParser.locationOverride = locationOverride;
    }

    public static void setDailyForecastOverride(DailyForecast dailyForecastOverride) {
        AccuweatherParser.dailyForecastOverride = dailyForecastOverride;
    }

    public static void setDailyForecastItemsOverride(List<TimedForecast> dailyForecastOverride) {
        AccuweatherParser.dailyForecastItemsOverride = dailyForecastOverride;
    }

    public static void setHourlyForecastItemsOverride(List<TimedForecast> hourlyForecastOverride) {
        AccuweatherParser.hourlyForecastItemsOverride = hourlyForecastOverride;
    }

    /**
     * Resets every override so the getters parse responses again. The cached last results are left
     * untouched.
     */
    public static void clearOverrides() {
        locationOverride = null;
        currentConditionsOverride = null;
        dailyForecastOverride = null;
        dailyForecastItemsOverride = null;
        hourlyForecastItemsOverride = null;
    }

    /**
     * Resets every cached result to null without affecting the overrides, which will refill the
     * caches on the next getter call if set.
     */
    public static void clearLastReturns() {
        lastLocation = null;
        lastCurrentConditions = null;
        lastDailyForecast = null;
        lastDailyForecastItems = null;
        lastHourlyForecastItems = null;
    }
}
