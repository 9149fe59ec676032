package com.amazon.firelauncher.domain.filter

import com.amazon.firelauncher.channels.filters.CardExtraFilter
import com.amazon.firelauncher.consumercontextv2.ConsumerContext

/**
 * Provides filters to hide content from Parental Controls
 */
class ParentalControlFilterProvider : FilterProvider {
    override fun getCardFilters(consumerContext: ConsumerContext): Set<CardExtraFilter> {
        // Enabled parental controls filter every card flagged to hide unconditionally, without
        // looking at content-type restrictions. The flag is the string "true", as cloud card
        // extras are strings.
        return if (consumerContext.parentalControlContext.isEnabled) {
            setOf(CardExtraFilter(
                    "HIDE_ON_PARENTAL_CONTROLS_UNCONDITIONALLY",
                    "true")
            )
        } else {
            emptySet()
        }
    }

    override fun getFilterReason(consumerContext: ConsumerContext): Set<Reason> {
        // The reason follows the same isEnabled check as the filter.
        return if (consumerContext.parentalControlContext.isEnabled)
            setOf(Reason.PARENTAL_CONTROLS_RESTRICTION)
        else
            emptySet()
    }
}
