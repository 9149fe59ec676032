package com.amazon.heroshoveler.weather.location;

import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.SharedObjectMapper;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;

/**
 * Saves objects as JSON in SharedPreferences and reads them back.
 */
public final class Utils {
    private static final String TAG = FireLog.getTag(Utils.class);

    private Utils() {
    }

    /**
     * @return the object saved under the key, or null when none is saved or it cannot be read
     */
    public static <T> T loadFromJson(SharedPreferences preferences, String key, Class<T> type) {
        final String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return SharedObjectMapper.instance().readValue(json, type);
        } catch (IOException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Unable to read saved " + type.getSimpleName(), e);
            }
            return null;
        }
    }

    /**
     * Writes the object as JSON under the key. An object that cannot be written removes the key.
     */
    public static void persistAsJson(SharedPreferences.Editor editor, String key, Object value) {
        try {
            editor.putString(key, SharedObjectMapper.instance().writeValueAsString(value));
        } catch (JsonProcessingException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Unable to save " + value.getClass().getSimpleName(), e);
            }
            editor.remove(key);
        }
    }
}
