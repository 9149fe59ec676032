package com.amazon.firelauncher.metrics

import android.content.Context
import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firelauncher.ui.FilterSelection
import com.amazon.firelauncher.ui.TabFilterSelectionStateRegistry
import com.amazon.firemetrics.MetricReporter
import com.amazon.firemetrics.MetricsValidationException
import java.util.NoSuchElementException

/**
 * Metrics handler for an individual Dali tab, which stores a card impression when it is sufficiently visible,
 * and reports stored impressions to a metric reporter when their cards leave the layout or the tab is sent to background
 */
class DaliImpressionsMetricsHandler(private val tabPage: String,
                                    private val producersToIgnore: List<String>,
                                    private val tabFilterSelectionStateRegistry: TabFilterSelectionStateRegistry = TabFilterSelectionStateRegistry.getInstance())
    : DaliCardVisibilityTracker.VisibilityListener {

    constructor(tabPage: String): this(tabPage, emptyList())

    constructor(tabPage: String, tabFilterSelectionStateRegistry: TabFilterSelectionStateRegistry)
            : this(tabPage, emptyList(), tabFilterSelectionStateRegistry)

    // Map of impression id to DaliImpression, where impression id is found via a factory
    private val impressionsMap: MutableMap<String, DaliImpression> = HashMap()

    /**
     * initialize must run before any visibility callback. Creating an impression reads
     * applicationContext and emitting reads metricReporter, and both throw while unset.
     */
    lateinit private var applicationContext: Context
    lateinit private var metricReporter: MetricReporter

    /**
     * cardList and cardPositions are parallel lists. Every card that is not yet stored needs an
     * entry at the same index in cardPositions.
     */
    override fun onSufficientlyVisible(cardList: List<LauncherCard>, cardPositions: List<Int>) {
        val impressions: MutableList<DaliImpression> = ArrayList()

        cardList.forEachIndexed { index, card ->
            // Don't report and store an impression if one has already been stored for the card
            if (isImpressionStored(card)) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Impression already stored for ${card.cardId} in $tabPage -- ignoring.")
                }
            } else {
                val position = cardPositions[index]
                // With the selection state for Dali filters, the card impression data should also add the filters
                val selection = tabFilterSelectionStateRegistry.getTabFilterSelectionState(card.target)?.filterSelection
                val impression = createDaliImpression(card, position, selection)
                impressions.add(impression)
            }
        }
        addImpressions(impressions)
    }

    /**
     * Emits and removes impressions from the map if a card was previously stored
     * for the page, but is removed from a newly built layout
     */
    override fun onCardListSwapped(oldList: List<LauncherCard>, newList: List<LauncherCard>) {
        // Cards are compared by impression id rather than by object identity. Only dropped cards
        // that still have a stored impression are emitted.
        val cardsToRemove = oldList.filterNot { newList containsImpression it }
            .filter { isImpressionStored(it) }

        emitImpressions(cardsToRemove.map(this::generateImpressionId))
    }

    /**
     * Emits all stored impressions when the tab is sent to the background
     */
    override fun onActivityBackground() = emitAllStoredImpressions()

    private infix fun List<LauncherCard>.containsImpression(card: LauncherCard): Boolean =
            any { this@DaliImpressionsMetricsHandler.generateImpressionId(it).equals(generateImpressionId(card)) }

    private fun isImpressionStored(card: LauncherCard): Boolean =
            impressionsMap.containsKey(generateImpressionId(card))

    fun initialize(applicationContext: Context, metricReporter: MetricReporter) {
        this.applicationContext = applicationContext
        this.metricReporter = metricReporter
    }

    private fun createDaliImpression(card: LauncherCard, position: Int, selection: FilterSelection?): DaliImpression =
        DaliImpression(generateImpressionId(card), applicationContext, card, position, tabPage, 0, selection)

    /**
     * Impressions from ignored producers are neither stored nor ever reported. If one call
     * contains two cards with the same id, the later one overwrites the earlier in the map.
     */
    private fun addImpressions(impressions: List<DaliImpression>) =  impressions
        .forEach {
            if (!producersToIgnore.contains(it.card.producerId)) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Storing impression for ${it.id} in $tabPage")
                }
                impressionsMap[it.id] = it
            } else {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Ignoring impression ${it.id} for ${it.card.producerId}")
                }
            }
        }

    private fun emitAllStoredImpressions() {
        if (impressionsMap.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "No impressions to emit for $tabPage")
            }
        } else {
            try {
                // Emit all impressions and remove them from the map
                emitImpressions(impressionsMap.keys.toList())
            } catch (e: NoSuchElementException) {
                Log.wtf(TAG, "Exception when trying to report impression metrics of size ${impressionsMap.keys.size} for $tabPage", e)
            }
        }
    }

    private fun emitImpressions(impressionIds: List<String>) {
        impressionIds.forEach {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Emitting impression for $it in $tabPage")
            }

            try {
                metricReporter.record(impressionsMap[it]?.createEngagementMetric())
            } catch (e: MetricsValidationException) {
                RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e)
            }

            // Remove all impressions from the map that have been reported
            removeImpression(it)
        }
    }

    private fun removeImpression(impressionId: String) {
        impressionsMap.remove(impressionId)
    }

    private fun generateImpressionId(card: LauncherCard): String = CardImpressionFactory.idForCard(card)

    companion object {
        private val TAG: String = FireLog.getTag(DaliImpressionsMetricsHandler::class.java)
    }
}
