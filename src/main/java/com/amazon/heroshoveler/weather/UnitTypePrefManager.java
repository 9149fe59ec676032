/*
 * Reads the user's temperature unit from the Weather app's preferences content provider and caches
 * it. refresh queries the provider synchronously and stores the result per instance, which
 * getUnitType then returns; before the first refresh getUnitType returns null. Every read also
 * writes the static lastTemperatureType, shared by all instances, which
 * clearTemperatureTypeLastReturn resets to null. A null or empty cursor, or a value other than 0
 * or 1, leaves the Fahrenheit default.
 */
package com.amazon.heroshoveler.weather;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

/**
 * Manages the Unit Type preference of the user as set in the Weather App
 */
public class UnitTypePrefManager {
    private static final String TAG = FireLog.getTag(UnitTypePrefManager.class);

    /**
     * Serves both as a path segment of URI and as the column name read from the returned cursor.
     */
    public static final String KEY_TEMPERATURE_METRIC = "key_temperature_metric";
    /**
     * The provider column holds an int: 0 maps to FAHRENHEIT and 1 to CELSIUS, and any other value
     * is reported as unknown.
     */
    private static final int WEATHER_APP_FARENHEIT_UNIT = 0;
    private static final int WEATHER_APP_CELSIUS_UNIT = 1;
    public static Uri URI = Uri
            .parse("content://com.amazon.weather.authority.WEATHER_PREFERENCES")
            .buildUpon()
            .appendPath(KEY_TEMPERATURE_METRIC)
            .appendPath("BOOLEAN")
            .build();
    /**
     * Static, so it holds the value from the most recent read by any instance, or null after
     * clearTemperatureTypeLastReturn.
     */
    public static Temperature.Type lastTemperatureType;

    /**
     * Per-instance cache, null until refresh has run once.
     */
    private Temperature.Type unitTypePreference;

    /**
     * Refreshes cached copy with last preference available publicly in Weather content provider
     */
    public void refresh(Context context) {
        unitTypePreference = getUnitPreferenceFromSource(context);
    }

    public Temperature.Type getUnitType() {
        return unitTypePreference;
    }

    private Temperature.Type getUnitPreferenceFromSource(final Context context) {
        // The default is set before querying so that every early return and every unrecognized
        // value yields FAHRENHEIT.
        lastTemperatureType = Temperature.Type.FAHRENHEIT;
        // Try-with-resources closes the cursor on each return path.
        try (Cursor cursor = context.getContentResolver().query(URI, null, null, null, null)) {

            if (cursor == null) {
                return lastTemperatureType;
            }

            if (cursor.getCount() == 0) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Unable to query user's Weather preferences. Using default preferences");
                }
                return lastTemperatureType;
            }

            // Only the first row is read below, even when several rows come back.
            if (cursor.getCount() > 1) {
                RuntimeUtils.warnOrDie(TAG, "More than one value set for weather preference");
            }

            if (cursor.moveToFirst()) {
                int indexOfTemperatureUnitPreferenceInCursor = cursor.getColumnIndex(KEY_TEMPERATURE_METRIC);

                // For example, 1 sets CELSIUS and 0 sets FAHRENHEIT; a 2 reaches warnOrDie, and if
                // that returns, the FAHRENHEIT default from the start of the method stays.
                int temperatureUnitPreference = cursor.getInt(indexOfTemperatureUnitPreferenceInCursor);

                if (temperatureUnitPreference == WEATHER_APP_CELSIUS_UNIT) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "User's temperature unit preference is " + RuntimeUtils.obscure("Celsius"));
                    }
                    lastTemperatureType = Temperature.Type.CELSIUS;
                } else if (temperatureUnitPreference == WEATHER_APP_FARENHEIT_UNIT) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "User's temperature unit preference is " + RuntimeUtils.obscure("Farenheit"));
                    }
                    lastTemperatureType = Temperature.Type.FAHRENHEIT;
                } else {
                    RuntimeUtils.warnOrDie(TAG, "Temperature shown in unknown unit");
                }
            } else {
                RuntimeUtils.warnOrDie(TAG, "Unable to advance cursor");
            }
        }
        return lastTemperatureType;
    }

    /**
     * The next read through refresh sets the field again.
     */
    public static void clearTemperatureTypeLastReturn() {
        lastTemperatureType = null;
    }
}
