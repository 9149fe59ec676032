package com.amazon.firelauncher.metrics.drawn

import android.content.Context
import android.content.res.Configuration
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.Wrapper
import com.amazon.firelauncher.channels.ContentChannel
import com.amazon.firelauncher.images.imagesource.ImageSource
import com.amazon.firelauncher.magazine.MagazineController
import com.amazon.firelauncher.utils.RecyclerViewUtils
import com.amazon.firelauncher.view.FixedViewAdapter
import com.amazon.sics.ISicsCache

/**
 * A Fully Drawn metric that has additional logic to decide when layout is fully drawn on Tab UI.
 */
class TabFullyDrawnMetric(
        channel: ContentChannel,
        context: Context,
        magazineController: MagazineController,
        private val recyclerView: RecyclerView,
        imageSource: ImageSource<*, *>,
        sics: ISicsCache,
        callbacks: DelayedMetricCallbackQueue)
    : FullyDrawnMetric(
        channel,
        context,
        MagazineControllerUiState(magazineController),
        VisibleRecyclerViewPage(recyclerView),
        imageSource,
        sics,
        callbacks) {

    private val appContext: Context = context.applicationContext

    /**
     * Stays 0 until setTabCardCount is called. With 0 cards, the position checks in the
     * prerequisite are skipped.
     */
    private var tabCardsSize = 0

    /**
     * Stays 0 until setFrCardCount is called. With 0 slides, the Feature Rotator checks and the
     * extra pending-image entry are skipped.
     */
    private var frCardsSize = 0

    /**
     * Each layout pass runs the prerequisite below. Returning true means "keep observing" and
     * false means "stop observing", as the log lines say.
     */
    override fun reportWhenReady() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "reportWhenReady starting")
        }
        reset()

        // Keep trying to report the metric until all of the criteria is met.
        reportWhenReadyInternal(
                listOf(LayoutPrerequisite {
                    val currentFirstVisiblePosition = visiblePage.firstVisiblePosition
                    val currentLastVisiblePosition = visiblePage.lastVisiblePosition
                    // Read from the application context on every pass, so a rotation after
                    // construction is picked up.
                    val currentOrientation = appContext.resources.configuration.orientation

                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, "LayoutCallback - firstVisiblePosition: $currentFirstVisiblePosition, " +
                                "lastVisiblePosition: $currentLastVisiblePosition, " +
                                "tabCardsSize: $tabCardsSize, frCardsSize: $frCardsSize, " +
                                "orientation: $currentOrientation")
                    }

                    // Feature Rotator has not been laid out properly, wait another pass.
                    if (frCardsSize > 0 && !isFeatureRotatorDisplayed()) {
                        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                            FireLog.d(TAG, "FR has not been laid out, keep observing.")
                        }
                        return@LayoutPrerequisite true
                    }

                    // Tab cards exist but no valid visible positions yet, wait another pass.
                    if (tabCardsSize > 0 && (currentFirstVisiblePosition == -1/*NO_POSITION*/ || currentLastVisiblePosition == -1/*NO_POSITION*/)) {
                        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                            FireLog.d(TAG, "Could not find valid positions, keep observing.")
                        }
                        return@LayoutPrerequisite true
                    }

                    // With more than one tab card, the first visible position must be before the last one,
                    // unless the Feature Rotator is visible in landscape.
                    if (tabCardsSize > 1 && (currentOrientation == Configuration.ORIENTATION_PORTRAIT || !isFeatureRotatorVisible())
                            && currentFirstVisiblePosition >= currentLastVisiblePosition) {
                        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                            FireLog.d(TAG, "Tab content has not been completely laid out, keep observing.")
                        }
                        return@LayoutPrerequisite true
                    }

                    // All of the requirements are met, time to report the metric.
                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, "Met all requirements, stop observing.")
                    }
                    false
                }),
                false)
    }

    /**
     * Saves the given number of tab cards for future calculations to determine if the layout is fully drawn.
     * @param tabCardsSize  The number of Tab cards.
     */
    fun setTabCardCount(tabCardsSize: Int) {
        this.tabCardsSize = tabCardsSize
    }

    /**
     * Saves the given number of FR cards for future calculations to determine if the layout is fully drawn.
     * @param frCardsSize The number of FR slides.
     */
    fun setFrCardCount(frCardsSize: Int) {
        this.frCardsSize = frCardsSize
    }
    
    override fun populatePendingImages(pendingImages: MutableSet<PendingImage>?, placesToLook: MutableList<Int>?) {
        // The -999 entry is added before delegating, so the base pass sees it. Nothing is added
        // when placesToLook is null.
        if (frCardsSize > 0 && isFeatureRotatorVisible()) {
            // Feature Rotator
            placesToLook?.add(-999)
        }
        super.populatePendingImages(pendingImages, placesToLook)
    }

    /**
     * @return      True if the Feature Rotator is displayed anywhere on the Tab RecyclerView.
     */
    private fun isFeatureRotatorDisplayed(): Boolean {
        // Unwraps the adapter on every call, so it always uses whatever adapter the RecyclerView
        // holds now.
        val adapter = Wrapper.Unwrapper.unwrap(FixedViewAdapter::class.java, recyclerView.adapter)
        val result = adapter.isViewDisplayed("FEATURE_ROTATOR")
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "isFeatureRotatorDisplayed: $result")
        }
        return result
    }

    /**
     * @return      True if the Feature Rotator is currently visible on the Tab RecyclerView.
     */
    private fun isFeatureRotatorVisible(): Boolean {
        // "Displayed" only means the adapter shows the view. "Visible" also needs position 0 on
        // screen, so scrolling away from the top makes this false.
        val result = isFeatureRotatorDisplayed()
                && RecyclerViewUtils.findFirstVisiblePosition(recyclerView, false) == 0
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "isFeatureRotatorVisible: $result")
        }
        return result
    }

    companion object {
        private val TAG = FireLog.getTag(TabFullyDrawnMetric::class.java)
    }
}
