// Stand-in for the device sync framework (CSF): a provider the framework asks whether a sync is needed;
// null means none.
package com.amazon.sync.api;

public interface SyncProvider {
    SyncRequestInfo checkSyncNeeded(SyncContext syncContext, SyncAttributeStore attributeStore);
}
