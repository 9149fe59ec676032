/*
 * Turns a consumer-context result into a stream of feature rotator UI states and forwards each of
 * them to the given collector. While the context is loading it emits one Initializing state for
 * the feature rotator section. Once the context is available, it combines the view model's skip
 * state, rotator refresh state and target-fetch flow. It rebuilds the state through
 * FrUiStateMapper whenever any of these emits.
 */
package com.amazon.firelauncher.ui

import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.domain.GetContextResult

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * Fetches feature rotator UI state when the consumer context is ready
 */
class FetchFrUiStateFlatMapper(private val viewModel: TabContentViewModel) {
    suspend operator fun invoke(collector: FlowCollector<TabUiState>, contextResult: GetContextResult) {
        val frId = viewModel.tabTargetInfo.featureRotatorTargetId

        val frUiState = when (contextResult) {
            is GetContextResult.Loading -> {
                if (FireLog.isLoggable(TabContentViewModel.TAG, Log.INFO)) FireLog.i(TabContentViewModel.TAG, "Context is still loading, returning Initializing state for $frId")
                flowOf(TabUiState.Initializing(setOf(TabUiSection.FeatureRotatorSection)))
            }
            is GetContextResult.Success -> {
                // combine waits until each of the three flows has emitted at least once. After
                // that it re-runs the mapper with the latest value of all three on every new
                // emission.
                combine(
                    viewModel.refreshSkipState,
                    viewModel.frRefreshState,
                    viewModel.getTabTargetUseCase(
                        targetId = viewModel.tabTargetInfo.featureRotatorTargetId,
                        filterProviders = viewModel.featureRotatorFilterProviders,
                        consumerContext = contextResult.context,
                        targetDataProcessors = viewModel.targetDataProcessors,
                        minimalTabCardNumber = viewModel.minimumRequiredCardsFeatureRotator,
                    ),
                ) { skipState, refreshState, result ->
                    FrUiStateMapper(frId, viewModel).build(skipState, refreshState, result)
                }
            }
        }

        collector.emitAll(frUiState)
    }
}
