/*
 * Decides whether a global sync broadcast becomes a weblab sync request. At most one request
 * passes per throttle window, measured from the stored global-request time.
 */
package com.amazon.firelauncher.weblab.sync;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.sync.api.SyncEvent;
import com.amazon.sync.api.SyncRequestInfo;

/**
 * A policy that requests a sync whenever a global sync is requested, but throttles the sync
 * requests if a recent global sync request has been received.
 */
final class GlobalSyncRequestPolicy implements WeblabSyncPolicy {
    private static final String TAG = FireLog.getTag(GlobalSyncRequestPolicy.class);

    private final long globalSyncThrottle;

    GlobalSyncRequestPolicy(final long globalSyncThrottle) {
        this.globalSyncThrottle = globalSyncThrottle;
    }

    @Override
    public boolean applies(final String action) {
        return "com.amazon.intent.SYNC".equals(action);
    }

    @Override
    public SyncRequestInfo checkSyncNeeded(final SyncEvent event,
                                           final WeblabSyncAttributes attrs,
                                           final SyncRequestInfoFactory requestFactory,
                                           final long currentTime) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Checking sync");
        }
        // The comparison is strict. With the provider's 15-minute throttle of 900000 ms, a request
        // 900000 ms after the last one is dropped and one at 900001 ms goes through. The stored
        // time changes only when a request is made, so dropped requests do not extend the window.
        if (currentTime - attrs.lastGlobalSyncRequestTime() > globalSyncThrottle) {
            attrs.updateLastGlobalSyncRequestTime();
            return requestFactory.createSyncRequestInfo();
        }

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "No sync needed");
        }

        return null;
    }
}
