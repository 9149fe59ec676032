/*
 * Builds a fixed pair of inclusive filters for a reductive tab, ignoring the consumer context
 * entirely.
 */
package com.amazon.firelauncher.domain.filter

import com.amazon.firelauncher.consumercontextv2.ConsumerContext
import com.amazon.firelauncher.domain.filter.cardfilter.ContentTypeInclusiveFilter
import com.amazon.firelauncher.domain.filter.cardfilter.RecommendationInclusiveCardFilter
import com.amazon.firelauncher.templatedatasources.Filterable.Filter
import com.amazon.firelauncher.templatedatasources.LauncherCard

class ReductiveTabFilterProvider(private val allowedContentTypes: Set<String>) : FilterProvider {
    /**
     * Pairs a recommendation-card filter with a content-type filter built from the constructor's
     * allowedContentTypes; the set is rebuilt on every call.
     */
    override fun getCardFilters(consumerContext: ConsumerContext): Set<Filter<LauncherCard>> =
        setOf(RecommendationInclusiveCardFilter(), ContentTypeInclusiveFilter(allowedContentTypes))

    /**
     * The reason is reported unconditionally, matching the filters that are always returned.
     */
    override fun getFilterReason(consumerContext: ConsumerContext) = setOf(Reason.ACTIVE_REDUCTIVE_TAB_FILTER)
}
