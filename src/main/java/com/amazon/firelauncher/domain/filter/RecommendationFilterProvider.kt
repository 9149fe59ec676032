/*
 * Supplies the recommendation-setting card filters and their reason, both decided by the same
 * isRecommendationEnabled flag so the two results always agree.
 */
package com.amazon.firelauncher.domain.filter

import com.amazon.firelauncher.channels.filters.RecommendationCardFilter
import com.amazon.firelauncher.consumercontextv2.ConsumerContext

class RecommendationFilterProvider : FilterProvider {

    override fun getCardFilters(consumerContext: ConsumerContext): Set<RecommendationCardFilter> =
        if (consumerContext.settingsContext.isRecommendationEnabled) {
            emptySet()
        } else {
            // With recommendations turned off, a single RecommendationCardFilter is returned; when
            // they are enabled, no filter is added.
            setOf(RecommendationCardFilter())
        }

    override fun getFilterReason(consumerContext: ConsumerContext) =
        if (consumerContext.settingsContext.isRecommendationEnabled) {
            emptySet()
        } else {
            setOf(Reason.RECOMMENDATION_DISABLED)
        }
}
