/*
 * Turns the launcher's consumer context into the v2 CardConsumer model from the card consumer API.
 * getCardConsumer first checks account registration and only then sends each sub-context through
 * its own private builder, which copies fields one to one into the same-named v2 builder. The
 * helpers keep no state; the only shared value is the recency type constant. Two standalone
 * helpers, locale normalization and an all-not-null check, sit beside the conversion and are not
 * called by it.
 */
package com.amazon.firelauncher.consumercontextv2

import com.amazon.firecard.consumerapi.model.v2.CardConsumer
import com.amazon.firecard.consumerapi.model.v2.RecentlyUsedItem

/**
 * Utility class to help with conversion of context objects to a cards consumer object.
 */
class ConsumerContextUtils {
    companion object {
        /**
         * Every recency entry gets this type tag, whatever its id value.
         */
        const val RECENCY_ITEM_TYPE_ASIN: String = "ASIN"

        /**
         * Builds a CardConsumer out of available consumer context information.
         * This will return null if the account is unregistered.
         */
        fun getCardConsumer(consumerContext: ConsumerContext): CardConsumer? {
            // Binding the subject lets the Registered branch smart-cast it, which
            // buildAccountContext needs; an Unregistered account yields null, so no other context
            // is read or built.
            return when (val accountContext = consumerContext.accountContext) {
                is AccountContext.Unregistered -> null
                is AccountContext.Registered ->
                    CardConsumer.builder()
                        .accountContext(buildAccountContext(accountContext))
                        .adsContext(buildAdsContext(consumerContext.adsContext))
                        .deviceContext(buildDeviceContext(consumerContext.deviceContext))
                        .localeContext(buildLocaleContext(consumerContext.localeContext))
                        .recencyContext(buildRecencyContext(consumerContext.recencyContext))
                        .parentalControlContext(
                            buildParentalControlContext(consumerContext.parentalControlContext)
                        )
                        .settingsContext(
                            buildSettingsContext(consumerContext.settingsContext)
                        )
                        .build()
            }
        }

        /**
         * The fully qualified return types keep the v2 API classes apart from the same-named
         * context types in this package; note preferredMarketplaceId feeds preferredMarketplace.
         */
        private fun buildAccountContext(registered: AccountContext.Registered):
            com.amazon.firecard.consumerapi.model.v2.AccountContext =
            com.amazon.firecard.consumerapi.model.v2.AccountContext.builder()
                .countryOfResidence(registered.countryOfResidence)
                .preferredMarketplace(registered.preferredMarketplaceId)
                .build()

        private fun buildAdsContext(context: AdsContext):
            com.amazon.firecard.consumerapi.model.v2.AdsContext =
            com.amazon.firecard.consumerapi.model.v2.AdsContext.builder()
                .sisId(context.sisId)
                .isDtcpEnabled(context.isDtcpEnabled)
                .optOut(context.optOut)
                .advertisingId(context.advertisingId)
                .build()

        private fun buildDeviceContext(context: DeviceContext):
            com.amazon.firecard.consumerapi.model.v2.DeviceContext =
            com.amazon.firecard.consumerapi.model.v2.DeviceContext.builder()
                .buildId(context.buildId)
                .isKetEnabled(context.isKetEnabled)
                .userAgent(context.userAgent)
                .clientVersion(context.clientVersion)
                .clientId(context.clientId)
                .deviceDescriptorId(context.deviceDescriptorId)
                .build()

        private fun buildLocaleContext(context: LocaleContext):
            com.amazon.firecard.consumerapi.model.v2.LocaleContext =
            com.amazon.firecard.consumerapi.model.v2.LocaleContext.builder()
                .locale(context.locale)
                .build()

        /**
         * The map keeps the source order and makes one item per entry, so ["B1","B2"] gives two
         * items with ids B1 and B2, each typed ASIN; an empty recency list gives an empty
         * recencyList.
         */
        private fun buildRecencyContext(context: RecencyContext):
            com.amazon.firecard.consumerapi.model.v2.RecencyContext =
            com.amazon.firecard.consumerapi.model.v2.RecencyContext.builder()
                .recencyList(context.recency.map { asin ->
                    RecentlyUsedItem.builder()
                        .id(asin)
                        .type(RECENCY_ITEM_TYPE_ASIN)
                        .build()
                })
                .build()

        /**
         * blockedContentTypes is handed over as is, with no filtering or copying here.
         */
        private fun buildParentalControlContext(context: ParentalControlContext):
            com.amazon.firecard.consumerapi.model.v2.ParentalControlContext =
            com.amazon.firecard.consumerapi.model.v2.ParentalControlContext.builder()
                .isEnabled(context.isEnabled)
                .isMatureContentBlocked(context.isMatureContentBlocked)
                .blockedContentTypes(context.blockedContentTypes)
                .build()

        private fun buildSettingsContext(context: SettingsContext):
            com.amazon.firecard.consumerapi.model.v2.SettingsContext =
            com.amazon.firecard.consumerapi.model.v2.SettingsContext.builder()
                .isRecommendationEnabled(context.isRecommendationEnabled)
                .build()

        /**
         * Normalize locale string, i.e. fr-FR to fr_FR.
         * For other unsupported formats, just passing in the original string.
         */
        fun convertLocaleString(locale: String): String {
            // matches must cover the whole string, so only the exact two-lowercase, hyphen,
            // two-uppercase shape qualifies: "fr-FR" passes, while "en-us", "zh-Hant-TW" and
            // "fr_FR" do not.
            return if (locale.matches(Regex("[a-z]{2}-[A-Z]{2}"))) {
                // The pattern allows exactly one hyphen, so this yields "fr_FR" from "fr-FR".
                locale.replace("-", "_")
            } else {
                // Anything that does not match, including an empty string, is returned unchanged.
                locale
            }
        }

        /**
         * Returns true when all elements passed in are not null
         */
        fun allNotNull(vararg elements: Any?): Boolean {
            // all is true on an empty array, so a call with no arguments returns true;
            // allNotNull(a, null) returns false.
            return elements.all { it != null }
        }
    }
}
