/*
 * Tracks where the tracked FYL cards sit in the launcher card list and reports engagement metrics
 * when a user picks a filter on one of them or when a visible one shows only its placeholder (the
 * empty state). onCardListSwapped caches each tracked card and its index in two maps keyed by card
 * ID. onFilterChange reads those caches to report a selection; it is registered with fylFilters
 * during construction. onSufficientlyVisible checks for the empty state using positions passed in
 * with the call, not the cache. Both paths end in reportMetric, and tearDown must be called to
 * remove the listener registration.
 */
package com.amazon.firelauncher.metrics

import android.content.Context
import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firecard.view.foryoulibrary.FylFilters
import com.amazon.firelauncher.metrics.engagement.CardEngagementMetric
import com.amazon.firelauncher.network.NetworkState
import com.amazon.firelauncher.target.data.repository.fyl.CardTransformerConfigProvider
import com.amazon.firelauncher.target.data.repository.fyl.FylCardTransformerConfig
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCard
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCardCopy
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firemetrics.MetricReporter
import com.amazon.firemetrics.MetricReporterProvider
import com.amazon.firemetrics.MetricsValidationException

/**
 * Reports metrics for the FYL filters.
 * Reports:
 *      FYL_FILTER_SELECTED: when a filter change occurs via a user selection of a filter.
 *      FYL_EMPTY_STATE: when an empty state message is presented for a selected filter.
 */
class FylFilterMetric(
    private val appContext: Context,
    private val targetId: String,
    private val fylCardIds: List<String>,
    private val fylFilters: FylFilters = FylFilters.getInstance(),
    private val metricReporter: MetricReporter = MetricReporterProvider.getMetricReporter(appContext),
) : DaliCardVisibilityTracker.VisibilityListener, FylFilters.FilterChangeListener {
    companion object {
        private val TAG = FireLog.getTag(FylFilterMetric::class.java)
    }

    /**
     * Both maps are prefilled with every tracked ID mapped to null, so containsKey in
     * onCardListSwapped also serves as the "is this tracked" test, and null means "not seen yet".
     * Entries are overwritten but never cleared, so a card that leaves the list keeps its last
     * card and position.
     */
    private val fylCardMap = mutableMapOf<String, LauncherCard?>().apply {
        fylCardIds.forEach { put(it, null) }
    }
    private val fylCardPositionMap = mutableMapOf<String, Int?>().apply {
        fylCardIds.forEach { put(it, null) }
    }

    init {
        // This runs during construction, so fylFilters holds a reference to this object until
        // tearDown is called.
        fylFilters.registerChangeListener(this)
    }

    /**
     * Derives fylCardIds once, from the card transformer config for this target and the network
     * state at construction time; later network changes do not update the tracked IDs.
     */
    constructor(
        targetId: String,
        networkState: NetworkState,
        appContext: Context,
    ) : this(
        appContext,
        targetId,
        CardTransformerConfigProvider.getInstance()
            .getConfig(appContext)
            .getCardTransformers(targetId, networkState).map { it.cardId() },
        FylFilters.getInstance(),
        MetricReporterProvider.getMetricReporter(appContext),
    )

    override fun onCardListSwapped(oldList: List<LauncherCard>, newList: List<LauncherCard>) {
        // Cache the current positions of any tracked FYL cards
        newList.forEachIndexed { index, card ->
            if (fylCardMap.containsKey(card.cardId)) {
                fylCardMap[card.cardId] = card
                fylCardPositionMap[card.cardId] = index
            }
        }
    }

    override fun onSufficientlyVisible(cardList: List<LauncherCard>, cardPositions: List<Int>) {
        cardList.forEachIndexed { index, card ->
            if (fylCardIds.contains(card.cardId)) {
                // cardList and cardPositions are paired by index; a card whose index has no entry
                // in cardPositions is skipped instead of throwing.
                if (index >= 0 && index < cardPositions.size) {
                    reportEmptyStateMetricIfApplicable(card, cardPositions[index])
                }
            }
        }
    }

    /**
     * Unregisters this metric from filter changes, e.g. on Activity tear down.
     */
    fun tearDown() {
        fylFilters.unregisterChangeListener(this)
    }

    /**
     * When onFilterChange is called and indicates that the filter has changed via a user selection, it needs to check
     * if there are any FYL cards present and, if they are present, report an FYL_FILTER_SELECTED metric with
     * the new selection.
     */
    override fun onFilterChange(
        filterTypes: MutableMap<String, FylFilters.FilterType>?,
        caller: String?,
        isChangeFromSelection: Boolean,
    ) {
        if (isChangeFromSelection) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Reporting for filter change for $caller")
            }
            if (caller != null) {
                // caller is used as the card ID. If the caller was never seen in a swapped list,
                // the card or position is null, and nothing is reported. The same happens when no
                // current filter exists for the caller.
                val card = fylCardMap[caller]
                val position = fylCardPositionMap[caller]
                val filterType = fylFilters.getCurrentFilter(caller)
                if (card != null && position != null && filterType != null) {
                    reportFylFilterSelectedMetric(card, position, filterType)
                }
            }
        } else {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(
                    TAG,
                    "For filter selection metrics, ignoring filter change for $caller -- not from a selection"
                )
            }
        }
    }

    private fun reportFylFilterSelectedMetric(card: LauncherCard, position: Int, filterType: FylFilters.FilterType) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Reporting filter selected: $filterType for ${card.cardId}")
        }
        reportMetric("FYL_FILTER_SELECTED", card, position, filterType)
    }

    private fun reportEmptyStateMetricIfApplicable(card: LauncherCard, position: Int) {
        if (isInEmptyState(card)) {
            val filterType = fylFilters.getCurrentFilter(card.cardId)
            if (filterType != null) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Reporting empty state for filter: $filterType, card ID: ${card.cardId}")
                }
                reportMetric("FYL_EMPTY_STATE", card, position, filterType)
            }
        }
    }

    private fun reportMetric(metricType: String, card: LauncherCard, position: Int, filterType: FylFilters.FilterType) {
        val metric = CardEngagementMetric(metricType, appContext, targetId, 0, card, position)
        // Example: a current filter whose enum name is ALL is recorded as the string "ALL" in this
        // field.
        metric.setAsinLinkParams(filterType.name) // The filter name is carried in the asin link params field
        try {
            metricReporter.record(metric)
        } catch (e: MetricsValidationException) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric: $metricType", e)
        }
    }

    private fun isInEmptyState(card: LauncherCard): Boolean {
        val childCardIds = when (card) {
            is AggregateLauncherCard -> {
                card.items.map { it.cardId }
            }
            is AggregateLauncherCardCopy -> {
                card.childCardSnapshots.map { it.cardId }
            }
            else -> listOf()
        }
        // The empty state means exactly one child, and that child's ID equals this target's
        // placeholder ID. Children [placeholder] gives true. Children [placeholder, other] gives
        // false. Any card that is not an aggregate gives an empty list and therefore false.
        if (childCardIds.size == 1) {
            val emptyStateId = FylCardTransformerConfig.getPlaceholderCardId(targetId)
            return emptyStateId == childCardIds[0]
        }
        return false
    }

    /**
     * Going to the background reports nothing and leaves both caches as they are.
     */
    override fun onActivityBackground() {}
}
