/*
 * Keeps only cards that CardUtils classifies as recommendation cards; ReductiveTabFilterProvider
 * pairs it with a content-type filter.
 */
package com.amazon.firelauncher.domain.filter.cardfilter

import com.amazon.firelauncher.templatedatasources.Filterable.Filter
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firelauncher.utils.CardUtils

/**
 * A [Filter] of [LauncherCard] that allows the rec card
 */
class RecommendationInclusiveCardFilter : Filter<LauncherCard> {

    /**
     * Delegates the decision, including a null card, to CardUtils.isRecCard.
     */
    override fun shouldAllow(card: LauncherCard?): Boolean {
        return CardUtils.isRecCard(card)
    }

    override fun toString(): String = Filter.Utils.toString(this)
}
