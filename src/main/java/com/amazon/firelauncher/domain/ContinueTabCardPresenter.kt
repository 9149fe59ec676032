package com.amazon.firelauncher.domain

import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCard
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCardCopy
import com.amazon.firelauncher.templatedatasources.LauncherCard

/**
 * Used to present the "Continue" card on the For You tabs.
 */
open class ContinueTabCardPresenter(private val card: LauncherCard) : AggregateTabCardPresenter(card) {

    /**
     * @see [AggregateTabCardPresenter.shouldShowCardForTab].
     * But for the "continue tab", we return true for all for you targets.
     */
    override fun shouldShowCardForTab(targetId: String): Boolean {
        // Only the five For You targets show this card. Any other target hides it.
        return when (targetId) {
            "FOR_YOU_ALL", "FOR_YOU_GAMES", "FOR_YOU_WATCH", "FOR_YOU_LISTEN", "FOR_YOU_READ" -> true
            else -> false
        }
    }

    override val tag: String get() {
        return TAG
    }

    /**
     * For Continue card (for you tab), we resolve the title from the nested card's extras
     * keyed by the target ID.
     */
    override fun getCardTitleForTab(targetId: String): String? {
        // The title comes only from the first nested item. It is null when the card is not an
        // aggregate or has no items.
        val nestedCard = getNestedCard() ?: return null
        val extras = nestedCard.extras

        // Each extras key equals the target ID, and a missing key yields null.
        return when (targetId) {
            "FOR_YOU_ALL" -> extras["FOR_YOU_ALL"] as String?
            "FOR_YOU_GAMES" -> extras["FOR_YOU_GAMES"] as String?
            "FOR_YOU_WATCH" -> extras["FOR_YOU_WATCH"] as String?
            "FOR_YOU_READ" -> extras["FOR_YOU_READ"] as String?
            "FOR_YOU_LISTEN" -> extras["FOR_YOU_LISTEN"] as String?
            else -> {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Inapplicable target ID when getting the Continue card title: $targetId")
                }
                null
            }
        }
    }

    /**
     * For Continue card (for you tab), we resolve child template by filtering the children.
     */
    override fun shouldAllowChildTemplate(
        targetId: String,
        childCardSnapshot: AggregateLauncherCardCopy.LauncherCardSnapshot,
    ): Boolean {
        val contentType = childCardSnapshot.extras["CONTENT_TYPE"]
        if (FireLog.isLoggable(tag, Log.DEBUG)) {
            FireLog.d(
                tag,
                "for ${childCardSnapshot.cardId} in $targetId's continue card, " +
                    "the contentType is $contentType",
            )
        }

        // The "FOR_YOU_ALL" tab accepts every child. Vertical tabs need every listed content type
        // to belong to the target, so an empty collection passes, while a missing or non-String,
        // non-collection value is rejected.
        return if (targetId == "FOR_YOU_ALL") {
            // For the for you all tab, the aggregated continue child should match with
            // any of the continue card with content type
            true
        } else if (contentType is Collection<*>) {
            // For the for you vertical tabs, the aggregated continue child should match with
            // continue card with content type related to the current target id
            getContentTypesForTarget(targetId).containsAll(contentType)
        } else if (contentType is String) {
            getContentTypesForTarget(targetId).contains(contentType)
        } else {
            false
        }
    }

    private fun getNestedCard(): LauncherCard? {
        if (card !is AggregateLauncherCard) {
            if (FireLog.isLoggable(tag, Log.DEBUG)) {
                FireLog.d(tag, "Not an aggregate card, returning null")
            }
            return null
        }

        val items = card.items
        if (items.isEmpty()) {
            if (FireLog.isLoggable(tag, Log.DEBUG)) {
                FireLog.d(tag, "Card with empty items received, returning null")
            }
            return null
        }

        // Only the first item is used. Any later items never affect the title.
        return items[0]
    }

    companion object {
        private val TAG = FireLog.getTag(ContinueTabCardPresenter::class.java)
    }
}
