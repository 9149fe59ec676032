package com.amazon.firelauncher.consumercontextv2

/**
 * Shared declarations for the serialized consumer contexts.
 */
object Contexts {
    /**
     * Marks a serialized context value. Such a value is a String, Boolean or Long, or null for an
     * absent field, since those are the types the context store persists.
     */
    @Target(AnnotationTarget.TYPE)
    @Retention(AnnotationRetention.SOURCE)
    @MustBeDocumented
    annotation class SupportedContextType
}
