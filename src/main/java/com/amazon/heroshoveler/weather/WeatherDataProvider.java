/*
 * Decides whether weather needs requerying and delivers the result to DataProvider listeners.
 * getExternalData pulls the force, keep-old and permission-response values from the bundle and
 * calls refresh. refresh compares location, permission, location-service state, unit preference
 * and expiry against what is stored under PERSIST_KEY. It then sends saved data, fetches new data
 * through createWeatherData, or sends nothing. createWeatherData chains source and parser calls,
 * and persistWeatherData saves the result, location identifier and next expiry in one commit.
 */
package com.amazon.heroshoveler.weather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.cardproducer.utils.LocationPermissionContract;
import com.amazon.firelauncher.cardproducer.utils.arcus.settings.SyncInterval;
import com.amazon.heroshoveler.producer.DataProvider;
import com.amazon.heroshoveler.weather.location.LocationHelper;
import com.amazon.heroshoveler.weather.location.LocationMetadata;
import com.amazon.heroshoveler.weather.location.LocationViewModel;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class WeatherDataProvider extends DataProvider<WeatherData> {
    private static final String TAG = FireLog.getTag(WeatherDataProvider.class);
    /**
     * Prefix for every key this provider writes, and also the key space handed to the
     * LocationHelper for change detection.
     */
    private static final String PERSIST_KEY = "weather_data_provider_v2:";
    private final Context context;
    private final WeatherSource weatherSource;
    private final LocationHelper locationHelper;
    private final WeatherParser parser;
    private final SharedPreferences preferences;
    private final Locale locale;
    private final SyncInterval syncInterval;
    private final Persistable.Loader<WeatherData> weatherDataLoader;
    private UnitTypePrefManager preferenceManager;
    /**
     * Static, so shared by all instances; set true at the end of each refresh, even after an
     * exception, and cleared only by resetRefreshCompleted.
     */
    public static boolean refreshCompleted = false;

    public WeatherDataProvider(Context context,
                               LocationHelper locationHelper,
                               WeatherSource weatherSource,
                               WeatherParser parser,
                               SharedPreferences preferences,
                               UnitTypePrefManager preferenceManager,
                               SyncInterval syncInterval) {
        this(context, locationHelper, weatherSource, parser, preferences, preferenceManager, syncInterval, WeatherData.LOADER);
    }

    WeatherDataProvider(Context context,
                        LocationHelper locationHelper,
                        WeatherSource weatherSource,
                        WeatherParser parser,
                        SharedPreferences preferences,
                        UnitTypePrefManager preferenceManager,
                        SyncInterval syncInterval,
                        Persistable.Loader<WeatherData> weatherDataLoader) {
        super(context);
        this.context = context;
        this.weatherSource = weatherSource;
        this.locationHelper = locationHelper;
        this.parser = parser;
        this.preferences = preferences;
        // Captured once; the source is queried with this locale for the life of the instance.
        this.locale = context.getResources().getConfiguration().locale;
        this.preferenceManager = preferenceManager;
        this.syncInterval = syncInterval;
        this.weatherDataLoader = weatherDataLoader;
    }

    /**
     *  Get new WeatherData if we're asked to, and send listeners either new data, old data (when
     *  we know the data has changed since our last refresh but can't get it), or no data (in
     *  case nothing has changed and there is no need to tell them otherwise)
     */
    @Override
    protected void getExternalData(final Bundle bundle) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Checking if we need to refresh weather");
        }

        boolean forceRefresh = false;
        boolean keepOldData = false;
        String permissionResponse = null;
        // Only a real Boolean TRUE counts; a missing key or a string "true" leaves the flag false.
        if ((bundle != null) && Boolean.TRUE.equals(bundle.get(WeatherConstants.FORCE_REFRESH_WEATHER))) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "We need a force refresh");
            }
            forceRefresh = true;
        }
        if ((bundle != null) && Boolean.TRUE.equals(bundle.get(WeatherConstants.KEEP_OLD_DATA))) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "We can keep old data");
            }
            keepOldData = true;
        }

        if (bundle != null) {
            // Cast to String; a null bundle leaves permissionResponse null.
            permissionResponse = (String) bundle.get("com.amazon.firelauncehr.RESPONSE_STATUS");
        }

        refresh(forceRefresh, keepOldData, permissionResponse);
    }

    /**
     * Refresh weather information
     *
     * @param forceRefresh Boolean value to check if a force refresh is required
     * @param keepOldData Boolean value to decide if we should force push the old content
     * @param permissionResponse Permission response used in case of location permission change
     */
    private void refresh(boolean forceRefresh, boolean keepOldData,
                         @LocationPermissionContract.PermissionResponseStatus String permissionResponse) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Inside refresh forceRefresh : " + forceRefresh +
                    " permissionResponse : " + permissionResponse);
        }

        try {
            // A null result becomes LocationMetadata.NULL so later calls need no null checks.
            LocationMetadata locationMetadata = locationHelper.determineLocationAndDetectChange(PERSIST_KEY);
            if (locationMetadata == null) {
                locationMetadata = LocationMetadata.NULL;
            }

            long requestTime = System.currentTimeMillis();
            // Default 0 makes a missing expiry always count as expired.
            long expiryTime = preferences.getLong(PERSIST_KEY + "data_query_expiry_time", 0);

            // Call order matters: the permission-changed result feeds
            // checkAndUpdatePermissionResponseValue, and getPermissionResponseValue is read only
            // after that update.
            boolean hasLocationPermissionChanged = locationHelper.checkLocationPermissionChanged();
            boolean hasLocationPermissionResponseChanged = locationHelper.checkAndUpdatePermissionResponseValue
                    (permissionResponse, hasLocationPermissionChanged);
            boolean hasLbsStateChanged = locationHelper.checkLbsStateChanged();

            String currentPermissionResponse = locationHelper.getPermissionResponseValue();
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "currentPermissionResponse : " + currentPermissionResponse);
            }
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "hasLocationPermissionChanged : " + hasLocationPermissionChanged +
                        " hasLocationPermissionResponseChanged : " + hasLocationPermissionResponseChanged);
            }
            // For example, with expiry stored at 1,000,000 ms, a request at 1,000,001 ms is
            // expired and one at 1,000,000 ms is not.
            boolean hasExpired = (requestTime > expiryTime);
            if (hasExpired && FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Weather data has expired");
            }
            // Refreshed before getUnitType so the comparison below uses the current preference.
            preferenceManager.refresh(context);

            WeatherData savedWeather = weatherDataLoader.load(preferences, PERSIST_KEY);
            Temperature.Type savedUnit = savedWeather == null ? null : savedWeather.getUnits();
            Temperature.Type currentUnit = preferenceManager.getUnitType();
            // Null-safe: with no saved data savedUnit is null, so any non-null current unit counts
            // as a change.
            boolean unitTypeChanged = !Objects.equals(currentUnit, savedUnit);
            if (unitTypeChanged && FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Weather unit preference has changed: " + currentUnit);
            }

            // If we've asked for old data, and we have it.
            if ((savedWeather != null) && keepOldData) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "No need for a refresh. Sending listeners old weather data");
                }
                // keepOldData takes priority over every refresh trigger whenever saved data
                // exists.
                notifyListeners(savedWeather);

            /* Query new weather if a refresh was forced, the location, location permission,
            permission response or LBS state changed, the data has expired, the unit type
            changed, or no weather data is saved.
             */
            } else if (forceRefresh || locationMetadata.hasLocationChanged() || hasLocationPermissionChanged || hasLocationPermissionResponseChanged
                    || hasExpired || unitTypeChanged || (savedWeather == null || hasLbsStateChanged)) {
                // A null return, meaning the query failed with nothing to fall back on, notifies
                // no one.
                WeatherData refreshedWeather =
                        createWeatherData(locationMetadata, currentPermissionResponse, currentUnit, requestTime, forceRefresh, unitTypeChanged, savedWeather);
                if (refreshedWeather != null) {
                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, "Notifying listeners about weather refresh");
                    }
                    notifyListeners(refreshedWeather);
                }

            // Nothing has changed to refresh
            } else if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "No need for a refresh. Weather cards with neither new data nor old data are pushed.");
            }
        } catch (Exception e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Received exception while refreshing weather information", e);
            }
        }
        // Runs after the catch, so a failed refresh still marks completion.
        refreshCompleted = true;
    }

    /**
     * Do the heavy lifting of retrieving weather information and parsing it.
     *
     * @param locationMetadata Metadata of the new location determined
     * @param permissionResponse Location permission response value
     * @param units The weather units to use
     * @param requestTime The time when the refresh request was made
     * @param forceRefresh Boolean value of whether a force refresh is required
     * @param unitTypeChanged Boolean value of whether weather units has changed
     * @param savedWeather The saved weather data
     * @return New parsed weather data
     */
    WeatherData createWeatherData(LocationMetadata locationMetadata,@LocationPermissionContract.PermissionResponseStatus
            String permissionResponse, Temperature.Type units, long requestTime, boolean forceRefresh, boolean unitTypeChanged, WeatherData savedWeather) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Querying for weather information");
        }
        LocationViewModel weatherLocation = null;
        CurrentConditions currentConditions = null;
        DailyForecast currentDayForecast = null;
        List<TimedForecast> dailyForecasts = null;
        List<TimedForecast> hourlyForecasts = null;
        try {
            // Each stage runs only if the previous one produced a value, so one failure skips all
            // later network calls.
            if (locationMetadata.getLocationIdentifier() != null) {
                weatherLocation = locationMetadata.getLocationIdentifier().getWeatherLocation(weatherSource, parser, locale,
                        locationMetadata.isDefault(), locationMetadata.hasLocationPermission(), permissionResponse);
            }

            if (weatherLocation != null) {
                WeatherResponse currentConditionsResponse = weatherSource.getCurrentConditions(weatherLocation, locale);
                currentConditions = parser.getCurrentConditions(currentConditionsResponse);
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Current conditions are " + Objects.toString(currentConditions));
                }
            }

            if (currentConditions != null) {
                WeatherResponse dailyForecastResponse = weatherSource.getDailyForecasts(weatherLocation, locale, units);
                currentDayForecast = parser.getTodayForecast(dailyForecastResponse);
                dailyForecasts = parser.getDailyForecastItems(dailyForecastResponse);

                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Daily Forecast is " + Objects.toString(currentDayForecast));
                    FireLog.d(TAG, "10 day forecasts are " + dailyForecasts.toString());
                }
            }

            if ((currentDayForecast != null) && (dailyForecasts != null)) {
                WeatherResponse hourlyForecastResponse = weatherSource.getHourlyForecasts(weatherLocation, locale, units);
                hourlyForecasts = parser.getHourlyForecastItems(hourlyForecastResponse);

                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "12 hourly forecasts are " + hourlyForecasts.toString());
                }
            }
        } catch (Exception e) {
            // Drops partial results, including an exception thrown after the hourly list was set,
            // so incomplete data is never built.
            hourlyForecasts = null;
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Received exception while querying weather information", e);
            }
        }

        WeatherData weatherData = null;
        // A non-null hourly list implies location, current conditions, today's forecast and daily
        // list are all non-null.
        if (hourlyForecasts != null) {
            weatherData = new WeatherData(
                    weatherLocation,
                    currentConditions,
                    currentDayForecast,
                    dailyForecasts,
                    hourlyForecasts,
                    units,
                    System.currentTimeMillis());

            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Received weather data");
            }
            // The period is read as seconds; e.g. 3600 gives requestTime + 3,600,000 ms.
            Long expiryTime = requestTime + TimeUnit.SECONDS.toMillis(syncInterval.getPeriod());
            persistWeatherData(preferences, weatherData, locationMetadata, expiryTime);
        } else if (forceRefresh || unitTypeChanged) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Detected unit type change or force refresh but unable to determine location");
            }

            if (savedWeather != null) {
                savedWeather.setUnits(units);
                // Null metadata and expiry leave the stored location identifier and expiry
                // unchanged, so expired data still triggers a requery next time.
                persistWeatherData(preferences, savedWeather, null, null);
                weatherData = savedWeather;
            }
        }

        // Null when neither fresh nor saved data is available.
        return weatherData;
    }

    @SuppressLint("CommitPrefEdits")
    private void persistWeatherData(SharedPreferences preferences, WeatherData weatherData,
                                    LocationMetadata locationMetadata, Long expiryTime) {
        SharedPreferences.Editor editor = preferences.edit();
        // All values go through one editor under PERSIST_KEY, matching the keys refresh and LOADER
        // read.
        weatherData.persist(editor, PERSIST_KEY);

        if (locationMetadata != null && locationMetadata.getLocationIdentifier() != null) {
            locationMetadata.getLocationIdentifier().persist(editor, PERSIST_KEY);
        }

        if (expiryTime != null) {
            editor.putLong(PERSIST_KEY + "data_query_expiry_time", expiryTime);
        }

        // commit writes synchronously, so the next refresh sees the new expiry and data.
        editor.commit();
    }

    /**
     * Resets the refresh completed value
     */
    public static void resetRefreshCompleted() {
        refreshCompleted = false;
    }
}
