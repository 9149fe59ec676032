/*
 * Holds search card results for each target in two places: a five-entry LRU cache keyed by the set
 * of selected filters, and a state flow that carries the latest result to observers.
 * `updateTargetSearchCardsIfNeeded` is the only writer. A `Present` result goes into both the
 * cache and the flow. An `Error` reaches the flow only when no `Present` entry is cached for that
 * selection. `getSearchCards` reads only the cache and records hit and miss metrics, using a
 * history set to tell a miss on a selection seen before from one on a new selection.
 * `removeAllSearchCards` resets all three stores.
 */
package com.amazon.firelauncher.target.data.database

import android.util.Log
import android.util.LruCache
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.metrics.MetricsComponent
import com.amazon.firelauncher.target.data.repository.entity.SearchCardData
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firelauncher.ui.FilterInfo
import com.amazon.firemetrics.EventMetric
import com.amazon.firemetrics.MetricReporter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

class DefaultLocalSearchCardSource(
    private val metricReporter: MetricReporter
) : LocalSearchCardSource {
    /**
     * One flow per target, not per filter selection, so it always shows the most recent update for
     * that target, whatever filters produced it.
     */
    private var searchCardFlows: ConcurrentMap<String, MutableStateFlow<TargetSearchCards>> = ConcurrentHashMap()
    /**
     * One LRU cache per target, created on first use and never removed from the map.
     */
    private val searchCardCacheMap: ConcurrentMap<String, LruCache<Set<FilterInfo>, TargetSearchCards>> = ConcurrentHashMap()
    /**
     * Records every selection that ever got a `Present` result. It outlives LRU eviction, so an
     * evicted selection still counts as an old miss until `removeAllSearchCards` clears the set.
     */
    private val filterSelectionHistory: MutableSet<Set<FilterInfo>> = ConcurrentHashMap.newKeySet()

    companion object {
        private val TAG = FireLog.getTag(DefaultLocalSearchCardSource::class.java)

        private const val CACHE_MISS_NEW_SELECTION = "cache_miss_new_selection"
        private const val CACHE_MISS_OLD_SELECTION = "cache_miss_old_selection"
        private const val CACHE_HIT = "cache_hit"
        private const val CACHE_CLEARED = "cache_cleared"
        private const val EMPTY_RESULT = "empty_result"
    }
    /**
     * `LruCache` counts each entry as size 1 by default, so a sixth distinct selection evicts the
     * least recently used one.
     */
    private fun getCache(targetId: String) = searchCardCacheMap.computeIfAbsent(targetId) { LruCache<Set<FilterInfo>, TargetSearchCards>(5) }
    /**
     * A new flow starts as `None`, so a collector that subscribes before any update sees an empty
     * `SearchCardData`.
     */
    private fun getTargetSearchCards(targetId: String) =
        searchCardFlows.computeIfAbsent(targetId) { MutableStateFlow(TargetSearchCards.None) }

    override fun getSearchCardsForTarget(targetId: String): Flow<SearchCardData> {
        val targetSearchCards = getTargetSearchCards(targetId)

        return targetSearchCards.map { searchCards ->
            when (searchCards) {
                is TargetSearchCards.None -> SearchCardData(listOf())
                is TargetSearchCards.Present -> searchCards.data
                is TargetSearchCards.Error -> SearchCardData(cards = listOf(), refreshId = searchCards.refreshId, errors = listOf(searchCards.errorMessage))
            }
        }
    }

    override fun getSearchCards(targetId: String, filterSelections: Set<FilterInfo>, shouldReport: Boolean): TargetSearchCards {
        val searchCardCache = getCache(targetId)
        val cards = searchCardCache.get(filterSelections)
        // A cached `None` counts as a miss, just like an absent key. The `get` call also marks the
        // entry as recently used.
        if (cards == null || cards is TargetSearchCards.None) {
            if (shouldReport) {
                if (filterSelectionHistory.contains(filterSelections)) {
                    reportCacheMetric(targetId, CACHE_MISS_OLD_SELECTION, filterSelections)
                } else {
                    reportCacheMetric(targetId, CACHE_MISS_NEW_SELECTION, filterSelections)
                }
            }

            return TargetSearchCards.None
        }

        if (shouldReport) {
            reportCacheMetric(targetId, CACHE_HIT, filterSelections)
        }

        return cards
    }

    override fun updateTargetSearchCardsIfNeeded(updatedTargetSearchCards: TargetSearchCards) {
        when (updatedTargetSearchCards) {
            is TargetSearchCards.Error -> {
                // A failed refresh does not replace cards already cached for the same selection:
                // the flow keeps its current value. An `Error` is never cached, so a later
                // `getSearchCards` for a failed selection still misses.
                if (getCache(updatedTargetSearchCards.targetId)[updatedTargetSearchCards.filterSelections] is TargetSearchCards.Present) {
                    if (FireLog.isLoggable(TAG, Log.DEBUG)) FireLog.d(
                        TAG,
                        "SearchCards failed but cached cards already present for TargetId: ${updatedTargetSearchCards.targetId} FilterSelections: ${updatedTargetSearchCards.filterSelections}, Error: ${updatedTargetSearchCards.errorMessage}"
                    )

                    return
                }

                if (FireLog.isLoggable(TAG, Log.DEBUG)) FireLog.d(
                    TAG,
                    "Setting TargetSearchCards to error state for TargetId: ${updatedTargetSearchCards.targetId} FilterSelections: ${updatedTargetSearchCards.filterSelections}, Error: ${updatedTargetSearchCards.errorMessage}"
                )
                // This replaces whatever the target's flow showed, even cards from a different
                // selection.
                getTargetSearchCards(updatedTargetSearchCards.targetId).value = updatedTargetSearchCards
            }

            is TargetSearchCards.Present -> {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) FireLog.d(
                    TAG,
                    "Setting TargetSearchCards to present for TargetId: ${updatedTargetSearchCards.targetId} FilterSelections: ${updatedTargetSearchCards.filterSelections}"
                )

                // The cache is filled before the flow is set, so an observer reacting to the new
                // value can already find it through `getSearchCards`.
                getCache(updatedTargetSearchCards.targetId).put(updatedTargetSearchCards.filterSelections, updatedTargetSearchCards)
                getTargetSearchCards(updatedTargetSearchCards.targetId).value = updatedTargetSearchCards
                filterSelectionHistory.add(updatedTargetSearchCards.filterSelections)
                // Only an empty card list records a metric here.
                reportEmptyResultMetricIfNecessary(updatedTargetSearchCards.data.cards, updatedTargetSearchCards.filterSelections, updatedTargetSearchCards.targetId)
            }

            // `None` carries no data to store, so it changes nothing.
            TargetSearchCards.None -> {

            }
        }
    }


    override fun removeAllSearchCards() {
        // One clear metric is recorded, always under the `FOR_YOU` target and without filter
        // selections, however many targets are being cleared.
        reportCacheMetric("FOR_YOU", CACHE_CLEARED)
        // The caches and flows are emptied in place rather than removed, so current collectors
        // stay subscribed and receive `None`.
        searchCardCacheMap.forEach { it.value.evictAll() }
        searchCardFlows.values.forEach { it.value = TargetSearchCards.None }
        filterSelectionHistory.clear()
    }

    /**
     * Report cache metrics for search cards.
     */
    private fun reportCacheMetric(
        targetId: String,
        metricEvent: String,
        filterSelections: Set<FilterInfo>? = null
    ) {
        val cacheMetric = EventMetric(
            MetricsComponent.SEARCH_CARD_CACHE.toString(),
            metricEvent
        ).addTarget(targetId)
        addFilterSelectionsToMetric(cacheMetric, filterSelections)
        metricReporter.record(cacheMetric)
    }

    /**
     * Reports an empty result metric if necessary.
     */
    private fun reportEmptyResultMetricIfNecessary(
        cards: List<LauncherCard>,
        filterSelections: Set<FilterInfo>,
        targetId: String
    ) {
        // If search cards are not empty, no need to report the metric
        if (cards.isNotEmpty()) {
            return
        }

        // Report the empty result metric
        val emptySearchCardMetric = EventMetric(
            MetricsComponent.SEARCH_CARDS.toString(),
            EMPTY_RESULT
        ).addTarget(targetId)
        addFilterSelectionsToMetric(emptySearchCardMetric, filterSelections)
        metricReporter.record(emptySearchCardMetric)
    }

    /**
     * Adds filter selections to the metric.
     */
    private fun addFilterSelectionsToMetric(metric: EventMetric, filterSelections: Set<FilterInfo>?) {
        // Each filter becomes "categoryId: filterId". For example, the selections {(genre, 3),
        // (age, 1)} become the trigger "age: 1, genre: 3". A null set, as passed when the cache is
        // cleared, adds no trigger.
        if (filterSelections != null) {
            // Sort so that the order is always the same
            metric.addTrigger(filterSelections.map { "${it.filterCategoryId}: ${it.filterId}" }.sorted().joinToString(", "))
        }
    }
}
