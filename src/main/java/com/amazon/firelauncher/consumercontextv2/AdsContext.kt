/*
 * Holds advertising settings, writes them to a key-value map with serialize and rebuilds them with
 * deserialize, which returns null when a required entry is absent or has the wrong type.
 * isContextValid checks the fields against string values from an invalidation map, and a key that
 * is absent counts as a match.
 */
package com.amazon.firelauncher.consumercontextv2

import kotlin.text.toBooleanStrictOrNull

data class AdsContext(
    val advertisingId: String,
    val optOut: Boolean,
    val isDtcpEnabled: Boolean,
    val otadStatus: String,
    val otadEligibility: String,
    val sisId: String?
) : SerializableContext, ValidatableContext {

    /**
     * The companion constants supply the keys, so deserialize reads the same entries this writes,
     * and sisId can be stored as null.
     */
    override fun serialize(): Map<String, Any?> = mapOf(
        ADVERTISING_ID_KEY to advertisingId,
        OPT_OUT_KEY to optOut,
        IS_DTCP_ENABLED_KEY to isDtcpEnabled,
        OTAD_STATUS_KEY to otadStatus,
        OTAD_ELIGIBILITY_KEY to otadEligibility,
        SIS_ID_KEY to sisId
    )

    /**
     * Each key present in [invalidationContext] must match this context; boolean values that
     * are not strictly "true" or "false" count as a mismatch.
     */
    override fun isContextValid(invalidationContext: Map<String, String>) =
        (invalidationContext[ADVERTISING_ID_KEY]?.let { it == advertisingId } ?: true) &&
            (invalidationContext["IS_OPT_OUT"]?.let { it.toBooleanStrictOrNull() == optOut } ?: true) &&
            (invalidationContext[IS_DTCP_ENABLED_KEY]?.let { it.toBooleanStrictOrNull() == isDtcpEnabled } ?: true) &&
            (invalidationContext[SIS_ID_KEY]?.let { it == sisId } ?: true)

    companion object {
        const val ADVERTISING_ID_KEY = "ADVERTISING_ID"
        const val OPT_OUT_KEY = "OPT_OUT"
        const val IS_DTCP_ENABLED_KEY = "IS_DTCP_ENABLED"
        const val OTAD_STATUS_KEY = "OTAD_STATUS"
        const val OTAD_ELIGIBILITY_KEY = "OTAD_ELIGIBILITY"
        const val SIS_ID_KEY = "SIS_ID"

        // The safe casts turn a wrongly typed value into null instead of throwing. For example,
        // the String "true" under OPT_OUT_KEY makes this return null.
        fun deserialize(contexts: Map<String, Any?>): AdsContext? {
            val advertisingId = contexts[ADVERTISING_ID_KEY] as? String
            val optOut = contexts[OPT_OUT_KEY] as? Boolean
            val isDtcpEnabled = contexts[IS_DTCP_ENABLED_KEY] as? Boolean
            val otadStatus = contexts[OTAD_STATUS_KEY] as? String
            val otadEligibility = contexts[OTAD_ELIGIBILITY_KEY] as? String
            val sisId = contexts[SIS_ID_KEY] as? String

            // sisId is not part of this check, so a missing or non-String sisId still gives a
            // context whose sisId is null.
            return if (ConsumerContextUtils.allNotNull(advertisingId, optOut, isDtcpEnabled, otadStatus, otadEligibility)) {
                AdsContext(advertisingId!!, optOut!!, isDtcpEnabled!!, otadStatus!!, otadEligibility!!, sisId)
            } else {
                null
            }
        }
    }
}
