package com.amazon.firelauncher.weblab.sync;

import com.amazon.sync.api.SyncRequestInfo;

/**
 * Factory for creating SyncRequestInfo in the form that the CSF SyncManager expects.
 */
final class CsfSyncRequestInfoFactory implements SyncRequestInfoFactory {
    @Override
    public SyncRequestInfo createSyncRequestInfo() {
        // Returns a new instance on every call, because callers change the result (expedited flag,
        // extras).
        return new SyncRequestInfo();
    }
}
