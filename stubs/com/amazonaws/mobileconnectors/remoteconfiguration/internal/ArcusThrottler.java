// Stand-in for the AWS remote configuration client: keeps a client from syncing again before its next allowed
// sync time.
package com.amazonaws.mobileconnectors.remoteconfiguration.internal;

public class ArcusThrottler {
    /** Wait after a sync before the next one may run. */
    private static final long SYNC_INTERVAL_MILLIS = 60_000L;

    private long mNextSyncAttemptTime;

    /** Milliseconds until a sync may run, or 0 when one may run now. */
    public synchronized long millisUntilNextSync(final long now) {
        return Math.max(0L, mNextSyncAttemptTime - now);
    }

    public synchronized void onSynced(final long now) {
        mNextSyncAttemptTime = now + SYNC_INTERVAL_MILLIS;
    }
}
