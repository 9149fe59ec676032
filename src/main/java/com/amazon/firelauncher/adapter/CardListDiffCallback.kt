/*
 * Tells RecyclerView's DiffUtil how two card lists differ, where each callback gets an old-list
 * position and a new-list position. Item identity is looser than content equality.
 */
package com.amazon.firelauncher.adapter

import androidx.recyclerview.widget.DiffUtil
import com.amazon.firelauncher.templatedatasources.LauncherCard

class CardListDiffCallback(
    oldCardList: List<LauncherCard>,
    newCardList: List<LauncherCard>
) : DiffUtil.Callback() {
    private val oldCardList: List<LauncherCard> = oldCardList
    private val newCardList: List<LauncherCard> = newCardList

    override fun getOldListSize(): Int {
        return oldCardList.size
    }

    override fun getNewListSize(): Int {
        return newCardList.size
    }

    override fun areItemsTheSame(position1: Int, position2: Int): Boolean {
        val oldCard = oldCardList[position1]
        val newCard = newCardList[position2]

        // && binds tighter than ||, so this means: same object, or card id, producer id and first
        // template id all equal.
        return oldCard === newCard
                || oldCard.cardId == newCard.cardId
                && oldCard.producerId == newCard.producerId
                && oldCard.firstTemplate.templateId == newCard.firstTemplate.templateId
    }

    override fun areContentsTheSame(position1: Int, position2: Int): Boolean {
        val oldCard = oldCardList[position1]
        val newCard = newCardList[position2]

        // Object identity is required first, so a new card object with equal fields is still
        // reported as changed.
        return oldCard === newCard
                && oldCard.cardId == newCard.cardId
                && oldCard.producerId == newCard.producerId
                && oldCard.firstTemplate == newCard.firstTemplate
    }
}
