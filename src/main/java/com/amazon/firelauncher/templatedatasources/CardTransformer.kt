package com.amazon.firelauncher.templatedatasources

import com.amazon.firecard.view.foryoulibrary.FylFilters
import com.amazon.firelauncher.target.data.repository.CardProcessor
import com.amazon.firelauncher.target.data.repository.entity.SimpleLauncherCloudCard

/** Transforms a LauncherCard that we get from sources outside the launcher
 * into a LauncherCard used by the launcher.
 */
interface CardTransformer {
    /**
     * Id of the card this transformer yields. BaseCardTransformer matches it against sourced card
     * ids and reuses it as the placeholder card's id.
     */
    fun cardId(): String

    /**
     * Transforms a sourced [LauncherCard].
     *
     * The cards parameter should be treated as immutable. In other words, we shouldn't be
     * removing or adding anything from that list.
     */
    fun toCard(sourcedCards: List<LauncherCard>,
               targetId: String,
               processor: CardProcessor? = null,
               type: FylFilters.FilterType? = null): LauncherCard?

    /**
     * Generates a synthetic card to use in the UI until an underlying card can be retrieved for a given target.
     * @param target Target eligibility for the synthetic card.
     */
    fun generatePlaceholderCard(target: String): SimpleLauncherCloudCard?

    /**
     * Get the sourced cards that influence the transformation of the card
     * Most subclasses where the transformed card is a one-to-one map with the source card
     * do not need to override this method.
     * However, some subclasses that involve many source cards (e.g. merging cards) will override this method
     * if there may be some source cards re-appearing multiple times
     * In this case, a single cardOrderUpdate for this particular card may be triggered
     * due to updates of multiple source cards
     */
    fun getRelevantSourcedCardIds(): List<String>  = emptyList()
}
