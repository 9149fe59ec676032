/*
 * Models the account state as either a registered account with ID, residence country and
 * marketplace, or unregistered, and converts it to and from a flat key map. Both variants
 * serialize to the same three keys, with nulls for the unregistered case, so deserialize restores
 * either variant from its own output.
 */
package com.amazon.firelauncher.consumercontextv2

sealed class AccountContext : SerializableContext {

    data class Registered(
        val accountId: String,
        val countryOfResidence: String,
        val preferredMarketplaceId: String
    ) : ValidatableContext, AccountContext() {

        override fun serialize(): Map<String, Any?> {
            return mapOf(
                ACCOUNT_ID_KEY to accountId,
                COUNTRY_OF_RESIDENCE_KEY to countryOfResidence,
                PREFERRED_MARKETPLACE_KEY to preferredMarketplaceId
            )
        }

        /**
         * Checks only the keys that are present: the ID under ACCOUNT_ID, the country under COR
         * and the marketplace under PFM, which differ from the serialize keys. A map holding just
         * COR=US passes for any account in US; an empty map always passes.
         */
        override fun isContextValid(
            invalidationContext: Map<String, String>
        ): Boolean {
            val accountId = invalidationContext[ACCOUNT_ID_KEY]
            val cor = invalidationContext["COR"]
            val marketplace = invalidationContext["PFM"]

            return (accountId == null || this.accountId == accountId) &&
                    (cor == null || this.countryOfResidence == cor) &&
                    (marketplace == null || this.preferredMarketplaceId == marketplace)
        }
    }

    object Unregistered : AccountContext() {

        override fun serialize(): Map<String, Any?> {
            return mapOf(
                ACCOUNT_ID_KEY to null,
                COUNTRY_OF_RESIDENCE_KEY to null,
                PREFERRED_MARKETPLACE_KEY to null
            )
        }
    }

    companion object {
        const val ACCOUNT_ID_KEY = "ACCOUNT_ID"
        const val COUNTRY_OF_RESIDENCE_KEY = "COUNTRY_OF_RESIDENCE"
        const val PREFERRED_MARKETPLACE_KEY = "PREFERRED_MARKETPLACE"

        /**
         * A missing ID yields Unregistered, an ID without both country and marketplace yields
         * null, and a non-String value fails the cast with an exception.
         */
        fun deserialize(contexts: Map<String, Any?>): AccountContext? {
            val accountId = contexts[ACCOUNT_ID_KEY] as String?
            val countryOfResidence = contexts[COUNTRY_OF_RESIDENCE_KEY] as String?
            val marketplace = contexts[PREFERRED_MARKETPLACE_KEY] as String?

            return when {
                accountId == null -> Unregistered
                countryOfResidence != null && marketplace != null -> Registered(
                    accountId,
                    countryOfResidence,
                    marketplace
                )

                else -> null
            }
        }
    }
}
