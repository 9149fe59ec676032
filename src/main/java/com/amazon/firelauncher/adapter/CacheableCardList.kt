/*
 * Holds a replaceable list of launcher cards behind read-only dataset access. swap replaces the
 * whole list reference, so later reads see only the new list.
 */
package com.amazon.firelauncher.adapter

import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firelauncher.templatedatasources.ReadableDataset
import com.amazon.firelauncher.templatedatasources.SwapableDataset

class CacheableCardList(
    private var cardList: List<LauncherCard>
) : ReadableDataset<LauncherCard>, SwapableDataset<LauncherCard> {

    override fun getItems() = cardList

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 until getCount().
     */
    override fun getItem(index: Int) = cardList[index]

    override fun getCount() = cardList.size

    override fun swap(newCardList: List<LauncherCard>) {
        cardList = newCardList
    }
}
