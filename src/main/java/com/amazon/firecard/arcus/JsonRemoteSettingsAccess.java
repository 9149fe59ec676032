/*
 * Serves remote-settings reads from a single in-memory JSONObject that overwriteSettings can swap
 * out wholesale, with no network activity. Listener, attribute and throttle methods are no-ops,
 * sync completes at once and isInitialized is always true, so it can stand wherever a
 * RemoteSettingsAccess is expected without waiting. Every getter falls back to the caller's
 * default when the object is null or the key holds no usable value.
 */
package com.amazon.firecard.arcus;

import android.util.Log;

import com.amazon.firecard.arcus.debug.WritableSettings;
import com.amazon.firecard.remotesettings.PreComputedFuture;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.remotesettings.RemoteSettingsListener;
import com.amazon.firecard.remotesettings.RemoteSettingsSyncListener;
import com.amazon.firecard.remotesettings.SimpleSyncResult;
import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonRemoteSettingsAccess implements RemoteSettingsAccess, ConfigProvider, WritableSettings {
    private static final String TAG = FireLog.getTag(JsonRemoteSettingsAccess.class);

    /**
     * May be null; each getter checks for that before reading.
     */
    private JSONObject jsonConfig;

    public JsonRemoteSettingsAccess() {
      // The cast selects the JSONObject constructor, starting with no configuration so every
      // getter returns its default.
      this((JSONObject) null);
    }

    public JsonRemoteSettingsAccess(JSONObject json) {
      this.jsonConfig = json;
    }

    @Override
    public void overwriteSettings(JSONObject newConfig) {
        // Replaces the whole object rather than merging, so keys absent from newConfig disappear.
        this.jsonConfig = newConfig;
    }

    @Override
    public JSONObject getCurrentConfiguration() {
        return this.jsonConfig;
    }

    @Override
    public void addAttribute(String key, String value) {
        // do nothing here
    }

    @Override
    public void addSettingsListener(RemoteSettingsListener listener) {
        // do nothing here
    }

    @Override
    public void addSyncListener(RemoteSettingsSyncListener listener) {
        // do nothing here
    }

    @Override
    public void clearThrottle() {
        // do nothing here
    }

    @Override
    public Future<SyncResult> sync() {
        // Returns an already-completed future holding SimpleSyncResult.success(false), so callers
        // that block on sync return immediately.
        return new PreComputedFuture<SyncResult>(SimpleSyncResult.success(false));
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public void removeSettingsListener(RemoteSettingsListener listener) {
        // do nothing here
    }

    @Override
    public void removeSyncListener(RemoteSettingsSyncListener listener) {
        // do nothing here
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        if (this.jsonConfig != null) {
            // optBoolean also accepts the strings "true" and "false" ignoring case; any other
            // value gives defaultValue.
            return this.jsonConfig.optBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public String getString(String key, String defaultValue) {
        if (this.jsonConfig != null) {
            return this.jsonConfig.optString(key, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public List<String> getStringList(String key, List<String> defaultValue) {
        // values keeps defaultValue unless the key holds an array that converts fully, so a
        // non-array value or a conversion error both yield the default.
        List<String> values = defaultValue;
        if (this.jsonConfig != null) {
            try {
                JSONArray array = this.jsonConfig.optJSONArray(key);

                if (array != null) {
                    values = jsonArrayToStringList(array);
                }
            } catch (JSONException e) {
                // The error is only logged; the default is still returned.
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Received exception while attempting to get string list from Arcus", e);
                }
            }
        }
        return values;
    }

    @Override
    public long getLong(String key, long defaultValue) {
        if (this.jsonConfig != null) {
            // optLong coerces numbers and numeric strings, e.g. 3.9 becomes 3; anything else gives
            // defaultValue.
            return this.jsonConfig.optLong(key, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public JSONObject getJsonObject(String key, JSONObject defaultValue) {
        JSONObject result = defaultValue;

        if (this.jsonConfig != null) {
            // A key holding a non-object value is treated like a missing key.
            JSONObject obj = this.jsonConfig.optJSONObject(key);
            if (obj != null) {
                result = obj;
            }
        }

        return result;
    }

    @Override
    public JSONArray getJsonArray(String key, JSONArray defaultValue) {
        JSONArray result = defaultValue;

        if (this.jsonConfig != null) {
            JSONArray obj = this.jsonConfig.optJSONArray(key);
            if (obj != null) {
                result = obj;
            }
        }

        return result;
    }

    private static List<String> jsonArrayToStringList(JSONArray jsonArray) throws JSONException {
        // Presized to the array length; each element goes through getString, and the first one
        // that cannot be read aborts the whole conversion.
        List<String> values = new ArrayList<>(jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++) {
            values.add(jsonArray.getString(i));
        }

        return values;
    }
}
