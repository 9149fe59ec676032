/*
 * Builds content-type filters from the COR/PFM restrictions held by the injected
 * CorPfmRestrictionManager rather than from the consumer context, which getCardFilters takes but
 * does not read. Each restriction in the fixed table that the manager reports as restricted
 * becomes a composite OR of card-level and item-level content-type filters for its mapped type
 * string. Restrictions missing from the table never produce a filter here.
 */
package com.amazon.firelauncher.domain.filter

import com.amazon.firelauncher.channels.filters.CompositeOrFilter
import com.amazon.firelauncher.channels.filters.ContentTypeCardFilter
import com.amazon.firelauncher.channels.filters.ItemContentTypeFilter
import com.amazon.firelauncher.consumercontextv2.ConsumerContext
import com.amazon.firelauncher.restrictions.CorPfmRestrictionManager
import com.amazon.firelauncher.restrictions.CorPfmRestrictor
import com.amazon.firelauncher.templatedatasources.LauncherCard

class CorPfmRestrictionFilterProvider(
        private val corPfmRestrictionManager: CorPfmRestrictionManager
) : FilterProvider {

    override fun getCardFilters(consumerContext: ConsumerContext): Set<CompositeOrFilter<LauncherCard>> {
        // The manager is asked about every table entry on each call, so the result reflects its
        // state at call time.
        return RESTRICTION_TO_CONTENT_TYPE.filter { corPfmRestrictionManager.isRestricted(it.key) }
                .map {
                    CompositeOrFilter<LauncherCard>(
                            ContentTypeCardFilter(it.value),
                            ItemContentTypeFilter(it.value)
                    )
                }.toSet()
    }

    override fun getFilterReason(consumerContext: ConsumerContext): Set<Reason> {
        // COR/PFM restrictions report no filter reasons
        return emptySet()
    }

    companion object {
        /**
         * This table maps each restriction to the content-type string used by both filters. Adding
         * an entry here makes that restriction filterable.
         */
        private val RESTRICTION_TO_CONTENT_TYPE: Map<CorPfmRestrictor.Restriction, String> = mapOf(
                CorPfmRestrictor.Restriction.AUDIOBOOKS to "CONTENT_TYPE_AUDIOBOOK",
                CorPfmRestrictor.Restriction.NEWSSTAND to "CONTENT_TYPE_NEWSSTAND",
                CorPfmRestrictor.Restriction.VIDEOS to "CONTENT_TYPE_VIDEO",
                CorPfmRestrictor.Restriction.MUSIC to "CONTENT_TYPE_MUSIC",
                CorPfmRestrictor.Restriction.GAMES to "CONTENT_TYPE_GAMES",
                CorPfmRestrictor.Restriction.BOOKS to "CONTENT_TYPE_BOOKS"
        )
    }
}
