package com.amazon.firelauncher.consumercontextv2

/**
 * Sealed class to represent the loading state for a Context
 */
sealed class ContextState<T> {
    /** State to represent a loading context, with the missing fields
     * */
    data class Loading<T>(val missingFields: Set<String>) : ContextState<T>()

    /** State to represent a loaded context
     * */
    data class Loaded<T>(val context: T) : ContextState<T>()
}
