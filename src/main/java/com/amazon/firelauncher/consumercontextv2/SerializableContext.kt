package com.amazon.firelauncher.consumercontextv2

/**
 * An interface that exposes a getter for pollable context
 * */
interface SerializableContext {
    /**
     * Each value must be of a type allowed by Contexts.SupportedContextType.
     */
    fun serialize(): Map<String, @Contexts.SupportedContextType Any?>
}
