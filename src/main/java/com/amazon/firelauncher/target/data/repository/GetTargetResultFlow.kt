/*
 * Builds a flow that routes every list from the processed card flow through a
 * GetTargetResultCollector holding the same target data, search flag and repository. Results come
 * out one per list, in order, with nothing buffered in between.
 */
package com.amazon.firelauncher.target.data.repository

import com.amazon.firelauncher.target.data.repository.entity.LauncherTargetWithCloudCard
import com.amazon.firelauncher.templatedatasources.LauncherCard
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
  * Flow to convert the card lists of a LauncherTargetWithCloudCard into GetTargetResult.Result
  */
internal class GetTargetResultFlow(private val source: Flow<List<LauncherCard>>,
                                  private val launcherTargetWithCloudCard: LauncherTargetWithCloudCard,
                                  private val useSearchCards: Boolean,
                                  private val repository: DefaultTargetRepository) : Flow<GetTargetResult.Result> {
    override suspend fun collect(collector: FlowCollector<GetTargetResult.Result>) {
        // Each collect call starts its own collection of source with a new collector.
        source.collect(GetTargetResultCollector(collector, launcherTargetWithCloudCard, useSearchCards, repository))
    }
}
