/*
 * Reacts to each RefreshState step of a target refresh by logging, updating the view model's
 * refresh state and recording latency traces. Skipped and Triggered both end the
 * TabFragmentAccessToCheckRefreshNeeded trace, tag the session with a reason, begin the next trace
 * and publish which targets were skipped. Triggered and Complete pass the target info to
 * updateRefreshStates. Latency and skip-state work runs only when a refresh id is given, and the
 * state counter is updated after every step.
 */
package com.amazon.firelauncher.ui

import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.domain.RefreshState
import com.amazon.firelauncher.metrics.latency.LatencyMetricsHandler
import com.amazon.firelauncher.metrics.latency.LatencyMetricsTraceTag
import kotlinx.coroutines.flow.FlowCollector

internal class RefreshTargetsCollector(
    private val targets: List<String>,
    private val refreshId: String?,
    private val viewModel: TabContentViewModel,
) : FlowCollector<RefreshState> {
    /**
     * Each state is handled in full, including the suspending counter update, before the flow
     * delivers the next one.
     */
    override suspend fun emit(state: RefreshState) {
        when (state) {
            is RefreshState.Started -> {
                if (FireLog.isLoggable(TabContentViewModel.TAG, Log.INFO)) {
                    FireLog.i(
                        TabContentViewModel.TAG,
                        "refreshTargets starting, targets: $targets, " +
                            "refresh id: $refreshId",
                    )
                }
            }

            is RefreshState.Skipped -> {
                if (FireLog.isLoggable(TabContentViewModel.TAG, Log.INFO)) {
                    FireLog.i(
                        TabContentViewModel.TAG,
                        "Refresh skipped due to ${state.message}",
                    )
                }
                // Without a refresh id, neither the latency session nor refreshSkipState is
                // touched, and only the log line above runs.
                if (refreshId != null) {
                    viewModel.latencyMetricsHandler.annotateSession(
                        refreshId,
                        LatencyMetricsHandler.AnnotationKey.Reason,
                        "NotRefresh",
                    )
                    viewModel.latencyMetricsHandler.traceEnd(
                        refreshId,
                        LatencyMetricsTraceTag.TabFragmentAccessToCheckRefreshNeeded,
                    )
                    // The previous trace ends and the next begins under the same refresh id, so
                    // the two spans are recorded back to back.
                    viewModel.latencyMetricsHandler.traceBegin(
                        refreshId,
                        LatencyMetricsTraceTag.CheckRefreshNeededToAdapterUpdate,
                    )
                    viewModel.refreshSkipState.value = TabContentViewModel.RefreshSkipState(
                        state.skippedTargets,
                        refreshId,
                    )
                    if (FireLog.isLoggable(
                            TabContentViewModel.TAG,
                            Log.INFO,
                        )
                    ) {
                        FireLog.i(
                            TabContentViewModel.TAG,
                            "skipped targets: ${viewModel.refreshSkipState.value}",
                        )
                    }
                }
            }

            is RefreshState.Triggered -> {
                if (FireLog.isLoggable(TabContentViewModel.TAG, Log.INFO)) {
                    FireLog.i(
                        TabContentViewModel.TAG,
                        "Refresh triggered for refresh id: $refreshId",
                    )
                }
                // This runs whether or not a refresh id exists. The false here, against true on
                // Complete, is the only difference between the two calls.
                viewModel.updateRefreshStates(
                    state.refreshTargetInfo,
                    false,
                    refreshId,
                )
                if (refreshId != null) {
                    viewModel.latencyMetricsHandler.annotateSession(
                        refreshId,
                        LatencyMetricsHandler.AnnotationKey.Reason,
                        "Refresh",
                    )
                    viewModel.latencyMetricsHandler.traceEnd(
                        refreshId,
                        LatencyMetricsTraceTag.TabFragmentAccessToCheckRefreshNeeded,
                    )
                    // Unlike the skip path, the next span measured here runs up to the
                    // refresh-cards call.
                    viewModel.latencyMetricsHandler.traceBegin(
                        refreshId,
                        LatencyMetricsTraceTag.CheckRefreshNeededToFcsRefreshCardsCall,
                    )
                    // Keeps the ids of targets marked skipped, without duplicates. For example,
                    // info for a (skipped), b (not skipped) and a (skipped) again yields {a}.
                    val skippedTargets = state.refreshTargetInfo
                        .filter { it.skipped }
                        .map { it.targetId }
                        .toSet()
                    viewModel.refreshSkipState.value = TabContentViewModel.RefreshSkipState(
                        skippedTargets,
                        refreshId,
                    )
                    if (FireLog.isLoggable(
                            TabContentViewModel.TAG,
                            Log.INFO,
                        )
                    ) {
                        FireLog.i(
                            TabContentViewModel.TAG,
                            "skipped targets: ${viewModel.refreshSkipState.value}",
                        )
                    }
                }
            }

            is RefreshState.Complete -> {
                if (FireLog.isLoggable(TabContentViewModel.TAG, Log.INFO)) {
                    FireLog.i(TabContentViewModel.TAG, "Refresh is complete")
                }
                viewModel.updateRefreshStates(
                    state.refreshTargetInfo,
                    true,
                    refreshId,
                )
            }
        }
        // Runs after every branch, including Started and the paths with no refresh id, so the
        // counter sees each state in the order it arrives.
        viewModel.updateRefreshStateCounter(state)
    }
}
