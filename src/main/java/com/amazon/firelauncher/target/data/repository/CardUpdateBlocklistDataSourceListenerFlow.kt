package com.amazon.firelauncher.target.data.repository

import android.util.Log

import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.target.data.util.DataSourceListenerFlowWrapper
import com.amazon.firelauncher.templatedatasources.DataSource
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firemetrics.MetricReporter

import kotlinx.coroutines.CoroutineScope

/**
 * A [DataSourceListenerFlowWrapper] that only sends updates for cards that are not present in the blocklist. The blocklist is typically a list of [LauncherCard.getCardId]s that should not be sent.
 * If you need to only send updates for cards that are present in an allowlist, use [CardUpdateAllowlistDataSourceListenerFlow] instead.
 */
internal class CardUpdateBlocklistDataSourceListenerFlow(
    private val cardIdBlockList: List<String>,
    dataSource: DataSource<LauncherCard>,
    coroutineScope: CoroutineScope,
    metricReporter: MetricReporter
) : DataSourceListenerFlowWrapper<LauncherCard>(dataSource, coroutineScope, metricReporter) {

  /**
   * Only the card's own id is checked, not the ids of its inner cards. A null item always passes,
   * while the allowlist variant drops it.
   */
  override fun shouldSendUpdatedItem(newItem: LauncherCard?): Boolean {
    if (newItem != null && cardIdBlockList.contains(newItem.cardId)) {
      if (FireLog.isLoggable(TAG, Log.DEBUG)) {
        FireLog.d(TAG, "Blocked update for ${newItem.cardId}")
      }
      return false
    }
    return true
  }

  companion object {
    private val TAG = FireLog.getTag("CardUpdateBlocklistDataSourceListenerFlow")
  }
}
