package com.amazon.firelauncher.view

import android.content.Context
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firelauncher.metrics.MetricsComponent
import com.amazon.firelauncher.ui.FilterSelection
import com.amazon.firemetrics.EventMetric
import com.amazon.firemetrics.MetricReporter
import com.amazon.firemetrics.MetricsValidationException

/**
 * Records the filters a user selected in the filter row.
 */
object FilterRowMetrics {
    private val TAG = FireLog.getTag(FilterRowMetrics::class.java)
    private const val FILTER_SELECTION = "FilterSelection"

    /**
     * Records one event per selection: the selected filter ids as "category:filter" pairs, the
     * generative ones first, and how many of each kind were selected.
     */
    @JvmStatic
    fun reportSelection(context: Context, metricReporter: MetricReporter, filterSelection: FilterSelection) {
        val filters = (filterSelection.generativeFilters + filterSelection.reductiveFilters)
            .joinToString(",") { "${it.filterCategoryId}:${it.filterId}" }
        try {
            metricReporter.record(
                EventMetric(MetricsComponent.TAB_FILTER_CATEGORY.toString(), FILTER_SELECTION)
                    .addTarget(filters)
                    .addStatus("${filterSelection.generativeFilters.size}/${filterSelection.reductiveFilters.size}")
            )
        } catch (e: MetricsValidationException) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e)
        }
    }
}
