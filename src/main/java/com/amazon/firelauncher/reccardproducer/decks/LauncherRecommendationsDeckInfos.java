/*
 * Builds, once at construction, one periodic-sync deck info for each deck type. All three share
 * the default SharedPreferences and each gets a refresh-interval setting from getSyncSetting. On a
 * debuggable build, a stored debug preference, floored at 15 minutes, becomes a fixed interval.
 * Otherwise the interval is an OverridableLongSetting on a remote key, with a per-deck default: 8
 * hours for content channels and up next, 24 hours for the empty library. getDeckInfo hands back
 * the stored instance, and the nested DeckType enum carries each deck's default enablement, an
 * up-next-only flag, its supported library states and name-array conversions.
 */
package com.amazon.firelauncher.reccardproducer.decks;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.reccardproducer.settings.OverridableLongSetting;
import com.amazon.firelauncher.reccardproducer.settings.SafeSetting;
import com.amazon.firelauncher.reccardproducer.settings.SimpleSafeSetting;
import com.amazon.firelauncher.reccardproducer.settings.settings_store.RemoteSettingsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LauncherRecommendationsDeckInfos {

    private static final String TAG = FireLog.getTag(LauncherRecommendationsDeckInfos.class);
    /**
     * Floor for debug-preference intervals: 15 minutes is 900,000 ms, so a debug value can never
     * make a deck sync more often than that.
     */
    private static final long MIN_SYNC_PERIOD = TimeUnit.MINUTES.toMillis(15);
    /**
     * The defaults are in milliseconds: 8 hours is 28,800,000 ms and 24 hours is 86,400,000 ms;
     * they are used only when no debug interval applies.
     */
    static final Long CONTENT_RECS_REFRESH_INTERVAL_DEFAULT = TimeUnit.HOURS.toMillis(8);
    static final Long EMPTY_LIBRARY_INTERVAL_DEFAULT = TimeUnit.HOURS.toMillis(24);
    static final Long UP_NEXT_INTERVAL_DEFAULT = TimeUnit.HOURS.toMillis(8);

    private final DefaultRecommendationsDeckInfo contentChannelsDeckInfo;
    private final DefaultRecommendationsDeckInfo emptyLibraryDeckInfo;
    private final DefaultRecommendationsDeckInfo upNextDeckInfo;

    /**
     * The three deck infos are built eagerly, in this order, each with its own interval setting
     * resolved through getSyncSetting against the same preferences and remote store.
     */
    public LauncherRecommendationsDeckInfos(
            final Context context,
            final RemoteSettingsStore<String> remoteSettingsStore) {
        // This one preferences instance is read for the debug interval keys and also passed to
        // every deck info.
        final SharedPreferences settingsProvider = PreferenceManager.getDefaultSharedPreferences(context);

        emptyLibraryDeckInfo = new DefaultRecommendationsDeckInfo(
                DeckType.EMPTY_LIBRARY,
                settingsProvider,
                getSyncSetting(DeckType.EMPTY_LIBRARY, remoteSettingsStore, settingsProvider));

        contentChannelsDeckInfo = new DefaultRecommendationsDeckInfo(
                DeckType.CONTENT_CHANNELS,
                settingsProvider,
                getSyncSetting(DeckType.CONTENT_CHANNELS, remoteSettingsStore, settingsProvider));

        upNextDeckInfo = new DefaultRecommendationsDeckInfo(
                DeckType.UP_NEXT,
                settingsProvider,
                getSyncSetting(DeckType.UP_NEXT, remoteSettingsStore, settingsProvider));
    }

    /**
     * The same instance is returned for a type on every call, so all callers share one deck info
     * object per type. A null type throws from the switch, and a DeckType constant with no case
     * here falls to the RuntimeException.
     */
    public PeriodicSyncDeckInfo getDeckInfo(final DeckType deckType) {
        switch(deckType) {
            case EMPTY_LIBRARY:
                return emptyLibraryDeckInfo;
            case CONTENT_CHANNELS:
                return contentChannelsDeckInfo;
            case UP_NEXT:
                return upNextDeckInfo;
            default:
                throw new RuntimeException(String.format("%s is not a valid deck type", deckType));
        }
    }

    /**
     * Picks the remote key and default interval for the deck, then lets a debug interval, when one
     * exists, replace the remote-backed setting entirely.
     */
    private SafeSetting<Long> getSyncSetting(final DeckType deckType,
                                             final RemoteSettingsStore<String> remoteSettingsStore,
                                             final SharedPreferences preferences) {
        final long defaultTime;
        final Long debugSyncInterval;
        final String remoteSettingKey;

        // The up next refresh interval key carries a version suffix; other decks derive theirs from the deck type.
        if (deckType.equals(DeckType.UP_NEXT)) {
            remoteSettingKey = "UP_NEXT_cardRefreshInterval_2";
        } else {
            // Enum toString is the constant name here, so CONTENT_CHANNELS gives
            // "CONTENT_CHANNELS_cardRefreshInterval" and EMPTY_LIBRARY gives
            // "EMPTY_LIBRARY_cardRefreshInterval".
            remoteSettingKey = String.format("%s_%s", deckType, "cardRefreshInterval");
        }

        switch (deckType) {
            case EMPTY_LIBRARY:
                defaultTime = EMPTY_LIBRARY_INTERVAL_DEFAULT;
                debugSyncInterval = getDebugSyncPeriod(
                        "fyEmptyLibraryRecsSyncDebugKey", preferences);
                break;
            case CONTENT_CHANNELS:
                defaultTime = CONTENT_RECS_REFRESH_INTERVAL_DEFAULT;
                debugSyncInterval = getDebugSyncPeriod(
                        "contentRecsSyncDebugKey", preferences);
                break;
            case UP_NEXT:
                defaultTime = UP_NEXT_INTERVAL_DEFAULT;
                debugSyncInterval = getDebugSyncPeriod(
                        "upNextRecsSyncDebugKey", preferences);
                break;
            default:
                throw new IllegalArgumentException("Unrecognizable deck type");
        }

        // A debug interval wins: the SimpleSafeSetting holds that fixed value under the same key,
        // and the remote store is not consulted for this deck.
        if (debugSyncInterval != null) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("Using debug sync interval %s for deck %s",
                        debugSyncInterval, deckType.name()));
            }
            return new SimpleSafeSetting<>(debugSyncInterval, remoteSettingKey);
        }
        // Without a debug interval, the setting is built from the remote key, the remote store and
        // the deck's default in milliseconds.
        return new OverridableLongSetting(remoteSettingKey, remoteSettingsStore, defaultTime);
    }

    /**
     * Returns null on a non-debuggable build or when the key is absent, with -1 as the absence
     * sentinel. Otherwise the stored value is raised to at least 15 minutes: 60,000 becomes
     * 900,000, while 3,600,000 stays as it is. A stored -1 counts as absent.
     */
    private Long getDebugSyncPeriod(String debugKey, final SharedPreferences preferences) {
        if (!RuntimeUtils.isDebuggable()) {
            return null;
        }
        long syncPeriod = preferences.getLong(debugKey, -1);
        if (syncPeriod == -1) {
            return null;
        }
        return Math.max(syncPeriod, MIN_SYNC_PERIOD);
    }

    /**
     * CONTENT_CHANNELS is disabled by default and has no supported library states. UP_NEXT is
     * disabled by default, carries the up-next-only flag and lists four states. EMPTY_LIBRARY is
     * enabled by default and lists the same states without POPULATED.
     */
    public enum DeckType {
        CONTENT_CHANNELS(/* defaultEnabled= */false),
        UP_NEXT(false, /* enabledOnlyForUpNext= */true,
                new ArrayList<>(Arrays.asList("EMPTY", "LOADING_NO_CONTENT_RECEIVED", "LOADING_CONTENT_RECEIVED", "POPULATED"))),
        EMPTY_LIBRARY(/* defaultEnabled= */true, false,
                new ArrayList<>(Arrays.asList("EMPTY", "LOADING_NO_CONTENT_RECEIVED", "LOADING_CONTENT_RECEIVED")));

        private final boolean enabledOnlyForUpNext;
        private final boolean defaultEnabled;
        private final List<String> supportedLibraryStates;

        /**
         * Shorthand for decks with no up-next-only flag and no supported library states;
         * Collections.emptyList is immutable.
         */
        DeckType(final boolean defaultEnabled) {
            this(defaultEnabled, /* enabledOnlyForUpNext= */false, Collections.emptyList());
        }

        DeckType(final boolean defaultEnabled,
                 final boolean enabledOnlyForUpNext,
                 final List<String> supportedLibraryStates) {
            this.defaultEnabled = defaultEnabled;
            this.enabledOnlyForUpNext = enabledOnlyForUpNext;
            this.supportedLibraryStates = supportedLibraryStates;
        }

        public boolean enabledOnlyForUpNext() {
            return enabledOnlyForUpNext;
        }

        public boolean defaultEnabled() {
            return defaultEnabled;
        }

        /**
         * Returns the stored list itself, which is a shared mutable ArrayList for UP_NEXT and
         * EMPTY_LIBRARY, so changes by a caller affect every later reader. Adding to the
         * CONTENT_CHANNELS list throws UnsupportedOperationException.
         */
        public List<String> getSupportedLibraryStates() {
            return supportedLibraryStates;
        }

        /**
         * Produces constant names, the form toDeckTypes accepts back.
         */
        public static String[] toStringArray(final DeckType... deckTypes) {
            final String[] stringDeckTypes = new String[deckTypes.length];
            for (int i = 0; i < deckTypes.length; i++) {
                stringDeckTypes[i] = deckTypes[i].toString();
            }
            return stringDeckTypes;
        }

        /**
         * A null array yields an empty array. valueOf is case-sensitive, throws
         * IllegalArgumentException for an unknown name and NullPointerException for a null
         * element.
         */
        public static DeckType[] toDeckTypes(final String[] deckTypes) {
            if (deckTypes == null) {
                return new DeckType[0];
            }

            final DeckType[] convertedDeckTypes = new DeckType[deckTypes.length];
            for (int i = 0; i < deckTypes.length; i++) {
                convertedDeckTypes[i] = DeckType.valueOf(deckTypes[i]);
            }

            return convertedDeckTypes;
        }
    }
}
