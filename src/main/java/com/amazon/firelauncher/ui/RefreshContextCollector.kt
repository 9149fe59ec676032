package com.amazon.firelauncher.ui

import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firelauncher.ui.TabContentViewModel.RefreshContext
import com.amazon.firelauncher.ui.TabContentViewModel.RefreshTrigger

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects the RefreshContext and determines what needs to be refreshed
 */
class RefreshContextCollector(private val viewModel: TabContentViewModel) : FlowCollector<RefreshContext> {
    /**
     * The branch depends on which filter kinds are non-empty; selecting both kinds at once counts
     * as an error.
     */
    override suspend fun emit(refreshContext: RefreshContext): Unit = with(viewModel) {
        if (FireLog.isLoggable(TabContentViewModel.TAG, Log.INFO)) FireLog.i(
            TabContentViewModel.TAG,
            "Refresh trigger: ${refreshContext.refreshTriggers.map { it::class.java.simpleName }}"
        )
        val reductiveFilters = refreshContext.filterSelection.reductiveFilters
        val generativeFilters = refreshContext.filterSelection.generativeFilters

        when {
            // Case where both reductive and generative filters are empty
            reductiveFilters.isEmpty() && generativeFilters.isEmpty() -> {
                // No filter is selected, so both the tab content and the feature rotator are refreshed
                if (FireLog.isLoggable(TabContentViewModel.TAG, Log.INFO)) FireLog.i(
                    TabContentViewModel.TAG,
                    "Attempt to refresh both ${tabTargetInfo.tabContentTargetId} and ${tabTargetInfo.featureRotatorTargetId}, no filter selection"
                )
                // Target refreshes use currentRefreshId, while searchCards uses the filter
                // selection's own refreshId.
                refreshTargets(
                    consumerContext = refreshContext.consumerContext,
                    targetIds = listOf(tabTargetInfo.tabContentTargetId, tabTargetInfo.featureRotatorTargetId),
                    refreshId = currentRefreshId,
                )
            }
            // Case where only reductive filters are selected
            reductiveFilters.isNotEmpty() && generativeFilters.isEmpty() -> {
                // Do not refresh when the only trigger is the reductive filter selection change
                if (refreshContext.refreshTriggers.size == 1 &&
                    refreshContext.refreshTriggers.contains(
                        RefreshTrigger.TabFilterSelectionChange
                    )
                ) {
                    if (FireLog.isLoggable(TabContentViewModel.TAG, Log.INFO)) FireLog.i(TabContentViewModel.TAG, "Do not refresh ${tabTargetInfo.tabContentTargetId} and ${tabTargetInfo.featureRotatorTargetId} since it triggered by reductive filter selection change only")
                    return
                }
                if (FireLog.isLoggable(TabContentViewModel.TAG, Log.INFO)) FireLog.i(
                    TabContentViewModel.TAG,
                    "Attempt to refresh both ${tabTargetInfo.tabContentTargetId} and ${tabTargetInfo.featureRotatorTargetId}, selected filters: $reductiveFilters"
                )
                refreshTargets(
                    consumerContext = refreshContext.consumerContext,
                    targetIds = listOf(tabTargetInfo.tabContentTargetId, tabTargetInfo.featureRotatorTargetId),
                    refreshId = currentRefreshId,
                )
            }
            // Case where only generative filters are selected
            reductiveFilters.isEmpty() && generativeFilters.isNotEmpty() -> {
                if (FireLog.isLoggable(TabContentViewModel.TAG, Log.INFO)) FireLog.i(
                    TabContentViewModel.TAG,
                    "Attempt to search cards for ${tabTargetInfo.tabContentTargetId} since generative filters are selected $generativeFilters"
                )
                // The same sole-trigger test as the reductive case, but here it only skips the
                // target refresh; searchCards below still runs.
                if (refreshContext.refreshTriggers.size == 1 &&
                    refreshContext.refreshTriggers.contains(
                        RefreshTrigger.TabFilterSelectionChange
                    )
                ) {
                    if (FireLog.isLoggable(TabContentViewModel.TAG, Log.INFO)) FireLog.i(
                        TabContentViewModel.TAG,
                        "Do not refresh ${tabTargetInfo.featureRotatorTargetId} since it triggered by generative filter selection change only"
                    )
                } else {
                    // Refresh the targets since the change is not only a filter selection change
                    if (FireLog.isLoggable(TabContentViewModel.TAG, Log.INFO)) FireLog.i(
                        TabContentViewModel.TAG,
                        "Attempt to refresh ${tabTargetInfo.featureRotatorTargetId}, selected filters: $generativeFilters"
                    )
                    // Only the feature rotator is refreshed here; searchCards then runs for the tab
                    // content.
                    refreshTargets(
                        consumerContext = refreshContext.consumerContext,
                        targetIds = listOf(tabTargetInfo.featureRotatorTargetId),
                        refreshId = currentRefreshId,
                    )
                }
                // Search cards for the tab content
                searchCards(
                    consumerContext = refreshContext.consumerContext,
                    targetId = tabTargetInfo.tabContentTargetId,
                    refreshTriggers = refreshContext.refreshTriggers,
                    filters = generativeFilters,
                    refreshId = refreshContext.filterSelection.refreshId,
                )
            }
            // Error case where both reductive and generative filters are selected
            else -> {
                // Neither a refresh nor a search runs when both filter kinds are set.
                RuntimeUtils.warnOrDie(TabContentViewModel.TAG, "Both reductive and generative filters are selected!!")
            }
        }
    }
}
