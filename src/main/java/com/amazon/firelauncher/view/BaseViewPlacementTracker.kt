/*
 * Watches a RecyclerView for child attach and detach events and for scroll state changes, and
 * tells registered listeners that item placement may have changed. Attaching to a view goes
 * through setCurrentRecyclerView, which unhooks the previous view, hooks the new one, stores it
 * and notifies listeners. Position queries read the stored view's layout manager and only work
 * with a LinearLayoutManager. tearDown unhooks the view and drops all listeners.
 */
package com.amazon.firelauncher.view

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firelauncher.utils.RecyclerViewUtils

/**
 * Monitors the view placement in [RecyclerView] and serves as the base class for more flexible
 * view placement implementations
 */
open class BaseViewPlacementTracker (
    recyclerView: RecyclerView? = null,
    private val ignoreNonIdleScroll: Boolean = true
) : ViewPlacementTracker, RecyclerView.OnScrollListener(), RecyclerView.OnChildAttachStateChangeListener {

    /**
     * This is an ArrayList, so registering the same listener twice makes it fire twice, and one
     * unregister removes only one entry.
     */
    private val viewPlacementTrackerChangeListeners = ArrayList<ViewPlacementTracker.ViewPlacementChangeListener>()
    internal var recyclerView: RecyclerView? = recyclerView

    /**
     * At construction the listener list is still empty, so the notify inside
     * setCurrentRecyclerView reaches no one.
     */
    init {
        this.recyclerView?.apply { setCurrentRecyclerView(this) }
    }

    /**
     * A method to set the [recyclerView] to monitor.
     *
     * This method will register + un-register itself on the set [RecyclerView].
     *
     */
    internal fun setCurrentRecyclerView(recyclerView: RecyclerView?) {
        // The teardown reads the stored field, so it must run before the field is replaced, or the
        // old view would keep calling this tracker.
        tearDownCurrentRecyclerView()
        recyclerView?.apply {
            addOnChildAttachStateChangeListener(this@BaseViewPlacementTracker)
            addOnScrollListener(this@BaseViewPlacementTracker)
        }
        this.recyclerView = recyclerView
        // Listeners are told after the swap, so their queries already see the new view.
        notifyChangeListeners()
    }

    /**
     * A missing layout manager returns false silently, while a non-linear one also goes through
     * warnOrDie before returning false.
     */
    override fun canGetPositionsAndViews(): Boolean {
        val layoutManager = recyclerView?.layoutManager
        return if (layoutManager == null) {
            false
        } else {
            val isLinear = layoutManager is LinearLayoutManager
            if (!isLinear) {
                RuntimeUtils.warnOrDie(TAG, "Layout manager is not a LinearLayoutManager")
            }
            isLinear
        }
    }

    override fun getVisibleRange(): Pair<Int, Int> {
        return Pair(findFirstVisiblePosition(), findLastVisiblePosition())
    }

    override fun findViewByPosition(itemPosition: Int): View? {
        // The safe cast gives null both when no view or layout manager is set and when the manager
        // is not linear.
        val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager ?: return null
        return layoutManager.findViewByPosition(itemPosition)
    }

    override fun registerChangeListener(viewPlacementTrackerChangeListener: ViewPlacementTracker.ViewPlacementChangeListener) {
        viewPlacementTrackerChangeListeners.add(viewPlacementTrackerChangeListener)
    }

    override fun unregisterChangeListener(viewPlacementTrackerChangeListener: ViewPlacementTracker.ViewPlacementChangeListener) {
        viewPlacementTrackerChangeListeners.remove(viewPlacementTrackerChangeListener)
    }

    /**
     * The recyclerView field stays set after teardown, but it no longer reports events here.
     */
    override fun tearDown() {
        tearDownCurrentRecyclerView()
        viewPlacementTrackerChangeListeners.clear()
    }

    override fun onChildViewAttachedToWindow(view: View) {
        notifyChangeListeners()
    }

    override fun onChildViewDetachedFromWindow(view: View) {
        notifyChangeListeners()
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // With the default ignoreNonIdleScroll of true, only reaching SCROLL_STATE_IDLE notifies;
        // with false, every change, such as dragging or settling, notifies.
        if (newState == RecyclerView.SCROLL_STATE_IDLE || !ignoreNonIdleScroll) {
            notifyChangeListeners()
        }
    }

    internal fun notifyChangeListeners() {
        for (changeListener in viewPlacementTrackerChangeListeners) {
            changeListener.onViewPlacementChange()
        }
    }

    open fun findFirstVisiblePosition(): Int {
        // With no view set this yields RecyclerView.NO_POSITION, so getVisibleRange returns that
        // value at both ends.
        return recyclerView?.let { RecyclerViewUtils.findFirstVisiblePosition(it) } ?: RecyclerView.NO_POSITION
    }

    open fun findLastVisiblePosition(): Int {
        return recyclerView?.let { RecyclerViewUtils.findLastVisiblePosition(it) } ?: RecyclerView.NO_POSITION
    }

    private fun tearDownCurrentRecyclerView() {
        recyclerView?.apply {
            removeOnChildAttachStateChangeListener(this@BaseViewPlacementTracker)
            removeOnScrollListener(this@BaseViewPlacementTracker)
        }
    }

    companion object {
        private val TAG = FireLog.getTag(BaseViewPlacementTracker::class.java)
    }
}
