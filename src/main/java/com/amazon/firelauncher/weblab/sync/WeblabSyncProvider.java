/*
 * For each sync event the framework delivers, decides whether to request a weblab sync by handing
 * the event to the first policy whose applies accepts its action. That policy reads and writes
 * timestamps through a CsfWeblabSyncAttributes wrapped around the given store, and it receives the
 * current SystemClock.elapsedRealtime. A non-null request is tagged with the event action under
 * __action, which WeblabSyncAdapter later maps to a metric trigger.
 */
package com.amazon.firelauncher.weblab.sync;

import android.os.SystemClock;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.sync.api.SyncAttributeStore;
import com.amazon.sync.api.SyncContext;
import com.amazon.sync.api.SyncEvent;
import com.amazon.sync.api.SyncProvider;
import com.amazon.sync.api.SyncRequestInfo;

import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * A CSF SyncProvider that requests a weblab sync based on a set of {@link WeblabSyncPolicy}s.
 * <p>
 * Implementations of those policies are in the other files in this package.
 */
public class WeblabSyncProvider implements SyncProvider {
    private static final String TAG = FireLog.getTag(WeblabSyncProvider.class);

    private static final long DEFAULT_SYNC_THROTTLE_MS = TimeUnit.MINUTES.toMillis(15);

    private final SyncRequestInfoFactory requestFactory;
    private final Iterable<? extends WeblabSyncPolicy> policies;

    /**
     * Order matters because the loop stops at the first match. The default policies accept
     * disjoint actions, so each action reaches at most one of them.
     */
    public WeblabSyncProvider() {
        this(new CsfSyncRequestInfoFactory(),
                Arrays.asList(
                        new BootCompleteSyncPolicy(),
                        new GlobalSyncRequestPolicy(DEFAULT_SYNC_THROTTLE_MS),
                        new PeriodicSyncPolicy(DEFAULT_SYNC_THROTTLE_MS),
                        new ExpeditedSyncPolicy(
                                "com.amazon.dcp.sso.action.account.added",
                                "com.amazon.dcp.sso.action.account.removed",
                                "com.amazon.dcp.sso.broadcast.CORPFMHasChanged"
                        )));
    }

    WeblabSyncProvider(final SyncRequestInfoFactory requestFactory,
                              final Iterable<? extends WeblabSyncPolicy> policies) {
        this.requestFactory = requestFactory;
        this.policies = policies;
    }

    @Override
    public SyncRequestInfo checkSyncNeeded(final SyncContext syncContext,
                                           final SyncAttributeStore syncAttributeStore) {
        final SyncEvent syncEvent = syncContext.getSyncEvent();
        if (syncEvent == null) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Got null sync event");
            }
            return null;
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Got sync event " + Objects.toString(syncEvent.getAction()));
        }
        final WeblabSyncAttributes attributes = syncAttributes(syncAttributeStore);

        // Only the first applicable policy is consulted. If it returns null, later policies are
        // not tried and no sync is requested. With the default policies, actions none of them
        // accept, such as connectivity changes, also give null.
        for (final WeblabSyncPolicy policy : policies) {
            if (policy.applies(syncEvent.getAction())) {
                final SyncRequestInfo result = policy.checkSyncNeeded(syncEvent, attributes, requestFactory, SystemClock.elapsedRealtime());
                if (result != null) {
                    // Keep track of the SyncEvent that triggered the SyncRequest
                    result.getExtraBundle().putString("__action", syncEvent.getAction());
                }
                return result;
            }
        }

        return null;
    }

    /**
     * A subclass can override this to supply a different attribute implementation over the same
     * store.
     */
    protected WeblabSyncAttributes syncAttributes(SyncAttributeStore syncAttributeStore) {
        return new CsfWeblabSyncAttributes(syncAttributeStore);
    }
}
