package com.amazon.firelauncher.consumercontextv2

import kotlinx.coroutines.flow.Flow

/**
 * Any client wishing to listen for consumer context changes should implement this interface to
 * pass to ContextSyncModuleProvider
 */
public interface ConsumerContextRepository {
    /** Flow of consumer context possibly in a loading state */
    public val context: Flow<ContextState<ConsumerContext>>
}
