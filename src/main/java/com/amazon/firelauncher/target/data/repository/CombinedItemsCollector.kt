/*
 * Turns each list of launcher cards from the source flow into one combined card. The owner's
 * lookup finds the "CONTINUE" and "RECENT_APPS" cards, and CombinedItemsCardBuilder merges them
 * with the context and device card filters before the result goes to the downstream collector.
 * Each incoming list gives exactly one downstream emission.
 */
package com.amazon.firelauncher.target.data.repository

import android.content.Context

import com.amazon.firelauncher.domain.Filter
import com.amazon.firelauncher.templatedatasources.CombinedItemsCardBuilder
import com.amazon.firelauncher.templatedatasources.LauncherCard

import kotlinx.coroutines.flow.FlowCollector

internal class CombinedItemsCollector(collector: FlowCollector<LauncherCard?>, owner: CombinedItemsCreatorFlow, context: Context, deviceCardFilters: List<Filter>) :
    FlowCollector<List<LauncherCard>?> {
    private val collector: FlowCollector<LauncherCard?>
    private val context: Context
    private val owner: CombinedItemsCreatorFlow
    private val deviceCardFilters: List<Filter>
    /**
     * A null list throws at the non-null assertion before anything is emitted. Either card is
     * passed on as null when the list has no card with its id.
     */
    override suspend fun emit(list: List<LauncherCard>?) {
        val findCardById = owner.findCardById(
            "CONTINUE", list!!
        )
        val recentAppCard = owner.findCardById("RECENT_APPS", list)
        collector.emit(
            CombinedItemsCardBuilder.getCombinedItemsCard(
                recentAppCard,
                findCardById,
                context,
                deviceCardFilters
            )
        )
    }

    init {
        this.collector = collector
        this.owner = owner
        this.context = context
        this.deviceCardFilters = deviceCardFilters
    }
}
