/*
 * Holds the parental control settings and converts them to and from a flat map, turning each list
 * into one comma-joined string. deserialize returns a context only when all four keys are present
 * with the expected types, and otherwise returns null. isContextValid compares this context with a
 * string map of invalidation attributes and checks only the enabled flag, the mature-content flag
 * and the blocked-types hash, so restrictions never affect validity.
 */
package com.amazon.firelauncher.consumercontextv2

import com.amazon.firelauncher.InvalidationContextAttributes

/**
 * Parental Control Context
 *
 * @property isEnabled
 * @property isMatureContentBlocked
 * @property blockedContentTypes
 * @property restrictions
 */
data class ParentalControlContext(val isEnabled: Boolean, val isMatureContentBlocked: Boolean, val blockedContentTypes: List<String>, val restrictions: List<String>) :
    SerializableContext, ValidatableContext {

    companion object {
        const val IS_PC_ENABLED_KEY = "IS_PC_ENABLED"
        const val IS_MATURE_CONTENT_BLOCKED_KEY = "IS_MATURE_CONTENT_BLOCKED"
        const val BLOCKED_CONTENT_TYPES_KEY = "BLOCKED_CONTENT_TYPES"
        const val STRING_LIST_SEPARATOR = ","
        const val RESTRICTIONS_KEY = "RESTRICTIONS"

        /**
         * Deserialize ParentalControl Context
         *
         * @param contexts Map<String, Any> of contexts
         * @return [ParentalControlContext]
         */
        fun deserialize(contexts: Map<String, Any?>): ParentalControlContext? {
            // These are safe casts, so a value of the wrong type gives null instead of throwing.
            val isPcEnabled = contexts[IS_PC_ENABLED_KEY] as? Boolean
            val isMatureContentBlocked = contexts[IS_MATURE_CONTENT_BLOCKED_KEY] as? Boolean
            val blockedContentTypesRaw = contexts[BLOCKED_CONTENT_TYPES_KEY] as? String
            val restrictionsRaw = contexts[RESTRICTIONS_KEY] as? String

            // If any key is missing or has the wrong type, the whole context is rejected and no
            // partial object is built.
            if (isPcEnabled == null || isMatureContentBlocked == null || blockedContentTypesRaw == null || restrictionsRaw == null) return null

            // An empty string becomes an empty list, because "".split(",") would give [""]. This
            // keeps a round trip intact: emptyList() serializes to "" and comes back as
            // emptyList().
            val blockedContentTypes = if (blockedContentTypesRaw.isEmpty()) emptyList() else blockedContentTypesRaw.split(STRING_LIST_SEPARATOR)
            val restrictions = if (restrictionsRaw.isEmpty()) emptyList() else restrictionsRaw.split(STRING_LIST_SEPARATOR)

            return ParentalControlContext(isPcEnabled, isMatureContentBlocked, blockedContentTypes, restrictions)
        }
    }

    /**
     * For example, blockedContentTypes ["A","B"] is stored as "A,B", and deserialize splits it
     * back into two elements.
     */
    override fun serialize(): Map<String, Any> =
        mapOf(
            IS_PC_ENABLED_KEY to isEnabled,
            IS_MATURE_CONTENT_BLOCKED_KEY to isMatureContentBlocked,
            BLOCKED_CONTENT_TYPES_KEY to blockedContentTypes.joinToString(STRING_LIST_SEPARATOR),
            RESTRICTIONS_KEY to restrictions.joinToString(STRING_LIST_SEPARATOR)
        )

    /**
     * This is used to check if paired [ParentalControlContext] is valid.
     * A missing key is treated as valid. The rules are:
     * IS_PC_ENABLED == isEnabled
     * IS_MATURE_CONTENT_BLOCKED == isMatureContentBlocked
     * HashCode from blockedContentTypes list == BLOCKED_CONTENT_TYPES
     *
     * @param invalidationContext
     * @return [Boolean] Indicates if paired context is valid.
     */
    override fun isContextValid(invalidationContext: Map<String, String>): Boolean {
        val isEnabled = invalidationContext[IS_PC_ENABLED_KEY]
        val isMatureContentBlocked = invalidationContext[IS_MATURE_CONTENT_BLOCKED_KEY]
        val blockedContentTypes = invalidationContext[BLOCKED_CONTENT_TYPES_KEY]
        // toBooleanStrictOrNull accepts only "true" or "false". A value such as "TRUE" gives null,
        // which never equals this context's flag, so the context is reported invalid. The
        // blocked-types value must equal the string from getHashCodeFromList exactly.
        return (isEnabled == null || isEnabled.toBooleanStrictOrNull() == this.isEnabled) &&
            (isMatureContentBlocked == null || isMatureContentBlocked.toBooleanStrictOrNull() == this.isMatureContentBlocked) &&
            (blockedContentTypes == null || blockedContentTypes == InvalidationContextAttributes.getHashCodeFromList(this.blockedContentTypes))
    }
}
