/*
 * Decides which cards in a row have been shown well enough to count as seen. On each visibility
 * update it walks the visible adapter positions and tests each view against a 75% visibility
 * threshold. It stores passing positions reduced modulo the card count, so cloned positions in a
 * looping row map back to one card index. The stored indices persist until
 * resetVisibilityTracking, and every update reports the whole accumulated set together with the
 * matching cards.
 */
package com.amazon.firelauncher.metrics

import android.graphics.Rect
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firelauncher.view.ViewPlacementTracker

/**
 * A subclass of the DaliCardVisibilityTracker that tracks card views like this:
 * 1. Card views in the visible range which meet the visibility threshold are tracked by their
 *    position modulo the number of cards.
 * 2. Card views no longer visible are kept in the tracking collection until visibility tracking is reset.
 **/
open class FeatureRotatorCardVisibilityTracker(daliTabName: String) : DaliCardVisibilityTracker(daliTabName) {
    companion object {
        private val TAG = FireLog.getTag(FeatureRotatorCardVisibilityTracker::class.java)
    }

    /**
     * Card indices, already reduced modulo the card count, that have passed the threshold; only
     * resetVisibilityTracking clears them.
     */
    private val visibleCardIndices: MutableSet<Int> = mutableSetOf()

    override fun handleUpdatedVisibility(viewPlacementTracker: ViewPlacementTracker) {
        // Does nothing when the tracker cannot yet supply positions and views.
        if (!viewPlacementTracker.canGetPositionsAndViews()) return

        val visibleIndices = checkVisibilityMeetsThreshold(getVisibleCardRange())
        if (visibleIndices.isNotEmpty()) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Reporting for indices: $visibleIndices")
            }
            // The cards and indices are passed as parallel lists, so element n of each refers to
            // the same card.
            notifyOnSufficientlyVisible(filterToVisibleCards(visibleIndices), visibleIndices)
        }
    }

    override fun resetVisibilityTracking() {
        visibleCardIndices.clear()
    }

    private fun getVisibleCardRange(): List<Int> {
        // Both ends are inclusive: a first position of 3 and a last of 5 give [3, 4, 5].
        val (firstVisiblePosition, lastVisiblePosition) = viewPlacementTracker.getVisibleRange()!!
        return (firstVisiblePosition..lastVisiblePosition).toList()
    }

    open fun checkVisibilityMeetsThreshold(visibleRange: List<Int>): List<Int> {
        val cardCount = getCurrentCardList().size
        // With an empty card list, nothing is added and only earlier indices are returned.
        if (cardCount > 0) {
            visibleRange.forEach { i: Int ->
                if (!visibleCardIndices.contains(i)) {
                    if (viewMeetsVisibilityThreshold(viewPlacementTracker.findViewByPosition(i))) {
                        // We must remove the clone position offset for looping rows before adding it to the impressions cache
                        var removedClonePositionOffset = i
                        // With 5 cards, a clone at position 12 becomes index 2.
                        removedClonePositionOffset %= cardCount
                        visibleCardIndices.add(removedClonePositionOffset)
                    }
                }
            }
        }
        // Returns indices from earlier updates as well, not only the ones added now.
        return visibleCardIndices.toList()
    }

    private fun filterToVisibleCards(visibleIndices : List<Int>): List<LauncherCard> {
        val currentCards = getCurrentCardList()
        return visibleIndices.map { currentCards[it] }
    }

    private fun viewMeetsVisibilityThreshold(itemView: View?): Boolean {
        // A position with no bound view counts as not visible.
        itemView?.let {
            val rvViewBounds = Rect()
            val recyclerViewBounds = Rect()

            itemView.getGlobalVisibleRect(rvViewBounds)
            (itemView.parent as RecyclerView).getGlobalVisibleRect(recyclerViewBounds)

            // An empty rect means the view, or its RecyclerView, has no on-screen area.
            if (rvViewBounds.isEmpty || recyclerViewBounds.isEmpty) {
                return false
            }

            return checkAgainstThresholdUsingRect(itemView, rvViewBounds, recyclerViewBounds)
        }

        return false
    }

    private fun checkAgainstThresholdUsingRect(rvView: View, rvViewBounds: Rect, recyclerViewBounds: Rect): Boolean {
        // Example: a 200x100 view gives a widthThreshold of 150. Clipping by more than 150 px on
        // either side fails, and the visible area must exceed 100*150 = 15000 px², which is 75% of
        // the full area.
        val percent = 0.75F
        val widthThreshold = rvView.width * percent
        val horizontalThreshold = widthThreshold

        // If the view is cut off horizontally.
        if ((recyclerViewBounds.left - rvViewBounds.left).toFloat() > horizontalThreshold ||
            (rvViewBounds.right - recyclerViewBounds.right).toFloat() > horizontalThreshold
        ) {
            return false
        }

        val areaThreshold = rvView.height * widthThreshold
        val visibleArea = (rvViewBounds.width() * rvViewBounds.height()).toFloat()
        return visibleArea > areaThreshold
    }
}
