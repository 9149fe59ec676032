/*
 * Supplies a minimal SyncContext for a sync started by hand. Only getAccountId and getSyncEvent
 * return values, and every other getter throws UnsupportedOperationException, so code given this
 * context must call just those two.
 */
package com.amazon.firelauncher.reccardproducer.csf;

import com.amazon.sync.api.SyncContext;
import com.amazon.sync.api.SyncEvent;
import com.amazon.sync.api.SyncProviderConfiguration;

public final class ManualSyncContext implements SyncContext {
    private final String accountId;
    /**
     * Passed unchanged as the action of each ManualSyncEvent; it is not checked, so it may be
     * null.
     */
    private final String syncAction;

    public ManualSyncContext(String accountId, String syncAction) {
        this.accountId = accountId;
        this.syncAction = syncAction;
    }

    public String getDeviceSerialNumber() {
        // Device, OS, configuration, profile, intent and timing details are not held, so this and
        // the similar getters throw instead of returning defaults.
        throw new UnsupportedOperationException("Not supported for ManualSyncContext");
    }

    public String getOSVersion() {
        throw new UnsupportedOperationException("Not supported for ManualSyncContext");
    }

    public String getAccountId() {
        return accountId;
    }

    public SyncProviderConfiguration getConfiguration() {
        throw new UnsupportedOperationException("Not supported for ManualSyncContext");
    }

    public int getProfileID() {
        throw new UnsupportedOperationException("Not supported for ManualSyncContext");
    }

    public String getIntentAction() {
        throw new UnsupportedOperationException("Not supported for ManualSyncContext");
    }

    @Override
    public SyncEvent getSyncEvent() {
        // Builds a new event on each call, so two calls return distinct objects carrying the same
        // action string.
        return new ManualSyncEvent(syncAction);
    }

    public long getLastExecutedTime() {
        throw new UnsupportedOperationException("Not supported for ManualSyncContext");
    }

    public long getLastSyncTime() {
        throw new UnsupportedOperationException("Not supported for ManualSyncContext");
    }
}
