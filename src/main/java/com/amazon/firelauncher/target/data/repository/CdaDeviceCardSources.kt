/*
 * Turns a target id into a flow of the device cards to render for it. getDeviceCards first
 * resolves the target id to one data source: the placeholder map gives a source id, which is then
 * looked up in the injected source map. It then combines three listener flows over that source.
 * The first gives every card except the one with id "RECENT_APPS", kept only if it matches a
 * requested card key. The other two each add one card, for presented recent apps and combined
 * items. Each combined emission passes every card through the per-tab presentation step and drops
 * nulls.
 */
package com.amazon.firelauncher.target.data.repository

import android.content.Context
import android.util.Log

import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.domain.ContinueTabCardPresenter
import com.amazon.firelauncher.domain.Filter
import com.amazon.firelauncher.metrics.MetricsComponent
import com.amazon.firelauncher.templatedatasources.CardKey
import com.amazon.firelauncher.templatedatasources.DataSource
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firemetrics.EventMetric
import com.amazon.firemetrics.MetricReporter

import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf

/**
 * DeviceCardSources implementation utilizing CDA.
 */
internal class CdaDeviceCardSources(
  private val deviceCardSources: Map<String, DataSource<LauncherCard>>,
  private val metricReporter: MetricReporter,
  private val context: Context) : DeviceCardSource {
  /**
   * One executor thread backs this scope, so updates from all three wrapper flows built in
   * getDeviceCards run one at a time on it.
   */
  private val cardUpdateCoroutineScope =
    CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher())

  override fun getDeviceCards(
    targetId: String,
    cardKeys: List<CardKey>,
    deviceCardFilters: List<Filter>
  ): Flow<List<LauncherCard>> {
    // An unknown target id or a missing source yields a flow that emits one empty list, so
    // collectors still receive a value instead of an error.
    val deviceCardDataSource = getDeviceCardSource(targetId) ?: return flowOf(emptyList())
    // combine emits nothing until each of the three flows has emitted once; after that it re-emits
    // whenever any one of them changes, pairing that value with the latest values of the other
    // two.
    return combine(
      // Filter out recent apps cards to pass to the UI.
      CardUpdateBlocklistDataSourceListenerFlow(
        listOf("RECENT_APPS"),
        deviceCardDataSource,
        cardUpdateCoroutineScope,
        metricReporter
      ).getDeviceCards(),
      PresentedRecentAppsCreatorFlow(
        targetId,
        deviceCardDataSource,
        cardUpdateCoroutineScope,
        metricReporter
      ).getPresentedRecentAppsCard(),
      CombinedItemsCreatorFlow(
        deviceCardDataSource,
        cardUpdateCoroutineScope,
        metricReporter
      ).getCombinedItemsCard(context, deviceCardFilters)
    ) { cards, presentedRecentAppsCard, combinedItemsCard ->
      (
        cards
          .toList()
          // filter out the cards we do not render
          .filter { card ->
            cardKeys.contains(
              CardKey.Builder()
                .withProducerId(card.producerId)
                .withCardId(card.cardId)
                .build()
            )
          } + presentedRecentAppsCard + combinedItemsCard
        ).mapNotNull { card ->
        card?.let {
          // A null result here is dropped by mapNotNull, just like a null recent-apps or
          // combined-items card.
          presentTabCardIfNeeded(it, targetId)
        }
      }
    }
  }

  private fun getDeviceCardSource(targetId: String): DataSource<LauncherCard>? {
    // Only the five FOR_YOU_* ids have entries, and all of them map to "FOR_YOU". For example,
    // "FOR_YOU_GAMES" resolves to the source stored under "FOR_YOU", while any other id takes the
    // null branch.
    val deviceCardSourceId = PLACEHOLDER_TO_DEVICE_CARD_TARGET_ID_MAP[targetId]
    return if (deviceCardSourceId == null) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(
          TAG,
          "DeviceCardTargetId is null for target id $targetId, returning empty list of cards"
        )
      }
      // don't create a metric when the target id is a feature rotator card
      if (!targetId.contains("FEATURE_ROTATOR_")) {
        // Counts one failed lookup and stores the unmatched target id as the reason. Ids
        // containing "FEATURE_ROTATOR_" are only logged and never reach this call.
        metricReporter.record(
          EventMetric(
            MetricsComponent.REPOSITORY.toString(),
            GET_DEVICE_CARD_ACTION,
            1.0
          ).apply {
            addStatus(NULL_DEVICE_CARD_TARGET_ID)
            addReason(targetId) // track the unsuccessfully fetched target ID
          }
        )
      }
      null
    } else {
      val deviceCardSource = deviceCardSources[deviceCardSourceId]
      if (deviceCardSource == null) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
          FireLog.i(
            TAG,
            "DeviceCardSource is null for deviceCardTargetId $deviceCardSourceId, returning empty list of cards"
          )
        }
        // This metric has no reason, so it does not record which source id was missing from
        // deviceCardSources.
        metricReporter.record(
          EventMetric(
            MetricsComponent.REPOSITORY.toString(),
            GET_DEVICE_CARD_ACTION,
            1.0
          ).apply {
            addStatus(NULL_DEVICE_CARD_SOURCE)
          }
        )
        null
      } else {
        deviceCardSource
      }
    }
  }

  /**
   * Presents [LauncherCard]s that need template specific adjustments if needed.
   */
  private fun presentTabCardIfNeeded(
    card: LauncherCard,
    tabId: String
  ): LauncherCard? {
    // Only the card with id "CONTINUE" is reshaped for the tab. The presenter's result for this
    // tab id replaces the card, and a null result removes it from the list.
    return if (card.cardId == "CONTINUE") {
      val continueTabCardPresenter = ContinueTabCardPresenter(card)
      continueTabCardPresenter.getCardForTab(tabId)
    } else {
      card.copy()
    }
  }

  companion object {
    private val TAG = FireLog.getTag(CdaDeviceCardSources::class.java)
    const val GET_DEVICE_CARD_ACTION = "GET_DEVICE_CARD"
    const val NULL_DEVICE_CARD_SOURCE = "NULL_DEVICE_CARD_SOURCE"
    const val NULL_DEVICE_CARD_TARGET_ID = "NULL_DEVICE_CARD_TARGET_ID"

    /**
     * Keys are the tab target ids passed to getDeviceCards, and values are keys into
     * deviceCardSources.
     */
    private val PLACEHOLDER_TO_DEVICE_CARD_TARGET_ID_MAP = mapOf(
      // placeholder target ids
      "FOR_YOU_ALL" to "FOR_YOU",
      "FOR_YOU_WATCH" to "FOR_YOU",
      "FOR_YOU_GAMES" to "FOR_YOU",
      "FOR_YOU_LISTEN" to "FOR_YOU",
      "FOR_YOU_READ" to "FOR_YOU",
    )
  }
}
