/*
 * Combines the cards built by several child transformers into one parent card that has a title
 * header. toCard indexes the sourced cards by id and runs each child transformer on its matching
 * card. When no child produces a card, it checks the other filters to choose between hiding the
 * whole card (null) and showing a placeholder card. createEmptyAggregateLauncherCard builds the
 * header-only parent, and toCard then adds the child cards to it. cardTitle is mutable state
 * written by updateResources and read by createParentCard, so a title refresh only affects cards
 * built after it.
 */
package com.amazon.firelauncher.templatedatasources

import android.content.Context
import android.util.Log
import androidx.annotation.StringRes
import com.amazon.firecard.CardOrder
import com.amazon.firecard.template.EmptyHeaderTemplate
import com.amazon.firecard.template.LauncherEmptyBuilderFactory
import com.amazon.firecard.template.TextItem
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firecard.view.foryoulibrary.FylFilters.FilterType
import com.amazon.firelauncher.target.data.repository.CardProcessor
import com.amazon.firelauncher.target.data.repository.fyl.ResourceUpdater

/**
 * Aggregates multiple [CardTransformer]s, so multiple cards built from those transformers can be
 * rendered as a parent card.
 */
open class AggregateCardTransformer(
    cardId: String,
    private val producerId: String,
    private val childCardTransformers: List<CardTransformer>,
    private var cardTitle: String,
    private val placeholderCardTransformer: PlaceholderCardTransformer? = null,
    val filterTypes: List<FilterType> = listOf(),
    val defaultFilterType: FilterType? = null,
    private val cardExtras: Map<String, Any> = mapOf(),
    @StringRes private val cardTitleResId: Int? = null
) : BaseCardTransformer(cardId, null, null, listOf(), producerId, 0, "Online"), ResourceUpdater {
    /**
     * Resolves the title from the resource id, or uses an empty title when the id is null; the id
     * is passed on so updateResources can resolve it again later.
     */
    constructor(
        cardId: String,
        producerId: String,
        childCardTransformers: List<CardTransformer>,
        context: Context,
        @StringRes cardTitleResId: Int?,
        placeholderCardTransformer: PlaceholderCardTransformer? = null,
        filterTypes: List<FilterType> = listOf(),
        defaultFilterType: FilterType? = null,
        cardExtras: Map<String, Any> = mapOf()
    ) : this(
        cardId,
        producerId,
        childCardTransformers,
        if (cardTitleResId != null) context.resources.getString(cardTitleResId) else "",
        placeholderCardTransformer,
        filterTypes,
        defaultFilterType,
        cardExtras,
        cardTitleResId
    )

    /**
     * Builds an aggregate card from the cards produced by the child transformers, falling back to a
     * placeholder card when none of them produce a card for the given filter.
     */
    override fun toCard(sourcedCards: List<LauncherCard>, targetId: String, processor: CardProcessor?, filterType: FilterType?): LauncherCard? {
        // associateBy keeps the last card when two sourced cards share an id.
        val sourcedCardsMap: Map<String, LauncherCard> = sourcedCards.associateBy { it.cardId }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "toCard called for $targetId with $filterType fyl filter, sourcedCards (size: ${sourcedCards.size}): ${sourcedCards.map { it.cardId }}")
        }
        // Transformers with no sourced card under their id, or whose toCard returns null, add
        // nothing to this list.
        var childCards: List<LauncherCard> = getChildCards(sourcedCardsMap, targetId, processor, filterType)
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "received childCards (size: ${childCards.size}): ${childCards.map { it.cardId }}")
        }
        if (childCards.isEmpty()) {
            // The current filter is left out because it is already known to yield nothing; e.g.
            // filterTypes [A, B] with filterType A gives [null, B], and filterType null gives [A,
            // B].
            val allFilters = listOf(null) + filterTypes - setOf(filterType)
            if (hasNoCardForFilterTypes(sourcedCardsMap, targetId, processor, allFilters)) {
                // there is no card for all filter types supported, hide the whole card
                // including the title and the placeholder card
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "No card found for any supported filter types, return null to hide the whole FYL card")
                }
                return null
            } else {
                // childCards is empty for the current selected category screen.
                if (filterTypes.isEmpty()) {
                    // With no filter types configured there is no placeholder to show, so the card
                    // is hidden.
                    return null
                }
                if (placeholderCardTransformer == null) {
                    RuntimeUtils.warnOrDie(TAG, "Filter types specified but no placeholder specified")
                    return null
                }
                // The placeholder transformer gets an empty sourced list, so it must build its
                // card without any source input.
                val placeholderCard = placeholderCardTransformer.toCard(listOf(), targetId, processor, filterType)
                if (placeholderCard != null) {
                    childCards = listOf(placeholderCard)
                } else {
                    // childCards stays empty here, so the returned aggregate shows only the title
                    // header.
                    RuntimeUtils.warnOrDie(TAG, "Unable to generate placeholder card for target $targetId, filter $filterType")
                }
            }
        }
        val aggregatedCard = createEmptyAggregateLauncherCard(targetId)
        for (card in childCards) {
            aggregatedCard.addItem(card)
        }
        // Only SimpleAggregateLauncherCard gets processDataChange; a subclass that returns another
        // AggregateLauncherCard type skips this step.
        if (aggregatedCard is SimpleAggregateLauncherCard) aggregatedCard.processDataChange()
        return aggregatedCard
    }

    /**
     * Returns true when the title, any child transformer or the placeholder changed.
     */
    override fun updateResources(targetId: String, activityContext: Context): Boolean {
        var updated = false
        if (cardTitleResId != null) {
            // The string is read through activityContext, so the title follows that context's
            // current resources.
            val newTitle = activityContext.resources.getString(cardTitleResId)
            if (cardTitle != newTitle) {
                cardTitle = newTitle
                updated = true
            }
        }
        for (transformer in childCardTransformers) {
            if (transformer is ResourceUpdater) {
                // The call comes before `||` so that every child is updated, even after an earlier
                // one has already set updated to true.
                updated = transformer.updateResources(targetId, activityContext) || updated
            }
        }
        placeholderCardTransformer?.run {
            updated = updateResources(targetId, activityContext) || updated
        }
        if (updated) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Updated resources for card: $cardId")
            }
        }
        return updated
    }

    /**
     * Returns the card ids of the child transformers, i.e. the sourced cards this transformer needs.
     */
    override fun getRelevantSourcedCardIds(): List<String> {
        // Ids follow the order of childCardTransformers, and duplicate ids are kept.
        val sourceCardIds: MutableList<String> = mutableListOf()
        for (transformer in childCardTransformers) {
            sourceCardIds.add(transformer.cardId())
        }
        return sourceCardIds;
    }

    private fun hasNoCardForFilterTypes(
        sourcedCardsMap: Map<String, LauncherCard>, targetId: String,
        processor: CardProcessor?, filterTypes: List<FilterType?>
    ): Boolean {
        // Returns false at the first filter that yields any child card; an empty filter list
        // returns true.
        for (filterType in filterTypes)
            if (getChildCards(sourcedCardsMap, targetId, processor, filterType).isNotEmpty())
                return false
        return true
    }

    private fun getChildCards(
        sourcedCardsMap: Map<String, LauncherCard>, targetId: String,
        processor: CardProcessor?, filterType: FilterType?
    ): List<LauncherCard> {
        val childCards: MutableList<LauncherCard> = mutableListOf()
        for (transformer in childCardTransformers) {
            // `?: continue` skips the add for a transformer whose sourced card is missing or whose
            // toCard returns null.
            childCards.add(
                sourcedCardsMap[transformer.cardId()]?.let { LauncherCard ->
                    transformer.toCard(listOf(LauncherCard), targetId, processor, filterType)
                } ?: continue
            )
        }
        return childCards
    }

    fun createParentCard(targetId: String): LauncherItemCard {
        // The header text comes from cardTitle as it is when this method is called, and the header
        // takes cardId as its id.
        val parentTitle: EmptyHeaderTemplate = LauncherEmptyBuilderFactory().getEmptyHeaderTemplate(135, TextItem.Builder().appendLine(cardTitle).build())
                .withId(cardId).build()
        // The parent card carries cardId, producerId, targetId and cardExtras, with the header as
        // its only template and a CardOrder built from zeros.
        return SimpleLauncherItemCard.create(
            SimpleLauncherCard.create(
                cardId,
                producerId,
                "",
                null,
                targetId,
                cardExtras,
                CardOrder.Builder(0, 0, 0).build(),
                true,
                false,
                listOf(parentTitle)
            )
        )
    }

    /**
     * Open so that subclasses can supply a different aggregate card type; toCard adds the children
     * to whatever card this returns.
     */
    open fun createEmptyAggregateLauncherCard(targetId: String): AggregateLauncherCard {
        return SimpleAggregateLauncherCard.create(createParentCard(targetId), StaticDataSource())
    }

    companion object {
        private val TAG = FireLog.getTag(AggregateCardTransformer::class.java)
    }
}
