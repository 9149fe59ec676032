// Stand-in for the device sync framework (CSF): the event that started a sync check.
package com.amazon.sync.api;

public interface SyncEvent {
    String getAction();

    boolean isPeriodic();
}
