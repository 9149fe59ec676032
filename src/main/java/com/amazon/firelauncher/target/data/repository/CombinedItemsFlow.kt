/*
 * Adapts a flow of card lists into a flow of single combined cards. Each downstream collector is
 * wrapped in a CombinedItemsCollector, and the source flow is collected into that wrapper, so
 * every list emitted upstream becomes one combined card downstream.
 */
package com.amazon.firelauncher.target.data.repository

import android.content.Context

import com.amazon.firelauncher.domain.Filter
import com.amazon.firelauncher.templatedatasources.LauncherCard

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

//This is a wrapper class that grabs a list of LauncherCard and forwards a combined card of recentapps&continue
internal class CombinedItemsFlow(sourceFlow: Flow<List<LauncherCard>>, owner: CombinedItemsCreatorFlow, context: Context, deviceCardFilters: List<Filter>) :
    Flow<LauncherCard?> {
    private val context: Context
    private val sourceFlow: Flow<List<LauncherCard>>
    private val owner: CombinedItemsCreatorFlow
    private val deviceCardFilters: List<Filter>
    /**
     * Nothing runs until collect is called. Every call starts a separate collection of the source
     * flow with its own collector wrapper.
     */
    override suspend fun collect(collector: FlowCollector<LauncherCard?>) {
        sourceFlow.collect(CombinedItemsCollector(collector, owner, context, deviceCardFilters))
    }

    init {
        this.sourceFlow = sourceFlow
        this.owner = owner
        this.context = context
        this.deviceCardFilters = deviceCardFilters
    }
}
