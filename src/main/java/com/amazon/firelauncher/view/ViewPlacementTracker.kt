package com.amazon.firelauncher.view

import android.view.View

/**
 * An interface for handling RecyclerView items' placements. Visible range can be retrieved and
 * views may be found by index if still attached to the ViewGroup based on the RecyclerView's
 * item bindings. Listeners may be registered if new views are placed or current views are unplaced, and
 * callbacks will be made to notify of these changes.
 */
interface ViewPlacementTracker {
    /**
     * Retrieve the pair representing the first and last visible item index ([start, end], inclusive)
     * to the user.
     */
    fun getVisibleRange(): Pair<Int, Int>?

    /**
     * Attempt to find the view at the provided index if bound to parent for retrieval.
     */
    fun findViewByPosition(position: Int): View?

    /**
     * Tells whether or not view placements and views can be obtained. If the return is false, views can
     * be obtained if listeners are set.
     */
    fun canGetPositionsAndViews(): Boolean

    /**
     * Register a listener to listen for view placement and removal changes.
     */
    fun registerChangeListener(listener: ViewPlacementChangeListener)

    /**
     * Remove the registered listener.
     */
    fun unregisterChangeListener(listener: ViewPlacementChangeListener)

    /**
     * Releases resources and no longer does anything in this tracker.
     */
    fun tearDown()

    /**
     * A listener to notify of any changes to the view placements within a RecyclerView or its children.
     */
    interface ViewPlacementChangeListener {
        /**
         * Called whenever view placements within the RecyclerView or any of its children are changed
         * and tracked by the provided ViewPlacementTracker.
         */
        fun onViewPlacementChange()
    }
}
