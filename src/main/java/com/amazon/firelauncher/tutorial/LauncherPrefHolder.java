/*
 * Caches one boolean or int preference from the launcher's restorable preferences and keeps that
 * cache current. A factory builds an anonymous subclass whose readValue and writeValue use the
 * key, then calls init(). init() runs the base setup and registers the holder with the static
 * observer under its key. The observer attaches one change listener to the preferences the first
 * time any holder registers, and each change passes its key back to the observer.
 */
package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.utils.Utils;

/**
 * Fast precaching method to read, write and listen to values of the launcher's restorable
 * preferences.
 * @param <T> the value type
 */
abstract class LauncherPrefHolder<T> extends SettingHolder<T> {
    /**
     * One preference listener is shared by every holder. A change updates all holders registered
     * for that key.
     */
    private static final SharedListener<SharedPreferences> PREF_OBSERVER = new SharedListener<SharedPreferences>() {
        private final SharedPreferences.OnSharedPreferenceChangeListener changeListener =
                new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
                        LauncherPrefHolder.PREF_OBSERVER.onChange(key);
                    }
                };
        // Set after the first registration, so later holders for any key don't add the listener
        // again.
        private boolean listening;

        @Override
        protected void onFirstRegistration(final SharedPreferences source, final String key) {
            // The preferences hold listeners weakly, so the listener is kept in this field.
            if (!listening) {
                source.registerOnSharedPreferenceChangeListener(changeListener);
                listening = true;
            }
        }
    };

    protected final SharedPreferences prefs;
    protected final T defaultValue;

    static SettingHolder<Boolean> createBoolHolder(final Context context, final String key, final boolean defaultValue) {
        // A missing key reads as the holder's default, and writes are committed through Utils.
        final LauncherPrefHolder<Boolean> holder = new LauncherPrefHolder<Boolean>(context, key, defaultValue) {
            @Override
            protected Boolean readValue() {
                return prefs.getBoolean(key, this.defaultValue);
            }

            @Override
            protected void writeValue(final Boolean value) {
                Utils.commitPreferenceEdit(prefs.edit().putBoolean(key, value));
            }
        };
        holder.init();
        return holder;
    }

    static SettingHolder<Integer> createIntHolder(final Context context, final String key, final int defaultValue) {
        // Same shape as the boolean holder, using getInt and putInt.
        final LauncherPrefHolder<Integer> holder = new LauncherPrefHolder<Integer>(context, key, defaultValue) {
            @Override
            protected Integer readValue() {
                return prefs.getInt(key, this.defaultValue);
            }

            @Override
            protected void writeValue(final Integer value) {
                Utils.commitPreferenceEdit(prefs.edit().putInt(key, value));
            }
        };
        holder.init();
        return holder;
    }

    /**
     * The constructor is private, so holders come only from the two factories, which call init()
     * once construction is done.
     */
    private LauncherPrefHolder(final Context context, final String key, final T defaultValue) {
        super(key);
        this.prefs = LauncherPreferenceManager.getRestorableSharedPreferences(context.getApplicationContext());
        this.defaultValue = defaultValue;
    }

    @Override
    protected void init() {
        super.init();
        // Registered under its key, so a change to that key reaches this holder through
        // PREF_OBSERVER.
        PREF_OBSERVER.register(prefs, key, this);
    }
}
