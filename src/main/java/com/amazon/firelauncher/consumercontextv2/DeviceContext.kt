/*
 * Holds the device facts that consumer context depends on, converts them to and from a
 * string-keyed map, and decides whether a stored entry still matches. serialize writes all nine
 * fields under the companion keys, and deserialize reads the same keys back, with a fallback only
 * for the sync time. isContextValid compares an invalidation map against the current values and
 * treats each absent key as a match.
 */
package com.amazon.firelauncher.consumercontextv2

data class DeviceContext(
        val buildId: String,
        val clientId: String,
        val clientVersion: String,
        val userAgent: String,
        val isKetEnabled: Boolean,
        val deviceDescriptorId: String,
        val isDemoMode: Boolean,
        val isWifiConnected: Boolean,
        val lastDeviceSyncTime: Long,
) : SerializableContext, ValidatableContext {

    /**
     * Values keep their Kotlin types (String, Boolean, Long), so deserialize can cast them
     * straight back.
     */
    override fun serialize(): Map<String, Any> {
        return mapOf(
                BUILD_ID_KEY to buildId,
                CLIENT_ID_KEY to clientId,
                CLIENT_VERSION_KEY to clientVersion,
                USER_AGENT_KEY to userAgent,
                IS_KET_ENABLED_KEY to isKetEnabled,
                DEVICE_DESCRIPTOR_ID_KEY to deviceDescriptorId,
                IS_DEMO_MODE_KEY to isDemoMode,
                IS_WIFI_CONNECTED_KEY to isWifiConnected,
                LAST_DEVICE_SYNC_TIME_KEY to lastDeviceSyncTime)
    }

    /**
     * Demo mode and Wi-Fi state are never compared here, and the keys are literal strings separate
     * from the companion constants used by serialize. An empty map returns true, because every
     * null short-circuits its clause to true.
     */
    override fun isContextValid(invalidationContext: Map<String, String>): Boolean {
        val buildId = invalidationContext["BUILD_ID"]
        val clientId = invalidationContext["CLIENT_ID"]
        val clientVersion = invalidationContext["CLIENT_VERSION"]
        val userAgent = invalidationContext["USER_AGENT"]
        val isKetEnabled = invalidationContext["IS_KET_DEVICE"]
        val deviceDescriptorId = invalidationContext["DEVICE_DESCRIPTOR_ID"]
        val lastDeviceSyncTime = invalidationContext["LAST_DEVICE_SYNC_TIME"]

        // A KET value other than exactly "true" or "false" parses to null, never equals the
        // Boolean, and invalidates. A non-numeric sync time makes toLong throw
        // NumberFormatException. The context stays valid while the sync time stored with the entry
        // is at or after this context's current one: current 1000 with stored 1200 is valid, with
        // stored 900 invalid. With the default -1, any stored time of zero or more is valid.
        return (buildId == null || buildId == this.buildId) &&
                (clientId == null || clientId == this.clientId) &&
                (clientVersion == null || clientVersion == this.clientVersion) &&
                (userAgent == null || userAgent == this.userAgent) &&
                (isKetEnabled == null || isKetEnabled.toBooleanStrictOrNull() == this.isKetEnabled) &&
                (deviceDescriptorId == null || deviceDescriptorId == this.deviceDescriptorId) &&
                (lastDeviceSyncTime == null || lastDeviceSyncTime.toLong() >= this.lastDeviceSyncTime)
    }

    companion object {
        const val BUILD_ID_KEY = "BUILD_ID"
        const val CLIENT_ID_KEY = "CLIENT_ID"
        const val CLIENT_VERSION_KEY = "CLIENT_VERSION"
        const val USER_AGENT_KEY = "USER_AGENT"
        const val IS_KET_ENABLED_KEY = "IS_KET_ENABLED"
        const val DEVICE_DESCRIPTOR_ID_KEY = "DEVICE_DESCRIPTOR_ID"
        const val IS_DEMO_MODE_KEY = "IS_DEMO_MODE"
        const val IS_WIFI_CONNECTED_KEY = "IS_WIFI_CONNECTED"
        const val LAST_DEVICE_SYNC_TIME_KEY = "LAST_DEVICE_SYNC_TIME"

        // Used when no sync time was stored
        const val DEFAULT_DEVICE_SYNC_TIME: Long = -1

        /**
         * Each cast throws ClassCastException when a key holds a value of another type, for
         * example a sync time stored as an Int rather than a Long.
         */
        fun deserialize(contexts: Map<String, Any?>): DeviceContext? {
            val buildId = contexts[BUILD_ID_KEY] as String?
            val clientId = contexts[CLIENT_ID_KEY] as String?
            val clientVersion = contexts[CLIENT_VERSION_KEY] as String?
            val userAgent = contexts[USER_AGENT_KEY] as String?
            val isKetEnabled = contexts[IS_KET_ENABLED_KEY] as Boolean?
            val deviceDescriptorId = contexts[DEVICE_DESCRIPTOR_ID_KEY] as String?
            val isDemoMode = contexts[IS_DEMO_MODE_KEY] as Boolean?
            val isWifiConnected = contexts[IS_WIFI_CONNECTED_KEY] as Boolean?
            val lastDeviceSyncTime = contexts[LAST_DEVICE_SYNC_TIME_KEY] as Long?

            val allNotNull = ConsumerContextUtils.allNotNull(buildId, clientId, clientVersion, userAgent, isKetEnabled, deviceDescriptorId, isDemoMode, isWifiConnected)

            // The sync time is not part of the allNotNull check, so a map without it still yields
            // a context with DEFAULT_DEVICE_SYNC_TIME in its place. The !! assertions below depend
            // on that check covering the other eight values.
            return if (allNotNull) {
                DeviceContext(
                        buildId!!,
                        clientId!!,
                        clientVersion!!,
                        userAgent!!,
                        isKetEnabled!!,
                        deviceDescriptorId!!,
                        isDemoMode!!,
                        isWifiConnected!!,
                        lastDeviceSyncTime ?: DEFAULT_DEVICE_SYNC_TIME)
            } else{
                // Returned when the allNotNull check fails, so callers get no partial context.
                null
            }
        }
    }
}
