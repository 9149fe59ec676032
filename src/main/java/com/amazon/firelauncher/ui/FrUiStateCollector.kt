/*
 * Receives each TabUiState and stores it as the view model's feature rotator state, logging its
 * class at info level.
 */
package com.amazon.firelauncher.ui

import android.util.Log
import com.amazon.firecard.utility.FireLog
import kotlinx.coroutines.flow.FlowCollector

/**
 * Updates the feature rotator UI state
 */
class FrUiStateCollector(private val viewModel: TabContentViewModel) : FlowCollector<TabUiState> {
    override suspend fun emit(newState: TabUiState) = with(viewModel) {
        if (FireLog.isLoggable(TabContentViewModel.TAG, Log.INFO)) FireLog.i(TabContentViewModel.TAG, "Updating FrUiState to ${newState::class.java}")
        // Every emitted state replaces the previous value without any comparison.
        _frUiState.value = newState
    }
}
