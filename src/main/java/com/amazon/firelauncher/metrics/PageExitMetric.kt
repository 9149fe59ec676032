package com.amazon.firelauncher.metrics

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.viewpager.widget.ViewPager
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firelauncher.Launcher
import com.amazon.firelauncher.magazine.MagazineController
import com.amazon.firemetrics.MetricReporter
import com.amazon.firemetrics.MetricsValidationException
import com.amazon.firemetrics.engagement.EngagementMetric

/**
 * Metric that is reported upon page exits. A "page exit" metric is
 * reported every time the user moves to another page. It is also
 * reported when the launcher app is moved to the background.
 */
class PageExitMetric(
    val appContext: Context,
    val metricReporter: MetricReporter,
    val magazineController: MagazineController,
    val sharedPreferences: SharedPreferences,
) : Launcher.LauncherLifecycleListener,
    ViewPager.OnPageChangeListener,
    MagazineController.ForegroundStateChangeListener {
    /**
     * -1 means no page is known yet.
     */
    private var cachedCurrentPage = -1
    /**
     * Reports the page being left, not the newly selected one. Reselecting the cached page reports
     * nothing.
     */
    override fun onPageSelected(position: Int) {
        // There is no previously known page if this is the first page change after the launcher is launched
        // -- wait for the next page change before reporting metric.
        if (cachedCurrentPage == -1) {
            cachedCurrentPage = position
            return
        }
        if (position != cachedCurrentPage) {
            val previousPage = cachedCurrentPage
            cachedCurrentPage = position
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(
                    TAG,
                    "Page change detected from page $previousPage to $cachedCurrentPage"
                    + " -- reporting page exit metric for previous page"
                )
            }
            reportPageExit(previousPage)
        }
    }

    /**
     * Re-syncs from magazineController.currentPage rather than the page argument, so the next
     * change reports the page actually shown.
     */
    override fun onForegrounded(page: Int) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Launcher foreground detected -- updating cachedCurrentPage")
        }
        cachedCurrentPage = magazineController.currentPage
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageScrollStateChanged(state: Int) {}
    override fun onActivityCreated() {}
    override fun onActivityNewIntent() {}
    override fun onActivityStarted() {}
    override fun onActivityResumed() {}
    /**
     * Going to the background reports the current page, because no page change will fire for it. A
     * pause for a configuration change or while finishing reports nothing.
     */
    override fun onActivityPaused(isChangingConfigurationsOrFinishing: Boolean) {
        if (!isChangingConfigurationsOrFinishing) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Launcher background detected -- reporting page exit metric for current page")
            }
            reportPageExit(magazineController.currentPage)
        }
    }

    override fun onBackgrounded() {}
    override fun onActivityStopped() {}
    override fun onActivityDestroyed() {}
    private fun reportPageExit(pageIndex: Int) {
        val pageName = magazineController.getPageName(pageIndex)
        // A page without a name gets no metric at all.
        if (pageName == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Page name from MagazineController is not available for pageIndex: $pageIndex")
            }
            return
        }
        val metric = EngagementMetric(appContext, "PAGE_EXIT", pageName)
        metric.setPageIndex(pageIndex.toLong())
        metric.setMetricGroup("Page Exit")
        setCardFamilyIfNecessary(metric, pageName)
        try {
            metricReporter.record(metric)
        } catch (e: MetricsValidationException) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e)
        }
    }

    private fun setCardFamilyIfNecessary(metric: EngagementMetric, pageName: String) {
        // The card family is set only for the DELIVERIES page, and only while the preference is
        // on.
        if ("DELIVERIES" == pageName && isUpNextEnabled(sharedPreferences)) {
            metric.setCardFamily("UP_NEXT")
        }
    }

    private fun isUpNextEnabled(sharedPreferences: SharedPreferences): Boolean {
        // An unset preference counts as enabled.
        return sharedPreferences.getBoolean("pref_show_deliveries", true)
    }

    companion object {
        private val TAG = FireLog.getTag(
            PageExitMetric::class.java
        )
    }
}
