/*
 * Chooses, on each emission, which of two device-card flows to pass on, based on a live
 * FYL-enabled flag, and clears item suppressions for requested cards that are missing from the
 * chosen list. getDeviceCards gets the two source flows and the flag flow from LauncherApp state
 * and merges them with combine. Inside each emission the requested card keys are first corrected
 * for the CONTINUE and RECENT_APPS ids when needed. They are then compared with the chosen cards.
 * Keys that are not found lose their suppression records in the shared ItemSuppressionTracker, as
 * a side effect of collecting the flow.
 */
package com.amazon.firelauncher.target.data.repository.fyl

import android.content.Context
import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.LauncherApp
import com.amazon.firelauncher.LauncherState
import com.amazon.firelauncher.domain.AggregateTabCardPresenter
import com.amazon.firelauncher.domain.Filter
import com.amazon.firelauncher.itemsuppression.ItemSuppressionTracker
import com.amazon.firelauncher.network.NetworkState
import com.amazon.firelauncher.target.data.repository.CardProcessor
import com.amazon.firelauncher.target.data.repository.CdaDeviceCardSources
import com.amazon.firelauncher.target.data.repository.DeviceCardSource
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCard
import com.amazon.firelauncher.templatedatasources.CardKey
import com.amazon.firelauncher.templatedatasources.DataSource
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firemetrics.MetricReporter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf

/**
 * This class combines FylCardSource and CdaDeviceCardSources.
 * If FYL Library Consolidation feature is enabled, all device cards should come from the FylCardSource.
 * Otherwise, all device cards should come from the CdaDeviceCardSources.
 */
class CombinedDeviceCardSource internal constructor(
    private val appContext: Context,
    private val fylCardSource: FylCardSource,
    private val cdaDeviceCardSources: CdaDeviceCardSources,
    private val itemSuppressionTracker: ItemSuppressionTracker = LauncherState.getItemSuppressionTracker(),
) : DeviceCardSource {
    /**
     * Builds both sources from the same card-source map and metric reporter, and gives the FYL
     * source the application context.
     */
    constructor(
        context: Context,
        networkState: NetworkState,
        deviceCardSources: Map<String, DataSource<LauncherCard>>,
        metricReporter: MetricReporter,
        fylLibraryDataSource: DataSource<LauncherCard>,
        cardProcessorFlow: Flow<CardProcessor>,
    ) : this(context.applicationContext,
        FylCardSource(networkState, deviceCardSources, fylLibraryDataSource, context.applicationContext, cardProcessorFlow, metricReporter),
        CdaDeviceCardSources(deviceCardSources, metricReporter, context))

    override fun getDeviceCards(targetId: String, cardKeys: List<CardKey>, deviceCardFilters: List<Filter>): Flow<List<LauncherCard>> {
        // The FYL flag flow can only be reached through LauncherApp, so any other context yields a
        // single empty list and neither source flow is requested.
        if (appContext !is LauncherApp) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Application context is not a LauncherApp -- returning empty flow.")
            }
            return flowOf(emptyList())
        }

        // Both source flows are requested up front whatever the flag says, so a later flag change
        // can switch sources without re-subscribing.
        val fylFlow = fylCardSource.getDeviceCards(targetId, cardKeys, deviceCardFilters)
        val cdaFlow = cdaDeviceCardSources.getDeviceCards(targetId, cardKeys, deviceCardFilters)
        val fylEnabledFlow = appContext.forYouLibraryState.fylEnabled

        // combine waits until all three flows have emitted once, then reruns this block whenever
        // any of them emits; the list from the unchosen source is dropped.
        return combine(fylFlow, cdaFlow, fylEnabledFlow) { fylCard, cdaCard, isFylEnabled ->
            val correctedCardKeys = correctForContinueAndRecentApps(isFylEnabled, targetId, cardKeys)

            if (isFylEnabled) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "For You Library Consolidation feature is enabled -- emitting FYL cards.")
                }

                // Remove any suppressions for cards that have been removed.
                removeItemSuppressionForRemovedCards(fylCard, targetId, correctedCardKeys)
                fylCard
            } else {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "For You Library Consolidation feature is not enabled -- emitting CdaDeviceCardSources cards.")
                }

                // Remove any suppressions for cards that have been removed.
                removeItemSuppressionForRemovedCards(cdaCard, targetId, correctedCardKeys)
                cdaCard
            }
        }
    }

    /**
     * Keys pass through unchanged only when FYL is on and the target is not FOR_YOU_ALL. In every
     * other case, CONTINUE and RECENT_APPS keys are rebuilt with the card id override that
     * AggregateTabCardPresenter gives for this target, so they can match the cards the sources
     * emit.
     */
    private fun correctForContinueAndRecentApps(isFylEnabled: Boolean, targetId: String, cardKeys: List<CardKey>): List<CardKey> {
        return if (isFylEnabled && targetId != "FOR_YOU_ALL") {
            cardKeys
        } else {
            cardKeys.map { cardKey ->
                when (val cardId = cardKey.cardId) {
                    "CONTINUE", "RECENT_APPS" -> {
                        // The rebuilt key carries over only the producer id; the card id is
                        // replaced by the override.
                        val builder = CardKey.Builder().withProducerId(cardKey.producerId)
                        builder.withCardId(
                            AggregateTabCardPresenter.getAggregateTabCardCardIdOverride(cardId, targetId),
                        ).build()
                    }
                    else -> cardKey
                }
            }
        }
    }

    /**
     * Removes the item suppression records of a targetId for cards that are no longer present.
     */
    private fun removeItemSuppressionForRemovedCards(cards: List<LauncherCard>, targetId: String, cardKeys: List<CardKey>) {
        // Collects every producer and card id pair in the emitted list; the lookup below depends
        // on CardKey equality.
        val foundCardKeys: MutableSet<CardKey?> = LinkedHashSet<CardKey?>()

        for (card in cards) {
            // If it's an aggregate card of FYL, add all cards within
            if (card is AggregateLauncherCard && card.producerId == "com.amazon.firelauncher.fyl") {
                // Items inside an FYL aggregate card also count as present, so suppressions on
                // cards shown inside an aggregate are kept.
                val combinedAggregatesCards = card.items
                for (aggregatesCard in combinedAggregatesCards) {
                    if (aggregatesCard == null) continue

                    foundCardKeys.add(CardKey.Builder()
                        .withProducerId(aggregatesCard.producerId)
                        .withCardId(aggregatesCard.cardId)
                        .build())
                }
            }

            // add single card
            foundCardKeys.add(CardKey.Builder()
                .withProducerId(card.producerId)
                .withCardId(card.cardId)
                .build())
        }

        // For example, requested keys A, B and C, with emitted cards A and an FYL aggregate that
        // holds C, give a lost list of just B.
        val lostCardKeys = cardKeys.filterNot { it -> foundCardKeys.contains(it) }
        for (cardKey in lostCardKeys) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Remove all item suppressions for card ${cardKey.cardId} in target $targetId since it's no longer present")
            }
            // A removal call is made only for lost keys that have at least one recorded
            // suppression id.
            val actualItemSuppressionIds = itemSuppressionTracker.getItemSuppressionIdsForCard(cardKey.producerId, cardKey.cardId)
            if (actualItemSuppressionIds.isNotEmpty()) itemSuppressionTracker.removeSuppressionsForCard(cardKey.cardId, cardKey.producerId, actualItemSuppressionIds)
        }
    }

    companion object {
        /**
         * Shared by every log call here; each call first checks isLoggable for its level.
         */
        private val TAG = FireLog.getTag(CombinedDeviceCardSource::class.java)
    }
}
