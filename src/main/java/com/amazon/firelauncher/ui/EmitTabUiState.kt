/*
 * Turns one CombinedState into a stream of TabUiState values and forwards it to a collector. While
 * the context is loading, it sends a single Initializing state for the main tab section. Once the
 * context has loaded, it combines the view model's refresh-skip and tab-refresh flows with the
 * target use case's result flow and maps each combination to a UI state. The call suspends until
 * the chosen flow completes.
 */
package com.amazon.firelauncher.ui

import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.domain.GetContextResult
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun TabContentViewModel.emitTabUiState(
    collector: FlowCollector<TabUiState>,
    state: TabContentViewModel.CombinedState,
) {
    val contextResult = state.contextResult
    val filterSelection = state.filterSelection
    tabTargetInfo.tabContentTargetId.let { tabTargetId ->
        when (contextResult) {
            is GetContextResult.Loading -> {
                if (FireLog.isLoggable(TabContentViewModel.TAG, Log.INFO)) {
                    FireLog.i(TabContentViewModel.TAG, "Context is still loading, returning Initializing state for $tabTargetId")
                }
                // flowOf sends this one value and then completes, so emitAll returns right after
                // it.
                flowOf(
                    TabUiState.Initializing(
                        initSections = setOf(TabUiSection.MainTabSection),
                    ),
                )
            }

            is GetContextResult.Success -> {
                // combine waits until all three flows have emitted once. After that it builds a
                // new UI state whenever any of them emits again, using the latest value of each.
                combine(
                    refreshSkipState,
                    tabRefreshState,
                    getTabTargetUseCase(
                        tabTargetId,
                        tabFilterProviders,
                        targetDataProcessors,
                        contextResult.context,
                        minimumRequiredCardsTab,
                        filterSelection,
                    ),
                ) { refreshSkipState, tabRefreshState, targetResult ->
                    if (FireLog.isLoggable(TabContentViewModel.TAG, Log.INFO)) {
                        FireLog.i(TabContentViewModel.TAG, "Generating a new tab UI state for $tabTargetId")
                    }

                    getTabUiStateFromTargetResult(
                        targetId = tabTargetId,
                        refreshSkipState = refreshSkipState,
                        tabRefreshState = tabRefreshState,
                        targetResult = targetResult,
                        filterSelection = filterSelection,
                    )
                }
            }
        }.let {
            collector.emitAll(it)
        }
    }
}
