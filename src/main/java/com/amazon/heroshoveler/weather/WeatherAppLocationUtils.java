package com.amazon.heroshoveler.weather;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

/**
 * Static utility class to get data from the weather location database.
 */
public class WeatherAppLocationUtils {
    private static final String TAG = FireLog.getTag(WeatherAppLocationUtils.class);
    private static final Uri URI = Uri
            .parse("content://com.amazon.weather.authority.WEATHER_PREFERENCES")
            .buildUpon()
            .appendPath("selected_location_id")
            .appendPath("STRING")
            .build();

    private WeatherAppLocationUtils() {
        // This class is static. Don't allow instantiating it.
    }

    /**
     * @param context the context
     * @return The location string that was last viewed by the user. null if there is no value.
     */
    public static String getLastViewedLocation(Context context) {
        // try-with-resources closes the cursor on every return path. A null cursor is checked
        // inside, since no close is attempted on null.
        try (Cursor cursor = context.getContentResolver().query(URI, null, null, null, null)) {

            if (cursor == null) {
                return null;
            }

            if (cursor.getCount() == 0) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Query for user's last viewed location returned nothing");
                }
                return null;
            }

            // Only the first row is used when several are returned.
            if (cursor.getCount() > 1) {
                RuntimeUtils.warnOrDie(TAG, "More than one value set for last viewed location");
            }

            if (cursor.moveToFirst()) {
                int indexOfLastViewedLocationIdInCursor = cursor.getColumnIndex("selected_location_id");
                // Null if the stored value is null.
                return cursor.getString(indexOfLastViewedLocationIdInCursor);
            }
            else {
                RuntimeUtils.warnOrDie(TAG, "Unable to advance cursor");
            }
            // Reached only when the cursor cannot move to its first row and warnOrDie returns
            // normally.
            return null;
        }
    }

}
