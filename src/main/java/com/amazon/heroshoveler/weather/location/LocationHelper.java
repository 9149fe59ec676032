package com.amazon.heroshoveler.weather.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.cardproducer.utils.LocationPermissionContract;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.heroshoveler.MetricUtils;
import com.amazon.heroshoveler.weather.WeatherAppLocationUtils;
import com.amazon.heroshoveler.weather.WeatherConstants;

/**
 * Chooses the location the weather is shown for and tells what changed since the last refresh:
 * the location, the location permission, the user's answer to the permission request and whether
 * location services are on.
 *
 * <p>The location is, in order: the device's last known location (with permission and location
 * services on), the location last viewed in the weather app, or the default location.</p>
 */
public class LocationHelper {
    private static final String TAG = FireLog.getTag(LocationHelper.class);

    private static final String KEY_LOCATION_PERMISSION = "location_helper:location_permission";
    private static final String KEY_PERMISSION_RESPONSE = "location_helper:permission_response";
    private static final String KEY_LBS_ENABLED = "location_helper:lbs_enabled";

    private final Context context;
    private final SharedPreferences preferences;
    private final DeviceLocationProvider deviceLocationProvider;
    private final MetricReporter metricReporter;
    private final String action;

    public LocationHelper(Context context, SharedPreferences preferences,
                          DeviceLocationProvider deviceLocationProvider, MetricReporter metricReporter,
                          String action) {
        this.context = context;
        this.preferences = preferences;
        this.deviceLocationProvider = deviceLocationProvider;
        this.metricReporter = metricReporter;
        this.action = action;
    }

    /**
     * Chooses the location and compares it with the one saved under the prefix, which is the
     * location the saved weather is for. Device coordinates within
     * {@link WeatherConstants#MAX_DISTANCE_DELTA_METERS} of the saved ones count as unchanged.
     */
    public LocationMetadata determineLocationAndDetectChange(String prefix) {
        final boolean hasPermission = deviceLocationProvider.hasLocationPermission();
        LocationMetadata.LocationIdentifier identifier = null;
        boolean isDefault = false;
        String source = "DEVICE_LOCATION";

        if (hasPermission && deviceLocationProvider.isLbsEnabled()) {
            final GeoCoordinates coordinates = deviceLocationProvider.getLastKnownLocation();
            if (coordinates != null) {
                identifier = LocationMetadata.LocationIdentifier.forCoordinates(coordinates);
            }
        }
        if (identifier == null) {
            final String lastViewed = WeatherAppLocationUtils.getLastViewedLocation(context);
            if (!TextUtils.isEmpty(lastViewed)) {
                identifier = LocationMetadata.LocationIdentifier.forLocationId(lastViewed);
                source = "WEATHER_APP_LOCATION";
            } else {
                identifier = LocationMetadata.LocationIdentifier.forLocationId(WeatherConstants.DEFAULT_LOCATION_ID);
                isDefault = true;
                source = "DEFAULT_LOCATION";
            }
        }
        MetricUtils.recordMetric(metricReporter, new EventMetric("WeatherLocation", action).addStatus(source), TAG);

        final LocationMetadata.LocationIdentifier saved =
                LocationMetadata.LocationIdentifier.LOADER.load(preferences, prefix);
        final boolean changed = hasChanged(saved, identifier);
        if (changed && FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Weather location has changed, now from " + source);
        }
        return new LocationMetadata(identifier, isDefault, hasPermission, changed);
    }

    private static boolean hasChanged(LocationMetadata.LocationIdentifier saved,
                                      LocationMetadata.LocationIdentifier current) {
        if (saved == null) {
            return true;
        }
        if (saved.getCoordinates() != null && current.getCoordinates() != null) {
            return saved.getCoordinates().distanceTo(current.getCoordinates())
                    > WeatherConstants.MAX_DISTANCE_DELTA_METERS;
        }
        return !saved.equals(current);
    }

    /**
     * Saves whether the app holds the location permission.
     *
     * @return true if that differs from what the previous check saved
     */
    public boolean checkLocationPermissionChanged() {
        return checkAndSave(KEY_LOCATION_PERMISSION, deviceLocationProvider.hasLocationPermission());
    }

    /**
     * Saves whether location services are on.
     *
     * @return true if that differs from what the previous check saved
     */
    public boolean checkLbsStateChanged() {
        return checkAndSave(KEY_LBS_ENABLED, deviceLocationProvider.isLbsEnabled());
    }

    private boolean checkAndSave(String key, boolean current) {
        final boolean known = preferences.contains(key);
        final boolean previous = preferences.getBoolean(key, current);
        preferences.edit().putBoolean(key, current).apply();
        return known && previous != current;
    }

    /**
     * Saves the user's answer to the location permission request. When the permission changed
     * without an answer (e.g. in the settings) the saved answer no longer holds and is cleared.
     *
     * @param permissionResponse the answer the launcher sent back, or null if none came
     * @param hasLocationPermissionChanged whether the permission changed since the last refresh
     * @return true if the saved answer changed
     */
    public boolean checkAndUpdatePermissionResponseValue(
            @LocationPermissionContract.PermissionResponseStatus String permissionResponse,
            boolean hasLocationPermissionChanged) {
        final String saved = preferences.getString(KEY_PERMISSION_RESPONSE, null);
        if (permissionResponse != null) {
            if (permissionResponse.equals(saved)) {
                return false;
            }
            preferences.edit().putString(KEY_PERMISSION_RESPONSE, permissionResponse).apply();
            return true;
        }
        if (hasLocationPermissionChanged && saved != null) {
            preferences.edit().remove(KEY_PERMISSION_RESPONSE).apply();
            return true;
        }
        return false;
    }

    /**
     * @return the user's last answer to the permission request; "allowed" (the request may be
     * shown) until the user answered
     */
    public String getPermissionResponseValue() {
        return preferences.getString(KEY_PERMISSION_RESPONSE, LocationPermissionContract.STATUS_ALLOWED);
    }
}
