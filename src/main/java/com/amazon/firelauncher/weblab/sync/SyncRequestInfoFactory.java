/*
 * Creates the SyncRequestInfo that a policy returns when it wants a sync.
 */
package com.amazon.firelauncher.weblab.sync;

import com.amazon.sync.api.SyncRequestInfo;

/**
 * Factory for SyncRequestInfo.
 */
interface SyncRequestInfoFactory {
    SyncRequestInfo createSyncRequestInfo();
}
