/*
 * Builds the For You Library card list for one target as a flow that re-emits whenever any of its
 * inputs change. getDeviceCards gathers cards from the library data source and, when present, the
 * "FOR_YOU" device source, which also feeds the recent apps, continue and combined items creator
 * flows. It merges these with the current filter types and card processor, then hands them to
 * generateCards. generateCards keeps requested cards as they are, filters the full set, and lets
 * each card transformer build its own card from it. Every creator flow built here shares one
 * single-threaded coroutine scope.
 */
package com.amazon.firelauncher.target.data.repository.fyl

import android.content.Context
import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.view.foryoulibrary.FylFilters
import com.amazon.firelauncher.channels.filters.ConnectionCardFilters
import com.amazon.firelauncher.domain.Filter
import com.amazon.firelauncher.network.NetworkState
import com.amazon.firelauncher.target.data.repository.CardProcessor
import com.amazon.firelauncher.target.data.repository.CardUpdateAllowlistDataSourceListenerFlow
import com.amazon.firelauncher.target.data.repository.CombinedItemsCreatorFlow
import com.amazon.firelauncher.target.data.repository.DeviceCardSource
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCard
import com.amazon.firelauncher.templatedatasources.CardKey
import com.amazon.firelauncher.templatedatasources.CardTransformer
import com.amazon.firelauncher.templatedatasources.CardTransformerConfig
import com.amazon.firelauncher.templatedatasources.DataSource
import com.amazon.firelauncher.templatedatasources.Filterable
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firemetrics.MetricReporter
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf

/**
 * Generate cards from For You Library Data source
 */
open class FylCardSource(
    private val networkState: NetworkState,
    private val deviceCardSources: Map<String, DataSource<LauncherCard>>,
    private val fylLibraryDataSource: DataSource<LauncherCard>,
    private val context: Context,
    private val cardProcessorFlow: Flow<CardProcessor>,
    private val metricReporter: MetricReporter,
    private val cardTransformerConfig: CardTransformerConfig = CardTransformerConfigProvider.getInstance().getConfig(context)
) : DeviceCardSource {
    /**
     * One scope backed by a single-thread executor, created per instance and passed to every
     * creator flow this class builds, across all getDeviceCards calls.
     */
    private val cardUpdateCoroutineScope =
        CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher())

    /**
     * Connectivity filters that applyFilters skips, so the network state never removes a card at
     * this stage.
     */
    private val cardFiltersToIgnore =
        listOf<Filterable.Filter<*>>(ConnectionCardFilters.ONLINE_ONLY, ConnectionCardFilters.OFFLINE_ONLY)

    /**
     * The returned flow emits nothing until every combined source has emitted at least once, as
     * kotlinx combine requires. After that, any update from any source rebuilds the whole list.
     */
    override fun getDeviceCards(
        targetId: String,
        cardKeys: List<CardKey>,
        deviceCardFilters: List<Filter>
    ): Flow<List<LauncherCard>> {
        // The transformer list depends on networkState as well as the target, so it is fixed when
        // this method is called.
        val cardTransformersForTarget = cardTransformerConfig.getCardTransformers(targetId, networkState)
        // Ids the allowlist flows listen for: the transformers' source ids followed by the
        // requested ids. Duplicates are not removed.
        val fylCardIds = getRelevantSourcedCardIds(cardTransformersForTarget, cardKeys)
        // Ids of cards that transformers produce. These keys are removed from cardKeys later, so
        // such a card comes only from its transformer.
        val transformerCardIds = cardTransformerConfig.getAllTransformerCardIds(targetId)

        // Without a "FOR_YOU" source, each derived flow below falls back to a constant empty or
        // null value, so the combine still emits.
        val forYouCardSource = deviceCardSources["FOR_YOU"]
        val forYouCardFlow = if (forYouCardSource == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "For You card source is not available. Ignoring For You cards.")
            }
            flowOf(emptyList())
        } else {
            // Recent apps ids (any id containing "RECENT_APPS") are left out here because that
            // card comes from the dedicated recent apps creator flow.
            val sourceCardIds = fylCardIds.filterNot { isRecentAppsCardId(it) }
            CardUpdateAllowlistDataSourceListenerFlow(
                sourceCardIds,
                forYouCardSource,
                cardUpdateCoroutineScope,
                metricReporter
            ).getDeviceCards()
        }
        // The library source listens for the full id list, including recent apps ids.
        val initialFylLibraryCards = CardUpdateAllowlistDataSourceListenerFlow(
            fylCardIds,
            fylLibraryDataSource,
            cardUpdateCoroutineScope,
            metricReporter
        ).getDeviceCards()

        // Filter types keyed by the card id of each transformer for this target.
        val fylFilterTypes =
            FylFiltersFlowWrapper(cardTransformersForTarget.map { cardTransformer -> cardTransformer.cardId() })
                .getCurrentFilter()

        val fylRecentAppsCardFlow =
            if (forYouCardSource == null) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "For You card source is not available. Ignoring Recent Apps cards.")
                }
                flowOf(null)
            } else {
                getFylPresentedRecentAppsCreatorFlow(targetId, forYouCardSource)
            }

        val fylContinueCardFlow =
            if (forYouCardSource == null) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "For You card source is not available. Ignoring Continue cards.")
                }
                flowOf(null)
            } else {
                FylContinueCreatorFlow(
                    targetId,
                    forYouCardSource,
                    cardUpdateCoroutineScope,
                    metricReporter
                ).getContinueCard()
            }

        val combinedFRCardsFlow =
            if (forYouCardSource == null) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "For You card source is not available. Ignoring Combined Items cards.")
                }
                flowOf(null)
            } else {
                CombinedItemsCreatorFlow(
                    forYouCardSource,
                    cardUpdateCoroutineScope,
                    metricReporter
                ).getCombinedItemsCard(context, deviceCardFilters)
            }

        // Nested combines keep the argument count small. The inner list can hold nulls from the
        // three single-card flows; these are dropped before generateCards. fylResourcesState is
        // only used to trigger a rebuild, and its value is discarded.
        val filterRemoteCardFlow = combine(initialFylLibraryCards ,combine(
            forYouCardFlow,
            fylRecentAppsCardFlow,
            fylContinueCardFlow,
            combinedFRCardsFlow
        ) { fylCards, fylPresentedRecentAppsCard, continueCard, combinedFreevee ->
               fylCards + fylPresentedRecentAppsCard +
                       continueCard + combinedFreevee
         },
            combine(fylFilterTypes, FylResourceUpdater.getInstance(context).fylResourcesState) { fylFilters, isResourceReady ->
                fylFilters
            },
            cardProcessorFlow
        ) { fylLibraryCards, fylCards, fYLFilterTypes, cardProcessor ->
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Received update for $targetId")
            }
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Current filters: $fYLFilterTypes")
            }
            // Library aggregates are expanded into their items before the For You cards are
            // appended. For example, aggregate [A, B] followed by card C gives [A, B, C, ...].
            val flattenAggregatedFylCards = toFlattenedList(fylLibraryCards) + fylCards
            // Requested keys that no transformer produces.
            val unsourceCardKeys = cardKeys.filterNot { cardKey -> transformerCardIds.contains(cardKey.cardId) }
            generateCards(
                targetId,
                unsourceCardKeys,
                flattenAggregatedFylCards.filterNotNull(),
                deviceCardFilters,
                cardTransformersForTarget,
                fYLFilterTypes,
                cardProcessor
            ).also {
                if(FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Generated cards: ${it.map { card -> card.cardId }} for ${targetId}")
                }
            }
        }
        return filterRemoteCardFlow
    }

    /**
     * Returns the directly matched cards first, then one card per transformer whose toCard gives
     * non-null, in transformer order.
     */
    internal fun generateCards(
        targetId: String,
        cardKeys: List<CardKey>,
        fylCards: List<LauncherCard>,
        deviceCardFilters: List<Filter>,
        currentCardTransformers: List<CardTransformer>,
        fylFilterTypes: Map<String, FylFilters.FilterType>,
        cardProcessor: CardProcessor
    ): List<LauncherCard> {
        val cardsToBeAggregated = mutableListOf<LauncherCard>()
        val aggregationExcludedCards = mutableListOf<LauncherCard>()
        // Despite its name, aggregationExcludedCards receives every input card, whether matched or
        // not. As a result, transformers see the whole filtered set.
        fylCards.forEach { fylCard ->
            val matchFylCard = findCard(fylCard, cardKeys)
            if (matchFylCard != null) {
                // Continue and Recent Apps cards are only kept as-is for the "FOR_YOU_ALL" target
                if (targetId != "FOR_YOU_ALL") {
                    // For example, on target "FOR_YOU_MOVIES", a matched card "X_CONTINUE" is only
                    // passed to transformers. On "FOR_YOU_ALL", it is also returned directly.
                    if (!isContinueCardId(matchFylCard.cardId) && !isRecentAppsCardId(matchFylCard.cardId))
                        cardsToBeAggregated.add(matchFylCard)
                 }
                else {
                    cardsToBeAggregated.add(matchFylCard)
                }
                aggregationExcludedCards.add(matchFylCard)
            } else {
                aggregationExcludedCards.add(fylCard)
            }
        }


        // Device filters only narrow what the transformers see. Cards in cardsToBeAggregated are
        // returned without filtering.
        val filteredAggregationExcludedCards = applyFilters(aggregationExcludedCards, deviceCardFilters)
        val transformedCards = mutableListOf<LauncherCard>()
        currentCardTransformers.forEach {
            // The transformer receives the filter type stored under its own card id, or null if
            // none is set.
            val newCard = it.toCard(filteredAggregationExcludedCards, targetId, cardProcessor, fylFilterTypes[it.cardId()])
            if (newCard != null) {
                transformedCards.add(newCard)
            }
        }

        return cardsToBeAggregated + transformedCards
    }

    /**
     * Order is kept: transformer ids in transformer order, then requested ids.
     */
    private fun getRelevantSourcedCardIds(cardTransformers: List<CardTransformer>, cardKeysToGenerate: List<CardKey>): List<String> {
        val relevantDeviceListCardIds = mutableListOf<String>()
        cardTransformers.forEach { cardTransformer ->
            relevantDeviceListCardIds.addAll(cardTransformer.getRelevantSourcedCardIds())
        }
        relevantDeviceListCardIds.addAll(cardKeysToGenerate.map { it.cardId })

        return relevantDeviceListCardIds
    }

    /**
     * Both checks match by substring, so any id containing the marker counts as that kind of card.
     */
    private fun isContinueCardId(continueCardId: String): Boolean = continueCardId.contains("CONTINUE")
    private fun isRecentAppsCardId(recentAppsIdCardId: String): Boolean = recentAppsIdCardId.contains("RECENT_APPS")

    /**
     * A card is kept only if, for every Filter, all of its sub-filters (other than the ignored
     * connectivity ones) allow it. With an empty filter list, every card is kept.
     */
    private fun applyFilters(cards: List<LauncherCard>, filters: List<Filter>): List<LauncherCard> {
        val filteredCards = mutableListOf<LauncherCard>()

        cards.forEach { card ->
            var allowed = true

            for(filter in filters) {
                // ONLINE_ONLY and OFFLINE_ONLY filters are ignored here
                if(filter.filters.filter {! cardFiltersToIgnore.contains(it) }.all { it.shouldAllow(card) }) {
                    // This filter passes, so the next one is checked.
                    continue
                } else {
                    if(FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, "Filtered out card in FYL Data Source ${card.cardId}")
                    }

                    allowed = false
                    break
                }
            }

            if (allowed) {
                filteredCards.add(card)
            }
        }

        return filteredCards
    }

    /**
     * Returns the card itself, never the key. Recent apps and continue cards match any key of the
     * same kind, so card "A_RECENT_APPS" matches key "B_RECENT_APPS". Other cards need an exact id
     * match.
     */
    private fun findCard(card: LauncherCard, cardKeys: List<CardKey>): LauncherCard? {
        // check for same type of cards
        cardKeys.forEach { key ->
            if (isRecentAppsCardId(card.cardId) && isRecentAppsCardId(key.cardId)) {
                return card
            }
            if (isContinueCardId(card.cardId) && isContinueCardId(key.cardId)) {
                return card
            }
            if (card.cardId == key.cardId) {
                return card
            }
        }

        return null
    }

    internal fun toFlattenedList(aggregatedCards: List<LauncherCard>): List<LauncherCard> {
        val unaggregatedCards = ArrayList<LauncherCard>()

        aggregatedCards.forEach { card ->
            if (card is AggregateLauncherCard) {
                // Only one level is expanded. An aggregate nested inside items is added unchanged.
                unaggregatedCards.addAll(card.items)
            } else {
                unaggregatedCards.add(card)
            }
        }

        return unaggregatedCards
    }

    /**
     * Open so a subclass can supply a different recent apps flow. getDeviceCards calls it only
     * when the "FOR_YOU" source exists.
     */
    open fun getFylPresentedRecentAppsCreatorFlow(
        targetId: String,
        forYouCardSource: DataSource<LauncherCard>
    ): Flow<LauncherCard?> {
        val fylPresentedNativeAppsCreatorFlow =
                FylPresentedRecentAppsCreatorFlow(
                    context,
                    targetId,
                    forYouCardSource,
                    cardUpdateCoroutineScope,
                    metricReporter
                ).getPresentedRecentAppsCard()
        return fylPresentedNativeAppsCreatorFlow
    }

    companion object {
        /**
         * JvmField exposes TAG to Java as a static field, with no getter.
         */
        @JvmField
        internal val TAG = FireLog.getTag(FylCardSource::class.java)
    }
}
