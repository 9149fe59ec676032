package com.amazon.firelauncher.tabs

import android.content.Context
import android.util.Log

import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firemetrics.MetricReporter
import com.amazon.firemetrics.MetricsValidationException
import com.amazon.firemetrics.UserActionMetric
import com.amazon.firemetrics.engagement.EngagementMetric

/**
 * Class to handle launcher tab entry/exit metrics
 */
class TabChangeMetric(val appContext: Context, val metricReporter: MetricReporter) :
    VisibleTabChangeDetector.VisibleTabChangeListener {
    /**
     * Entry and exit differ only in the action and metric group passed to recordTabMetric, so both
     * produce the same pair of metrics.
     */
    override fun onVisibleTabEntry(tabSpec: TabSpec) {
        val tabContentTargetId = tabSpec.targetInfo.tabContentTargetId
        // The isLoggable check skips building the message string when INFO logging is off.
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Reporting tab entry metrics for $tabContentTargetId")
        }
        recordTabMetric(tabContentTargetId, "TAB_SELECTED", "Tab Entry")
    }

    /**
     * Reports tab exit metrics for the tab that is no longer visible.
     *
     * @param tabSpec spec for the tab that is no longer visible
     */
    override fun onVisibleTabExit(tabSpec: TabSpec) {
        val tabContentTargetId = tabSpec.targetInfo.tabContentTargetId
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Reporting tab exit metrics for $tabContentTargetId")
        }
        recordTabMetric(tabContentTargetId, "TAB_EXIT", "Tab Exit")
    }

    /**
     * Builds a user action metric and an engagement metric for the tab and records them.
     */
    private fun recordTabMetric(tabContentTargetId: String?, action: String, metricGroup: String) {
        // tabContentTargetId may be null and is passed as is to both metrics.
        val ycTemplate = UserActionMetric(tabContentTargetId, action)
        val engagement = EngagementMetric(appContext, action, tabContentTargetId).apply {
            // Tab metrics always report page index 0.
            setPageIndex(0L)
            setMetricGroup(metricGroup)
        }

        recordMetrics(ycTemplate, engagement)
    }

    /**
     * Records tab related metrics.
     *
     * @param template - user action metric to record.
     * @param engagement - engagement metric to record.
     */
    private fun recordMetrics(
        template: UserActionMetric,
        engagement: EngagementMetric
    ) {
        // Each record has its own try, so a MetricsValidationException from the user action metric
        // is handled before the engagement metric is attempted.
        try {
            metricReporter.record(template)
        } catch (e: MetricsValidationException) {
            RuntimeUtils.warnOrDie(
                TAG,
                "Exception when reporting metric",
                e
            )
        }
        try {
            metricReporter.record(engagement)
        } catch (e: MetricsValidationException) {
            RuntimeUtils.warnOrDie(
                TAG,
                "Exception when reporting metric",
                e
            )
        }
    }

    companion object {
        private val TAG = FireLog.getTag(TabChangeMetric::class.java)
    }
}
