/*
 * Chooses card filters and filter reasons from whether Alexa is usable in the consumer context.
 * When Alexa is usable, it returns one card-extra filter keyed on HIDE_WITH_ALEXA_ENABLED with the
 * value "true". Otherwise it returns a content-type filter for Alexa content.
 */
package com.amazon.firelauncher.domain.filter

import com.amazon.firelauncher.channels.filters.CardExtraFilter
import com.amazon.firelauncher.channels.filters.ContentTypeCardFilter
import com.amazon.firelauncher.consumercontextv2.ConsumerContext
import com.amazon.firelauncher.templatedatasources.Filterable
import com.amazon.firelauncher.templatedatasources.LauncherCard

class AlexaUsabilityFilterProvider : FilterProvider {

    override fun getCardFilters(consumerContext: ConsumerContext): Set<Filterable.Filter<LauncherCard>> {
        return if (consumerContext.alexaContext.isUsable)
            setOf(CardExtraFilter("HIDE_WITH_ALEXA_ENABLED", "true"))
        else
            setOf(ContentTypeCardFilter("CONTENT_TYPE_ALEXA"))
    }

    override fun getFilterReason(consumerContext: ConsumerContext): Set<Reason> {
        // The reason set mirrors the branch in getCardFilters: a usable Alexa gives an empty set,
        // and an unusable one gives ALEXA_UNUSABLE.
        return if (consumerContext.alexaContext.isUsable)
            emptySet()
        else
            setOf(Reason.ALEXA_UNUSABLE)
    }
}
