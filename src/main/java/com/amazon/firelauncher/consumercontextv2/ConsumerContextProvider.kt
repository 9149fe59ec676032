package com.amazon.firelauncher.consumercontextv2

import kotlinx.coroutines.flow.Flow

/**
 * Generic consumer context provider. Used to decouple feature implementations from downstream
 * libraries.
 */
public interface ConsumerContextProvider<T> {

    /** Flow of observed consumer context possibly in a loading state. */
    public val context: Flow<ContextState<T>>
}
