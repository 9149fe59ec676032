/*
 * Defines a closed set of singleton tags, each holding the string under which one timed stretch of
 * a card search or card refresh path is reported. The sealed class with a private constructor
 * means these nested objects are the only instances, and metricName builds the reported metric key
 * from each tag's string.
 */
package com.amazon.firelauncher.metrics.latency

/**
 * An abstract class to represent the metrics being recorded for a specific subsection of the user path.
 */
sealed class LatencyMetricsTraceTag private constructor(val name: String) {
    object SearchCardsEndToEnd: LatencyMetricsTraceTag("SearchCardsEndToEnd")
    object TabFilterClickToCheckSearchNeeded: LatencyMetricsTraceTag("TabFilterClickToCheckSearchNeeded")
    object CheckSearchNeededToFcsSearchCardsCall: LatencyMetricsTraceTag("CheckSearchNeededToFcsSearchCardsCall")
    object FcsSearchCardsCall: LatencyMetricsTraceTag("FcsSearchCardsCall")
    object FcsSearchCardsResponseToAdapterUpdate: LatencyMetricsTraceTag("FcsSearchCardsResponseToAdapterUpdate")
    object CheckSearchNeededToAdapterUpdate: LatencyMetricsTraceTag("CheckSearchNeededToAdapterUpdate")
    object AdapterUpdateCompleteToFilteredCardFullyDrawn: LatencyMetricsTraceTag("AdapterUpdateCompleteToFilteredCardFullyDrawn")
    /**
     * The string passed here differs from the object name, so metricName yields
     * "TabFragmentEntryToCheckRefreshNeeded_Latency" for this tag.
     */
    object TabFragmentAccessToCheckRefreshNeeded: LatencyMetricsTraceTag("TabFragmentEntryToCheckRefreshNeeded")
    object CheckRefreshNeededToFcsRefreshCardsCall: LatencyMetricsTraceTag("CheckRefreshNeededToFcsRefreshCardsCall")
    object FcsRefreshCardsCall: LatencyMetricsTraceTag("FcsRefreshCardsCall")
    object FcsRefreshCardsResponseToDbTransactionComplete: LatencyMetricsTraceTag("FcsRefreshCardsResponseToDbTransactionComplete")
    object DbTransactionCompleteToAdapterUpdate: LatencyMetricsTraceTag("DbTransactionCompleteToAdapterUpdate")
    object CheckRefreshNeededToAdapterUpdate: LatencyMetricsTraceTag("CheckRefreshNeededToAdapterUpdate")
    object AdapterUpdateCompleteToFullyDrawn: LatencyMetricsTraceTag("AdapterUpdateCompleteToFullyDrawn")
    object OnDemandRefreshEndToEnd: LatencyMetricsTraceTag("OnDemandRefreshEndToEnd")

    /**
     * Recomputed on each read by appending a suffix, e.g. SearchCardsEndToEnd gives
     * "SearchCardsEndToEnd_Latency".
     */
    val metricName get() = "${name}_Latency"

    companion object
}
