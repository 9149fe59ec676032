/*
 * Builds on a listener-backed flow wrapper around a data source to serve the combined recent-apps
 * and continue card. getCombinedItemsCard pairs the device card flow with this instance, and
 * CombinedItemsCollector calls back into findCardById for every list it receives.
 */
package com.amazon.firelauncher.target.data.repository

import android.content.Context

import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.domain.Filter
import com.amazon.firelauncher.target.data.util.DataSourceListenerFlowWrapper
import com.amazon.firelauncher.templatedatasources.DataSource
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firemetrics.MetricReporter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class CombinedItemsCreatorFlow(forYouDataSource: DataSource<LauncherCard>, coroutineScope: CoroutineScope, metricReporter: MetricReporter) :
    DataSourceListenerFlowWrapper<LauncherCard>(forYouDataSource, coroutineScope, metricReporter) {

    companion object {
        private val TAG: String? = FireLog.getTag(CombinedItemsCreatorFlow::class.java)
    }

    fun getCombinedItemsCard(context: Context, deviceCardFilters: List<Filter>): Flow<LauncherCard?> {
        val deviceCard: Flow<List<LauncherCard>> = getDeviceCards()
        return CombinedItemsFlow(deviceCard, this, context, deviceCardFilters)
    }

    /**
     * Example: a card with target "FOR_YOU" and id "CONTINUE" gives true. The same id under any
     * other target or a null target gives false, and a null card gives false.
     */
    override fun shouldSendUpdatedItem(card: LauncherCard?): Boolean {
        return if (card == null) {
            false
        } else card.target?.equals("FOR_YOU") == true && isRecentAppsOrContinue(card)
    }

    private fun isRecentAppsOrContinue(launcherCard: LauncherCard): Boolean {
        return ("RECENT_APPS" == launcherCard.cardId
                || "CONTINUE" == launcherCard.cardId)
    }

    /**
     * Returns the first card in list order whose id equals key, or null when none match. An empty
     * list yields null.
     */
    fun findCardById(key: String?, list: List<LauncherCard>): LauncherCard? {
        for (card in list) {
            if (card.cardId == key) {
                return card
            }
        }
        return null
    }
}
