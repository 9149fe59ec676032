/*
 * Tracks one deck's sync timing in SharedPreferences: the id is the deck type's name, and each
 * stored key is that id plus a suffix, so decks of different types use different keys.
 * Construction migrates a lower-case legacy last-sync key; recordSync and
 * recordLastSyncQueryTrigger write the current time, and hasPeriodElapsed compares it with the
 * configured sync period.
 */
package com.amazon.firelauncher.reccardproducer.decks;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.firelauncher.reccardproducer.decks.LauncherRecommendationsDeckInfos.DeckType;
import com.amazon.firelauncher.reccardproducer.settings.SafeSetting;
import com.amazon.firelauncher.reccardproducer.utils.TimeProvider;

import java.util.concurrent.TimeUnit;

/**
 * Implementation of a standard Recommendations deck that can back periodic Sync configurations.
 */
public final class DefaultRecommendationsDeckInfo implements PeriodicSyncDeckInfo {
    /**
     * Only UP_NEXT decks use this buffer: their last sync is treated as 30 minutes earlier, so
     * their period elapses 30 minutes sooner.
     */
    private final static long UP_NEXT_SYNC_BUFFER = TimeUnit.MINUTES.toMillis(30);

    private final String id;
    private final DeckType deckType;
    private final SharedPreferences sharedPrefs;
    private final SafeSetting<Long> syncPeriod;

    public DefaultRecommendationsDeckInfo(final DeckType deckType, final SharedPreferences sharedPrefs,
                                          final SafeSetting<Long> syncPeriod) {
        this.deckType = deckType;
        this.sharedPrefs = sharedPrefs;
        this.syncPeriod = syncPeriod;

        id = deckType.name();
        // Runs after id is set, since the migration builds the current key from id through
        // getLastSyncKey.
        migrateSharedPrefKeys(deckType);
    }

    /**
     * Move old-format last sync keys to SharedPrefs keys used by current version.
     *
     * @param deckType type of deck being synced, cannot be null
     */
    private void migrateSharedPrefKeys(@NonNull final DeckType deckType) {
        // For UP_NEXT the legacy key is up_next_lastSync while the current key is
        // UP_NEXT_lastSync; the legacy value is removed and copied over only when no current value
        // exists, so a stored current time is never overwritten.
        final String oldLastSyncKey = String.format("%s_%s", deckType.name().toLowerCase(), "lastSync");

        if (sharedPrefs.contains(oldLastSyncKey)) {
            final long nextTriggerTime = sharedPrefs.getLong(oldLastSyncKey, 0L);
            sharedPrefs.edit()
                    .remove(oldLastSyncKey)
                    .apply();

            if (!sharedPrefs.contains(getLastSyncKey())) {
                sharedPrefs.edit()
                        .putLong(getLastSyncKey(), nextTriggerTime)
                        .apply();
            }
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    @NonNull
    public SafeSetting<Long> getSyncPeriod() {
        return syncPeriod;
    }

    @Override
    public void recordSync() {
        sharedPrefs.edit()
                .putLong(getLastSyncKey(), TimeProvider.getCurrentTimeMillis())
                .apply();
    }

    @Override
    public long getLastSyncTime() {
        // A deck that has never synced reads as 0, so hasPeriodElapsed reports true for it
        // whenever the period is below the current epoch time.
        return sharedPrefs.getLong(getLastSyncKey(), 0L);
    }

    @Override
    public boolean hasPeriodElapsed() {
        final long indentBuffer = deckType == DeckType.UP_NEXT ? UP_NEXT_SYNC_BUFFER : 0;
        // Example: with a period of 6 hours and an UP_NEXT last sync at T, this is true once now
        // passes T plus 5.5 hours; for other deck types, T plus 6 hours.
        return System.currentTimeMillis() - (getLastSyncTime() - indentBuffer) > getSyncPeriod().value();
    }

    @Override
    public void clearLastSyncTime() {
        sharedPrefs.edit().remove(getLastSyncKey()).apply();
    }

    @Override
    public DeckType getDeckType() {
        return deckType;
    }

    String getLastSyncKey() {
        return String.format("%s_%s", id, "lastSync");
    }

    /**
     * Records the current time as the last sync time, together with the trigger of the sync.
     *
     * @param trigger Trigger for the sync
     */
    public void recordLastSyncQueryTrigger(@Nullable String trigger) {
        final SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putLong(getLastSyncKey(), TimeProvider.getCurrentTimeMillis());
        editor.putString(getLastSyncTriggerKey(), trigger);

        editor.apply();
    }

    public String getLastSyncTrigger() {
        return sharedPrefs.getString(getLastSyncTriggerKey(), null);
    }

    private String getLastSyncTriggerKey() {
        return String.format("%s_%s", id, "QUERY_TRIGGER");
    }

}
