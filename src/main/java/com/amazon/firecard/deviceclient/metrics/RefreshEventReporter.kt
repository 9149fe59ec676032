package com.amazon.firecard.deviceclient.metrics

import com.amazon.firecard.consumerapi.model.v1.SendEventsInput
import com.amazon.firecard.consumerapi.model.v1.SendEventsOutput
import com.amazon.firecard.consumerapi.model.v2.RefreshCardsBatchInput
import com.amazon.firecard.consumerapi.model.v2.RefreshCardsBatchOutput
import com.amazon.firecard.consumerapi.model.v2.RefreshProducersForTargetInput
import com.amazon.firecard.consumerapi.model.v2.RefreshProducersForTargetOutput
import com.amazon.firecard.consumerapi.model.v2.SearchCardsInput
import com.amazon.firecard.consumerapi.model.v2.SearchCardsOutput
import com.amazon.firecard.deviceclient.clients.FireCardServiceResponse

/**
 * Reports refresh, send-event and search outcomes for service calls. Each method takes the call's
 * response, either a success or an error, together with the input that was sent. Trigger values
 * passed in are recorded with the metrics.
 */
interface RefreshEventReporter {
    /**
     * report refresh card and target related metrics, including time interval between refresh
     */
    fun reportTargetAndCardsRefresh(
        response: FireCardServiceResponse<RefreshCardsBatchOutput>,
        input: RefreshCardsBatchInput,
        triggers: Map<String, String>
    )

    /**
     * report producer refresh related metrics, including time interval between refresh
     */
    fun reportProvidersRefresh(
        response: FireCardServiceResponse<RefreshProducersForTargetOutput>,
        input: RefreshProducersForTargetInput,
        trigger: String
    )

    /**
     * report send events metrics per producer, split by succeeded and failed events
     */
    fun reportSendEvent(
        response: FireCardServiceResponse<SendEventsOutput>,
        input: SendEventsInput,
        duration: Long
    )

    /**
     * report metrics for search cards, including the requested filter categories
     */
    fun reportSearchCards(
        response: FireCardServiceResponse<SearchCardsOutput>,
        input: SearchCardsInput,
        trigger: String
    )
}
