package com.amazon.firelauncher.consumercontextv2

import com.amazon.firelauncher.InvalidationContextAttributes

/**
 * Recency Context
 *
 * @property recency
 */
data class RecencyContext(val recency: List<String>) : SerializableContext, ValidatableContext {

    companion object {
        const val RECENCY_KEY = "RECENCY"
        const val STRING_LIST_SEPARATOR = ","

        /**
         * Deserialize Recency Context
         *
         * @param contexts Map<String, Any> of contexts
         * @return [RecencyContext]
         */
        fun deserialize(contexts: Map<String, Any?>): RecencyContext? {
            // A missing key returns null, but a present value that is not a String throws
            // ClassCastException.
            val recency = contexts[RECENCY_KEY] as String?

            return if (recency != null) RecencyContext(if (recency.isEmpty()) emptyList() else recency.split(STRING_LIST_SEPARATOR)) else null
        }
    }

    override fun serialize(): Map<String, Any> = mapOf(RECENCY_KEY to recency.joinToString(STRING_LIST_SEPARATOR))

    /**
     * This is used to check if paired RecencyContext is valid.
     * A missing key is treated as valid. The rule is:
     * HashCode from recency list == RECENCY_LIST
     *
     * @param invalidationContext
     * @return [Boolean] Indicates if paired context is valid.
     */
    override fun isContextValid(invalidationContext: Map<String, String>): Boolean {
        // Invalidation reads the key "RECENCY_LIST", not RECENCY_KEY ("RECENCY").
        val recency = invalidationContext["RECENCY_LIST"]
        return recency == null || recency == InvalidationContextAttributes.getHashCodeFromList(this.recency)
    }
}
