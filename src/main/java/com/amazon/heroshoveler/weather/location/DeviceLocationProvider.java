package com.amazon.heroshoveler.weather.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

/**
 * The device's location services: whether they are on, whether this app may use them, and the
 * last location they know.
 */
public class DeviceLocationProvider {
    private static final String TAG = FireLog.getTag(DeviceLocationProvider.class);

    private final Context context;

    public DeviceLocationProvider(Context context) {
        this.context = context;
    }

    /**
     * @return true if location based services are switched on
     */
    public boolean isLbsEnabled() {
        final LocationManager locationManager = getLocationManager();
        if (locationManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return locationManager.isLocationEnabled();
        }
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * @return true if the app holds the coarse or the fine location permission
     */
    public boolean hasLocationPermission() {
        return context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return the most recent location any provider knows, or null when there is none or the
     * app may not read it
     */
    public GeoCoordinates getLastKnownLocation() {
        final LocationManager locationManager = getLocationManager();
        if (locationManager == null || !hasLocationPermission()) {
            return null;
        }
        Location latest = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                final Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                    latest = location;
                }
            }
        } catch (SecurityException e) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Not allowed to read the device location", e);
            }
            return null;
        }
        return latest == null ? null : new GeoCoordinates(latest.getLatitude(), latest.getLongitude());
    }

    private LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
