/*
 * Turns the parental-control restrictions active in the consumer context into card filters and
 * reasons. Each strategy whose restriction string is among the context's restrictions is kept, and
 * the kept strategies are grouped by content type. Each group yields one filter and one reason. A
 * group made up entirely of onlyRecommendation strategies gets a
 * RecommendationAndContentTypeFilter. A group with any other strategy gets a composite OR of
 * card-level and item-level content-type filters. Both methods repeat the same select-and-group
 * steps, so a change to one must be mirrored in the other. If no strategy matches, both return
 * empty sets.
 */
package com.amazon.firelauncher.domain.filter

import com.amazon.firelauncher.channels.filters.CompositeOrFilter
import com.amazon.firelauncher.channels.filters.ContentTypeCardFilter
import com.amazon.firelauncher.channels.filters.ItemContentTypeFilter
import com.amazon.firelauncher.consumercontextv2.ConsumerContext
import com.amazon.firelauncher.legacy.RecommendationAndContentTypeFilter
import com.amazon.firelauncher.templatedatasources.Filterable
import com.amazon.firelauncher.templatedatasources.LauncherCard

/**
 * Provides filters to hide content from Parental Controls
 * @param filteringStrategies list of filtering strategies to match against [ParentalControlContext.restrictions] and apply to cards
 */
class ContentTypeRestrictionFilterProvider(
        /**
         * List of filtering strategies to match against [ParentalControlContext.restrictions] and apply to cards
         */
        private val filteringStrategies  : List<FilteringStrategy>
) : FilterProvider {

    override fun getCardFilters(consumerContext: ConsumerContext): Set<Filterable.Filter<LauncherCard>> {
        return filteringStrategies
                .filter { consumerContext.parentalControlContext.restrictions.contains(it.restriction) }
                .groupBy { it.contentType }
                .map {
                    // For example, strategies (R1, VIDEO, true) and (R2, VIDEO, false) with R1 and
                    // R2 both active form one VIDEO group, and the false entry makes it the
                    // composite filter.
                    if (it.value.all { obj: FilteringStrategy -> obj.onlyRecommendation }) {
                        RecommendationAndContentTypeFilter(it.key)
                    } else {
                        CompositeOrFilter<LauncherCard>(
                                ContentTypeCardFilter(it.key),
                                ItemContentTypeFilter(it.key)
                        )
                    }
                }.toSet()
    }

    override fun getFilterReason(consumerContext: ConsumerContext): Set<Reason> {
        return filteringStrategies
                .filter { consumerContext.parentalControlContext.restrictions.contains(it.restriction) }
                .groupBy { it.contentType }.map {
                    // Because toSet removes duplicates, any number of groups collapses to at most
                    // two distinct reasons.
                    if (it.value.all { obj: FilteringStrategy -> obj.onlyRecommendation }) {
                        // Recommendation only content is reported as a recommendations-only restriction
                        Reason.CONTENT_TYPE_RESTRICTION_RECS_ONLY
                    } else {
                        Reason.CONTENT_TYPE_RESTRICTION
                    }
                }.toSet()
    }
}
