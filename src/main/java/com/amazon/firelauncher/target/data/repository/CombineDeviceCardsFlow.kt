package com.amazon.firelauncher.target.data.repository

import com.amazon.firelauncher.templatedatasources.CardKey
import com.amazon.firelauncher.templatedatasources.LauncherCard
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow to combine list of device cards into a map for easier access using card key
 */
internal class CombineDeviceCardsFlow(private val source: Flow<List<LauncherCard>>) :
        Flow<Map<CardKey, LauncherCard>> {
    /**
     * The flow is cold: each collect collects the source again and maps every emitted list to a
     * map keyed by producer and card id.
     */
    override suspend fun collect(collector: FlowCollector<Map<CardKey, LauncherCard>>) {
        source.collect(CombineDeviceCardsCollector(collector))
    }
}
