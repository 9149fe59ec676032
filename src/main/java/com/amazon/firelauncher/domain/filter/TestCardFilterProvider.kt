package com.amazon.firelauncher.domain.filter

import com.amazon.firelauncher.consumercontextv2.ConsumerContext
import com.amazon.firelauncher.templatedatasources.Filterable.Filter
import com.amazon.firelauncher.templatedatasources.LauncherCard

/**
 * A test only card filter provider, so that specific cards can be filtered in app.
 */
class TestCardFilterProvider : FilterProvider {
    companion object {
        /**
         * Held in the companion, so one filter is shared by every instance of this provider.
         */
        private var testCardFilter: Set<Filter<LauncherCard>> = emptySet()

        /**
         * Set a card filter to this test card filter provider.
         */
        fun setFilter(filter: Filter<LauncherCard>) {
            // Replaces any earlier filter rather than adding to it.
            testCardFilter = setOf(filter)
        }
    }

    override fun getCardFilters(consumerContext: ConsumerContext) = testCardFilter

    /**
     * A reason is reported only after setFilter has been called.
     */
    override fun getFilterReason(consumerContext: ConsumerContext) =
        if (testCardFilter.isEmpty()) {
            emptySet()
        } else {
            setOf(Reason.TEST_CARD_FILTER)
        }
}
