/*
 * Watches a data source's cards and turns the Recent Apps card into the version shown on one
 * target's tab. Card lists come from the inherited getDeviceCards flow. Each list is scanned, and
 * the last card whose id is RECENT_APPS goes through the tab presenter, giving null when there is
 * none. The shouldSendUpdatedItem override accepts only a Recent Apps card whose unique-id
 * snapshot differs from the last one accepted, and stores it as the new snapshot.
 */
package com.amazon.firelauncher.target.data.repository

import android.util.Log

import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.domain.RecentAppsTabCardPresenter
import com.amazon.firelauncher.target.data.util.CardUniqueIdSnapshot
import com.amazon.firelauncher.target.data.util.DataSourceListenerFlowWrapper
import com.amazon.firelauncher.templatedatasources.DataSource
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firemetrics.MetricReporter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

open class PresentedRecentAppsCreatorFlow(
    val targetId: String,
    forYouDataSource: DataSource<LauncherCard>,
    coroutineScope: CoroutineScope,
    metricReporter: MetricReporter
) : DataSourceListenerFlowWrapper<LauncherCard>(forYouDataSource, coroutineScope, metricReporter) {

    /**
     * Snapshot of the last accepted Recent Apps card. It is null until the first accept, so the
     * first Recent Apps card always compares as changed and passes.
     */
    private var cachedRecentAppsCardIds: CardUniqueIdSnapshot? = null

    open fun getPresentedRecentAppsCard(): Flow<LauncherCard?> {
        return getDeviceCards()
            .map { cards ->
                // The last Recent Apps card in the list wins
                var presentedCard: LauncherCard? = null
                for (card in cards) {
                    if (isRecentAppsCard(card)) {
                        // Overwritten on every match, so if a list holds two Recent Apps cards,
                        // the second one's result wins even when presenting it returns null.
                        presentedCard = presentRecentAppsCard(targetId, card)
                    }
                }
                presentedCard
            }
    }

    open fun presentRecentAppsCard(targetId: String, recentAppsCard: LauncherCard): LauncherCard? {
        return RecentAppsTabCardPresenter(recentAppsCard).getCardForTab(targetId)
    }

    override fun shouldSendUpdatedItem(newValue: LauncherCard?): Boolean {
        // A null value is never sent, and any card other than Recent Apps returns false.
        newValue ?: return false
        return if (isRecentAppsCard(newValue)) {
            // Snapshot equality decides. A card with an equal snapshot is dropped and leaves the
            // cache unchanged.
            val newCardIds = CardUniqueIdSnapshot(newValue)
            (newCardIds != cachedRecentAppsCardIds).also { hasChanged ->
                if (hasChanged) {
                    cachedRecentAppsCardIds = newCardIds
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "New Recent Apps card has different content -- sending update")
                    }
                } else {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "New Recent Apps card has the same content in the same order -- ignoring update.")
                    }
                }
            }
        } else false
    }

    fun isRecentAppsCard(newValue: LauncherCard): Boolean {
        // Exact, case-sensitive match on the card id.
        return "RECENT_APPS" == newValue.cardId
    }

    companion object {
        private val TAG = FireLog.getTag(PresentedRecentAppsCreatorFlow::class.java)
    }
}
