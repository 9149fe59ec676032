/*
 * Builds a feature rotator TabUiState by passing the skip state, refresh state and target result,
 * tagged with the rotator id, to the view model's getTabUiStateFromTargetResult.
 */
package com.amazon.firelauncher.ui

import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.domain.GetTargetUseCase
import com.amazon.firelauncher.ui.TabContentViewModel.RefreshSkipState

/**
 * Combines various states to produce the FrUiState for the feature rotator
 */
class FrUiStateMapper(private val frId: String, private val viewModel: TabContentViewModel) {
    suspend fun build(
        skipState: RefreshSkipState?,
        refreshState: TabRefreshState,
        result: GetTargetUseCase.Result,
    ): TabUiState {
        if (FireLog.isLoggable(TabContentViewModel.TAG, Log.INFO)) FireLog.i(TabContentViewModel.TAG, "Generating a new tab UI state for $frId")
        // A null skipState is passed through unchanged, and the view model alone decides how these
        // inputs shape the resulting state.
        return viewModel.getTabUiStateFromTargetResult(
            targetId = frId,
            refreshSkipState = skipState,
            tabRefreshState = refreshState,
            targetResult = result,
        )
    }
}
