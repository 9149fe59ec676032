/*
 * Stores weblab override settings in a private SharedPreferences file and re-parses them on every
 * read. One string holds comma-separated name=treatment pairs, and these are split into a map.
 * Keys containing "SERVICE_" go to the service map with that marker removed, and all other keys go
 * to the client map. Two boolean flags are stored separately, and one lazily created instance is
 * shared.
 */
package com.amazon.firelauncher.weblab;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.weblab.Weblab;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPrefs class for managing Weblab overrides
 */
public class OverrideWeblabSharedPrefs {
    public static final String OVERRIDE_WEBLAB_SHARED_PREFS_FILE_NAME = "WEBLAB_SHARED_PREFS";
    public static final String WEBLABS_SHARED_PREFS_NAME = "weblabs_override";
    public static final String DISABLE_ALL = "DisableAllWeblabs";
    public static final String DISABLE_OTHER = "DisableOtherWeblabs";
    private final SharedPreferences sharedPreferences;
    private static OverrideWeblabSharedPrefs INSTANCE;
    private static final String TAG = FireLog.getTag(OverrideWeblabSharedPrefs.class);

    /**
     * Synchronized so that concurrent first calls build only one instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized OverrideWeblabSharedPrefs getInstance(Context ctx) {
        if (INSTANCE == null) {
            INSTANCE = new OverrideWeblabSharedPrefs(ctx);
        }
        return INSTANCE;
    }

    private OverrideWeblabSharedPrefs(Context context) {
        sharedPreferences = context.getSharedPreferences(OVERRIDE_WEBLAB_SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * For example, "a=T1,SERVICE_b=C" yields {a=T1, SERVICE_b=C}. A missing key yields an empty
     * map, and entries without "=" are skipped after warnOrDie.
     */
    private Map<String, String> getWeblabOverrideMap() {
        // Extract the weblab override value from shared prefs
        String weblabOverrideString = sharedPreferences.getString(WEBLABS_SHARED_PREFS_NAME, null);
        Map<String, String> result = new HashMap<>();
        if (weblabOverrideString != null) {
            // Split by , - multiple weblabs may be overridden
            String[] args = weblabOverrideString.split(",");
            for (String arg : args) {
                if (arg.contains("=")) {
                    // The -1 limit keeps trailing empty strings, so "a=" maps a to "" rather than
                    // failing on parts[1]. For "a=b=c" only "b" is kept, and a repeated name keeps
                    // its last value.
                    String[] parts = arg.split("=", -1);
                    result.put(parts[0], parts[1]);
                } else {
                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, "Skipping weblab arg, doesn't contain format 'key=value': " + arg);
                    }
                    RuntimeUtils.warnOrDie(TAG, "Weblab override setting improperly configured, check value: " + arg);
                }
            }
        }
        return result;
    }

    public Map<String, String> getClientWeblabOverrides() {
        Map<String, String> weblabOverrideMap = getWeblabOverrideMap();
        Map<String, String> result = new HashMap<>();
        for (String key : weblabOverrideMap.keySet()) {
            // contains, not a prefix check, so the marker anywhere in the name makes it a service
            // key.
            if (!key.contains("SERVICE_")) { //skip service weblab overrides
                result.put(key, weblabOverrideMap.get(key));
            }
        }
        return result;
    }

    public Map<String, String> getServiceWeblabOverrides() {
        Map<String, String> weblabOverrideMap = getWeblabOverrideMap();
        Map<String, String> result = new HashMap<>();
        for (String key : weblabOverrideMap.keySet()) {
            if (key.contains("SERVICE_")) {
                // replace strips every occurrence of the marker, not just a leading one.
                result.put(key.replace("SERVICE_", ""), weblabOverrideMap.get(key));
            }
        }
        return result;
    }

    public void updateWeblabOverride(String arg) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Replaces the whole override string, and commit writes it synchronously.
        editor.putString(WEBLABS_SHARED_PREFS_NAME, arg).commit();
    }

    public String getWeblabTreatmentFromOverrides(String weblabName) {
        Map<String, String> weblabMap;
        if (weblabName.contains("SERVICE_")) { //if weblab provided contains "SERVICE_" then find treatment in service weblab map
            weblabMap = getServiceWeblabOverrides();
        } else { //if weblab should be client kind...
            weblabMap = getClientWeblabOverrides();
        }
        // return treatment from map if available & strip the weblab name prefix SERVICE_ if any
        return weblabMap.getOrDefault(weblabName.replace("SERVICE_", ""), Weblab.Treatment.C.name());
    }

    /**
     * Both flags read false when their key has never been written.
     */
    public boolean getWeblabDisableAll() {
        return sharedPreferences.getBoolean(DISABLE_ALL, false);
    }

    public boolean getWeblabDisableOthers() {
        return sharedPreferences.getBoolean(DISABLE_OTHER, false);
    }
}
