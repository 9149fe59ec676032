// Stand-in for the device sync framework (CSF): what a sync provider is asked about.
package com.amazon.sync.api;

public interface SyncContext {
    SyncEvent getSyncEvent();
}
