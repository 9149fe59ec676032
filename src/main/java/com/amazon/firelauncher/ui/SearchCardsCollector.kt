/*
 * Reacts to each SearchCardState step of a card search for one target by logging, marking the
 * filter card section as refreshing and recording latency data. Triggered adds FilterCardSection
 * to the view model's tabRefreshState and Completed removes it, so the section is marked only
 * while the search runs. Skipped and Triggered both end the filter-click trace and tag the session
 * with a reason and a Warm or Cold status, and this latency work needs a refresh id. The search
 * counter is updated after every step.
 */
package com.amazon.firelauncher.ui

import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.domain.SearchCardState
import com.amazon.firelauncher.metrics.latency.LatencyMetricsHandler
import com.amazon.firelauncher.metrics.latency.LatencyMetricsTraceTag
import kotlinx.coroutines.flow.FlowCollector

internal class SearchCardsCollector(
    private val targetId: String,
    private val refreshId: String?,
    private val viewModel: TabContentViewModel,
) : FlowCollector<SearchCardState> {
    override suspend fun emit(state: SearchCardState) {
        when (state) {
            is SearchCardState.Started -> {
                if (FireLog.isLoggable(TabContentViewModel.TAG, Log.INFO)) {
                    FireLog.i(TabContentViewModel.TAG, "searchCards starting for $targetId")
                }
            }

            is SearchCardState.Skipped -> {
                if (FireLog.isLoggable(TabContentViewModel.TAG, Log.INFO)) {
                    FireLog.i(TabContentViewModel.TAG, "search skipped due to ${state.reason}")
                }
                // A skipped search leaves tabRefreshState unchanged, so no section is shown as
                // refreshing.
                if (refreshId != null) {
                    viewModel.latencyMetricsHandler.annotateSession(
                        refreshId,
                        LatencyMetricsHandler.AnnotationKey.Reason,
                        "NotSearchCards",
                    )
                    viewModel.latencyMetricsHandler.traceEnd(
                        refreshId,
                        LatencyMetricsTraceTag.TabFilterClickToCheckSearchNeeded,
                    )
                    // The next span runs to the adapter update rather than to the search-cards
                    // call that the Triggered branch begins.
                    viewModel.latencyMetricsHandler.traceBegin(
                        refreshId,
                        LatencyMetricsTraceTag.CheckSearchNeededToAdapterUpdate,
                    )
                    viewModel.latencyMetricsHandler.annotateSession(
                        refreshId,
                        LatencyMetricsHandler.AnnotationKey.Status,
                        "Warm",
                    )
                }
            }

            is SearchCardState.Triggered -> {
                if (FireLog.isLoggable(TabContentViewModel.TAG, Log.INFO)) {
                    FireLog.i(TabContentViewModel.TAG, "search triggered")
                }
                // Builds a new TabRefreshState from the current sections plus FilterCardSection
                // and this refresh id. This happens even when the refresh id is null, and in that
                // case the stored id becomes null.
                viewModel.tabRefreshState.value = TabRefreshState(
                    viewModel.tabRefreshState.value.refreshSections + TabUiSection.FilterCardSection,
                    refreshId = refreshId,
                )
                if (refreshId != null) {
                    viewModel.latencyMetricsHandler.annotateSession(
                        refreshId,
                        LatencyMetricsHandler.AnnotationKey.Reason,
                        "SearchCards",
                    )
                    viewModel.latencyMetricsHandler.traceEnd(
                        refreshId,
                        LatencyMetricsTraceTag.TabFilterClickToCheckSearchNeeded,
                    )
                    viewModel.latencyMetricsHandler.traceBegin(
                        refreshId,
                        LatencyMetricsTraceTag.CheckSearchNeededToFcsSearchCardsCall,
                    )
                    viewModel.latencyMetricsHandler.annotateSession(
                        refreshId,
                        LatencyMetricsHandler.AnnotationKey.Status,
                        "Cold",
                    )
                }
            }

            is SearchCardState.Completed -> {
                if (FireLog.isLoggable(TabContentViewModel.TAG, Log.INFO)) {
                    FireLog.i(TabContentViewModel.TAG, "search completed")
                }
                // Example: sections of MainTabSection and FilterCardSection become just
                // MainTabSection. As on Triggered, the stored refresh id is replaced with this
                // collector's.
                viewModel.tabRefreshState.value = TabRefreshState(
                    viewModel.tabRefreshState.value.refreshSections - TabUiSection.FilterCardSection,
                    refreshId = refreshId,
                )
            }
        }
        // Runs for every state, Started included, after the branch work above.
        viewModel.updateSearchStateCounter(state)
    }
}
