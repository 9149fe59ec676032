/*
 * Wraps the default local target source so that a stored target, and a producer's device cards,
 * come back with client-side placeholder cards added when the card transformer config reports some
 * as missing. Both overrides map the parent's Flow. Each one passes the target id and the current
 * card list to cardTransformerConfig.generateMissingPlaceholderCards and appends whatever comes
 * back after the stored cards. The config is read from CardTransformerConfigProvider at
 * construction unless one is passed in, and both overrides share it.
 */
package com.amazon.firelauncher.target.data.database

import android.content.Context
import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.target.data.repository.entity.LauncherCloudCard
import com.amazon.firelauncher.target.data.repository.entity.LauncherTargetWithCloudCard
import com.amazon.firelauncher.target.data.repository.fyl.CardTransformerConfigProvider
import com.amazon.firelauncher.templatedatasources.CardTransformerConfig
import com.amazon.firemetrics.MetricReporter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * [PlaceholderAppendingLocalTargetSource] appends client-side FYL placeholder cards to the
 * targets and device cards read from the local database when such cards are missing.
 */
class PlaceholderAppendingLocalTargetSource(
    private val targetDao: TargetDao,
    private val metricReporter: MetricReporter,
    private val context: Context,
    internal val cardTransformerConfig: CardTransformerConfig =
        CardTransformerConfigProvider.getInstance().getConfig(context)
) : DefaultLocalTargetSource(
    targetDao,
    metricReporter,
) {
    /**
     * Each emission of the parent flow is checked again, so the placeholders follow the current
     * stored cards. A null target stays null and gets no placeholders.
     */
    override fun getTarget(
        targetId: String
    ): Flow<LauncherTargetWithCloudCard?> {
        return super.getTarget(targetId).map {
            if (it != null) {
                val placeholderCards =
                    cardTransformerConfig.generateMissingPlaceholderCards(targetId, it.cards)
                if (placeholderCards.isNotEmpty()) {
                    // The level check keeps the message string from being built when INFO logging
                    // is off.
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "No Fyl placeholder card found in $targetId when getTarget," +
                                " appending ${placeholderCards.size} client-side Fyl placeholder" +
                                " cards")
                    }
                    // Placeholders go after the stored cards, and the rest of the target is
                    // unchanged. For example, 3 stored cards and 2 missing placeholders give a
                    // target with 5 cards.
                    it.copy(
                        cards = it.cards + placeholderCards
                    )
                } else {
                    it
                }
            } else {
                null
            }
        }
    }

    override fun getDeviceCards(
        targetId: String,
        onDeviceProducerId: String
    ): Flow<List<LauncherCloudCard>> {
        return super.getDeviceCards(targetId, onDeviceProducerId).map {
            // The list is returned as stored unless the producer id equals the FYL literal and the
            // config reports at least one missing placeholder.
            val placeholderCards =
                cardTransformerConfig.generateMissingPlaceholderCards(targetId, it)
            // Placeholders are only appended for the FYL producer
            if (onDeviceProducerId == "com.amazon.firelauncher.fyl" &&
                placeholderCards.isNotEmpty()
            ) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "No Fyl placeholder card found in $targetId when getDeviceCards," +
                            " appending ${placeholderCards.size} client-side Fyl placeholder card")
                }
                it + placeholderCards
            } else {
                it
            }
        }
    }

    private companion object {
        val TAG = FireLog.getTag(PlaceholderAppendingLocalTargetSource::class.java)
    }
}
