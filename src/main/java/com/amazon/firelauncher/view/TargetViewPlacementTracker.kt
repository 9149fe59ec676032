package com.amazon.firelauncher.view

import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.recyclerview.widget.RecyclerView

import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.view.library.SectionExpandState

/**
 * Tracks view placements within a RecyclerView, reporting visible ranges that skip the views of a
 * [FixedViewAdapter]. Listeners are also notified when the expand state of the section identified by
 * the target string changes.
 */
open class TargetViewPlacementTracker(private val target: String, recyclerView: RecyclerView) :
    BaseViewPlacementTracker(recyclerView) {

    /**
     * Each expand state change posts its own delayed notification. Rapid changes are not merged,
     * so they produce one notification each.
     */
    private val expandStateListener = SectionExpandState.ExpandStateListener { sectionExpandState ->
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(
                TAG, "Expansion in " + target + ": " + sectionExpandState.expanded +
                        " -- notifying listeners after a 250 delay"
            )
        }
        // Notify listeners on the main thread after a 250 ms delay.
        Handler(Looper.getMainLooper()).postDelayed({
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Notifying listeners due to expansion change")
            }
            notifyChangeListeners()
        }, 250)
    }

    init {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Registering listener to listen for expand state changes for $target")
        }
        // The listener is tied to the target string, and tearDown unregisters it with that same
        // target.
        SectionExpandStates.getInstance().registerListener(expandStateListener, target)
    }

    override fun getVisibleRange(): Pair<Int, Int> {
        val visibleRange = super.getVisibleRange()
        // When the adapter is not a FixedViewAdapter, the range is returned unchanged.
        val fixedViewAdapter = fixedViewAdapter ?: return visibleRange
        return ignoreFixedViews(visibleRange, fixedViewAdapter)
    }

    /**
     * Given the visible range, adjust for indices of fixed view adapter types.
     */
    private fun ignoreFixedViews(
        visibleRange: Pair<Int, Int>,
        fixedViewAdapter: FixedViewAdapter<*, *>
    ): Pair<Int, Int> {
        // This converts adapter positions into positions counted over non-fixed items only. For
        // example, with fixed views at 0 and 1 and a visible range of (1, 4), the result is (0,
        // 2). If there are no non-fixed items up to the end of the range, or the end is negative,
        // both values stay at -1.
        var adjustedStart = -1
        var adjustedEnd = -1
        var startFound = false
        if (visibleRange.second >= 0) {
            for (i in 0..visibleRange.second) {
                if (!fixedViewAdapter.isFixedViewAdapterIndex(i)) {
                    if (!startFound) {
                        ++adjustedStart
                    }
                    ++adjustedEnd
                    if (i >= visibleRange.first) {
                        startFound = true
                    }
                }
            }
        }
        return if (adjustedStart > adjustedEnd) {
            Pair(-1, -1)
        } else {
            Pair(adjustedStart, adjustedEnd)
        }
    }

    override fun tearDown() {
        // The base tracker is torn down first, and then the expand state listener is unregistered.
        super.tearDown()
        SectionExpandStates.getInstance().unregisterListener(expandStateListener, target)
    }

    /**
     * The adapter of the tracked RecyclerView if it is a [FixedViewAdapter], otherwise null.
     */
    open val fixedViewAdapter: FixedViewAdapter<*, *>?
        get() = recyclerView?.adapter as? FixedViewAdapter<*, *>

    companion object {
        private val TAG: String = FireLog.getTag(TargetViewPlacementTracker::class.java)
    }
}
