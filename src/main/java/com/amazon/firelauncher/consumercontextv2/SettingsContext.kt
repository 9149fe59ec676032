/*
 * Holds the recommendation setting and converts it to and from a one-entry map.
 */
package com.amazon.firelauncher.consumercontextv2

/**
 * Settings context
 * */
data class SettingsContext(
    val isRecommendationEnabled: Boolean
) : SerializableContext, ValidatableContext {

    override fun serialize() =
        mapOf(IS_RECOMMENDATION_ENABLED_KEY to isRecommendationEnabled)

    /**
     * An absent key means valid; otherwise the text must be exactly "true" or "false" and match,
     * so "TRUE" is invalid.
     */
    override fun isContextValid(invalidationContext: Map<String, String>) =
        invalidationContext[IS_RECOMMENDATION_ENABLED_KEY]?.let { it.toBooleanStrictOrNull() == isRecommendationEnabled } ?: true

    companion object {
        const val IS_RECOMMENDATION_ENABLED_KEY = "IS_RECOMMENDATION_ENABLED"
        /**
         * Null unless the entry is a Boolean.
         */
        fun deserialize(contexts: Map<String, Any?>) =
            (contexts[IS_RECOMMENDATION_ENABLED_KEY] as? Boolean)?.let { SettingsContext(it) }
    }
}
