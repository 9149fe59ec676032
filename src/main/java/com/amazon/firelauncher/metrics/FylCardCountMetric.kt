package com.amazon.firelauncher.metrics

import android.content.Context
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firelauncher.network.NetworkState
import com.amazon.firelauncher.target.data.repository.fyl.CardTransformerConfigProvider
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCard
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firemetrics.MetricReporter
import com.amazon.firemetrics.MetricsValidationException
import com.amazon.firemetrics.StatusMetric

/**
 * Reports the card count for FYL in the online state and records
 * a different metric in the offline state.
 */
class FylCardCountMetric(
    private val appContext: Context,
    private val networkState: NetworkState,
    private val targetId: String,
    private val metricReporter: MetricReporter,
    private val fylCardIds: List<String> =
        CardTransformerConfigProvider.getInstance()
            .getConfig(appContext)
            .getCardTransformers(targetId, networkState).map { it.cardId() },
) : DaliCardVisibilityTracker.VisibilityListener {

    companion object {
        private val TAG = FireLog.getTag(FylCardCountMetric::class.java)
        const val FYL_SECTION_CARD_COUNT_METRIC = "fyl_section_card_count" // number of FYL sections in the aggregate card
        const val FYL_CHILD_CARD_COUNT_PREFIX = "fyl_card_count_for_section_" // number of recommendations per FYL sections
        const val FYL_OFFLINE_CARD_COUNT_METRIC = "fyl_offline_card_count" // number of FYL cards in the card list while offline
    }

    // Connectivity is read at each swap, so one instance can switch between online and offline
    // metrics, while fylCardIds stays fixed from construction.
    override fun onCardListSwapped(oldList: List<LauncherCard>, newList: List<LauncherCard>) {
        if (networkState.isConnected) {
            recordOnlineFylCardCounts(newList)
        } else {
            recordOfflineFylCardCounts(newList)
        }
    }

    override fun onSufficientlyVisible(cardList: List<LauncherCard>, cardPositions: List<Int>) {}

    // No-op
    override fun onActivityBackground() {}

    // Keyed by index in the whole card list, not by order among FYL cards: FYL cards at indices 3
    // and 5 give a section count of 2 plus fyl_card_count_for_section_3 and
    // fyl_card_count_for_section_5.
    private fun recordOnlineFylCardCounts(newList: List<LauncherCard>) {
        val fylChildCards = mutableMapOf<Int, Int>()
        newList.forEachIndexed { index, card ->
            if (fylCardIds.contains(card.cardId) && card is AggregateLauncherCard) {
                fylChildCards[index] = card.items.size
            }
        }

        // Record the total number of FYL sections
        recordStatusMetric(FYL_SECTION_CARD_COUNT_METRIC, fylChildCards.keys.size)

        // Record the number of items in each FYL carousel (each FYL section within the aggregate FYL card)
        fylChildCards.forEach {(position, count) ->
            recordStatusMetric("$FYL_CHILD_CARD_COUNT_PREFIX$position", count)
        }
    }

    // Offline, any card with a matching id counts, whatever its type.
    private fun recordOfflineFylCardCounts(newList: List<LauncherCard>) {
        var fylCardCount = 0
        newList.forEach { card ->
            if (fylCardIds.contains(card.cardId)) {
                fylCardCount++
            }
        }

        recordStatusMetric(FYL_OFFLINE_CARD_COUNT_METRIC, fylCardCount)
    }

    private fun recordStatusMetric(metricName: String, metricValue: Int) {
        val metric = StatusMetric(targetId, metricName, metricValue)
        try {
            metricReporter.record(metric)
        } catch (e: MetricsValidationException) {
            // Only validation failures reach warnOrDie; other exceptions from record propagate to
            // the caller.
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric: $metricName", e)
        }
    }
}
