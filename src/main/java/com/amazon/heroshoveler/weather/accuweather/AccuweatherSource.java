/*
 * Builds GET requests for current conditions, 10-day and 12-hour forecasts, and location lookups
 * by coordinates or by location id. Each request goes through doAccuWeatherCall, and a non-empty
 * body comes back wrapped in a WeatherResponse. Each request builder first resolves the location
 * key, the locale's language code and the remotely configured API key, then takes scheme and
 * authority from service(), so a missing key or language throws before any network call.
 * doAccuWeatherCall records a QUERY metric and then one outcome metric, tagged with the caller's
 * comment string and the constructor's action. It reports a null or empty body as null, and the
 * public method then throws.
 */
package com.amazon.heroshoveler.weather.accuweather;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.cardproducer.utils.http.DefaultHttpRequest;
import com.amazon.firelauncher.cardproducer.utils.http.HttpRequest;
import com.amazon.firelauncher.cardproducer.utils.http.HttpResponse;
import com.amazon.firelauncher.cardproducer.utils.http.HttpScheme;
import com.amazon.firelauncher.cardproducer.utils.http.RequestMethod;
import com.amazon.firelauncher.cardproducer.utils.http.ResponseExtractionException;
import com.amazon.firelauncher.cardproducer.utils.http.StringResponseExtractor;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.heroshoveler.MetricUtils;
import com.amazon.heroshoveler.weather.Temperature;
import com.amazon.heroshoveler.weather.WeatherResponse;
import com.amazon.heroshoveler.weather.WeatherSource;
import com.amazon.heroshoveler.weather.location.GeoCoordinates;
import com.amazon.heroshoveler.weather.location.LocationViewModel;

import java.io.IOException;
import java.net.ConnectException;
import java.util.Locale;

/**
 * Fetches weather and location data from api.accuweather.com over HTTPS, or from the service the
 * SERVICE_PROPERTY system property names, and hands back the raw
 * body wrapped in a WeatherResponse. Bodies are not parsed here. Every public call either returns
 * a non-empty body or throws.
 */
public class AccuweatherSource implements WeatherSource {

    /**
     * Remote-settings key whose string value is sent as the apikey query parameter; when the
     * setting is empty, every request fails in getAccuWeatherApiKey before it is built.
     */
    private static final String ARCUS_KEY_WEATHER_APIKEY = "value_accu_weather_api_key";

    /** Names the scheme and host of the weather service to use instead, e.g. http://127.0.0.1:8080. */
    public static final String SERVICE_PROPERTY = "weather.service.endpoint";

    private static final String TAG = FireLog.getTag(AccuweatherSource.class);

    private final Context context;
    private final MetricReporter metricReporter;
    /**
     * Passed into every EventMetric this instance records, next to the per-request comment string
     * such as WeatherConditions.
     */
    private final String action;
    private final RemoteSettingsAccess remoteSettingsAccess;

    public AccuweatherSource(
            Context context,
            MetricReporter metricReporter,
            String action,
            RemoteSettingsAccess remoteSettingsAccess) {
        this.context = context;
        this.metricReporter = metricReporter;
        this.action = action;
        this.remoteSettingsAccess = remoteSettingsAccess;
    }

    @Override
    public WeatherResponse getCurrentConditions(LocationViewModel locationViewModel, Locale locale)
            throws Exception {

        final HttpRequest<String> currentConditionsUrl =
                getCurrentConditionsUrl(locationViewModel, locale);

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Current conditions request is " + RuntimeUtils.obscure(currentConditionsUrl));
        }

        // The third argument is the metric comment; doAccuWeatherCall returns null instead of
        // throwing when the body is null or empty, so this check turns that case into an
        // exception.
        final String responseString = doAccuWeatherCall(currentConditionsUrl,
                "current conditions", "WeatherConditions");
        if (TextUtils.isEmpty(responseString)) {
            throw new Exception(String.format(
                    "Null or empty data returned when requesting %s", "current conditions"));
        }
        return new WeatherResponse(responseString);
    }

    @Override
    public WeatherResponse getDailyForecasts(LocationViewModel locationViewModel, Locale locale, Temperature.Type temperatureUnit)
            throws Exception {

        final HttpRequest<String> dailyForecastUrl =
                getDailyForecastUrl(locationViewModel, locale, temperatureUnit);

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Daily Forecast request is " + RuntimeUtils.obscure(dailyForecastUrl));
        }

        // Same flow as current conditions, with WeatherDailyForecast as the metric comment.
        final String responseString = doAccuWeatherCall(dailyForecastUrl,
                "daily forecast", "WeatherDailyForecast");
        if (TextUtils.isEmpty(responseString)) {
            throw new Exception(String.format(
                    "Null or empty data returned when requesting %s", "daily forecast"));
        }
        return new WeatherResponse(responseString);
    }

    @Override
    public WeatherResponse getHourlyForecasts(LocationViewModel locationViewModel, Locale locale, Temperature.Type temperatureUnit)
            throws Exception {

        final HttpRequest<String> hourlyForecastsUrl =
                getHourlyForecastsUrl(locationViewModel, locale, temperatureUnit);

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Hourly forecast request is " + RuntimeUtils.obscure(hourlyForecastsUrl));
        }

        // Same flow, with WeatherHourlyForecast as the metric comment.
        final String responseString = doAccuWeatherCall(hourlyForecastsUrl,
                "hourly forecast", "WeatherHourlyForecast");
        if (TextUtils.isEmpty(responseString)) {
            throw new Exception(String.format(
                    "Null or empty data returned when requesting %s", "hourly forecast"));
        }
        return new WeatherResponse(responseString);

    }

    @Override
    public WeatherResponse getLocation(GeoCoordinates latitudeLongitude, Locale locale) throws Exception {
        HttpRequest<String> httpRequest = getLocationForCoordinatesUrl(latitudeLongitude, locale);
        // Both location lookups share the WeatherLocation metric comment, so their metrics cannot
        // be told apart by comment alone.
        String response = doAccuWeatherCall(httpRequest, "location for coordinates", "WeatherLocation");
        if (TextUtils.isEmpty(response)) {
            throw new Exception("Null or empty data returned when requesting location for coordinates");
        }
        return new WeatherResponse(response);
    }

    @Override
    public WeatherResponse getLocation(String locationId, Locale locale) throws Exception {
        HttpRequest<String> httpRequest = getLocationForLocationIdUrl(locationId, locale);
        String response = doAccuWeatherCall(httpRequest, "Location for LocationId", "WeatherLocation");
        if (TextUtils.isEmpty(response)) {
            throw new Exception("Null or empty data returned when requesting Location for LocationId");
        }
        return new WeatherResponse(response);    }

    private HttpRequest<String> getCurrentConditionsUrl(LocationViewModel location, Locale locale) throws Exception {
        final String locationKey = location.getLocationId();
        final String languageCode = getLanguageCode(locale);
        // The key is fetched last, so a locale without a language throws IllegalArgumentException
        // before any NO_WEATHER_API_KEY metric is recorded.
        final String apiKey = getAccuWeatherApiKey("WeatherConditions");

        // Targets path currentconditions/v1/{locationKey}.json with details=true and
        // getphotos=false; service() is parsed twice here, once for the scheme and once for the
        // authority.
        return new DefaultHttpRequest.Builder<String>()
                .withRequestMethod(RequestMethod.GET)
                .withResponseExtractor(new StringResponseExtractor())
                .withHttpScheme(HttpScheme.fromString(service().getScheme()))
                .withPathSegments("currentconditions", "v1", locationKey + ".json")
                .withQueryParam("apikey", apiKey)
                .withQueryParam("language", languageCode)
                .withQueryParam("details", Boolean.toString(true))
                .withQueryParam("getphotos", Boolean.toString(false))
                .withUrl(service().getEncodedAuthority())
                .build();
    }

    private HttpRequest<String> getDailyForecastUrl(LocationViewModel location, Locale locale, Temperature.Type temperatureUnit) throws Exception {
        final String locationKey = location.getLocationId();
        final String languageCode = getLanguageCode(locale);
        final String apiKey = getAccuWeatherApiKey("WeatherDailyForecast");

        // metric is true only for CELSIUS; any other unit, including null, sends false. The
        // segment is "10" followed by "day", giving 10day.
        return new DefaultHttpRequest.Builder<String>()
                .withRequestMethod(RequestMethod.GET)
                .withResponseExtractor(new StringResponseExtractor())
                .withHttpScheme(HttpScheme.fromString(service().getScheme()))
                .withPathSegments("forecasts", "v1", "daily",
                        Integer.toString(10) + "day",
                        locationKey + ".json")
                .withQueryParam("apikey", apiKey)
                .withQueryParam("language", languageCode)
                .withQueryParam("details", Boolean.toString(true))
                .withQueryParam("metric", Boolean.toString(temperatureUnit == Temperature.Type.CELSIUS))
                .withUrl(service().getEncodedAuthority())
                .build();
    }

    private HttpRequest<String> getHourlyForecastsUrl(LocationViewModel location, Locale locale, Temperature.Type temperatureUnit) throws Exception {
        final String locationKey = location.getLocationId();
        final String languageCode = getLanguageCode(locale);
        final String apiKey = getAccuWeatherApiKey("WeatherHourlyForecast");

        // Hourly requests use the fixed 12hour segment and the same CELSIUS-only rule for the
        // metric parameter.
        return new DefaultHttpRequest.Builder<String>()
                .withRequestMethod(RequestMethod.GET)
                .withResponseExtractor(new StringResponseExtractor())
                .withHttpScheme(HttpScheme.fromString(service().getScheme()))
                .withPathSegments("forecasts", "v1", "hourly", "12hour",
                        locationKey + ".json")
                .withQueryParam("apikey", apiKey)
                .withQueryParam("language", languageCode)
                .withQueryParam("details", Boolean.toString(true))
                .withQueryParam("metric", Boolean.toString(temperatureUnit == Temperature.Type.CELSIUS))
                .withUrl(service().getEncodedAuthority())
                .build();
    }

    private HttpRequest<String> getLocationForCoordinatesUrl(GeoCoordinates location, Locale locale) throws Exception {
        final String languageCode = getLanguageCode(locale);
        final String apiKey = getAccuWeatherApiKey("WeatherLocation");

        // Path segments come from AccuweatherConstants instead of being listed inline as in the
        // other builders.
        return new DefaultHttpRequest.Builder<String>()
                .withRequestMethod(RequestMethod.GET)
                .withResponseExtractor(new StringResponseExtractor())
                .withHttpScheme(HttpScheme.fromString(service().getScheme()))
                .withPathSegments(AccuweatherConstants.LOCATION_DATA_URL_PATH_SEGMENTS)
                .withQueryParam("q", String.valueOf(location.latitude) + "," + String.valueOf(location.longitude))
                .withQueryParam("apikey", apiKey)
                .withQueryParam("language", languageCode)
                .withQueryParam("details", Boolean.toString(true))
                .withUrl(service().getEncodedAuthority())
                .build();
    }    private HttpRequest<String> getLocationForLocationIdUrl(String locationId, Locale locale) throws Exception {
        // Uses the caller's locationId directly in the path segment locationId + ".json", with no
        // location model involved.
        final String languageCode = getLanguageCode(locale);
        final String apiKey = getAccuWeatherApiKey("WeatherLocation");

        return new DefaultHttpRequest.Builder<String>()
                .withRequestMethod(RequestMethod.GET)
                .withResponseExtractor(new StringResponseExtractor())
                .withHttpScheme(HttpScheme.fromString(service().getScheme()))
                .withPathSegments("locations", "v1", locationId + ".json")
                .withQueryParam("apikey", apiKey)
                .withQueryParam("language", languageCode)
                .withQueryParam("details", Boolean.toString(true))
                .withUrl(service().getEncodedAuthority())
                .build();

    }

    /**
     * Package-private so it can be reached from this package; returns the body, returns null for a
     * null or empty body, and rethrows IO and extraction failures after recording a metric.
     */
    String doAccuWeatherCall(HttpRequest<String> request, String description, String comment) throws Exception {
        String responseString = null;
        try {
            MetricUtils.recordMetric(metricReporter, new EventMetric(comment, action).addStatus("QUERY"), TAG);
            HttpResponse<String> httpResponse = request.execute(context);
            responseString = httpResponse.body;
            // Recorded whenever execute returns without throwing, whatever httpCode it carries,
            // with that code as the metric reason.
            MetricUtils.recordMetric(metricReporter, new EventMetric(comment, action)
                    .addStatus("VALID_RESPONSE")
                    .addReason(String.valueOf(httpResponse.httpCode)), TAG);
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Received response " + responseString + " after executing Accuweather url "
                        + RuntimeUtils.obscure(request) + " for " + description);
            }
        } catch (IOException | ResponseExtractionException e) {
            // ConnectException is an IOException subclass, so it must be checked here to be
            // reported as NO_NETWORK_CONNECTIVITY instead of INVALID_RESPONSE.
            if (e instanceof ConnectException) {
                MetricUtils.recordMetric(metricReporter, new EventMetric(comment, action)
                        .addStatus("NO_NETWORK_CONNECTIVITY")
                        .addReason(e.getClass().getSimpleName()), TAG);
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Network is not connected to query weather info.");
                }
            } else {
                MetricUtils.recordMetric(metricReporter, new EventMetric(comment, action)
                        .addStatus("INVALID_RESPONSE")
                        .addReason(e.getClass().getSimpleName()), TAG);
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Received exception while executing Accuweather HttpRequest "
                            + RuntimeUtils.obscure(request) + " for " + description, e);
                }
            }
            // The original exception is rethrown; exceptions of other types bypass this catch and
            // propagate with only the QUERY metric recorded.
            throw e;
        }
        // Null and empty bodies get different statuses but the same null result, which every
        // public caller turns into an exception.
        if (TextUtils.isEmpty(responseString)) {
            if (responseString == null) {
                MetricUtils.recordMetric(metricReporter, new EventMetric(comment, action).addStatus("NULL_RESPONSE"), TAG);
            } else {
                MetricUtils.recordMetric(metricReporter, new EventMetric(comment, action).addStatus("EMPTY_RESPONSE"), TAG);
            }
            return null;
        }
        return responseString;
    }

    private static Uri service() {
        return Uri.parse(System.getProperty(SERVICE_PROPERTY, "https://api.accuweather.com"));
    }

    private String getLanguageCode(Locale locale) {
        // Locale.getLanguage gives an empty string for a locale such as Locale.ROOT, which is
        // rejected here; Locale.US gives en.
        final String languageCode = locale.getLanguage();
        if (TextUtils.isEmpty(languageCode)) {
            throw new IllegalArgumentException("Locale " + locale.toString()
                    + " does not represent a valid language.");
        }
        return languageCode;
    }

    /**
     * Retrieve the Accuweather API key from remote settings.
     * @param comment Metric comment string identifying the calling method.
     * @return non-empty API key.
     * @throws Exception if a non-empty API key cannot be found.
     */
    private String getAccuWeatherApiKey(String comment) throws Exception {
        // The default is the empty string, which the check below treats the same as a missing
        // setting.
        String apiKey = remoteSettingsAccess.getString(ARCUS_KEY_WEATHER_APIKEY, "");

        if (apiKey.isEmpty()) {
            // The failure is logged, recorded as NO_WEATHER_API_KEY under the caller's comment,
            // and then thrown, so no request is built.
            Log.wtf(TAG, "No valid weather API key found");
            MetricUtils.recordMetric(metricReporter, new EventMetric(comment, action)
                    .addStatus("NO_WEATHER_API_KEY"), TAG);
            throw new Exception("No valid weather API key found.");
        }

        return apiKey;
    }
}
