package com.amazon.firelauncher.weblab.sync;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.sync.api.SyncEvent;
import com.amazon.sync.api.SyncRequestInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A policy that always requests an expedited sync for some actions.  Unlike a "normal" sync, an
 * expedited sync will be scheduled immediately.
 */
final class ExpeditedSyncPolicy implements WeblabSyncPolicy {
    private static final String TAG = FireLog.getTag(ExpeditedSyncPolicy.class);

    private final Set<String> actions;

    /**
     * Constructor for this sync policy.
     *
     * @param actions intent actions for which an expedited sync will be requested
     */
    ExpeditedSyncPolicy(String... actions) {
        // Duplicate actions collapse into one. With no actions, applies is always false, and a
        // null action never matches.
        this.actions = new HashSet<>(Arrays.asList(actions));
    }

    @Override
    public boolean applies(final String action) {
        return actions.contains(action);
    }

    @Override
    public SyncRequestInfo checkSyncNeeded(final SyncEvent event,
                          final WeblabSyncAttributes attrs,
                          final SyncRequestInfoFactory requestFactory,
                          final long currentTime) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "checking sync(action=" + event.getAction() + ")");
        }
        // No throttle: every matching event yields a request, and no stored time is read or
        // updated.
        return requestFactory.createSyncRequestInfo().setExpedited(true);
    }
}
