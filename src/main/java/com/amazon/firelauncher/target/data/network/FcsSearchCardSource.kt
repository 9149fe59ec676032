/*
 * Fetches the cards for one target's search from the card service and returns them as a
 * SearchCardResult, building the request from the user's filter selections. searchCards first
 * refuses unregistered accounts. It then sets the podium-eligibility flag on the shared consumer
 * API client, which must happen before the network call so the request carries it. When a trace id
 * is given, it closes and opens latency spans around the call. constructInput nests the selections
 * by filter category into the request, and the service's Error or Success response is mapped to
 * Failure or Succeed.
 */
package com.amazon.firelauncher.target.data.network

import android.util.Log
import com.amazon.firecard.consumerapi.model.v2.FilterCategoryId
import com.amazon.firecard.consumerapi.model.v2.SearchCardsInput
import com.amazon.firecard.consumerapi.model.v2.SearchCardsOutput
import com.amazon.firecard.deviceclient.clients.ConsumerApiClient
import com.amazon.firecard.deviceclient.clients.FireCardServiceClient
import com.amazon.firecard.deviceclient.clients.FireCardServiceResponse
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.account.MapAccess
import com.amazon.firelauncher.LauncherState
import com.amazon.firelauncher.consumercontextv2.AccountContext
import com.amazon.firelauncher.consumercontextv2.ConsumerContext
import com.amazon.firelauncher.consumercontextv2.ConsumerContextUtils
import com.amazon.firelauncher.metrics.latency.LatencyMetricsHandler
import com.amazon.firelauncher.metrics.latency.LatencyMetricsTraceTag
import com.amazon.firelauncher.target.data.network.FcsTargetSource.Companion.USER_UNREGISTERED
import com.amazon.firelauncher.ui.FilterInfo
import com.amazon.firelauncher.weblab.PodiumSwitch

/**
 * File-level log tag, used by every log call in searchCards.
 */
private val TAG = FireLog.getTag(FcsSearchCardSource::class.java)

class FcsSearchCardSource(
    private val fcsClient: FireCardServiceClient,
    private val consumerApiClient: ConsumerApiClient,
    private val podiumSwitch: PodiumSwitch,
    private val latencyMetricsHandler: LatencyMetricsHandler = LauncherState.getDefaultLatencyMetricsHandler()
) : RemoteSearchCardSource {
    // Makes at most one fcsClient.searchCards call; an unregistered account returns
    // Failure(USER_UNREGISTERED) with no network call.
    override suspend fun searchCards(
        targetId: String,
        trigger: String,
        consumerContext: ConsumerContext,
        selections: Set<FilterInfo>,
        selectedVideoAttribute: MapAccess.FutureAttribute<String>?,
        traceId: String?
    ): SearchCardResult {
        // do not run searchCards calls when the user state is unregistered, just fail instead
        if (consumerContext.accountContext is AccountContext.Unregistered) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "User is not unregistered, do not refresh")
            }
            return SearchCardResult.Failure(USER_UNREGISTERED)
        }

        // The marketplace comes from the serialized account context under PREFERRED_MARKETPLACE
        // and is null when that key is absent; with the locale it decides the "true"/"false" flag
        // value.
        val serializedContext = consumerContext.accountContext.serialize()
        val marketplace = serializedContext["PREFERRED_MARKETPLACE"] as String?
        consumerApiClient.setExtraInfo(
            PodiumSwitch.IS_PODIUM_ELIGIBLE_FLAG,
            podiumSwitch.isPodiumEligible(marketplace, consumerContext.localeContext.locale).toString()
        )

        var response: FireCardServiceResponse<SearchCardsOutput>
        // With a null traceId every trace step is skipped; otherwise the span started before this
        // method ends here and the service-call span begins.
        traceId?.apply {
            latencyMetricsHandler.traceEnd(this, LatencyMetricsTraceTag.CheckSearchNeededToFcsSearchCardsCall)
            latencyMetricsHandler.traceBegin(this, LatencyMetricsTraceTag.FcsSearchCardsCall)
        }
        response = fcsClient.searchCards(
            constructInput(targetId, consumerContext, selections),
            trigger,
            selectedVideoAttribute
        )
        // The response-to-adapter-update span begun here is not ended in this class, so later code
        // must close it with the same traceId.
        traceId?.apply {
            latencyMetricsHandler.traceEnd(this, LatencyMetricsTraceTag.FcsSearchCardsCall)
            latencyMetricsHandler.traceBegin(this, LatencyMetricsTraceTag.FcsSearchCardsResponseToAdapterUpdate)
        }

        return when (response) {
            is FireCardServiceResponse.Error -> {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(
                        TAG,
                        (
                            "Search card failed for $targetId" +
                                ",selections: $selections, trigger: $trigger, error msg: " +
                                response.errorMsg
                            )
                    )
                }
                // The service's error message becomes the failure reason unchanged.
                SearchCardResult.Failure(response.errorMsg)
            }
            is FireCardServiceResponse.Success -> {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(
                        TAG,
                        ("Search card succeeded for $targetId" + ", selections: $selections, trigger: $trigger")
                    )
                }
                val result = response.result
                // The caching policy is returned together with the cards.
                SearchCardResult.Succeed(result.cards(), result.cachingPolicy())
            }
        }
    }

    // Builds the request with the target id, the card consumer derived from the context and one
    // FilterCategoryId per selected category; empty selections give an empty category list.
    private fun constructInput(
        targetId: String,
        consumerContext: ConsumerContext,
        selections: Set<FilterInfo>
    ): SearchCardsInput {
        val inputBuilder = SearchCardsInput.builder()
            .targetId(targetId)
            .cardConsumer(ConsumerContextUtils.getCardConsumer(consumerContext))

        // create a map with key to be filterCategoryId and value to be a list of filterIds
        val filtersMap = selections.groupBy(
            // groupBy keeps every filter id for each key. Two selections in the same category
            // therefore send both filter ids: (c, f1) and (c, f2) become c -> [f1, f2]. The set's
            // iteration order decides their order.
            { it.filterCategoryId }, { it.filterId }
        )

        // for each entry in the map constructs a FilterCategoryId object
        return inputBuilder.filterCategoryIds(
            filtersMap.map {
                // Each category holds its filter ids as child FilterCategoryId objects with empty
                // itemIds, so c -> [f1, f2] becomes {id=c, itemIds=[{id=f1, itemIds=[]}, {id=f2,
                // itemIds=[]}]}.
                FilterCategoryId.builder()
                    .id(it.key)
                    .itemIds(
                        it.value.map { filterItem ->
                            FilterCategoryId.builder().id(filterItem).itemIds(emptyList()).build()
                        }
                    ).build()
            }
        ).build()
    }
}
