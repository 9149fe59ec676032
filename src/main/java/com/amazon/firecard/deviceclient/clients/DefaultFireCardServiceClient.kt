/*
 * Sends four consumer API operations (refresh cards, refresh producers for a target, search cards
 * and send events) by serializing each input to a JSON body, building a typed request through the
 * request factory and running it through one shared helper. The helper picks token or
 * authenticated-connection execution and turns every outcome, including exceptions, into a
 * FireCardServiceResponse Success or Error. After the response is known, each public method
 * launches a coroutine on GlobalScope with the injected dispatcher to report metrics, and returns
 * without waiting for it. Three methods block the calling thread, while sendEvents suspends and
 * moves its network work onto networkDispatcher. Instances come from the companion's
 * SingletonHolder, which is given the private context-only constructor.
 */
package com.amazon.firecard.deviceclient.clients

import android.content.Context
import android.util.Log

import com.amazon.firecard.consumerapi.model.v1.Output
import com.amazon.firecard.consumerapi.model.v1.SendEventsInput
import com.amazon.firecard.consumerapi.model.v1.SendEventsOutput
import com.amazon.firecard.consumerapi.model.v2.RefreshCardsBatchInput
import com.amazon.firecard.consumerapi.model.v2.RefreshCardsBatchOutput
import com.amazon.firecard.consumerapi.model.v2.RefreshProducersForTargetInput
import com.amazon.firecard.consumerapi.model.v2.RefreshProducersForTargetOutput
import com.amazon.firecard.consumerapi.model.v2.SearchCardsInput
import com.amazon.firecard.consumerapi.model.v2.SearchCardsOutput
import com.amazon.firecard.deviceclient.SingletonHolder
import com.amazon.firecard.deviceclient.metrics.DefaultRefreshEventReporter
import com.amazon.firecard.deviceclient.metrics.RefreshEventReporter
import com.amazon.firecard.deviceclient.utils.DeviceClientSharedPrefs
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.SharedObjectMapper
import com.amazon.firecard.utility.account.AccountUtils
import com.amazon.firecard.utility.account.MapAccess
import com.amazon.firelauncher.cardproducer.utils.http.HttpRequest
import com.amazon.firemetrics.MetricReporterProvider
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Default implementation of the [FireCardServiceClient]
 *
 * This class should only be created through [DefaultFireCardServiceClient.getInstance]
 */
class DefaultFireCardServiceClient constructor(
    private val context: Context,
    private val requestFactory: HttpRequestFactory,
    private val mapAccess: MapAccess,
    private val objectMapper: ObjectMapper,
    private val refreshEventReporter: RefreshEventReporter,
    private val dispatcher: CoroutineDispatcher,
    private val networkDispatcher: CoroutineDispatcher = Dispatchers.IO
) : FireCardServiceClient {

    // Builds the client from the application-wide dependencies; metric calls run on Dispatchers.Default
    private constructor(context: Context) : this(
        context.applicationContext,
        ConsumerApiRequestFactory.getInstance(context),
        AccountUtils.getMapAccess(context.applicationContext),
        SharedObjectMapper.instance(),
        DefaultRefreshEventReporter(MetricReporterProvider.getMetricReporter(context.applicationContext),
        DeviceClientSharedPrefs.getInstance(context.applicationContext)),
        Dispatchers.Default
    )

    /**
     * Holds the log tag and the holder that builds instances from a Context.
     */
    companion object {

        // Shared by every log call in executeRequestAndMeasureTimeMillis, including the isLoggable
        // checks.
        private val TAG = FireLog.getTag(DefaultFireCardServiceClient::class.java)

        // Delegates to singletonHolder. Callers outside the class can only reach the private
        // context-only constructor this way.
        @JvmStatic
        fun getInstance(context: Context) = singletonHolder.getInstance(context)

        // The constructor reference passed here is the private one, so the holder's instances get
        // application-wide dependencies rather than injected ones.
        private val singletonHolder = SingletonHolder(::DefaultFireCardServiceClient)
    }

    /**
     * Refresh (read) the cards described by the given [RefreshCardsBatchInput]
     *
     * @param input the [RefreshCardsBatchInput] request parameters within the call
     * @param triggers the attributes for the refresh event to report
     * @param tokenFutureAttribute the token attribute used to authenticate the request
     * @return an [FireCardServiceResponse] for a [RefreshCardsBatchOutput] object
     */
    override fun refreshCards(
        input: RefreshCardsBatchInput,
        triggers: Map<String, String>,
        tokenFutureAttribute: MapAccess.FutureAttribute<String>?
    ): FireCardServiceResponse<RefreshCardsBatchOutput>  {
        // The operation both selects the request in the factory and gives the name used in latency
        // logs.
        val operation = ConsumerApiRequestFactory.Operation.REFRESH_CARDS
        val operationName = operation.identifier()

        // The output class fixes the response type T that the helper later casts the body to.
        // Serialization happens here, outside the helper's try, so a serialization exception
        // reaches the caller instead of becoming an Error response.
        val request = requestFactory.getRequest(
            operation,
            RefreshCardsBatchOutput::class.java,
            HttpRequestFactory.QueryParams.NO_PARAMS,
            HttpRequest.SimpleRequestBody(objectMapper.writeValueAsString(input), "application/json")
        )

        // Latency is discarded here. Only sendEvents passes it on to the reporter.
        val (response, _) = executeRequestAndMeasureTimeMillis(operationName, request, tokenFutureAttribute)
        val bgScope = GlobalScope
        // Reporting runs in GlobalScope, so it is not cancelled with any caller scope and can
        // still be running after this method has returned the response.
        bgScope.launch(dispatcher) {
            refreshEventReporter.reportTargetAndCardsRefresh(response, input, triggers)
        }
        return response
    }

    /**
     * Declared for Java callers, because writeValueAsString on the input runs before any exception
     * handling.
     */
    @Throws(JsonProcessingException::class)
    override fun refreshProvidersInTarget(
        input: RefreshProducersForTargetInput,
        trigger: String,
        tokenFutureAttribute: MapAccess.FutureAttribute<String>?
    ): FireCardServiceResponse<RefreshProducersForTargetOutput>  {
        val operation = ConsumerApiRequestFactory.Operation.REFRESH_PRODUCERS_FOR_TARGET
        val operationName = operation.identifier()
        val request = requestFactory.getRequest(
            operation,
            RefreshProducersForTargetOutput::class.java,
            HttpRequestFactory.QueryParams.NO_PARAMS,
            HttpRequest.SimpleRequestBody(objectMapper.writeValueAsString(input), "application/json")
        )
        // A null tokenFutureAttribute makes the helper use the authenticated connection only.
        val (response, _) = executeRequestAndMeasureTimeMillis(operationName, request, tokenFutureAttribute)
        val bgScope = GlobalScope
        // The single trigger string is forwarded unchanged to the provider refresh report.
        bgScope.launch(dispatcher) {
            refreshEventReporter.reportProvidersRefresh(response, input, trigger)
        }

        return response
    }

    /**
     * Follows the same build, execute and report sequence as refreshCards, with a single trigger
     * instead of a trigger map.
     */
    override fun searchCards(
        input: SearchCardsInput,
        trigger: String,
        tokenFutureAttribute: MapAccess.FutureAttribute<String>?
    ): FireCardServiceResponse<SearchCardsOutput>  {
        val operation = ConsumerApiRequestFactory.Operation.SEARCH_CARDS
        val operationName = operation.identifier()
        val request = requestFactory.getRequest(
            operation,
            SearchCardsOutput::class.java,
            HttpRequestFactory.QueryParams.NO_PARAMS,
            HttpRequest.SimpleRequestBody(objectMapper.writeValueAsString(input), "application/json")
        )
        val (response, _) = executeRequestAndMeasureTimeMillis(operationName, request, tokenFutureAttribute)
        val bgScope = GlobalScope
        bgScope.launch(dispatcher) {
            // The report receives the same response object that is returned, whether it is a
            // Success or an Error.
            refreshEventReporter.reportSearchCards(response, input, trigger)
        }
        return response
    }

    /**
     * Unlike the other operations, this one suspends, and it never passes a token attribute, so it
     * always uses the authenticated connection.
     */
    override suspend fun sendEvents(input: SendEventsInput): FireCardServiceResponse<SendEventsOutput>  {
        // Request building, serialization and the network call all run on networkDispatcher, which
        // is Dispatchers.IO unless injected, so the caller's thread is never blocked.
        val (response, latencyInMillis) = withContext(networkDispatcher) {
            val operation = ConsumerApiRequestFactory.Operation.SEND_EVENTS
            val operationName = operation.identifier()

            val request = requestFactory.getRequest(
                operation,
                SendEventsOutput::class.java,
                HttpRequestFactory.QueryParams.NO_PARAMS,
                HttpRequest.SimpleRequestBody(objectMapper.writeValueAsString(input), "application/json")
            )
            executeRequestAndMeasureTimeMillis(operationName, request)
        }
        val bgScope = GlobalScope
        bgScope.launch(dispatcher) {
            // Latency measured inside the helper is forwarded here, so it covers the call and
            // response handling but not the context switch.
            refreshEventReporter.reportSendEvent(response, input, latencyInMillis)
        }
        return response
    }

    // Helper function used for executing http request, this will return a Pair with first being FireCardServiceResponse
    // and second being latency for that request
    private fun <T : Output> executeRequestAndMeasureTimeMillis(
        operationName: String,
        request: HttpRequest<HttpRequestFactory.Response<T>>,
        tokenFutureAttribute: MapAccess.FutureAttribute<String>? = null
    ): Pair<FireCardServiceResponse<T>, Long>  {
        // Wall-clock start time, shared by the logged network latency and the returned latency.
        val startInMilli = System.currentTimeMillis()
        val response: FireCardServiceResponse<T> = try {
            val httpResponse =
                // token based auth when an attribute is given
                tokenFutureAttribute?.let {
                    request.executeWithToken(context, mapAccess.account, tokenFutureAttribute)
                }
                    // otherwise, or when token based auth returns nothing, use the authenticated connection
                    ?: request.executeWithAuthenticatedConnection(context, mapAccess.account)

            // Measured only up to the network return. For example, a 120 ms call followed by 3 ms
            // of logging logs 120 but returns 123 from the final Pair.
            val time = System.currentTimeMillis() - startInMilli
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Network call latency for $operationName is $time")
            }
            // Unchecked cast. A body of another type throws here and is turned into an Error by
            // the catch below.
            val responseContainer = httpResponse.body as HttpRequestFactory.Response<T>
            // Success depends on the response container's flag. The HTTP code is only logged.
            if (responseContainer.isSuccessful) {
                val responseBody = responseContainer.successBody()
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    // The size is the length of the body's toString, not the byte count of the
                    // payload.
                    FireLog.i(TAG, "Request succeeded, response: ${httpResponse.httpCode}, ${responseBody.message()}, " +
                            "response size: ${responseBody.toString().length}")
                }
                FireCardServiceResponse.Success(responseBody)
            } else {
                val errorMessage = responseContainer.errorBody().message()
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Request failed, response: ${httpResponse.httpCode}, $errorMessage")
                }
                // Service-reported failures carry no exception cause, which separates them from
                // the thrown-exception Errors below.
                FireCardServiceResponse.Error(errorMessage, null)
            }
        } catch (ex: Exception) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Exception happened when making call to FireCardService", ex)
            }
            // A null exception message is replaced with fixed text so the Error always carries a
            // message.
            FireCardServiceResponse.Error(ex.message ?: "Exception message not found", ex)
        }
        // Latency is taken again here, so it is also returned for failed and exception paths,
        // where nothing was logged as network latency.
        return Pair(response, System.currentTimeMillis() - startInMilli)
    }
}
