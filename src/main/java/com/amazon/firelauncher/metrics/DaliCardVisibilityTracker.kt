package com.amazon.firelauncher.metrics

import android.util.Log
import androidx.recyclerview.widget.RecyclerView

import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.magazine.MagazineController
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firelauncher.ui.RefreshStateTracker
import com.amazon.firelauncher.ui.TabVisibilityTracker
import com.amazon.firelauncher.view.BaseViewPlacementTracker
import com.amazon.firelauncher.view.ViewPlacementTracker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

/**
 * Handles common tasks for tracking visibility of cards displayed in a view based on a DALI
 * device's screen settings. Uses underlying [ViewPlacementTracker] to determine when a
 * card is sufficiently visible.
 *
 * Provides a [VisibilityListener] that can inform a listener about views becoming sufficiently
 * visible.
 *
 * A tracker starts tracking visibilities when its view becomes visible, and stops tracking visibilities
 * when visibility changes (the view is hidden) or onBackgrounded (activity hidden.) Subclasses must
 * be able to provide [resetVisibilityTracking] functionality that will clear the tracker's state to
 * what it should be at onInitialized for tracking a new set of views.
 *
 * Subclasses of [DaliCardVisibilityTracker] should expect that they must never unregister the
 * [ViewPlacementTracker.ViewPlacementChangeListener], as they will always have an instance of
 * the listener because of the base class. Trackers cannot reset their listener registrations to
 * match their state; rather they should rely on state variables and keep internal state to ignore
 * certain callbacks if they are not tracking. For example, a subclass could use some sort of state
 * like "isTracking"  updated on change of visibility for a recycler view, and use that to determine
 * if receiving view placement change callbacks should be handled.
 *
 * @param name: the name of this tracker
 */
abstract class DaliCardVisibilityTracker(internal val name: String) :
    ViewPlacementTracker.ViewPlacementChangeListener,
    TabVisibilityTracker.TabVisibilityListener,
    RefreshStateTracker.RefreshStateListener,
    MagazineController.ForegroundStateChangeListener {

    companion object {
        private val TAG = FireLog.getTag(DaliCardVisibilityTracker::class.java)
    }

    /**
     * Assigned only in initialize. tearDown touches it only after isInitialized is true.
     */
    internal lateinit var viewPlacementTracker: ViewPlacementTracker
    private val visibilityListeners = mutableListOf<VisibilityListener>()
    private lateinit var cardList: List<LauncherCard>

    private var isTracking = false
    private var refreshState = false
    private var delayRefreshStateJob: Job? = null

    /**
     * True once the visibility tracker is initialized and ready to handle visibility updates.
     */
    private var isInitialized = false

    open fun initialize(
        recyclerView: RecyclerView,
        cardList: List<LauncherCard>
    ) {
        initialize(BaseViewPlacementTracker(recyclerView), cardList)
    }

    open fun initialize(
        viewPlacementTracker: ViewPlacementTracker,
        cardList: List<LauncherCard>
    ) {
        // Re-initializing runs a full tearDown first. That also clears every registered
        // VisibilityListener, so listeners must be registered again after each initialize.
        if (isInitialized) {
            // Tear down if this tracker is being re-initialized
            tearDown()
        }

        this.viewPlacementTracker = viewPlacementTracker
        this.cardList = cardList

        // The change listener is registered before the tracker is marked initialized. A later
        // tearDown then always has a registration to remove.
        setUpDaliRecyclerView(this.viewPlacementTracker)
        isInitialized = true

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Initialized for $name")
        }
    }

    /**
     * Returns true if isInitialized was invoked and this tracker is ready for visibilities to go
     * through it
     */
    fun isInitialized(): Boolean = isInitialized

    /**
     * Returns the current card list
     */
    fun getCurrentCardList(): List<LauncherCard> = cardList

    /**
     * Preferred order of calls when the [DaliCardVisibilityTracker] is handling a visibility call to
     * notify a new card list is being swapped. That is new cards are being put into the view
     * paired with this [DaliCardVisibilityTracker].
     */
    open fun onCardListSwapped(newList: List<LauncherCard>, suppressVisibilityNotify: Boolean) {
        // When notification is suppressed, the stored list is kept and listeners hear nothing.
        // Tracking state is still reset.
        if (!suppressVisibilityNotify) {
            notifyOnCardListSwapped(cardList, newList)
            // Copying keeps later changes the caller makes to newList from altering the tracked
            // list.
            cardList = newList.toMutableList() // toMutableList needed to create a copy
        }
        resetVisibilityTracking()
    }

    fun registerVisibilityListener(listener: VisibilityListener) {
        visibilityListeners.add(listener)
    }

    fun unregisterVisibilityListener(listener: VisibilityListener) {
        visibilityListeners.remove(listener)
    }

    /**
     * Tear down the visibility tracker. Preferred order of calls on tear down
     * 1. onCardListSwapped with an empty list
     * 2. Unregister change listener from [viewPlacementTracker]
     * 3. Tear down [viewPlacementTracker]
     * 4. Explicitly clear visibility listeners from [DaliCardVisibilityTracker]
     */
    open fun tearDown() {
        if (isInitialized()) {
            // Swapping to an empty list notifies listeners of the outgoing cards before they are
            // cleared below.
            onCardListSwapped(listOf(), false)
            viewPlacementTracker.unregisterChangeListener(this)
            viewPlacementTracker.tearDown()
            if (delayRefreshStateJob?.isActive == true) {
                // The refresh has finished; the cancelled release of refreshState is applied now,
                // so a later initialize does not keep ignoring visibility.
                delayRefreshStateJob?.cancel()
                refreshState = false
            }
            isInitialized = false
        }
        // Listeners are cleared even if this tracker was never initialized.
        clearVisibilityListeners()
    }
    /**
     * When a view placement changes and the visibility tracker is in a state where it can track
     * visibilities, we handle visibilities. View placement is handled only if we are not refreshing.
     */
    override fun onViewPlacementChange() {
        handleUpdatedVisibilityIfTrackingAndNoRefresh()
    }

    /**
     * When the page is refreshing, stop tracking visibility. This will ignore view placement
     * updates and visibility changes from nested views until the page is done refreshing.
     * If Refresh State is done, handle updated visibility for the other views
     */
    override fun onRefreshStateChanged(isRefreshing: Boolean) {
        // True only on a true-to-false transition. A repeated false keeps refreshState false and
        // goes through the immediate branch.
        val refreshFinished = refreshState && !isRefreshing
        // if we are done refreshing, delay by 0.2 seconds before determining whether App is done
        // refreshing for metrics visibility tracker.
        if (refreshFinished) {
            // Only one delayed release may be pending, so a newer finish restarts the 200 ms wait.
            delayRefreshStateJob?.cancel()
            // The delayed work runs on Dispatchers.Main. refreshState is therefore cleared, and
            // handleUpdatedVisibility invoked, on the main thread.
            delayRefreshStateJob = CoroutineScope(Dispatchers.Main).async {
                delay(200)
                refreshState = false
                handleUpdatedVisibilityIfTrackingAndNoRefresh()
            }
        } else {
            // A refresh starting within the 200 ms window cancels the pending release, so
            // refreshState stays true.
            refreshState = isRefreshing
            if (delayRefreshStateJob?.isActive == true) delayRefreshStateJob?.cancel()
            handleUpdatedVisibilityIfTrackingAndNoRefresh()
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        when {
            // Becoming visible while already tracking is ignored. Becoming hidden always stops
            // tracking.
            !isTracking && visible -> startVisibilityTracking()
            !visible               -> stopVisibilityTracking()
        }
    }

    /**
     * In the event of background, we should stop tracking visibility and reset any important tracker
     * state to states similar to onInitialized. Finally, notify any listeners that we backgrounded.
     */
    override fun onBackgrounded() {
        // Tracking stops before the reset, so subclasses reset with isTracking already false, as
        // resetVisibilityTracking expects. Listeners are told about the background last.
        stopVisibilityTracking()
        resetVisibilityTracking()
        notifyOnBackground()
    }

    /** No-op for foregrounding. */
    override fun onForegrounded(unused: Int) {
    }

    /**
     * Hook for extending classes to reset their visibility tracking after IsTracking is set to false
     */
    abstract fun resetVisibilityTracking()

    /**
     * Hook for extending classes to
     * Calculate the cards that are sufficiently visible
     * Provide additional visibility conditions that must be met (e.g. in feature rotator,
     * optionally provide a check that the feature rotator must also be in the default display mode)
     * Notify the listener interface
     */
    abstract fun handleUpdatedVisibility(viewPlacementTracker: ViewPlacementTracker)

    /**
     * Notifies listeners about cards that have become sufficiently visible
     */
    internal fun notifyOnSufficientlyVisible(cardList: List<LauncherCard>, cardPositions: List<Int>) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Notifying listeners on cards sufficiently visible for $name")
        }
        // Listeners are called in registration order on the calling thread.
        visibilityListeners.forEach {
            it.onSufficientlyVisible(cardList, cardPositions)
        }
    }

    private fun notifyOnCardListSwapped(oldCards: List<LauncherCard>, newCards: List<LauncherCard>) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Notifying listeners on card list swapped for $name")
        }
        visibilityListeners.forEach {
            it.onCardListSwapped(oldCards, newCards)
        }
    }

    private fun clearVisibilityListeners() = visibilityListeners.clear()

    /**
     * Registers this tracker for view placement changes
     */
    private fun setUpDaliRecyclerView(viewPlacementTracker: ViewPlacementTracker) {
        viewPlacementTracker.registerChangeListener(this)
    }

    private fun startVisibilityTracking() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Starting visibility tracking for $name")
        }
        isTracking = true
    }

    private fun stopVisibilityTracking() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Stopping visibility tracking for $name")
        }
        isTracking = false
    }

    private fun handleUpdatedVisibilityIfTrackingAndNoRefresh() {
        if (refreshState) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Refreshing for $name. Not handling updated visibility")
            }
            return
        }

        // Placement updates are dropped while tracking is off. Nothing is queued for when tracking
        // resumes.
        if (isTracking && !refreshState) {
            handleUpdatedVisibility(viewPlacementTracker)
        }
    }

    private fun notifyOnBackground() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Notifying listeners on Activity background for $name")
        }
        visibilityListeners.forEach {
            it.onActivityBackground()
        }
    }

    /**
     * Interface for listeners for the [DaliCardVisibilityTracker], that will eventually produce
     * recycler view + card list events.
     */
    interface VisibilityListener {
        /**
         * Inform listeners when the current card list has been updated. Cards may have been removed
         * or added.
         */
        fun onCardListSwapped(oldCards: List<LauncherCard>, newCards: List<LauncherCard>)

        /**
         * Inform listeners on views becoming sufficiently visible. Sufficiently visible is what each
         * [DaliCardVisibilityTracker] must decide. This should include a list of the cards that are
         * now sufficiently visible given their positions.
         *
         * @param visibleCards: a list of the [LauncherCard]s that are sufficiently visible
         * @param visibleCardPositions: a list of the positions of those [LauncherCard]s
         */
        fun onSufficientlyVisible(visibleCards: List<LauncherCard>, visibleCardPositions: List<Int>)

        /**
         * Whenever the activity backgrounds, inform any listeners
         */
        fun onActivityBackground()
    }
}
