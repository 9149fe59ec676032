package com.amazon.fireappscardproducer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

import java.util.Map;
import java.util.Set;

/**
 * Utility functions for manipulating preferences.
 */
public final class PreferenceUtils {

    private static final String TAG = FireLog.getTag(PreferenceUtils.class);

    private PreferenceUtils() {
    }

    /**
     * Move the contents of oldSharedPreferences to newSharedPreferences and remove
     * oldSharedPreferences.
     * @param currentContext The current context
     * @param oldSharedPreferencesName Name of old shared preferences file
     * @param newSharedPreferencesName Name of new shared preferences file
     */
    public static void migrateSharedPreferences(
            Context currentContext,
            String oldSharedPreferencesName,
            String newSharedPreferencesName) {

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Migrating shared preferences.");
        }

        // Get old and new shared preferences.
        SharedPreferences newSharedPreferences =
            currentContext.getApplicationContext().getSharedPreferences(
                newSharedPreferencesName,
                Context.MODE_PRIVATE);
        SharedPreferences oldSharedPreferences =
            currentContext.getApplicationContext().getSharedPreferences(
                oldSharedPreferencesName,
                Context.MODE_PRIVATE);

        // Copy preferences to new.
        copySharedPreferences(oldSharedPreferences, newSharedPreferences);

        // Delete old shared preferences.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // Runs only after copySharedPreferences has committed. Levels above M, meaning N and
            // later, delete the old file itself; older levels only empty it.
            currentContext.getApplicationContext().deleteSharedPreferences(
                oldSharedPreferencesName);
        } else {
            // deleteSharedPreferences is not available before Android N,
            // so clear the old shared preferences instead.
            oldSharedPreferences.edit().clear().commit();
        }
    }

    /**
     * Copies only Boolean, Float, Integer, Long, String and Set values; entries of any other type
     * are skipped silently. Keys in the old file overwrite the same keys in the new one. An empty
     * old file commits no changes.
     */
    private static void copySharedPreferences(
        SharedPreferences oldSharedPreferences,
        SharedPreferences newSharedPreferences) {

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Copying shared preferences.");
        }

        // Copy preferences to new.
        SharedPreferences.Editor newEditor = newSharedPreferences.edit();
        Map<String, ?> oldPrefs = oldSharedPreferences.getAll();
        for (Map.Entry<String, ?> pair : oldPrefs.entrySet()) {
            String key = pair.getKey();
            Object value = pair.getValue();
            if (value instanceof Boolean) {
                newEditor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                newEditor.putFloat(key, (Float) value);
            } else if (value instanceof Integer) {
                newEditor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                newEditor.putLong(key, (Long) value);
            } else if (value instanceof String) {
                newEditor.putString(key, (String) value);
            } else if (value instanceof Set) {
                // SharedPreferences only stores string sets, so the raw Set cast matches
                // putStringSet.
                newEditor.putStringSet(key, (Set) value);
            }

        }
        // commit writes synchronously, so the copied values are saved before the caller goes on to
        // delete the old file.
        newEditor.commit();
    }
}
