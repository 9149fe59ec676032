package com.amazon.firelauncher.metrics

import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.metrics.cardfinder.LinearCardFinder
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firelauncher.view.ViewPlacementTracker
import kotlin.math.max
import kotlin.math.min

/**
 * `VerticalDaliCardVisibilityTracker` extends the base `DaliCardVisibilityTracker` class by
 * implementing the visibility checking, missed-impression logic, and utilizing the
 * `findViewByPosition()` and `canGetPositionsAndViews()` from the `ViewPlacementTracker` passed
 * in `DaliCardVisibilityTracker`'s `initialize()`. This is a generic class usable for both tabs (containing
 * top-level view group cards) and section cards (containing child cards).
 */
open class VerticalDaliCardVisibilityTracker : DaliCardVisibilityTracker {
    /**
     * Both windows are inclusive index spans. A NO_POSITION pair means empty. reportedWindow only
     * widens until resetVisibilityTracking.
     */
    private var sufficientlyVisibleWindow = Pair(RecyclerView.NO_POSITION, RecyclerView.NO_POSITION)
    private var reportedWindow = Pair(RecyclerView.NO_POSITION, RecyclerView.NO_POSITION)
    private val visibleCardFinder = LinearCardFinder(0.75f)

    /**
     * Constructor for `VerticalDaliCardVisibilityTracker`.
     * @param name The name of the component this is tracking visibility for.
     */
    constructor(name: String) : super(name)

    override fun handleUpdatedVisibility(viewPlacementTracker: ViewPlacementTracker) {
        // viewPlacementTracker not used here as we get window from currentSufficientlyVisibleWindow
        updateSufficientlyVisibleWindow()
        // Must run after the window update, since it diffs the new window against reportedWindow.
        reportSufficientlyVisibleCards(indicesToReport)
    }

    /**
     * Reports impressions on all cards passed in in the indices list.
     * @param indices List of indices to report.
     */
    private fun reportSufficientlyVisibleCards(indices: List<Int>) {
        val cards: MutableList<LauncherCard> = ArrayList()
        for (index in indices) {
            // Indices past the end of a shrunken card list get no card and are not reported.
            val card = if (index < getCurrentCardList().size) getCurrentCardList()[index] else null

            // Skip indices outside the current card list.
            if (card != null) {
                cards.add(card)
            }
        }
        if (cards.isNotEmpty()) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Reporting for indices: $indices in $name")
            }
            notifyOnSufficientlyVisible(cards, indices)
            // The reported window widens only when at least one card was actually reported.
            updateReportedWindow(indices)
        }
    }

    /**
     * With both windows cleared, every sufficiently visible card is reported again on the next
     * update.
     */
    override fun resetVisibilityTracking() {
        sufficientlyVisibleWindow = Pair(RecyclerView.NO_POSITION, RecyclerView.NO_POSITION)
        reportedWindow = Pair(RecyclerView.NO_POSITION, RecyclerView.NO_POSITION)
    }

    /**
     * Gets a pair of the first and last sufficiently visible cards.
     * @return Pair (first visible, last visible), or (-1, -1) if no sufficiently visible cards.
     */
    open val currentSufficientlyVisibleWindow: Pair<Int, Int>
        get() {
            if (!viewPlacementTracker.canGetPositionsAndViews()) {
                // Positions and views are not available yet.
                return Pair(RecyclerView.NO_POSITION, RecyclerView.NO_POSITION)
            }

            // The range of indices which are currently visible from the view placement tracker.
            val currentlyVisibleWindow = viewPlacementTracker.getVisibleRange()!!
            var firstVisible = currentlyVisibleWindow.first
            var lastVisible = currentlyVisibleWindow.second
            if (firstVisible == RecyclerView.NO_POSITION || lastVisible == RecyclerView.NO_POSITION) {
                return Pair(RecyclerView.NO_POSITION, RecyclerView.NO_POSITION)
            }
            // Only the two edge views are tested, and inner views count as visible. A range of
            // 3..7 with view 3 under the threshold gives (4, 7).
            if (!visibleCardFinder.viewMeetsVisibilityThreshold(viewPlacementTracker.findViewByPosition(firstVisible))) {
                ++firstVisible
            }
            if (!visibleCardFinder.viewMeetsVisibilityThreshold(viewPlacementTracker.findViewByPosition(lastVisible))) {
                --lastVisible
            }
            // A single view that fails both tests, such as 5..5, becomes (6, 4) and is rejected
            // here.
            if (firstVisible > lastVisible) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(
                        TAG,
                        "First sufficiently visible position exceeds last sufficiently visible position in "
                            + name + " -- ignoring."
                    )
                }
                return Pair(RecyclerView.NO_POSITION, RecyclerView.NO_POSITION)
            }
            return Pair(firstVisible, lastVisible)
        }

    /**
     * Updates cached sufficiently visible window.
     */
    private fun updateSufficientlyVisibleWindow() {
        val windowBeforeUpdate = currentSufficientlyVisibleWindow
        // An invalid window keeps the previous cached window rather than clearing it.
        if (!isWindowValid(windowBeforeUpdate)) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(
                    TAG, "Current sufficiently visible window " + windowBeforeUpdate
                        + " is not valid in " + name + " -- ignoring."
                )
            }
            return
        }
        sufficientlyVisibleWindow = windowBeforeUpdate
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(
                TAG,
                "Updating sufficiently visible window to $sufficientlyVisibleWindow in $name"
            )
        }
    }

    /**
     * Updates reported window after reporting impressions on cards in passed indices.
     */
    private fun updateReportedWindow(indices: List<Int>) {
        if (indices.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Passed-in index list is empty in $name -- ignoring.")
            }
            return
        }
        // Indices are in ascending order, so the first and last entries bound the span.
        val firstReported = indices[0]
        val lastReported = indices[indices.size - 1]
        if (!isWindowValid(reportedWindow)) {
            reportedWindow = Pair(firstReported, lastReported)
            return
        }
        // The union is stored as one span. Reported (4, 7) plus [2, 3, 8] gives (2, 8).
        val newWindow = Pair(
            min(firstReported, reportedWindow.first),
            max(lastReported, reportedWindow.second)
        )
        if (isWindowValid(newWindow)) {
            reportedWindow = newWindow
        }
    }

    /**
     * Calculate indices to report on given sufficiently visible and reported windows.
     *
     * @return A list of all indices to report on.
     */
    private val indicesToReport: List<Int>
        get() {
            if (!isWindowValid(sufficientlyVisibleWindow)) {
                return emptyList()
            }
            if (!isWindowValid(reportedWindow)) {
                // Reported window is empty; all visible indices are unreported.
                return (sufficientlyVisibleWindow.first..sufficientlyVisibleWindow.second).toList()
            }
            val result: MutableList<Int> = ArrayList()
            // Only indices outside reportedWindow are returned. Visible (2, 9) with reported (4,
            // 7) gives [2, 3, 8, 9]. Indices inside the span are not reported again until reset.
            if (sufficientlyVisibleWindow.first < reportedWindow.first
            ) {
                result.addAll(
                    (sufficientlyVisibleWindow.first until reportedWindow.first).toList()
                )
            }
            if (sufficientlyVisibleWindow.second > reportedWindow.second
            ) {
                result.addAll(
                    (reportedWindow.second + 1..sufficientlyVisibleWindow.second).toList()
                )
            }
            return result
        }

    private fun isWindowValid(window: Pair<Int, Int>): Boolean {
        return window.first != RecyclerView.NO_POSITION && window.second != RecyclerView.NO_POSITION
    }

    companion object {
        private val TAG = FireLog.getTag(
            VerticalDaliCardVisibilityTracker::class.java
        )
    }
}
