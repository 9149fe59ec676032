/*
 * Declares the calls the device client makes to the card service: sending events, searching cards,
 * refreshing producers for a target and refreshing a batch of cards. Each result is wrapped in a
 * FireCardServiceResponse, so callers branch on Success or Error; only sendEvents is a suspend
 * function.
 */
package com.amazon.firecard.deviceclient.clients

import com.amazon.firecard.consumerapi.model.v1.SendEventsInput
import com.amazon.firecard.consumerapi.model.v1.SendEventsOutput
import com.amazon.firecard.consumerapi.model.v2.RefreshCardsBatchInput
import com.amazon.firecard.consumerapi.model.v2.RefreshCardsBatchOutput
import com.amazon.firecard.consumerapi.model.v2.RefreshProducersForTargetInput
import com.amazon.firecard.consumerapi.model.v2.RefreshProducersForTargetOutput
import com.amazon.firecard.consumerapi.model.v2.SearchCardsInput
import com.amazon.firecard.consumerapi.model.v2.SearchCardsOutput
import com.amazon.firecard.utility.account.MapAccess.FutureAttribute
import com.fasterxml.jackson.core.JsonProcessingException

interface FireCardServiceClient {
    /**
     * Must be called from a coroutine or from another suspend function.
     */
    suspend fun sendEvents(input: SendEventsInput) : FireCardServiceResponse<SendEventsOutput>

    /**
     * The identity token may be null, and the trigger string is sent along with the input.
     */
    fun searchCards(
        searchCardsInput: SearchCardsInput,
        trigger: String,
        credentialCentricIdentityToken: FutureAttribute<String>?
    ): FireCardServiceResponse<SearchCardsOutput>

    /**
     * Callers must handle both a thrown JsonProcessingException and an Error response.
     */
    @Throws(JsonProcessingException::class)
    fun refreshProvidersInTarget(
        input: RefreshProducersForTargetInput,
        trigger: String,
        credentialCentricIdentityToken: FutureAttribute<String>?
    ): FireCardServiceResponse<RefreshProducersForTargetOutput>

    /**
     * Unlike the calls above, the trigger here arrives as a map of extras, not as one string.
     */
    fun refreshCards(
        input: RefreshCardsBatchInput,
        extras: Map<String, String>,
        token: FutureAttribute<String>?
    ): FireCardServiceResponse<RefreshCardsBatchOutput>
}
