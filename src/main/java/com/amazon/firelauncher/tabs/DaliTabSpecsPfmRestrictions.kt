package com.amazon.firelauncher.tabs

import com.amazon.firecard.utility.FireLog

/**
 * Class that generates a set of the TabSpec targets to filter from the supplied FIRE_OS pfm.
 */
class DaliTabSpecsPfmRestrictions {
    companion object {
        private val TAG = FireLog.getTag(DaliTabSpecsPfmRestrictions::class.java)

        // Map of PFM to Tab Spec Restriction Strings.
        private val tabSpecRestrictionsByPfm = hashMapOf<String, List<String>>(
                Pair("ATVPDKIKX0DER", emptyList()),
                Pair("A1F83G8C2ARO7P", emptyList()),
                Pair("A1PA6795UKMFR9", emptyList()),
                Pair("A2EUQ1WTGCTBG2", listOf("FOR_YOU_LISTEN")),
                Pair("A1VC38T7YXB528", emptyList()),
                Pair("A13V1IB3VIYZZH", listOf("FOR_YOU_LISTEN")),
                Pair("APJ6JRA9NG5V4", listOf("FOR_YOU_LISTEN")),
                Pair("A1RKKUPIHCS9HS", listOf("FOR_YOU_LISTEN")),
                Pair("A1AM78C64UM0Y8", listOf("FOR_YOU_LISTEN")),
                Pair("A2Q3Y263D00KWC", listOf("FOR_YOU_LISTEN")),
                Pair("A21TJRUUN4KGV", listOf("FOR_YOU_LISTEN")),
                Pair("A39IBJ37TRP1C6", listOf("FOR_YOU_LISTEN")),
                Pair("A1805IZSGTT6HS", listOf("FOR_YOU_LISTEN", "FOR_YOU_READ", "FOR_YOU_GAMES", "FOR_YOU_WATCH")),
                Pair("AAHKV2X7AFYLW", listOf("FOR_YOU_LISTEN", "FOR_YOU_READ", "FOR_YOU_GAMES", "FOR_YOU_WATCH"))
        )

        // Default value to represent that Tab Experience is enabled
        private var isTabExperienceEnabled = true
        /**
         * Takes a given pfm and returns a List of Tab target IDs to filter.
         * Unknown pfms filter every tab target.
         */
        fun tabTargetsToFilterFromPfm(pfm: String) : List<String> {
            val tabTargetsToFilter: List<String>

            // An unknown pfm filters all four targets, so isTabExperienceEnabledForPfm returns
            // false for it.
            if (!tabSpecRestrictionsByPfm.containsKey(pfm)) {
                tabTargetsToFilter = listOf("FOR_YOU_LISTEN", "FOR_YOU_READ", "FOR_YOU_GAMES", "FOR_YOU_WATCH") //DEFAULT BEHAVIOR
            } else {
                if (FireLog.isLoggable(TAG, FireLog.INFO)) {
                    FireLog.i(TAG, "pfm $pfm")
                }
                // The fallback is unreachable for the listed keys, because containsKey passed and
                // no value in the map is null.
                tabTargetsToFilter = tabSpecRestrictionsByPfm[pfm] ?: emptyList()
            }
            return tabTargetsToFilter
        }

        /**
         * Also overwrites the stored flag with the result for the last pfm checked.
         */
        fun isTabExperienceEnabledForPfm(pfm: String) : Boolean {
            // Total possible tab targets is 4
            isTabExperienceEnabled = (tabTargetsToFilterFromPfm(pfm).size < 4)
            return isTabExperienceEnabled
        }
    }
}
