package com.amazon.firelauncher.target.data.repository

import android.util.Log

import com.amazon.firecard.template.BaseItemTemplate
import com.amazon.firecard.template.Item
import com.amazon.firecard.template.Template
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.LauncherState
import com.amazon.firelauncher.card.DaliAggregateLauncherCardCopyWrapper
import com.amazon.firelauncher.itemsuppression.ItemSuppressionIdProvider
import com.amazon.firelauncher.itemsuppression.ItemSuppressionTracker
import com.amazon.firelauncher.target.data.repository.entity.LauncherCloudCard
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCard
import com.amazon.firelauncher.templatedatasources.DaliHeaderAggregateCardTemplateWrapper
import com.amazon.firelauncher.templatedatasources.FylSecondaryActionOverrideYourAppsCardBuilder
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firemetrics.MetricReporter

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Provides a card processor for DALI based cards that suppresses items within cards.
 */
class DaliItemSuppressionCardProcessorProvider(
    metricReporter: MetricReporter,
    private val tracker: ItemSuppressionTracker = LauncherState.getItemSuppressionTracker()) {

    /**
     * The same instance is sent again on every added suppression, so collectors rerun it against
     * the tracker's current state.
     */
    private val cardProcessor: CardProcessor = object : CardProcessor {
        val itemSuppressionIdProvider: ItemSuppressionIdProvider = ItemSuppressionIdProvider()

        /**
         * Processes the cards.
         *
         * @param card The card to process, must not be null.
         * @return The processed card, or null if no items remain.
         */
        override fun processCard(card: LauncherCard): LauncherCard? {
            // Cards the tracker does not select pass through unchanged.
            if (!tracker.shouldProcessCard(card)) {
                return card
            }
            // Handle different card types
            if (card is AggregateLauncherCard) {
                // Drop the aggregate card when none of its nested cards remain after processing
                val result = run {
                    val newItemsList: MutableList<LauncherCard> = ArrayList()
                    for (nestedCard in (card as AggregateLauncherCard).getItems()) {
                        // The recursion applies the tracker check and suppression to each nested
                        // card. It handles nested aggregates the same way.
                        val processedCard = processCard(nestedCard)
                        if (processedCard != null) {
                            newItemsList.add(processedCard)
                        }
                    }
                    if (newItemsList.isEmpty()) {
                        return@run null
                    } else if (newItemsList == card.getItems()) {
                        return@run card
                    } else {
                        // A new aggregate with the aggregate's own identity holds the processed
                        // nested cards, so their suppressed items are left out.
                        val processedCard = FylSecondaryActionOverrideYourAppsCardBuilder().createEmptyAggregateLauncherCard(card)
                        newItemsList.forEach { processedCard.addItem(it) }
                        return@run processedCard
                    }
                }
                return result
            } else {
                val cardId = card.cardId
                // Suppressions are looked up by producerId and cardId.
                val suppressedItemIds: Set<String> = tracker.getItemSuppressionIdsForCard(card.producerId, cardId)
                if (suppressedItemIds.isNotEmpty()) {
                    if(FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(
                            TAG,
                            "Get ${suppressedItemIds.size} suppressed items for card(uniqueId: ${card.uniqueId}, suppressionCardId: $cardId) in target ${card.target}: $suppressedItemIds"
                        )
                    }
                    val processedCard = performSuppression(card, suppressedItemIds)
                    // When suppression leaves no items, the card is dropped instead of being shown
                    // empty.
                    if (getItemCount(processedCard) == 0) {
                        return null
                    }
                    return processedCard
                } else {
                    return card
                }
            }
        }

        /**
         * Applies item suppression according to the suppressed item IDs.
         *
         * @param card                   The card to suppress items for.
         * @param suppressedItemIdSet    The item IDs used to suppress the item.
         */
        private fun performSuppression(card: LauncherCard?, suppressedItemIdSet: Set<String>): LauncherCard? {
            // Works on a copy, so unmatched ids can be subtracted without changing the caller's
            // set.
            val suppressedIds = suppressedItemIdSet.toMutableSet()
            val targetTemplate = card?.firstTemplate
            if (card == null || targetTemplate == null) {
                return card
            }
            //Pick out the images/items from an item list instead of from the top level.
            val itemsList: List<Item> = if (card.cardId == "COMBINED_ITEMS" && targetTemplate is BaseItemTemplate<*> &&
                targetTemplate.items != null &&
                targetTemplate.items.size > 0
            ) {
                (targetTemplate.items[0] as BaseItemTemplate<*>).items
            } else if (targetTemplate is DaliHeaderAggregateCardTemplateWrapper) {
                targetTemplate.items
            } else if (targetTemplate.images != null && targetTemplate.images.isNotEmpty()) {
                targetTemplate.images
            } else {
                // A card with neither images nor items is returned as is, with no copy and no
                // tracker change.
                if (targetTemplate !is BaseItemTemplate<*>) {
                    return card
                } else if (targetTemplate.items == null) {
                    return card
                } else if (targetTemplate.items.isEmpty()) {
                    return card
                }
                targetTemplate.items
            }
            val idSourceItems = if (targetTemplate is DaliHeaderAggregateCardTemplateWrapper)  targetTemplate.images else itemsList
            val newCard = card.copy()
            val copiedFirstTemplate = newCard.firstTemplate
            // Resolves the removal target on the copy the same way itemsList was chosen. That is
            // the nested first item for COMBINED_ITEMS, otherwise the first template.
            val copiedTargetTemplate: Template? = if(newCard.cardId == "COMBINED_ITEMS" && copiedFirstTemplate is BaseItemTemplate<*> &&
                copiedFirstTemplate.items != null &&
                copiedFirstTemplate.items.size > 0) {
                copiedFirstTemplate.items[0] as BaseItemTemplate<*>
            } else {
                copiedFirstTemplate
            }
            // Matches are only collected during the scan, so indices stay valid. Duplicate items
            // or ids collapse to one entry.
            val itemsToRemove: MutableSet<Item> = LinkedHashSet()
            val idsSuppressed: MutableSet<String> = LinkedHashSet()

            // IDs are taken from idSourceItems (the images for DALI header wrappers), while removal uses itemsList.
            for (i in itemsList.size - 1 downTo 0) {
                val itemId: String = itemSuppressionIdProvider.getItemSuppressionId(idSourceItems!![i], newCard)
                if (suppressedIds.contains(itemId)) {
                    itemsToRemove.add(itemsList[i])
                    idsSuppressed.add(itemId)
                }
            }
            for (item in itemsToRemove) {
                copiedTargetTemplate!!.removeItem(item)
            }
            if(FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(
                    TAG,
                    "Suppressed ${itemsToRemove.size} item(s) for ${newCard.uniqueId} with id $idsSuppressed"
                )
            }
            // Keep only the suppressed item identifiers that matched no item.
            suppressedIds.removeAll(idsSuppressed)
            // Drop the unmatched suppressions for cloud cards and DALI aggregate copies.
            if ((card is LauncherCloudCard ||
                        card is DaliAggregateLauncherCardCopyWrapper) &&
                suppressedIds.isNotEmpty()
            ) {
                // Arguments go cardId first, then producerId, which is the reverse of the
                // getItemSuppressionIdsForCard order.
                tracker.removeSuppressionsForCard(newCard.cardId,
                    newCard.producerId,
                    suppressedIds)
            }
            return newCard
        }

        /**
         * Returns the item count of the card's first template.
         *
         * @param possibleDaliDoubleHolderCard The card to determine the item count for.
         * @return The item count, or 0 if the card or its first template is missing.
         */
        private fun getItemCount(possibleDaliDoubleHolderCard: LauncherCard?): Int {
            // A null card or first template counts as zero items, which makes processCard drop the
            // card.
            if (possibleDaliDoubleHolderCard != null) {
                val tempTemplate = possibleDaliDoubleHolderCard.firstTemplate
                if (tempTemplate != null) {
                    return tempTemplate.itemCount
                }
            }
            return 0
        }
    }

    fun flow(): Flow<CardProcessor> = callbackFlow {
        // Sends the processor at once, so a collector has one before any suppression changes.
        trySendBlocking(cardProcessor)
        val listener: ItemSuppressionTracker.Listener = object : ItemSuppressionTracker.Listener {
            override fun onSuppressionAdded(producerId: String, cardId: String, itemId: String) {
                trySendBlocking(cardProcessor)
            }

            // Removing suppressions does not resend the processor.
            override fun onSuppressionsRemoved(producerId: String, cardId: String, itemIds: Set<String>) {
                // Skip
            }
        }
        tracker.registerListener(listener)
        // The listener stays registered until the collector cancels or the channel closes.
        awaitClose {
            tracker.unregisterListener(listener)
        }
    }

    companion object {
        private val TAG = FireLog.getTag(DaliItemSuppressionCardProcessorProvider::class.java)
    }

}
