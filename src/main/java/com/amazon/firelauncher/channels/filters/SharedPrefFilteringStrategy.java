/*
 * Turns a boolean preference into either one fixed card filter or none. The preferences are
 * fetched on the first getCardFilters call, which also registers a change listener and computes
 * the state. After that, changes to the watched key recompute the state and notify listeners when
 * it flips. The filter applies only while the preference reads false.
 */
package com.amazon.firelauncher.channels.filters;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.templatedatasources.Filterable;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.Collections;
import java.util.Set;

/**
 * Simple strategy that uses a boolean to handle filtering cards.
 * NOTE: In case you want to use common shared preferences used across the launcher, please use appropriate
 * constants from {@link LauncherPreferenceManager} and provide the same when creating the strategy.
 */
public class SharedPrefFilteringStrategy extends BaseFilteringStrategy {

    private final String prefsKey;
    private final boolean defaultSetting;
    private boolean shouldFilter;
    private final Set<Filterable.Filter<LauncherCard>> filters;
    private SharedPreferences preferences;

    public SharedPrefFilteringStrategy(final String prefsKey, final boolean defaultSetting, final Filterable.Filter<LauncherCard> filter) {
        this.prefsKey = prefsKey;
        this.defaultSetting = defaultSetting;
        this.filters = Collections.singleton(filter);
    }

    /**
     * Held in a field so it stays reachable while the strategy lives, since SharedPreferences does
     * not keep strong references to its listeners.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
                    if (prefsKey.equals(key)) {
                        setFilter();
                    }
                }
            };

    private void setFilter() {
        // filter out iff the setting is off
        boolean newFilterSetting = !preferences.getBoolean(prefsKey, defaultSetting);
        // Example: with default true and the key absent, the read gives true, so shouldFilter is
        // false and no filter applies; switching the preference off reads false, sets shouldFilter
        // to true and notifies once.
        if (newFilterSetting != shouldFilter) {
            shouldFilter = newFilterSetting;
            notifyListeners();
        }
    }

    @Override
    public Set<Filterable.Filter<LauncherCard>> getCardFilters(final Context context) {
        // The listener is registered only after preferences is assigned, so setFilter never runs
        // against a null reference.
        if (preferences == null) {
            preferences = LauncherPreferenceManager.getRestorableSharedPreferences(context);
            preferences.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
            setFilter();
        }
        return shouldFilter ? filters : Collections.emptySet();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Null when getCardFilters was never called, in which case no listener was registered.
        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
        }
    }
}
