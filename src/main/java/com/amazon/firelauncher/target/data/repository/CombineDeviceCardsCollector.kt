package com.amazon.firelauncher.target.data.repository

import com.amazon.firelauncher.templatedatasources.CardKey
import com.amazon.firelauncher.templatedatasources.LauncherCard
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector to combine list of device cards into a map for easier access using card key
 */
internal class CombineDeviceCardsCollector(private val downstream: FlowCollector<Map<CardKey, LauncherCard>>) :
        FlowCollector<List<LauncherCard>> {
    override suspend fun emit(value: List<LauncherCard>) {
        // Insertion order is kept. With a duplicate key, the later card wins but keeps the first
        // position. An empty list gives an empty map.
        val cardMap = LinkedHashMap<CardKey, LauncherCard>()
        for (deviceCard in value) {
            cardMap[CardKey.Builder()
                    .withProducerId(deviceCard.producerId)
                    .withCardId(deviceCard.cardId).build()] = deviceCard
        }
        downstream.emit(cardMap)
    }
}
