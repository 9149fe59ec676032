/*
 * Mirrors boolean preference values into Setting objects and tells registered listeners when a
 * value changes. The constructor subscribes to preference changes at once. initialize() compares
 * each setting's current value with a cached copy kept under a second key, writes the current
 * value back to that cache, and notifies listeners for settings seen for the first time or whose
 * value moved. After that, onSharedPreferenceChanged refreshes and notifies for any key that
 * matches a setting's enabled key. Settings and listeners should be added before initialize()
 * runs, and tearDown() ends the subscription.
 */
package com.amazon.firelauncher.metrics;

import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.firemetrics.FireMetricsLog;

import java.util.ArrayList;
import java.util.List;

public class ForegroundMetricsSettings implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = FireMetricsLog.getTag(ForegroundMetricsSettings.class);

    /**
     * Settings are looked up by enabled key in list order, so if two settings share a key only the
     * first one is refreshed on a change.
     */
    final List<Setting> settingList = new ArrayList<>();
    public final List<Listener> listeners = new ArrayList<>();
    private final SharedPreferences preferences;

    /**
     * Subscribing here means change callbacks can arrive before initialize() has run, for any
     * setting already in the list.
     */
    ForegroundMetricsSettings(final SharedPreferences preferences) {
        this.preferences = preferences;
        this.preferences.registerOnSharedPreferenceChangeListener(this);
    }

    public void addSetting(final Setting settingToAdd) {
        settingList.add(settingToAdd);
    }

    public void removeSetting(final Setting settingToRemove) {
        settingList.remove(settingToRemove);
    }

    /**
     * Every setting is cached first and listeners are notified only afterwards, so a listener
     * already sees every Setting with its enabled flag set.
     */
    public void initialize() {
        for (Setting setting : initializeSettings()) {
            notifyListeners(setting);
        }
    }

    private List<Setting> initializeSettings() {
        final List<Setting> settingsToNotify = new ArrayList<>();
        for (final Setting setting : settingList) {
            // A missing cached key means no earlier run stored a value, so the setting is always
            // reported once.
            if (!preferences.contains(setting.getCachedEnabledKey())) {
                settingsToNotify.add(setting); // This is the first boot, so we must notify listeners
            } else {
                final boolean wasPreviouslyEnabled = preferences.getBoolean(setting.getCachedEnabledKey(), setting.getDefaultValue());
                final boolean isEnabled = preferences.getBoolean(setting.getEnabledKey(), setting.getDefaultValue());
                final boolean hasSharedPrefChanged = preferences.contains(setting.getCachedEnabledKey())
                        || preferences.contains(setting.getEnabledKey());
                // For example, a cached true with a current false reports the change, and the
                // cache is then overwritten with false below.
                if (wasPreviouslyEnabled != isEnabled || !hasSharedPrefChanged) {
                    if (Log.isLoggable(TAG, Log.INFO)) {
                        Log.i(TAG, String.format("Detected change in setting %s", setting.getEnabledKey()));
                    }
                    settingsToNotify.add(setting);
                }
            }
            // This runs for every setting, whether it was notified or not, so the next
            // initialize() compares against the latest value.
            updateSetting(setting);
        }
        return settingsToNotify;
    }

    /**
     * Reads the enabled key with the setting's default as fallback, stores it on the Setting and
     * copies it to the cached key. For example, an absent key with default true gives enabled true
     * and a cached true.
     */
    void updateSetting(final Setting setting) {
        final boolean isEnabled = preferences.getBoolean(setting.getEnabledKey(), setting.getDefaultValue());
        setting.setEnabled(isEnabled);
        // apply() updates the in-memory preferences at once and writes to disk later; this write
        // also fires onSharedPreferenceChanged for the cached key.
        preferences.edit().putBoolean(setting.getCachedEnabledKey(), isEnabled).apply();
        if (Log.isLoggable(TAG, Log.INFO)) {
            final boolean isEnabledUpdated = preferences.getBoolean(setting.getEnabledKey(), setting.getDefaultValue());
            Log.i(TAG, String.format("Updating setting %s to %b", setting.getEnabledKey(), isEnabledUpdated));
        }
    }

    /**
     * Returns null when the key belongs to no registered setting, which is how unrelated
     * preference changes are ignored.
     */
    private Setting getSettingFromEnabledKey(final String enabledKey) {
        for (final Setting setting : settingList) {
            if (enabledKey.equals(setting.getEnabledKey())) {
                return setting;
            }
        }
        return null;
    }

    // This is called when there is a change to any shared preference key in
    // preferences. Not necessarily the ForegroundMetrics keys
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, String.format("Detected shared pref change in setting %s", key));
        }
        // The cached keys written by updateSetting reach this callback too, but they match no
        // enabled key, so they cause no further update.
        final Setting updatedSetting = getSettingFromEnabledKey(key);
        if (updatedSetting != null) {
            updateSetting(updatedSetting);
            notifyListeners(updatedSetting);
        }
    }

    /**
     * The enabled flag is false until updateSetting first fills it from preferences.
     */
    public static class Setting {
        private boolean enabled;
        private final String enabledKey;
        private final boolean defaultValue;
        private final String enabledMetric;
        private final String disabledMetric;
        private final String cachedEnabledKey;

        Setting(final String enabledKey, final boolean defaultValue,
                final String enabledMetric, final String disabledMetric, final String cachedEnabledKey) {
            this.enabledKey = enabledKey;
            this.defaultValue = defaultValue;
            this.enabledMetric = enabledMetric;
            this.disabledMetric = disabledMetric;
            this.cachedEnabledKey = cachedEnabledKey;
        }

        public String getCachedEnabledKey() {
            return cachedEnabledKey;
        }

        public String getEnabledMetric() {
            return enabledMetric;
        }

        public String getDisabledMetric() {
            return disabledMetric;
        }

        public boolean getDefaultValue() {
            return defaultValue;
        }

        public String getEnabledKey() {
            return this.enabledKey;
        }

        public boolean getEnabled() {
            return this.enabled;
        }

        public void setEnabled(final boolean enabled) {
            this.enabled = enabled;
        }
    }

    public interface Listener {
        void onSettingChanged(ForegroundMetricsSettings.Setting setting);
    }

    public List<Setting> getAllSettings() {
        return settingList;
    }

    public void registerListener(final Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(final Listener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(final Setting setting) {
        for (final Listener listener : listeners) {
            listener.onSettingChanged(setting);
        }
    }

    /**
     * Unregistering stops all later change callbacks for every listener, not just the one that was
     * removed.
     */
    void tearDown(Listener listener) {
        removeListener(listener);
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

}
