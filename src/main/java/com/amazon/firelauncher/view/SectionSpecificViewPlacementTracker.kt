package com.amazon.firelauncher.view

import android.util.Log
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.view.library.ExpansionStateResponder
import com.amazon.firecard.view.widget.ExpandingAggregateView
import com.amazon.firecard.view.widget.SectionRecyclerView
import com.amazon.firelauncher.R

/**
 * Tracks view placements within a ViewGroup section container (identified by an int) as found in
 * a middle layer of the nested RecyclerView structure. Placement tracking occurs only for views
 * within a locally defined child RecyclerView (which can change as views are attached and detached),
 * even though at the time this is defined only the parent RecyclerView is provided.
 *
 * The parent RecyclerView is listened to for attached & detached views in the RecyclerView
 * that can contain the specified section's container. If that layout is found and its position matches
 * the provided section card position, then the RecyclerView is found within it and listened to. If the
 * scroll position changes and we know we're in the target section, the boundary changes are considered
 * for if a container view is detached and a special interface for expand & collapse is used to
 * notify listeners.
 */
open class SectionSpecificViewPlacementTracker(internal val parentRecyclerView: RecyclerView) :
    BaseViewPlacementTracker(),
    ExpandingAggregateView.ExpandStateChangeListener {

    companion object {
        private val TAG = FireLog.getTag(SectionSpecificViewPlacementTracker::class.java)
    }

    /**
     * No section is targeted until setSectionCardPosition is called.
     */
    private var sectionCardPosition = RecyclerView.NO_POSITION
    private var expandingAggregateView: ExpandingAggregateView? = null
    private val expandStateChangeListeners = ArrayList<ExpandingAggregateView.ExpandStateChangeListener>()

    private val childAttachToParentListener: RecyclerView.OnChildAttachStateChangeListener =
        object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                onChildViewAttachedToParentRV(view)
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                onChildViewDetachedFromParentRV(view)
            }
        }

    private val onScrollParentListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            onScrollStateChangedInParentRV()
        }
    }

    /**
     * These listeners stay on the parent RecyclerView until tearDown removes them.
     */
    init {
        parentRecyclerView.addOnChildAttachStateChangeListener(childAttachToParentListener)
        parentRecyclerView.addOnScrollListener(onScrollParentListener)
    }

    fun setSectionCardPosition(sectionCardPosition: Int) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Setting sectionCardPosition to $sectionCardPosition")
        }
        this.sectionCardPosition = sectionCardPosition

        // Check to see if the recycler view representing this section is already attached.
        // If not, listening for changes in the child attachment to the parent view will
        // notify us if that occurs later.
        getViewFromParentAt(sectionCardPosition)?.run {
            extractSectionRecyclerView(this)?.run {
                setSectionRecyclerView(this, sectionCardPosition)
            }
        }
    }

    val currentSectionCardPosition: Int
        get() = sectionCardPosition

    fun registerExpandStateChangeListener(expandStateChangeListener: ExpandingAggregateView.ExpandStateChangeListener) {
        expandStateChangeListeners.add(expandStateChangeListener)
    }

    fun unregisterExpandStateChangeListener(expandStateChangeListener: ExpandingAggregateView.ExpandStateChangeListener) {
        expandStateChangeListeners.remove(expandStateChangeListener)
    }

    open fun onChildViewAttachedToParentRV(child: View) {
        extractSectionRecyclerView(child)?.let {
            // The child's adapter position is what gets compared against sectionCardPosition when
            // deciding whether this is the target section.
            onSectionRecyclerViewAttached(
                it, parentRecyclerView.getChildAdapterPosition(child)
            )
        }
        // Placement listeners are notified on every attach, including children that hold no
        // section RecyclerView.
        notifyChangeListeners()
    }

    open fun onChildViewDetachedFromParentRV(child: View) {
        extractSectionRecyclerView(child)?.let {
            onSectionRecyclerViewDetached(
                it
            )
        }
        notifyChangeListeners()
    }

    open fun onScrollStateChangedInParentRV() {
        notifyChangeListeners()
    }

    /**
     * Pulls out the SectionRecyclerView from within the provided view if it exists. An open method
     * to allow subclasses to call with whatever view is appropriate.
     */
    open fun extractSectionRecyclerView(view: View): SectionRecyclerView? {
        return view.findViewById<SectionRecyclerView>(R.id.library_child_container)
    }

    override fun onStateChange(newState: ExpansionStateResponder.State?) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Received new expansion state: $newState")
        }
        notifyChangeListeners()
        // Expansion listeners are notified after the placement listeners. Registering or
        // unregistering a listener from inside this callback changes the ArrayList during
        // iteration, which makes its iterator throw ConcurrentModificationException.
        for (listener in expandStateChangeListeners) {
            listener.onStateChange(newState)
        }
    }

    /**
     * Attempts to retrieve the container view from its recyclerView at the provided position.
     * Returns null if the view isn't found / not laid out.
     */
    open fun getViewFromParentAt(position: Int): View? {
        return parentRecyclerView.layoutManager?.findViewByPosition(position)
    }

    private fun onSectionRecyclerViewAttached(sectionRecyclerView: SectionRecyclerView, position: Int) {
        // Re-attaching the RecyclerView that is already tracked is skipped, so the expand listener
        // is not registered a second time. Only the child at the target position is adopted.
        if (sectionRecyclerView != this.recyclerView && position == sectionCardPosition) {
            setSectionRecyclerView(sectionRecyclerView, position)
        }
    }

    private fun onSectionRecyclerViewDetached(sectionRecyclerView: SectionRecyclerView) {
        // Only detaching the RecyclerView that is currently tracked clears the tracking. Detaching
        // any other section does nothing here.
        if (sectionRecyclerView == recyclerView) {
            tearDownSectionRecyclerView()
        }
    }

    private fun setSectionRecyclerView(sectionRecyclerView: SectionRecyclerView, position: Int) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Setting recycler view found at position $position")
        }
        setCurrentRecyclerView(sectionRecyclerView)
        // The same SectionRecyclerView is also the source of expand and collapse events.
        setExpandingAggregateView(sectionRecyclerView)
    }

    private fun tearDownSectionRecyclerView() {
        setCurrentRecyclerView(null)
        tearDownExpandingAggregateView()
    }

    private fun setExpandingAggregateView(expandingAggregateView: ExpandingAggregateView?) {
        // The listener is removed from the previous view first, so a view that is no longer
        // tracked cannot call back into this tracker.
        tearDownExpandingAggregateView()
        this.expandingAggregateView = expandingAggregateView
        expandingAggregateView?.addExpandStateChangeListener(this)
    }

    private fun tearDownExpandingAggregateView() {
        expandingAggregateView?.removeExpandStateChangeListener(this)
        expandingAggregateView = null
    }

    /**
     * After this runs, no parent RecyclerView events, expansion events or forwarded expansion
     * callbacks reach this tracker's listeners.
     */
    override fun tearDown() {
        parentRecyclerView.removeOnChildAttachStateChangeListener(childAttachToParentListener)
        parentRecyclerView.removeOnScrollListener(onScrollParentListener)
        tearDownExpandingAggregateView()
        expandStateChangeListeners.clear()
    }
}
