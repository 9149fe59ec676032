// Stand-in for the device sync framework (CSF): the configuration a sync provider is registered with.
package com.amazon.sync.api;

public interface SyncProviderConfiguration {
}
