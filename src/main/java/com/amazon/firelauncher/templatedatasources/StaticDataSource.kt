/*
 * Keeps cards in a mutable list, either the one passed in or a new empty one, and reports each
 * add, replace and remove through the notify callbacks inherited from BaseDataSource. Because the
 * data lives only in memory, it counts as initialized from construction, and the count and peek
 * count always agree.
 */
package com.amazon.firelauncher.templatedatasources

/**
 * Tiny in-memory datasource for use in static containers
 */
class StaticDataSource @JvmOverloads constructor(
    private val childCards: MutableList<LauncherCard> = ArrayList()
) : BaseDataSource<LauncherCard>() {

    override fun getCount(): Int {
        return childCards.size
    }

    override fun peekCount(): Int {
        return childCards.size
    }

    override fun getItem(index: Int): LauncherCard {
        return childCards[index]
    }

    override fun getItems(): MutableList<LauncherCard>? {
        return childCards
    }

    override fun peekEmpty(): Boolean {
        return childCards.isEmpty()
    }

    override fun addItem(card: LauncherCard?) {
        card?.apply {
            childCards.add(this)
            // The index reported is the slot just appended: adding to a list of three cards
            // reports index 3.
            notifyOnAdded(this, childCards.size - 1)
        }
    }

    @Throws(IndexOutOfBoundsException::class)
    override fun setItem(index: Int, card: LauncherCard?): LauncherCard {
        // The old card is read first, so an index out of range throws before anything changes. A
        // null card leaves the list as it is and sends no update, but the current card is still
        // returned.
        val oldCard = childCards[index]
        card?.apply {
            childCards[index] = this
            notifyOnUpdated(oldCard, this, index, index)
        }
        return oldCard
    }

    @Throws(IndexOutOfBoundsException::class)
    override fun removeItem(index: Int): LauncherCard {
        val oldCard = childCards[index]
        childCards.removeAt(index)
        notifyOnRemoved(oldCard, index)
        return oldCard
    }

    override fun isInitialized(): Boolean {
        return true
    }

    override fun refreshItems() {

    }
}
