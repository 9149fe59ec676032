/*
 * Turns each processed card list into one GetTargetResult.Result that pairs the list with this
 * collector's fixed target data. Before each result goes downstream, it reports the tab filter
 * diagnostic metric through the repository for that same list.
 */
package com.amazon.firelauncher.target.data.repository

import com.amazon.firelauncher.domain.error.ErrorReason
import com.amazon.firelauncher.target.data.repository.entity.LauncherTarget
import com.amazon.firelauncher.target.data.repository.entity.LauncherTargetWithCloudCard
import com.amazon.firelauncher.templatedatasources.LauncherCard
import kotlinx.coroutines.flow.FlowCollector

/**
 * Convert LauncherTargetWithCloudCard into GetTargetResult.Result
 */
internal class GetTargetResultCollector(private val downstream: FlowCollector<GetTargetResult.Result>,
                              private val launcherTargetWithCloudCard: LauncherTargetWithCloudCard,
                              private val useSearchCards: Boolean,
                              private val repository: DefaultTargetRepository) : FlowCollector<List<LauncherCard>> {
    /**
     * The metric call runs before the downstream emit for every list. With useSearchCards false,
     * the errors still reach the metric, but the result's reason is null.
     */
    override suspend fun emit(value: List<LauncherCard>) {
        // Errors only count as a search card failure when search cards are used
        val hasSearchCardError = launcherTargetWithCloudCard.errors.isNotEmpty() && useSearchCards
        repository.reportTabFilterDiagnosticMetric(launcherTargetWithCloudCard, value, useSearchCards,
                launcherTargetWithCloudCard.errors)
        // Return result
        downstream.emit(GetTargetResult.Result(
                LauncherTarget(launcherTargetWithCloudCard.targetData, value),
                if (hasSearchCardError) ErrorReason.SEARCH_CARDS_FAILURE else null))
    }
}
