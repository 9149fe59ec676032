/*
 * Serves a fixed set of settings filled through the nested Builder. Each getter returns the stored
 * value when its key is present and holds the requested type, and otherwise the caller's default.
 * build() hands the Builder's own HashMap to the instance, so later with-calls on the same Builder
 * change the map the built instance reads. Sync, readiness and listener handling match a source
 * with no values: sync reports an unchanged success to every sync listener, and a settings
 * listener is called once when it is added.
 */
package com.amazon.firecard.remotesettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementation of RemoteSettingsAccess that returns only the values set
 * in a {@link SimpleRemoteSettings.Builder}, falling back to the given defaults.
 */
public final class SimpleRemoteSettings implements RemoteSettingsAccess {
    /**
     * The list is copy-on-write, so sync() can iterate it while listeners are added or removed.
     */
    private final List<RemoteSettingsSyncListener> syncListeners = new CopyOnWriteArrayList<>();

    /**
     * Maps each key to a boxed value. Every Builder method rejects null keys and values, so a null
     * lookup result means the key is absent.
     */
    private final Map<String, Object> settings;

    /**
     * Builder for {@link SimpleRemoteSettings}.
     *
     * Only supports settings of type boolean, String, List<String>, long, JSONObject, and JSONArray
     */
    public static final class Builder {
        private final Map<String, Object> settings = new HashMap<>();

        public Builder withBoolean(String key, boolean value) {
            // A later put with the same key replaces the earlier value, even one of a different
            // type.
            settings.put(Objects.requireNonNull(key), value);
            return this;
        }

        public Builder withString(String key, String value) {
            settings.put(Objects.requireNonNull(key), Objects.requireNonNull(value));
            return this;
        }

        public Builder withStringList(String key, List<String> value) {
            settings.put(Objects.requireNonNull(key), Objects.requireNonNull(value));
            return this;
        }

        public Builder withLong(String key, long value) {
            // The long is boxed to a Long before requireNonNull, so this check never fails.
            // Storing it as a Long is what the cast in getLong relies on.
            settings.put(Objects.requireNonNull(key), Objects.requireNonNull(value));
            return this;
        }

        public Builder withJsonObject(String key, JSONObject value) {
            settings.put(Objects.requireNonNull(key), Objects.requireNonNull(value));
            return this;
        }

        public Builder withJsonArray(String key, JSONArray value) {
            settings.put(Objects.requireNonNull(key), Objects.requireNonNull(value));
            return this;
        }

        public SimpleRemoteSettings build() {
            return new SimpleRemoteSettings(settings);
        }

    }

    private SimpleRemoteSettings(Map<String, Object> settings) {
        this.settings = Objects.requireNonNull(settings);
    }

    @Override
    public Future<SyncResult> sync() {
        for (RemoteSettingsSyncListener listener : syncListeners) {
            listener.onSuccess(false);
        }
        return new PreComputedFuture<>(SimpleSyncResult.success(false));
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        // Every getter follows the same lookup pattern. A missing key leaves the default in place,
        // and a value of another type makes the cast throw ClassCastException, which is swallowed
        // so the default is returned. For example, after withString("k", "7"), getBoolean("k",
        // true) returns true.
        Object value = settings.get(Objects.requireNonNull(key));
        if (value != null) {
            try {
                defaultValue = (Boolean) value;
            } catch (ClassCastException ignored) {
            }
        }
        return defaultValue;
    }

    @Override
    public String getString(String key, String defaultValue) {
        Object value = settings.get(Objects.requireNonNull(key));
        if (value != null) {
            try {
                defaultValue = (String) value;
            } catch (ClassCastException ignored) {
            }
        }
        return defaultValue;
    }

    /**
     * Generics are erased, so the cast checks only that the value is a List, and the element types
     * are not inspected.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<String> getStringList(String key, List<String> defaultValue) {
        Object value = settings.get(Objects.requireNonNull(key));
        if (value != null) {
            try {
                defaultValue = (List<String>) value;
            } catch (ClassCastException ignored) {
            }
        }
        return defaultValue;
    }

    @Override
    public long getLong(String key, long defaultValue) {
        Object value = settings.get(Objects.requireNonNull(key));
        if (value != null) {
            try {
                defaultValue = (Long) value;
            } catch (ClassCastException ignored) {
            }
        }
        return defaultValue;
    }

    @Override
    public JSONObject getJsonObject(String key,
            JSONObject defaultValue) {
        Object value = settings.get(Objects.requireNonNull(key));
        if (value != null) {
            try {
                defaultValue = (JSONObject) value;
            } catch (ClassCastException ignored) {
            }
        }
        return defaultValue;
    }

    @Override
    public JSONArray getJsonArray(String key,
            JSONArray defaultValue) {
        Object value = settings.get(Objects.requireNonNull(key));
        if (value != null) {
            try {
                defaultValue = (JSONArray) value;
            } catch (ClassCastException ignored) {
            }
        }
        return defaultValue;
    }

    /**
     * The listener is called once, immediately, and not stored, so it never receives
     * onSettingsChanged.
     */
    @Override
    public void addSettingsListener(RemoteSettingsListener listener) {
        // Data is always "ready" for servicing
        listener.onReady();
    }

    @Override
    public void removeSettingsListener(RemoteSettingsListener listener) {
        // No-op
    }

    @Override
    public void addSyncListener(RemoteSettingsSyncListener listener) {
        syncListeners.add(listener);
    }

    @Override
    public void removeSyncListener(RemoteSettingsSyncListener listener) {
        syncListeners.remove(listener);
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public void clearThrottle() {
        // Ignored
    }

}
