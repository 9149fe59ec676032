/*
 * Serves unified-search hint strings and weblab details built from the registry entry named
 * "unified_search", and hides hints while any restriction listed in remote settings applies.
 * RemoteFeature drives updateFeature, which swaps in the parsed config or an empty default and
 * records the weblab id, treatment and on-state. Restrictions are evaluated on each query rather
 * than cached: the list is read from remote settings, then checked against the app and package
 * restriction managers and the device wake-word state. Restriction-change callbacks notify feature
 * listeners so they re-read hints. create constructs the instance and calls init, and tearDown
 * also unregisters from both restriction managers.
 */
package com.amazon.firelauncher.config.features;

import static android.util.Log.DEBUG;

import android.content.Context;

import com.amazon.firecard.alexastateclient.DeviceAlexaState;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firelauncher.config.ConfigurationRegistry;
import com.amazon.firelauncher.config.FeatureConfiguration;
import com.amazon.firelauncher.config.WeblabValues;
import com.amazon.firelauncher.restrictions.ApplicationRestrictionManager;
import com.amazon.firelauncher.restrictions.PackageManagerRestrictionManager;
import com.amazon.firelauncher.restrictions.RestrictionConstants;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An asynchronous feature configuration implementation for unified search.
 */
public class RemoteSearchHintCache extends RemoteFeature<SearchHintConfigAccess>
        implements WeblabConfigurableFeature.SearchHintWeblabFeature,
        ApplicationRestrictionManager.Listener,
        PackageManagerRestrictionManager.Listener {
    private static final String TAG = FireLog.getTag(RemoteSearchHintCache.class);
    /**
     * An empty config that reports no hint for any target; it is used whenever no parsed config is
     * available.
     */
    private static final SearchHintConfigAccess DEFAULT_CONFIG = new DefaultConfig();

    private final ApplicationRestrictionManager appRestrictionManager;
    private final PackageManagerRestrictionManager packageRestrictionManager;
    /**
     * Replaced on each update and never null, because updateFeature substitutes DEFAULT_CONFIG.
     */
    private SearchHintConfigAccess currentConfig = DEFAULT_CONFIG;
    /**
     * Stays null until an update carries weblab values; isHintSet refuses any hint while it is
     * null.
     */
    private String weblabId;
    private String treatment;
    private boolean isWeblabOn;

    /**
     * Registers with both restriction managers before init runs, so a restriction callback can
     * arrive before configuration loads; any notification then carries DEFAULT_CONFIG.
     */
    RemoteSearchHintCache(
            final Executor executor,
            final RemoteSettingsAccess remoteSettings,
            final WeblabController weblabController,
            final ConfigurationRegistry<FeatureConfiguration<?>> featureConfigurations,
            final ApplicationRestrictionManager appRestrictionManager,
            final PackageManagerRestrictionManager packageRestrictionManager) {

        super("unified_search", executor, remoteSettings, weblabController, featureConfigurations);
        this.appRestrictionManager = appRestrictionManager;
        this.packageRestrictionManager = packageRestrictionManager;
        appRestrictionManager.registerRestrictionListener(this);
        packageRestrictionManager.registerRestrictionListener(this, "MONITOR_ALL_PACKAGE");
    }

    /**
     * The constructor is package-private; this factory supplies the singleton restriction managers
     * and performs the required init call.
     */
    public static RemoteSearchHintCache create(
            final Executor executor,
            final RemoteSettingsAccess remoteSettings,
            final WeblabController weblabController,
            final ConfigurationRegistry<FeatureConfiguration<?>> featureConfigurations) {
        final RemoteSearchHintCache newInstance = new RemoteSearchHintCache(
                executor,
                remoteSettings,
                weblabController,
                featureConfigurations,
                ApplicationRestrictionManager.getInstance(),
                PackageManagerRestrictionManager.getInstance());

        newInstance.init();
        return newInstance;
    }

    @Override
    protected void updateFeature(final SearchHintConfigAccess config, final WeblabValues weblabValues) {
        currentConfig = config == null ? DEFAULT_CONFIG : config;
        if (FireLog.isLoggable(TAG, DEBUG)) {
            FireLog.d(TAG, "Search hint config updated: " + currentConfig);
        }
        // When the registry entry is not a WeblabValues, all three weblab fields reset to null,
        // null and false.
        this.weblabId = weblabValues != null ? weblabValues.weblabId() : null;
        this.treatment = weblabValues != null ? weblabValues.treatment() : null;
        this.isWeblabOn = weblabValues != null && weblabValues.isWeblabOn();
    }

    @Override
    protected SearchHintConfigAccess currentConfiguration() {
        return currentConfig;
    }

    @Override
    public String searchHint(final Context context, final String searchTarget) {
        // Returns null while restricted. Otherwise it defers to the current config, and
        // DEFAULT_CONFIG also yields null.
        return isRestricted() ? null : currentConfig.searchHint(context, searchTarget);
    }

    @Override
    public boolean isHintSet(final String searchTarget) {
        // The weblabId check comes first. Without weblab values, no hint is reported even for a
        // configured target, and remote settings are not read.
        return weblabId != null && !isRestricted() && currentConfig.isHintSet(searchTarget);
    }

    /**
     * Restrictions are re-read from remote settings on every call. A WAKEWORD_REQUIRED entry
     * restricts only while the wake word is disabled; otherwise the remaining entries are still
     * checked.
     */
    boolean isRestricted() {
        // An empty restriction list means nothing is restricted, so the method returns false.
        for (final String restrictionName : getRestrictions()) {
            // Example: with restrictions ["WAKEWORD_REQUIRED", "X"] and the wake word enabled, the
            // loop skips to "X"; if the app manager restricts "X", the method returns true.
            if ("WAKEWORD_REQUIRED".equals(restrictionName)) {
                // Hints are hidden while the wake word is disabled
                if (!DeviceAlexaState.getInstance().getWakeWord().isEnabled()) {
                    return true;
                }
                continue;
            }

            // The app manager is asked about every name, while the package manager is consulted
            // only for names RestrictionConstants classifies as package restrictions.
            if (appRestrictionManager.isRestricted(restrictionName) ||
                    (RestrictionConstants.isPackageRestriction(restrictionName) && packageRestrictionManager.isRestricted(restrictionName))) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String weblabId() {
        return weblabId;
    }

    @Override
    public String treatment() {
        return treatment;
    }

    /**
     * Get the set of restrictions from the unified_search remote settings.
     */
    protected Set<String> getRestrictions() {
        // A new set is built on each call, so remote-setting edits take effect immediately;
        // duplicate entries collapse.
        final Set<String> restrictions = new HashSet<>();

        // Reads the same key as the feature name. The null fallback means a missing settings
        // object yields an empty set.
        final JSONObject restrictionConfig = remoteSettings.getJsonObject("unified_search", null);
        if (restrictionConfig != null) {
            final JSONArray restrictionArray = restrictionConfig.optJSONArray("restrictions");
            if (restrictionArray != null) {
                for (int i = 0; i < restrictionArray.length(); i++) {
                    final String restriction = restrictionArray.optString(i);
                    if (restriction != null) {
                        restrictions.add(restriction);
                    }
                }
            }
        }
        return restrictions;
    }

    @Override
    public boolean isWeblabOn() {
        return isWeblabOn;
    }

    @Override
    public void onRestrictionChanged() {
        // Both restriction callbacks share one path; the package name is not used.
        notifyRestrictionChange();
    }

    @Override
    public void onRestrictionChanged(final String packageName) {
        notifyRestrictionChange();
    }

    private void notifyRestrictionChange() {
        // Logs each listed restriction's current state at debug level. Listeners are notified only
        // when the remote list is non-empty, because with no listed restrictions a restriction
        // change cannot alter the hints.
        final Set<String> restrictions = getRestrictions();
        for (String restriction : restrictions) {
            if (RestrictionConstants.isPackageRestriction(restriction)) {
                if (FireLog.isLoggable(TAG, DEBUG)) {
                    FireLog.d(TAG, restriction + " restriction is " +
                            (packageRestrictionManager.isRestricted(restriction) ? "on" : "off"));
                }
            } else {
                if (FireLog.isLoggable(TAG, DEBUG)) {
                    FireLog.d(TAG, restriction + " restriction is " +
                            (appRestrictionManager.isRestricted(restriction) ? "on" : "off"));
                }
            }
        }
        if (!restrictions.isEmpty()) {
            notifyListeners();
        }
    }

    @Override
    public void tearDown() {
        // RemoteFeature's callbacks are removed first, then this instance is unregistered from
        // both restriction managers.
        super.tearDown();
        appRestrictionManager.unregisterRestrictionListener(this);
        packageRestrictionManager.unregisterRestrictionListener(this);
    }

    private static final class DefaultConfig implements SearchHintConfigAccess {
        @Override
        public boolean isHintSet(final String searchTarget) {
            return false;
        }

        @Override
        public String searchHint(final Context context, final String searchTarget) {
            return null;
        }
    }
}
