/*
 * Turns each map of device cards, keyed by producer and card id, into the list of cards to render
 * for one target. It walks the target's cloud cards in their stored order and keeps
 * non-placeholder cards unchanged. Each placeholder is swapped for its matching device card,
 * copied with the target's id. A placeholder whose key is absent or maps to null is dropped, so
 * the output can be shorter than the cloud card list.
 */
package com.amazon.firelauncher.target.data.repository

import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.domain.AggregateTabCardPresenter
import com.amazon.firelauncher.target.data.repository.entity.LauncherCloudCard
import com.amazon.firelauncher.target.data.repository.entity.LauncherTargetData
import com.amazon.firelauncher.templatedatasources.CardKey
import com.amazon.firelauncher.templatedatasources.LauncherCard
import android.util.Log
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector to convert list of cloud cards in Target provided into list of device cards that can be rendered
 */
internal class CloudCardMergeCollector(
        private val downstream: FlowCollector<List<LauncherCard>>,
        private val launcherCloudCards: List<LauncherCloudCard>,
        private val target: LauncherTargetData) : FlowCollector<Map<CardKey, LauncherCard?>> {
    /**
     * One list is emitted per incoming map. For example, cards [A, P, B], where P points at device
     * card D, give [A, D, B], or [A, B] when D is missing from the map.
     */
    override suspend fun emit(value: Map<CardKey, LauncherCard?>) {
        // Build the list of cards to render
        val cardList: MutableList<LauncherCard> = ArrayList()
        for (card in launcherCloudCards) {
            // A placeholder card is replaced by the matching device card
            val mergedCard =
                if (card.cardType == "PLACEHOLDER") {
                    if (FireLog.isLoggable(DefaultTargetRepository.TAG, Log.INFO)) {
                        FireLog.i(DefaultTargetRepository.TAG, "Getting the placeholder card " + card.onDeviceCardId + " " + card.onDeviceProducerId)
                    }

                    val onDeviceCardId =
                        if (card.onDeviceCardId == "CONTINUE" || card.onDeviceCardId == "RECENT_APPS") {
                            // For CONTINUE and RECENT_APPS the lookup card id comes from
                            // AggregateTabCardPresenter for this target. The equality checks
                            // already prove the id is non-null, so the !! cannot throw.
                            AggregateTabCardPresenter.getAggregateTabCardCardIdOverride(card.onDeviceCardId!!, target.targetId)
                        } else {
                            card.onDeviceCardId
                        }

                    value[CardKey.Builder()
                        .withProducerId(card.onDeviceProducerId)
                        .withCardId(onDeviceCardId).build()
                    ]
                        ?.copyWithUpdatedTarget(target.targetId)
                } else {
                    card
                }

            if (mergedCard != null) {
                cardList.add(mergedCard)
            }
        }

        downstream.emit(cardList)
    }
}
