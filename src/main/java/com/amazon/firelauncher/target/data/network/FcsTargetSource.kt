/*
 * Refreshes a batch of targets and cards from the card service in a single call and returns the
 * new targets and cards as a RefreshResult. refreshObjects first refuses unregistered accounts. It
 * then sets the podium-eligibility flag on the shared consumer API client before the call and
 * traces the call when a trace id is present. It sends the batch request built by
 * constructRefreshInput together with the per-object trigger map from getTriggers. The Error or
 * Success response is mapped to Failure or Succeed, and USER_UNREGISTERED is shared with the
 * search source as its failure reason.
 */
package com.amazon.firelauncher.target.data.network

import android.util.Log
import com.amazon.firecard.consumerapi.model.v2.RefreshCardInput
import com.amazon.firecard.consumerapi.model.v2.RefreshCardsBatchInput
import com.amazon.firecard.consumerapi.model.v2.RefreshCardsBatchOutput
import com.amazon.firecard.consumerapi.model.v2.RefreshTargetInput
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
import com.amazon.firelauncher.target.data.repository.entity.RefreshObject
import com.amazon.firelauncher.weblab.PodiumSwitch

class FcsTargetSource(
    private val fcsClient: FireCardServiceClient,
    private val consumerApiClient: ConsumerApiClient,
    private val podiumSwitch: PodiumSwitch,
    private val latencyMetricsHandler: LatencyMetricsHandler = LauncherState.getDefaultLatencyMetricsHandler()
) : RemoteTargetSource {
    /**
     * Makes one fcsClient.refreshCards call that covers every input; an unregistered account
     * returns Failure(USER_UNREGISTERED) without calling the service.
     */
    override suspend fun refreshObjects(
        consumerContext: ConsumerContext,
        refreshObjectInputs: List<RefreshObject>,
        traceId: String?,
        selectedVideoAttribute: MapAccess.FutureAttribute<String>?
    ): RefreshResult {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Inside refresh objects")
        }

        // do not run refresh calls when the user state is unregistered, just fail instead
        if (consumerContext.accountContext is AccountContext.Unregistered) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "User is not unregistered, do not refresh")
            }
            return RefreshResult.Failure(USER_UNREGISTERED)
        }

        // The marketplace is read from the serialized account context and is null if the key is
        // absent; it must be set as extra info before refreshCards runs.
        val serializedContext = consumerContext.accountContext.serialize()
        val marketplace = serializedContext["PREFERRED_MARKETPLACE"] as String?
        consumerApiClient.setExtraInfo(
            PodiumSwitch.IS_PODIUM_ELIGIBLE_FLAG,
            podiumSwitch.isPodiumEligible(marketplace, consumerContext.localeContext.locale).toString()
        )

        var response: FireCardServiceResponse<RefreshCardsBatchOutput>
        // The check-refresh-needed span ends and the service-call span starts; a null traceId
        // skips both.
        traceId?.apply {
            latencyMetricsHandler.traceEnd(this, LatencyMetricsTraceTag.CheckRefreshNeededToFcsRefreshCardsCall)
            latencyMetricsHandler.traceBegin(this, LatencyMetricsTraceTag.FcsRefreshCardsCall)
        }
        response = fcsClient.refreshCards(
            constructRefreshInput(consumerContext, refreshObjectInputs),
            getTriggers(refreshObjectInputs),
            selectedVideoAttribute
        )
        // The response-to-database span begun here stays open for the caller to end.
        traceId?.apply {
            latencyMetricsHandler.traceEnd(this, LatencyMetricsTraceTag.FcsRefreshCardsCall)
            latencyMetricsHandler.traceBegin(this, LatencyMetricsTraceTag.FcsRefreshCardsResponseToDbTransactionComplete)
        }

        return when (response) {
            is FireCardServiceResponse.Error -> {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Refresh failed for $refreshObjectInputs")
                }
                // The error message passes through as the failure reason; the log prints the whole
                // input list.
                RefreshResult.Failure(response.errorMsg)
            }
            is FireCardServiceResponse.Success -> {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Refresh succeeded for $refreshObjectInputs")
                }
                val result = response.result
                // Both the refreshed targets and the refreshed cards of the batch output are
                // returned.
                RefreshResult.Succeed(result.targets(), result.cards())
            }
        }
    }

    /**
     * Target entries are keyed by targetId and card entries by cardKey.uniqueId. A repeated key
     * keeps the last trigger, so Target t1 with trigger "a" then "b" gives {t1=b}.
     */
    private fun getTriggers(refreshObjectInputs: List<RefreshObject>): Map<String, String> {
        val triggers = mutableMapOf<String, String>()
        refreshObjectInputs.forEach {
            when (it) {
                is RefreshObject.Target -> triggers[it.targetId] = it.trigger
                is RefreshObject.Card -> triggers[it.cardKey.uniqueId] = it.trigger
            }
        }
        return triggers
    }

    private fun constructRefreshInput(
        consumerContext: ConsumerContext,
        refreshObjectInputs: List<RefreshObject>
    ): RefreshCardsBatchInput {
        // A target input carries only its targetId.
        val targetInputs = refreshObjectInputs.filterIsInstance<RefreshObject.Target>()
            .map { RefreshTargetInput.builder().targetId(it.targetId).build() }

        // A card input names the card by cardId and producerId from its cardKey, plus the id of
        // the target it belongs to.
        val cardInputs = refreshObjectInputs.filterIsInstance<RefreshObject.Card>()
            .map {
                RefreshCardInput.builder()
                    .cardId(it.cardKey.cardId)
                    .producerId(it.cardKey.producerId)
                    .targetId(it.targetId)
                    .build()
            }

        // takeIf turns an empty list into null, so a batch holding only cards sends no target list
        // at all rather than an empty one; an empty input list sends null for both.
        return RefreshCardsBatchInput.builder()
            .cardConsumer(ConsumerContextUtils.getCardConsumer(consumerContext))
            .refreshTargetInputs(targetInputs.takeIf { it.isNotEmpty() })
            .refreshCardInputs(cardInputs.takeIf { it.isNotEmpty() })
            .build()
    }

    companion object {
        private val TAG = FireLog.getTag(FcsTargetSource::class.java)
        /**
         * Public because FcsSearchCardSource also returns it as its failure reason for
         * unregistered accounts.
         */
        const val USER_UNREGISTERED = "User unregistered"
    }
}
