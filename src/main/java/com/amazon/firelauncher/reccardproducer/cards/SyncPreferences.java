package com.amazon.firelauncher.reccardproducer.cards;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.firelauncher.cardproducer.utils.PreferenceUtils;
import com.amazon.firelauncher.reccardproducer.utils.TimeProvider;

import java.util.concurrent.TimeUnit;

/**
 * Stores the time a specific sync task was performed
 */
class SyncPreferences {
    private final String syncKey;
    /**
     * Every instance opens the same "SYNC_PREFERENCES" file. Only syncKey separates tasks, so two
     * instances with the same key share one timestamp.
     */
    private final SharedPreferences prefs;

    // Minimum time between two clear and sync runs
    private final long TIMEOUT = TimeUnit.SECONDS.toMillis(10);

    SyncPreferences(Context context, String syncKey) {
        this.prefs = context.getSharedPreferences("SYNC_PREFERENCES", Context.MODE_PRIVATE);
        this.syncKey = syncKey;
    }

    /**
     * Checks if enough time has elapsed between the last clear and sync and the current time.
     * @return true if the clear and sync can be run
     */
    boolean allowClearAndSync() {
        // check the time since the last refresh
        long currentTime = TimeProvider.getCurrentTimeMillis();
        // A key that was never written reads as 0, so the first run is allowed.
        long lastSyncTime = prefs.getLong(syncKey, 0);
        // The comparison is strict: exactly 10,000 ms after the last sync still returns false.
        return (currentTime - lastSyncTime) > TIMEOUT;
    }

    /**
     * Updates the last clear and sync time to the current time.
     */
    void setLastSyncTime() {
       // Stores the time of this call, not the time the run started.
       PreferenceUtils.commit(prefs.edit().putLong(syncKey, TimeProvider.getCurrentTimeMillis()));
    }
}
