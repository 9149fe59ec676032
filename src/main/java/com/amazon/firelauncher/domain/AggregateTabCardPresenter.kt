/*
 * Turns one aggregate launcher card into a variant for a single tab. getCardForTab asks the
 * subclass whether the tab shows the card and what its title is. It then copies the card, wraps
 * the copy with the title and possibly adjusted extras, and removes the header template's child
 * items that the subclass rejects. A negative answer at any step gives null. Subclasses supply the
 * tag, title, visibility and child filter, while getDaliCardWrapper and getModifiedExtras are
 * optional hooks. The companion derives tab-specific card ids.
 */
package com.amazon.firelauncher.domain

import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firelauncher.card.DaliAggregateLauncherCardCopyWrapper
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCard
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCardCopy
import com.amazon.firelauncher.templatedatasources.DaliHeaderAggregateCardTemplateWrapper
import com.amazon.firelauncher.templatedatasources.LauncherCard

abstract class AggregateTabCardPresenter(private val card: LauncherCard) {

    /**
     * Each early exit returns null so the caller shows no card for this tab. The checks run in
     * order: visibility, title, card type, header template, remaining children.
     */
    fun getCardForTab(targetId: String): LauncherCard? {
        if (FireLog.isLoggable(tag, Log.INFO)) {
            FireLog.i(tag, "Creating card for targetId: $targetId")
        }

        if (!shouldShowCardForTab(targetId)) {
            if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, "Not showing card for targetId: $targetId")
            }
            return null
        }

        // The also block runs only on the elvis branch, so the message is logged just before null
        // is returned.
        val wrappedCardTitle = getCardTitleForTab(targetId) ?: return null.also {
            if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, "New title is null - not showing card")
            }
        }

        // A safe cast: any other LauncherCard type gives null and an error log instead of an
        // exception.
        val wrappedCard = card as? AggregateLauncherCard ?: return null.also {
            if (FireLog.isLoggable(tag, Log.ERROR)) {
                FireLog.e(tag, "${card.uniqueId} is not AggregateLauncherCard, it is a ${card.javaClass.simpleName}")
            }
        }

        // This cast is unchecked. If copy() returns anything other than an
        // AggregateLauncherCardCopy, a ClassCastException is thrown.
        val aggregateLauncherCardCopy = wrappedCard.copy() as AggregateLauncherCardCopy
        // The extras come from the original card, not the copy, before the subclass hook may
        // replace them.
        val dataset: Map<String, Any> = wrappedCard.extras
        val daliCardWrapper = getDaliCardWrapper(
            aggregateLauncherCardCopy,
            targetId,
            wrappedCardTitle,
            getModifiedExtras(targetId, dataset),
        )

        // The snapshots come from the same copy that the wrapper holds, so filterChildTemplates
        // can pair them by index with the header's items.
        val childCardSnapshots: List<AggregateLauncherCardCopy.LauncherCardSnapshot> = aggregateLauncherCardCopy.childCardSnapshots
        // The result is null when the first template is missing or is not a header aggregate
        // template, and the card is then dropped.
        val headerTemplateWrapper = daliCardWrapper.firstTemplate as? DaliHeaderAggregateCardTemplateWrapper
        if (headerTemplateWrapper == null) {
            if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, "Header template is null - not showing card")
            }
            return null
        }

        // Filtering changes the header's item list in place, so the emptiness check below sees
        // what is left after filtering.
        filterChildTemplates(targetId, headerTemplateWrapper, childCardSnapshots)
        if (headerTemplateWrapper.items.isEmpty()) {
            if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, "Filtered out all child templates for $targetId - not showing card")
            }
            return null
        }

        return daliCardWrapper
    }

    /**
     * Based on [targetId], get the content types associated with that tab.
     */
    fun getContentTypesForTarget(targetId: String): List<String> {
        // Some content types belong to more than one tab. For example, CONTENT_TYPE_AUDIOBOOK
        // appears for both FOR_YOU_READ and FOR_YOU_LISTEN.
        return when (targetId) {
            "FOR_YOU_GAMES" -> listOf("CONTENT_TYPE_GAMES")
            "FOR_YOU_WATCH" -> listOf("CONTENT_TYPE_VIDEO")
            "FOR_YOU_READ" -> listOf("CONTENT_TYPE_AUDIOBOOK", "CONTENT_TYPE_BOOKS", "CONTENT_TYPE_NEWSSTAND")
            "FOR_YOU_LISTEN" -> listOf("CONTENT_TYPE_AUDIOBOOK", "CONTENT_TYPE_MUSIC")
            else -> {
                // If warnOrDie returns, an unrecognised target id gives an empty list.
                RuntimeUtils.warnOrDie("F_C.AggregateTabCardPresenter", "Inapplicable target ID when getting Content Type: $targetId")
                emptyList()
            }
        }
    }

    /**
     * By default the copy, target id, new title and extras go straight into a new wrapper.
     * Subclasses may override this to build a different wrapper.
     */
    protected open fun getDaliCardWrapper(wrappedCard: AggregateLauncherCardCopy,
                                          targetId: String,
                                          newTitle: String,
                                          modifiedExtras: Map<String, Any>): DaliAggregateLauncherCardCopyWrapper = DaliAggregateLauncherCardCopyWrapper(wrappedCard, targetId, newTitle, modifiedExtras)

    /**
     * By default the original extras map is returned unchanged. Subclasses override this to tailor
     * the extras for a tab.
     */
    protected open fun getModifiedExtras(targetId: String, extras: Map<String, Any>): Map<String, Any> {
        return extras
    }

    protected abstract val tag: String

    /**
     * Returning null means the card is not shown for this tab.
     */
    protected abstract fun getCardTitleForTab(targetId: String): String?

    protected abstract fun shouldShowCardForTab(targetId: String): Boolean

    /**
     * Called once for each child snapshot. The snapshot at index i decides the fate of header item
     * i.
     */
    protected abstract fun shouldAllowChildTemplate(targetId: String, snapshot: AggregateLauncherCardCopy.LauncherCardSnapshot): Boolean

    /**
     * Changes headerTemplate.items in place and returns nothing. An empty list afterwards makes
     * getCardForTab return null.
     */
    private fun filterChildTemplates(
        targetId: String,
        headerTemplate: DaliHeaderAggregateCardTemplateWrapper,
        childCardSnapshots: List<AggregateLauncherCardCopy.LauncherCardSnapshot>
    ) {
        // Index pairing only holds when the counts match. With 3 snapshots and 2 items, for
        // example, every item is removed and the card is not shown.
        if (childCardSnapshots.size != headerTemplate.items.size) {
            if (FireLog.isLoggable(tag, Log.WARN)) {
                FireLog.w(tag, "Number of child card snapshots (${childCardSnapshots.size}) does not match number of child templates (${headerTemplate.items.size}), filtering out all items")
            }
            // toSet takes a separate collection first, so the list is not read while it is being
            // emptied.
            headerTemplate.items.removeAll(headerTemplate.items.toSet())
            return
        }

        // The rejected items are gathered before any removal, so the indexes still line up with
        // the snapshots. For items [A, B, C] where only index 1 is rejected, only B is removed.
        val templatesToRemove = headerTemplate.items
            .filterIndexed { index, _ ->
                val snapshot = childCardSnapshots[index]
                !shouldAllowChildTemplate(targetId, snapshot)
            }
            .toSet()

        headerTemplate.items.removeAll(templatesToRemove)
    }

    companion object {
        /**
         * Return the cardId to create a new card associated with the current [targetId]
         */
        fun getAggregateTabCardCardIdOverride(originalCardId: String, targetId: String): String {
            // The suffix is added at most once. With originalCardId "X" and targetId
            // "FOR_YOU_READ", the result is "X_FOR_YOU_READ", and passing that id in again returns
            // it unchanged. "COMBINED_ITEMS" is never suffixed.
            return if (originalCardId == "COMBINED_ITEMS" || originalCardId.endsWith("_${targetId}"))
                originalCardId
            else
                "${originalCardId}_${targetId}"
        }
    }
}
