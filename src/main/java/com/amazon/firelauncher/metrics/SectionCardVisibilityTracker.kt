package com.amazon.firelauncher.metrics

import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.view.library.ExpansionStateResponder
import com.amazon.firecard.view.widget.ExpandingAggregateView
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCard
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firelauncher.view.FixedViewAdapter
import com.amazon.firelauncher.view.SectionSpecificViewPlacementTracker

/**
 * `SectionCardVisibilityTracker` manages missed-impression logic for Dali cards within a section card, giving
 * each section its own separate set of visibility trackers. Initialization passes its view and card list to the
 * `SectionSpecificViewPlacementTracker` and the parent `VerticalDaliCardVisibilityTracker` class.
 *
 * `SectionCardVisibilityTracker` also forwards expansion state changes of the section card to registered
 * listeners.
 */
class SectionCardVisibilityTracker(private val sectionCardId: String, name: String) :
    VerticalDaliCardVisibilityTracker(name),
    ExpandingAggregateView.ExpandStateChangeListener {
    /**
     * Lateinit, so onCardListSwapped and tearDown throw UninitializedPropertyAccessException if
     * they run before initialize.
     */
    private lateinit var sectionSpecificViewPlacementTracker: SectionSpecificViewPlacementTracker
    private var sectionCard: AggregateLauncherCard? = null
    private val sectionCardExpandChangeListeners: MutableList<SectionCardExpandChangeListener> = ArrayList()

    /**
     * Interface for receiving expansion state change events on section cards.
     */
    fun interface SectionCardExpandChangeListener {
        fun onExpandStateChange(
            state: ExpansionStateResponder.State?,
            section: AggregateLauncherCard?,
            sectionCardIndex: Int
        )
    }

    /**
     * Register a listener for receiving expansion state change events on section cards.
     */
    fun registerExpandStateChangeListener(sectionCardExpandChangeListener: SectionCardExpandChangeListener) {
        // Duplicates are kept, so a listener registered twice is called twice per state change.
        sectionCardExpandChangeListeners.add(sectionCardExpandChangeListener)
    }

    /**
     * Removes only one matching registration per call.
     */
    fun unregisterExpandStateChangeListener(sectionCardExpandChangeListener: SectionCardExpandChangeListener) {
        sectionCardExpandChangeListeners.remove(sectionCardExpandChangeListener)
    }

    override fun initialize(tabRecyclerView: RecyclerView, tabCardList: List<LauncherCard>) {
        // Pass in the recyclerView to SectionSpecificViewPlacementTracker which contains the tab's recyclerView.
        sectionSpecificViewPlacementTracker = SectionSpecificViewPlacementTracker(tabRecyclerView)
        // Must be created before updateSectionCardPosition, which writes sectionCardPosition into
        // it.
        sectionSpecificViewPlacementTracker.registerExpandStateChangeListener(this)
        updateSectionCardPosition(sectionSpecificViewPlacementTracker.parentRecyclerView, tabCardList)
        // Set before super.initialize, since only this card's child items are tracked; with no
        // match an empty list is tracked.
        sectionCard = getSectionCard(tabCardList)

        // We pass in the card list of child cards of the section card to the
        // VerticalDaliCardVisibilityTracker initialization.
        super.initialize(
            sectionSpecificViewPlacementTracker,
            sectionCard?.items ?: emptyList()
        )
    }

    override fun onCardListSwapped(tabCardList: List<LauncherCard>, reset: Boolean) {
        // Card indices can shift in a swapped list, so the adapter position is recomputed each
        // time.
        updateSectionCardPosition(sectionSpecificViewPlacementTracker.parentRecyclerView, tabCardList)
        sectionCard = getSectionCard(tabCardList)

        // We pass in the card list of child cards of the section card.
        super.onCardListSwapped(sectionCard?.items ?: emptyList(), reset)
    }

    /**
     * A null state is logged and dropped; listeners are never told of it.
     */
    override fun onStateChange(state: ExpansionStateResponder.State?) {
        if (state == null) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Received null expansion state")
            }
            return
        }
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Received new expansion state: " + state)
        }
        // Listeners must not register or unregister from inside this callback, or the ArrayList
        // iterator throws ConcurrentModificationException.
        for (listener in sectionCardExpandChangeListeners) {
            listener.onExpandStateChange(
                state,
                sectionCard,
                sectionSpecificViewPlacementTracker.currentSectionCardPosition
            )
        }
    }

    override fun tearDown() {
        super.tearDown()
        sectionSpecificViewPlacementTracker.unregisterExpandStateChangeListener(this)
        // Cleared so no listener is called after teardown.
        sectionCardExpandChangeListeners.clear()
    }

    private fun getSectionCard(cardList: List<LauncherCard>): AggregateLauncherCard? {
        for (card in cardList) {
            // A card with a matching id that is not an AggregateLauncherCard is skipped and the
            // search continues.
            if (sectionCardId == card.cardId) {
                if (card is AggregateLauncherCard) {
                    return card
                }
            }
        }
        return null
    }

    private fun updateSectionCardPosition(rv: RecyclerView, cardList: List<LauncherCard>) {
        // If no card has sectionCardId, the previous sectionCardPosition is left unchanged.
        for ((cardIndex, card) in cardList.withIndex()) {
            if (sectionCardId == card.cardId) {
                sectionSpecificViewPlacementTracker.setSectionCardPosition(
                    addFixedViewIndices(cardIndex, rv))
                return
            }
        }
    }

    /**
     * Adds the indices of fixed views to a given index.
     * If rv's adapter is not a `FixedViewAdapter`, does nothing.
     *
     * @param index Index to amend with fixed view indices.
     * @param rv Recycler view which has adapter.
     * @return index with fixed views added; the unchanged index if adapter is not a FixedViewAdapter,
     * or -1 if the adapter has no items.
     */
    private fun addFixedViewIndices(index: Int, rv: RecyclerView): Int {
        val adapter = rv.adapter
        if (adapter !is FixedViewAdapter<*, *>) {
            return index
        }
        // Starts at -1 so an adapter with no items returns -1.
        var indexWithFixed = -1
        val view_cnt = adapter.itemCount
        var nFixedSeen = 0
        // Returns the adapter position of the (index + 1)th item that isFixedViewAdapterIndex
        // rejects. With 5 items, 0 and 1 accepted, and index 2, this gives 4. If too few items
        // qualify, it returns itemCount - 1.
        for (i in 0 until view_cnt) {
            ++indexWithFixed
            if (!adapter.isFixedViewAdapterIndex(i)) {
                ++nFixedSeen
            }
            if (nFixedSeen >= index + 1) {
                break
            }
        }
        return indexWithFixed
    }

    companion object {
        private val TAG = FireLog.getTag(
            SectionCardVisibilityTracker::class.java
        )
    }
}
