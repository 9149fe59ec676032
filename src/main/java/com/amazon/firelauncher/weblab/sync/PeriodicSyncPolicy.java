/*
 * Turns the sync framework's provider alarm into a weblab sync request when the event is periodic
 * and the last weblab sync is older than the configured gap. The compared time is written by
 * WeblabSyncAdapter after a successful update, not by this policy.
 */
package com.amazon.firelauncher.weblab.sync;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.sync.api.SyncEvent;
import com.amazon.sync.api.SyncRequestInfo;

/**
 * A policy that requests periodic syncs, but only if the last weblab sync time was long enough ago.
 */
final class PeriodicSyncPolicy implements WeblabSyncPolicy {
    private static final String TAG = FireLog.getTag(PeriodicSyncPolicy.class);

    private final long minimumLastSyncTime;

    PeriodicSyncPolicy(final long minimumLastSyncTime) {
        this.minimumLastSyncTime = minimumLastSyncTime;
    }

    @Override
    public boolean applies(final String action) {
        return "com.amazon.sync.PROVIDER_ALARM".equals(action);
    }

    @Override
    public SyncRequestInfo checkSyncNeeded(final SyncEvent event,
                                           final WeblabSyncAttributes attrs,
                                           final SyncRequestInfoFactory requestFactory,
                                           final long currentTime) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Checking sync");
        }

        long lastWeblabSyncTime = attrs.lastWeblabSyncTime();
        long elapsedTimeSinceLastSync = currentTime - lastWeblabSyncTime;

        // Both conditions must hold, so a non-periodic alarm returns null whatever the gap. With a
        // gap of 900000 and a last sync at 100000, a check at 1000001 requests a sync and one at
        // 1000000 does not.
        if (event.isPeriodic() && elapsedTimeSinceLastSync > minimumLastSyncTime) {
            return requestFactory.createSyncRequestInfo();
        } else {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "No sync needed");
            }
            return null;
        }
    }
}
