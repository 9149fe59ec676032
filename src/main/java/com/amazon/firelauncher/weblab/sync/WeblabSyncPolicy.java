package com.amazon.firelauncher.weblab.sync;

import com.amazon.sync.api.SyncEvent;
import com.amazon.sync.api.SyncRequestInfo;

/**
 * A SyncPolicy determines whether or not to request a sync based on a {@link SyncEvent}, the
 * {@link WeblabSyncAttributes} used to track previous sync times, and the current elapsed time.
 */
interface WeblabSyncPolicy {
    /**
     * WeblabSyncProvider uses only the first policy whose applies returns true.
     */
    boolean applies(String action);

    /**
     * Returns null when no sync is needed. currentTime is SystemClock.elapsedRealtime() in
     * milliseconds.
     */
    SyncRequestInfo checkSyncNeeded(SyncEvent event, WeblabSyncAttributes attrs, SyncRequestInfoFactory syncRequestInfoFactory, long currentTime);
}
