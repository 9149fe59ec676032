/*
 * Gives process-wide access to two lazily created preference stores: the default restorable one
 * and a private file named "cached_prefs". Each store is a LauncherSharedPreferences. It lays
 * in-memory overrides over the stored values on every read, while edits go straight to the wrapped
 * store. Change events reach client listeners from two paths. One is setOverride, clearOverride or
 * clearOverrides. The other is a single internal listener on the wrapped store, which stays quiet
 * for keys that are currently overridden. The internal listener is attached when the first client
 * registers and detached when the last one leaves.
 */
package com.amazon.firelauncher;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps track of all Options relevant for shared preferences in Launcher
 */
public class LauncherPreferenceManager {

    private static LauncherSharedPreferences sharedPreferencesInstance;
    private static LauncherSharedPreferences cachedSharedPreferences;

    private LauncherPreferenceManager() {
    }

    /**
     * The first call creates the instance, and later calls return it, ignoring whatever context
     * they pass. Overrides set through it are therefore seen by every caller.
     */
    public static LauncherSharedPreferences getRestorableSharedPreferences(Context context) {
        if (sharedPreferencesInstance == null) {
            sharedPreferencesInstance = new LauncherSharedPreferences(context);
        }
        return sharedPreferencesInstance;
    }

    public static LauncherSharedPreferences getNonRestorableSharedPreferences(Context context)
    {
        if (cachedSharedPreferences == null) {
            // Backed by a separate private file, so its keys never clash with the default
            // preferences.
            cachedSharedPreferences = new LauncherSharedPreferences(context, "cached_prefs");
        }
        return cachedSharedPreferences;
    }


    public static class LauncherSharedPreferences implements SharedPreferences {
        private SharedPreferences wrappedPreferences;
        /**
         * Overrides live only in this map and are never written to the wrapped store. They are
         * lost when the process ends, and edit() does not see them.
         */
        private final Map<String, Object> overridePreferences = new HashMap<>();

        /**
         * The copy-on-write set lets notifyListeners iterate while listeners are added or removed.
         * Adding the same listener twice keeps one entry.
         */
        private final Set<SharedPreferences.OnSharedPreferenceChangeListener> prefListeners = new CopyOnWriteArraySet<>();
        private final LauncherSharedPreferenceChangeListener internalListener = new LauncherSharedPreferenceChangeListener();

        public LauncherSharedPreferences(SharedPreferences preferences) {
            this.wrappedPreferences = preferences;
        }

        public LauncherSharedPreferences(Context context) {
            this(PreferenceManager.getDefaultSharedPreferences(context));

        }

        public LauncherSharedPreferences(Context context, String preferenceName) {
            this(context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE));
        }

        /**
         * The stored type must match the getter used later. For example, after setOverride("k",
         * 5), getLong("k", 0) throws ClassCastException because an Integer is not a Long. A null
         * value makes getInt throw, while getString returns null.
         */
        public void setOverride(String key, Object value) {
            overridePreferences.put(key, value);
            notifyListeners(key);
        }

        public void clearOverride(String key) {
            overridePreferences.remove(key);
            notifyListeners(key);
        }

        /**
         * The keys are copied before clearing so that listeners run after the map is empty. A
         * listener that reads back therefore sees the wrapped value.
         */
        public void clearOverrides() {
            Set<String> keys = new HashSet<>(overridePreferences.keySet());
            overridePreferences.clear();
            for (String key : keys) {
                notifyListeners(key);
            }
        }

        private void notifyListeners(String key) {
            for (OnSharedPreferenceChangeListener listener : prefListeners) {
                listener.onSharedPreferenceChanged(this, key);
            }
        }

        @Override
        public Map<String, ?> getAll() {
            Map<String, Object> all = (HashMap<String, Object>) wrappedPreferences.getAll();
            // An override replaces the stored entry with the same key.
            all.putAll(overridePreferences);
            return all;
        }

        @Nullable
        @Override
        public String getString(String key, @Nullable String defValue) {
            // An override wins over both the stored value and defValue, even when the override is
            // null.
            return overridePreferences.containsKey(key) ? (String) overridePreferences.get(key) : wrappedPreferences.getString(key, defValue);
        }

        @Nullable
        @Override
        public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
            return overridePreferences.containsKey(key) ? (Set<String>) overridePreferences.get(key) : wrappedPreferences.getStringSet(key, defValues);
        }

        @Override
        public int getInt(String key, int defValue) {
            return overridePreferences.containsKey(key) ? (int) overridePreferences.get(key) : wrappedPreferences.getInt(key, defValue);
        }

        @Override
        public long getLong(String key, long defValue) {
            return overridePreferences.containsKey(key) ? (long) overridePreferences.get(key) : wrappedPreferences.getLong(key, defValue);
        }

        @Override
        public float getFloat(String key, float defValue) {
            return overridePreferences.containsKey(key) ? (float) overridePreferences.get(key) : wrappedPreferences.getFloat(key, defValue);
        }

        @Override
        public boolean getBoolean(String key, boolean defValue) {
            return overridePreferences.containsKey(key) ? (boolean) overridePreferences.get(key) : wrappedPreferences.getBoolean(key, defValue);
        }

        @Override
        public boolean contains(String key) {
            return overridePreferences.containsKey(key) || wrappedPreferences.contains(key);
        }

        @Override
        public Editor edit() {
            // Writes go to the wrapped store. If the key is overridden, reads still return the
            // override, and the internal listener does not report the change.
            return wrappedPreferences.edit();
        }

        @Override
        public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
            synchronized (this) {
                // The internal listener is attached only when the set goes from empty to one
                // listener, so the wrapped store holds it once however many clients register.
                if (prefListeners.isEmpty()) {
                    wrappedPreferences.registerOnSharedPreferenceChangeListener(internalListener);
                }
                prefListeners.add(listener);
            }
        }

        @Override
        public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
            synchronized (this) {
                prefListeners.remove(listener);
                // Detaching when the set becomes empty stops relaying from the wrapped store once
                // nobody is listening.
                if (prefListeners.isEmpty()) {
                    wrappedPreferences.unregisterOnSharedPreferenceChangeListener(internalListener);
                }
            }
        }

        /**
         * Relays wrapped-store changes to client listeners and passes this wrapper, not the
         * wrapped store, as the source.
         */
        private class LauncherSharedPreferenceChangeListener implements OnSharedPreferenceChangeListener {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Overridden keys hide changes of the wrapped preferences
                if (!overridePreferences.containsKey(key)) {
                    for(OnSharedPreferenceChangeListener prefListener : prefListeners) {
                        prefListener.onSharedPreferenceChanged(LauncherSharedPreferences.this, key);
                    }
                }
            }
        }
    }


}
