/*
 * Turns a card data source into a flow of the presented Continue card for one tab, and lets
 * upstream updates through only when the Continue card has changed. getContinueCard maps each card
 * list from the inherited getDeviceCards to the Continue card presented for targetId.
 * shouldSendUpdatedItem is the wrapper's hook for deciding whether to forward an item. It keeps
 * the last forwarded Continue card's CardUniqueIdSnapshot in cachedContinueCardIds and checks each
 * new card against it.
 */
package com.amazon.firelauncher.target.data.repository.fyl

import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.domain.FylContinueTabCardPresenter
import com.amazon.firelauncher.target.data.util.CardUniqueIdSnapshot
import com.amazon.firelauncher.target.data.util.DataSourceListenerFlowWrapper
import com.amazon.firelauncher.templatedatasources.DataSource
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firemetrics.MetricReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

open class FylContinueCreatorFlow(val targetId: String, forYouDataSource: DataSource<LauncherCard>, coroutineScope: CoroutineScope,
                                  metricReporter: MetricReporter)
    : DataSourceListenerFlowWrapper<LauncherCard>(forYouDataSource, coroutineScope, metricReporter) {
    /**
     * Holds the snapshot of the last Continue card that was let through. It is null until the
     * first one arrives, so the first Continue card is treated as changed.
     */
    private var cachedContinueCardIds: CardUniqueIdSnapshot? = null

    fun getContinueCard(): Flow<LauncherCard?> {
        return getDeviceCards().map { cards ->
            // The last Continue card in the list is the one presented.
            var continueCard: LauncherCard? = null
            for (card in cards) {
                if (isContinueCard(card)) {
                    // Each match overwrites the earlier result, even when the presenter returns
                    // null.
                    continueCard = FylContinueTabCardPresenter(card).getCardForTab(targetId)
                }
            }
            // Null when no card in the list has the id CONTINUE.
            continueCard
        }
    }

    /**
     * Returns true only for a non-null Continue card whose snapshot differs from the cached one,
     * and it updates the cache as it does so. Sending the same card twice therefore gives true,
     * then false. Any other card always gives false.
     */
    override fun shouldSendUpdatedItem(item: LauncherCard?): Boolean {
        if (item == null) {
            return false
        }
        if (isContinueCard(item)) {
            val newCardIds = CardUniqueIdSnapshot(item)
            val hasChanged = newCardIds != cachedContinueCardIds
            if (!hasChanged) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "New Continue card has the same content in the same order -- ignoring update.")
                }
                return false
            } else {
                cachedContinueCardIds = newCardIds
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "New Continue card has different content -- sending update")
                }
                return true
            }
        }
        return false
    }

    internal fun isContinueCard(card: LauncherCard): Boolean {
        // Putting the literal first makes a null cardId compare as false.
        return "CONTINUE" == card.cardId
    }

    companion object {
        private val TAG: String? = FireLog.getTag("FylContinueCreatorFlow")
    }
}
