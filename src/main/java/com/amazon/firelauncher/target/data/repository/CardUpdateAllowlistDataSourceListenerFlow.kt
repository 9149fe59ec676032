package com.amazon.firelauncher.target.data.repository

import android.util.Log

import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.target.data.util.DataSourceListenerFlowWrapper
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCard
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCardCopy
import com.amazon.firelauncher.templatedatasources.DataSource
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firemetrics.MetricReporter

import kotlinx.coroutines.CoroutineScope

/**
 * A [DataSourceListenerFlowWrapper] that only sends updates for cards whose [LauncherCard.getCardId], or the card id of one of their inner cards, is present in the allowlist.
 * If you need to block updates for cards that are present in a list, use [CardUpdateBlocklistDataSourceListenerFlow] instead.
 */
internal open class CardUpdateAllowlistDataSourceListenerFlow(
    private val cardIdAllowlist: List<String>,
    dataSource: DataSource<LauncherCard>,
    coroutineScope: CoroutineScope,
    metricReporter: MetricReporter
) : DataSourceListenerFlowWrapper<LauncherCard>(dataSource, coroutineScope, metricReporter) {

  init {
    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
      FireLog.d(TAG, "Initialized with allowed card IDs: $cardIdAllowlist")
    }
  }

  /**
   * A null item is never sent. Any other item is sent only if its own id or the id of one of its
   * inner cards is in the allowlist.
   */
  override fun shouldSendUpdatedItem(newItem: LauncherCard?): Boolean {
    if (newItem != null && shouldSendUpdate(newItem)) {
      if (FireLog.isLoggable(TAG, Log.DEBUG)) {
        FireLog.d(TAG, "Allowing update for newItem: ${newItem.cardId}")
      }
      return true
    }
    return false
  }

  private fun shouldSendUpdate(card: LauncherCard): Boolean {
    // if card is an aggregate card, check both its card id
    // and the card ids of its inner cards
    val cardIdsToCheck = mutableListOf(card.cardId)
    // Null inner cards are skipped. For example, an aggregate with id "A" and inner cards "B" and
    // "C" is sent when the allowlist holds only "C".
    cardIdsToCheck.addAll(when (card) {
      is AggregateLauncherCard -> card.items.mapNotNull { it?.cardId }
      is AggregateLauncherCardCopy -> card.childCardSnapshots.mapNotNull { it?.cardId }
      else -> listOf()
    })

    // if any card id is in the allowlist, we should send the update
    return shouldSendUpdate(cardIdsToCheck)
  }

  /**
   * Returns on the first id found in the allowlist. Each id is checked against the whole list, so
   * an empty allowlist blocks every card.
   */
  private fun shouldSendUpdate(cardIds: List<String>): Boolean {
    cardIds.forEach { cardId ->
      if (cardIdAllowlist.contains(cardId)) {
        return true
      }
    }
    return false
  }

  companion object {
    private val TAG = FireLog.getTag("CardUpdateAllowlistDataSourceListenerFlow")
  }
}
