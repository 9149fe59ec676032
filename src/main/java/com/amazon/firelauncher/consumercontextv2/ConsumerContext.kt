package com.amazon.firelauncher.consumercontextv2

import androidx.annotation.Keep

/**
 * Encapsulates consumer information
 *
 * @property accountContext Data pertaining to the accounts profile(s)
 * @property deviceContext Data pertaining to the device's profile(s)
 * @property localeContext Data pertaining to the location where this device is being used
 * @property recencyContext Data pertaining to recency
 * @property adsContext Data pertaining to Amazon's Ads programming
 * @property settingsContext Settings data that can be expressed as primitives
 * @property parentalControlContext Data pertaining to Amazon's Parental Controls feature
 * @property alexaContext Data pertaining to Amazon's Alexa feature
 */
@Keep
public data class ConsumerContext(
    val accountContext: AccountContext,
    val deviceContext: DeviceContext,
    val localeContext: LocaleContext,
    val recencyContext: RecencyContext,
    val adsContext: AdsContext,
    val settingsContext: SettingsContext,
    val parentalControlContext: ParentalControlContext,
    val alexaContext: AlexaContext,
) : SerializableContext {
    /** @suppress */
    override fun serialize() =
        accountContext.serialize() +
            deviceContext.serialize() +
            localeContext.serialize() +
            recencyContext.serialize() +
            adsContext.serialize() +
            settingsContext.serialize() +
            parentalControlContext.serialize() +
            alexaContext.serialize()

    /**
     * These sub-contexts read from one flat map. The serialize above merges maps with plus, where
     * a later map wins on a duplicate key. Keys must therefore be distinct across sub-contexts, or
     * one context's value overwrites another's.
     */
    public companion object {
        /** @suppress */
        public fun deserialize(contexts: Map<String, Any?>): ConsumerContext? {
            // Each sub-context is parsed in full, even when an earlier one already came back null.
            val accountContext = AccountContext.deserialize(contexts)
            val deviceContext = DeviceContext.deserialize(contexts)
            val localeContext = LocaleContext.deserialize(contexts)
            val recencyContext = RecencyContext.deserialize(contexts)
            val adsContext = AdsContext.deserialize(contexts)
            val settingsContext = SettingsContext.deserialize(contexts)
            val parentalControlContext = ParentalControlContext.deserialize(contexts)
            val alexaContext = AlexaContext.deserialize(contexts)

            return when {
                // All or nothing. If any single sub-context is missing, the whole result is null.
                // For example, a map with every key except the three Alexa keys returns null, not
                // a partial ConsumerContext.
                accountContext != null &&
                    deviceContext != null &&
                    localeContext != null &&
                    recencyContext != null &&
                    adsContext != null &&
                    settingsContext != null &&
                    parentalControlContext != null &&
                    alexaContext != null ->
                    ConsumerContext(
                        accountContext,
                        deviceContext,
                        localeContext,
                        recencyContext,
                        adsContext,
                        settingsContext,
                        parentalControlContext,
                        alexaContext,
                    )
                else -> null
            }
        }
    }
}
