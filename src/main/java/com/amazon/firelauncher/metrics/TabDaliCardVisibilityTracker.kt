package com.amazon.firelauncher.metrics

import androidx.recyclerview.widget.RecyclerView
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firelauncher.view.TargetViewPlacementTracker

/**
 * `TabDaliCardVisibilityTracker` extends the base `VerticalDaliCardVisibilityTracker` by wrapping the passed-in
 * recyclerView inside a `TargetViewPlacementTracker`.
 */
open class TabDaliCardVisibilityTracker(private val tabTarget: String) : VerticalDaliCardVisibilityTracker(tabTarget) {
    /**
     * The tabTarget that names this tracker also keys the placement tracker, so both refer to the
     * same tab.
     */
    override fun initialize(recyclerView: RecyclerView, cardList: List<LauncherCard>) {
        // Wrap the recyclerView in a TargetViewPlacementTracker for the tab target.
        super.initialize(TargetViewPlacementTracker(tabTarget, recyclerView), cardList)
    }
}
