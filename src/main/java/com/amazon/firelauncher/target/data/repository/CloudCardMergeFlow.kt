package com.amazon.firelauncher.target.data.repository

import com.amazon.firelauncher.target.data.repository.entity.LauncherCloudCard
import com.amazon.firelauncher.target.data.repository.entity.LauncherTargetData
import com.amazon.firelauncher.templatedatasources.CardKey
import com.amazon.firelauncher.templatedatasources.LauncherCard
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow to convert list of cloud cards in Target provided into list of device cards that can be rendered
 */
internal class CloudCardMergeFlow(
        private val source: Flow<Map<CardKey, LauncherCard?>>,
        private val launcherCloudCards: List<LauncherCloudCard>,
        private val target: LauncherTargetData) : Flow<List<LauncherCard>> {
    /**
     * Each map from the source becomes one list, ordered like the stored cloud cards.
     */
    override suspend fun collect(collector: FlowCollector<List<LauncherCard>>) {
        source.collect(CloudCardMergeCollector(collector, launcherCloudCards, target))
    }
}
