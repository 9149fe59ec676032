/*
 * Supplies image groups for a tab that has a feature rotator row and an optional filter row on top
 * of an ordinary card section. Almost every call goes to `base`, which by default is a
 * hidden-section wrapper over a card image source, both reading from the same `DataSourceAdapter`.
 * Tab cards reach `base` by way of `updateTabCards`, which replaces the adapter's list. Feature
 * rotator cards and the filter-row flag are held here and only change `size()` and what
 * `acquire(-999)` returns.
 */
package com.amazon.firelauncher.images.imagesource

import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.cardlist.CardListAdapter
import com.amazon.firelauncher.images.imagelocator.ImageLocator
import com.amazon.firelauncher.templatedatasources.BaseDataSource
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firelauncher.view.SectionExpandStates

/**
 * This [ImageSource] contains a set of [LauncherCard]'s and wraps a [AggregateImageGroup].
 * This [ImageSource] is used when the App has a row for a feature rotator section and a filter row.
 * This takes in a group of cards to be painted in the feature rotator row.
 */
class TabImageSource(
    private val target: String,
    private val featureRotatorTarget: String,
    private val imageLocator: ImageLocator,
    private val dataSourceAdapter: DataSourceAdapter,
    private val base: ImageSource<LauncherCard, AggregateImageGroup<LauncherCard>> =
        HiddenImageSource.create(
            target, CardImageSource.create(target, dataSourceAdapter, imageLocator), SectionExpandStates.getInstance()
        )
) : ImageSource<LauncherCard, AggregateImageGroup<LauncherCard>> by base {

    /**
     * Builds a fresh adapter, so the default `base` and `registerCardAdapter` share this one
     * instance.
     */
    constructor(
        target: String,
        featureRotatorTarget: String,
        imageLocator: ImageLocator
    ) : this(target, featureRotatorTarget, imageLocator, DataSourceAdapter())

    companion object {
        private val TAG = FireLog.getTag(TabImageSource::class.java)
    }

    private var tabCards: List<LauncherCard> = listOf()
    private var featureRotatorCards: List<LauncherCard> = listOf()

    private var isTabFilterRowEnabled: Boolean = false

    fun updateTabCards(tabCards: List<LauncherCard>) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Updating ${tabCards.size} tab cards to $target ImageSource")
        }

        this.tabCards = tabCards
        // The adapter passes the old and new lists to its reload listeners, which is how `base`
        // sees the new cards.
        dataSourceAdapter.update(tabCards)
    }

    fun registerCardAdapter(cardAdapter: CardListAdapter) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Registering CardListAdapter with SectionExpandStates for $target")
        }
        // Registers the same adapter that `base` reads from, so expand-state changes for `target`
        // act on the cards shown here.
        SectionExpandStates.getInstance().registerSource(target, dataSourceAdapter, cardAdapter)
    }

    fun updateFrCards(featureRotatorCards: List<LauncherCard>) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Updating ${featureRotatorCards.size} feature rotator cards to $target ImageSource")
        }
        // No listener is notified; the new list only shows up on the next `size()` or
        // `acquire(-999)` call.
        this.featureRotatorCards = featureRotatorCards
    }

    fun setTabFilterRowEnabled(isTabFilterRowEnabled: Boolean) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "setTabFilterRowEnabled $isTabFilterRowEnabled")
        }
        this.isTabFilterRowEnabled = isTabFilterRowEnabled
    }

    override fun acquire(position: Int): AggregateImageGroup<LauncherCard> {
        // -999 is the position reserved for the feature rotator row
        if (position == -999) {
            // A new group is built on every call from whatever `featureRotatorCards` holds at that
            // moment.
            return FeatureRotatorImageGroup(
                featureRotatorCards,
                featureRotatorTarget,
                imageLocator
            )
        } else {
            return base.acquire(position)
        }
    }

    override fun size(): Int {
        // Example: with 5 rows from `base`, a non-empty feature rotator list and the filter row
        // enabled, this gives 5 + 1 + 1 = 7.
        return base.size() +
            (if (featureRotatorCards.isNotEmpty()) 1 else 0) +
            (if (isTabFilterRowEnabled) 1 else 0)
    }

    override fun acquire(identifier: LauncherCard): AggregateImageGroup<LauncherCard> {
        return base.acquire(identifier)
    }

    override fun release() {
        base.release()
    }

    /**
     * A read-only card list exposed as a `BaseDataSource`; its content changes only through
     * `update`, and the add, set and remove calls throw.
     */
    class DataSourceAdapter : BaseDataSource<LauncherCard>() {
        companion object {
            private val TAG = FireLog.getTag(DataSourceAdapter::class.java)
        }

        private var cards = listOf<LauncherCard>()

        fun update(newCards: List<LauncherCard>) {
            // The old list is kept before it is replaced so that listeners receive both the old
            // and the new list.
            val oldCards = cards
            cards = newCards
            notifyOnReloaded(oldCards, cards)
        }

        override fun getItem(position: Int): LauncherCard = cards[position]

        override fun getCount(): Int = cards.size

        override fun peekCount(): Int = cards.size

        override fun peekEmpty(): Boolean = cards.isEmpty()

        /**
         * Returns a copy, so callers cannot change the adapter's list.
         */
        override fun getItems(): List<LauncherCard> = cards.toList()

        override fun addItem(item: LauncherCard): Nothing {
            throw UnsupportedOperationException()
        }

        override fun setItem(position: Int, item: LauncherCard): Nothing {
            throw UnsupportedOperationException()
        }

        override fun removeItem(position: Int): Nothing {
            throw UnsupportedOperationException()
        }

        /**
         * Reports ready from the start; cards only ever arrive through `update`, so there is
         * nothing to refresh.
         */
        override fun isInitialized(): Boolean {
            return true
        }

        override fun refreshItems() {}
    }
}
