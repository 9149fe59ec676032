package com.amazon.firelauncher.ui

import android.util.Log
import com.amazon.firecard.utility.FireLog
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that updates the tab UI state unless shouldSkipUpdateTabUiState asks to skip the update.
 */
class TabUiStateCollector(private val viewModel: TabContentViewModel) : FlowCollector<TabUiState> {
    /**
     * preTabUiState is updated on both paths, so each skip check compares against the last emitted
     * state, even one that was skipped, not the last published one.
     */
    override suspend fun emit(newState: TabUiState) = with(viewModel) {
        val preState = preTabUiState
        // A skipped update still remembers the new state
        if (shouldSkipUpdateTabUiState(preState, newState)) {
            preTabUiState = newState
        } else {
            if (FireLog.isLoggable(TabContentViewModel.TAG, Log.INFO)) FireLog.i(TabContentViewModel.TAG, "Updating TabUiState to ${newState::class.java}")
            preTabUiState = newState
            _tabUiState.value = newState
        }
    }
}
