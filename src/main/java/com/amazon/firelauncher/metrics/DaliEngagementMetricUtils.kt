/*
 * Turns a tab's filter selection into one text value and attaches it to an engagement metric as
 * link params. Filter ids are joined with commas, in each set's iteration order. Generative ids
 * get the GEN_FLTR prefix and reductive ids the RED_FLTR prefix. A missing selection, or one with
 * both sets empty, gives an empty string, and then the metric is left unchanged.
 */
package com.amazon.firelauncher.metrics

import com.amazon.firelauncher.ui.FilterInfo
import com.amazon.firelauncher.ui.FilterSelection
import com.amazon.firelauncher.ui.TabFilterSelectionStateRegistry
import com.amazon.firemetrics.engagement.EngagementMetric
import java.util.stream.Collectors

class DaliEngagementMetricUtils {
    companion object {
        private const val REDUCTIVE_PREFIX = "RED_FLTR"
        private const val GENERATIVE_PREFIX = "GEN_FLTR"
        /**
         * Fetched once, when the companion object is first initialized, and shared by every call
         * to appendFilterSelectionInfoIfValid.
         */
        private val tabFilterSelectionStateRegistry: TabFilterSelectionStateRegistry = TabFilterSelectionStateRegistry.getInstance()

        /**
         * If the registry has no state for targetId, the formatted value is empty and
         * setAsinLinkParams is never called.
         */
        fun appendFilterSelectionInfoIfValid(engagementMetric: EngagementMetric, targetId: String) {
            val tabFilterSelectionState = tabFilterSelectionStateRegistry.getTabFilterSelectionState(targetId)
            val filter = formatFilterSelectionState(tabFilterSelectionState?.filterSelection)
            if (filter.isNotEmpty()) {
                engagementMetric.setAsinLinkParams(filter)
            }
        }

        fun formatFilterSelectionState(filterSelection: FilterSelection?): String {
            if (filterSelection == null) {
                return ""
            }
            return processFilterInfo(filterSelection.generativeFilters, filterSelection.reductiveFilters)
        }

        private fun processFilterInfo(generativeFilters: Set<FilterInfo>, reductiveFilters: Set<FilterInfo>): String {
            val generativeFiltersString = if (generativeFilters.isNotEmpty()) {
                generativeFilters.stream()
                        .map { it.filterId }
                        .collect(Collectors.joining(","))
            } else ""
            val reductiveFiltersString = if (reductiveFilters.isNotEmpty()) {
                reductiveFilters.stream()
                        .map { it.filterId }
                        .collect(Collectors.joining(","))
            } else ""
            val genFilterString = if (generativeFiltersString.isEmpty()) "" else "$GENERATIVE_PREFIX-$generativeFiltersString"
            // The reductive part keeps its leading space even when no generative part comes before
            // it. Generative {a,b} with reductive {c} gives "GEN_FLTR-a,b RED_FLTR-c", while
            // reductive {c} alone gives " RED_FLTR-c".
            val redFilterString = if (reductiveFiltersString.isEmpty()) "" else " $REDUCTIVE_PREFIX-$reductiveFiltersString"
            return "$genFilterString$redFilterString"
        }
    }
}
