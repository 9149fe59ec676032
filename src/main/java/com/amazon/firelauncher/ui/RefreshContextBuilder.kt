package com.amazon.firelauncher.ui

import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.domain.GetContextResult
import com.amazon.firelauncher.ui.TabContentViewModel.RefreshContext
import com.amazon.firelauncher.ui.TabContentViewModel.RefreshTrigger
import com.amazon.firelauncher.ui.TabContentViewModel.VisibleState

/**
 * Builds a RefreshContext if the consumer context is ready and the UI should be refreshed.
 * It determines if a refresh is needed based on changes in context, visibility, or filter selection.
 */
class RefreshContextBuilder(private val viewModel: TabContentViewModel) {
    suspend fun build(
        contextResult: GetContextResult,
        visibleState: VisibleState,
        filterSelection: FilterSelection,
    ): RefreshContext? = with(viewModel) {
        // Check if context is ready for refresh
        if (contextResult !is GetContextResult.Success) {
            if (FireLog.isLoggable(TabContentViewModel.TAG, Log.ERROR))
                FireLog.e(TabContentViewModel.TAG, "[${tabTargetInfo.defaultTabContentType}] ViewModel did not receive context. Context result: $contextResult")
            // A non-success result returns before anything is recorded, so the stored context,
            // visibility and filter selection keep their earlier values.
            return null
        }
        val tabTargetId = tabTargetInfo.tabContentTargetId
        // This list may stay empty when nothing changed; Visible and EarlyTouchNotVisible still
        // return a refresh context in that case.
        val refreshTriggers = mutableListOf<RefreshTrigger>()
        if (FireLog.isLoggable(TabContentViewModel.TAG, Log.INFO)) FireLog.i(TabContentViewModel.TAG, "Visibility state of tab $tabTargetId is ${visibleState::class.java.simpleName}")
        // Update consumer context if this is a new consumer context object
        if (preContextResult != contextResult) {
            preContextResult = contextResult
            refreshTriggers.add(RefreshTrigger.ContextChange)
        }
        // Update visible state
        val preVisibilityState = prevVisibilityState
        if (prevVisibilityState != visibleState) {
            prevVisibilityState = visibleState
            refreshTriggers.add(RefreshTrigger.VisibilityChange)
        }
        // Close the refresh session of the previous filter selection
        preFilterSelection?.refreshId?.let { latencyMetricsHandler.closeSession(it, false) }
        // Check if filter selection has changed
        if (preFilterSelection != filterSelection) {
            preFilterSelection = filterSelection
            refreshTriggers.add(RefreshTrigger.TabFilterSelectionChange)
        }
        // Build refresh context based on visibility state
        when (visibleState) {
            VisibleState.Visible -> {
                // Skip if previous state was EarlyTouchNotVisible
                if (preVisibilityState is VisibleState.EarlyTouchNotVisible) {
                    if (FireLog.isLoggable(TabContentViewModel.TAG, Log.INFO)) FireLog.i(TabContentViewModel.TAG, "Not refreshing $tabTargetId since previous visible state changes from EarlyTouchNotVisible to Visible")
                    return null
                }
                return RefreshContext(
                    consumerContext = contextResult.context,
                    refreshTriggers = refreshTriggers,
                    filterSelection = filterSelection,
                )
            }

            VisibleState.EarlyTouchNotVisible -> return RefreshContext(
                consumerContext = contextResult.context,
                refreshTriggers = refreshTriggers,
                filterSelection = filterSelection,
            )

            // Context, visibility and filter changes were already recorded above, so a later
            // Visible compares against these values.
            VisibleState.NotVisible -> {
                if (FireLog.isLoggable(TabContentViewModel.TAG, Log.INFO)) FireLog.i(TabContentViewModel.TAG, "Not refreshing $tabTargetId since visible state is NotVisible")
                return null
            }
        }
    }
}
