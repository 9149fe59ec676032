/*
 * Holds one card impression and builds a "Card Impression" CardEngagementMetric from it on demand.
 * The metric carries the card's content id and, if a filter selection was given, the formatted
 * filter ids.
 */
package com.amazon.firelauncher.metrics

import android.content.Context
import com.amazon.firelauncher.metrics.engagement.CardEngagementMetric
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firelauncher.ui.FilterSelection
import com.amazon.firelauncher.utils.CardUtils
import com.amazon.firemetrics.engagement.EngagementMetric

/**
 * Holds data for an individual card impression
 */
class DaliImpression(val id: String,
                     val applicationContext: Context,
                     val card: LauncherCard,
                     val cardPosition: Int,
                     private val tabPage: String,
                     val pageIndex: Int,
                     private val filterSelection: FilterSelection? = null
                     ) {
    /**
     * Each call builds a new metric object.
     */
    fun createEngagementMetric(): EngagementMetric {
        val engagementMetric: EngagementMetric = CardEngagementMetric(
                "Card Impression", applicationContext, tabPage, pageIndex, card, cardPosition)
        engagementMetric.setContentId(CardUtils.getContentId(card))
        // Uses the selection captured when this impression was constructed, not any later
        // selection state.
        val mappedFilter = DaliEngagementMetricUtils.formatFilterSelectionState(filterSelection)
        if (mappedFilter.isNotEmpty()) {
            engagementMetric.setAsinLinkParams(mappedFilter)
        }
        return engagementMetric
    }
}
