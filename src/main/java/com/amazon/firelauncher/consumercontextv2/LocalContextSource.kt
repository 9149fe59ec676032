package com.amazon.firelauncher.consumercontextv2

import kotlinx.coroutines.flow.Flow

/**
 * Source of consumer context that can be observed and updated.
 */
interface LocalContextSource {

    /**
     * Collected to observe the context state as it is updated.
     */
    val context: Flow<ContextState<ConsumerContext>>

    fun updateContext(contextState: ContextState<ConsumerContext>)
}
