/*
 * Talks to the card consumer service over authenticated HTTP: it registers and updates the device,
 * locale and custom consumer contexts, fetches cards, and posts sync or producer events. Before
 * any request goes out, each network call checks a precondition and looks up a signed-in account
 * from MapAccess. The precondition is ADM registration for register and the ConsumerState
 * registered flag for the rest. If either check fails, the call returns a CallResult or an empty
 * card response and makes no request. Requests come from the HttpRequestFactory by Operation, with
 * JSON bodies written by the shared ObjectMapper. Every response passes through checkResponse,
 * which throws FireCardServiceException when the body is not successful.
 */
package com.amazon.firecard.deviceclient.clients;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.consumerapi.model.v1.AccountLocationContext;
import com.amazon.firecard.consumerapi.model.v1.ConsumerContext;
import com.amazon.firecard.consumerapi.model.v1.CustomConsumerContext;
import com.amazon.firecard.consumerapi.model.v1.DeviceContext;
import com.amazon.firecard.consumerapi.model.v1.Event;
import com.amazon.firecard.consumerapi.model.v1.EventPayload;
import com.amazon.firecard.consumerapi.model.v1.GetCardsOutput;
import com.amazon.firecard.consumerapi.model.v1.LocaleContext;
import com.amazon.firecard.consumerapi.model.v1.Output;
import com.amazon.firecard.consumerapi.model.v1.RegisterContextInput;
import com.amazon.firecard.consumerapi.model.v1.SendEventsInput;
import com.amazon.firecard.consumerapi.model.v1.SendEventsOutput;
import com.amazon.firecard.consumerapi.model.v1.SimpleOutput;
import com.amazon.firecard.consumerapi.model.v1.UpdateContextInput;
import com.amazon.firecard.deviceclient.CallResult;
import com.amazon.firecard.deviceclient.CardProducer;
import com.amazon.firecard.deviceclient.exception.FireCardServiceException;
import com.amazon.firecard.deviceclient.state.AccountInfo;
import com.amazon.firecard.deviceclient.state.ConsumerState;
import com.amazon.firecard.deviceclient.state.MapAccountInfo;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.SharedObjectMapper;
import com.amazon.firecard.utility.account.AccountUtils;
import com.amazon.firecard.utility.account.MapAccess;
import com.amazon.firelauncher.cardproducer.utils.http.HttpRequest;
import com.amazon.firelauncher.cardproducer.utils.http.HttpResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Class for calling the card consumer microservice
 */
public class ConsumerApiClient {

    private static final String TAG = FireLog.getTag(ConsumerApiClient.class);

    private static ConsumerApiClient instance = null;

    /**
     * Synchronized so that concurrent first callers build only one instance. Collaborators are
     * resolved once, from the first caller's context, and later calls return that object and
     * ignore their own context argument.
     */
    public static synchronized ConsumerApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ConsumerApiClient(context,
                    MapAccountInfo.getInstance(context),
                    AdmClient.getInstance(context),
                    ConsumerState.getInstance(context),
                    SharedObjectMapper.instance(),
                    ConsumerApiRequestFactory.getInstance(context),
                    AccountUtils.getMapAccess(context.getApplicationContext()),
                    new MultiRequestExecutor(context));
        }
        return instance;
    }

    private final ConsumerState consumerState;

    private final Context context;
    private final AccountInfo accountInfo;
    private final AdmClient admClient;
    private final ObjectMapper mapper;
    private final HttpRequestFactory requestFactory;
    private final MapAccess mapAccess;
    private final MultiRequestExecutor multiRequestExecutor;

    /**
     * Package-private constructor that takes every collaborator directly; getInstance wires in the
     * default ones (MapAccountInfo, ConsumerApiRequestFactory, MultiRequestExecutor and the
     * others).
     */
    ConsumerApiClient(final Context context,
                      final AccountInfo accountInfo,
                      final AdmClient admClient,
                      final ConsumerState consumerState,
                      final ObjectMapper mapper,
                      final HttpRequestFactory requestFactory,
                      final MapAccess mapAccess,
                      final MultiRequestExecutor multiRequestExecutor) {
        this.context = context;
        this.accountInfo = accountInfo;
        this.consumerState = consumerState;
        this.admClient = admClient;
        this.mapper = mapper;
        this.requestFactory = requestFactory;
        this.mapAccess = mapAccess;
        this.multiRequestExecutor = multiRequestExecutor;
    }


    /**
     * Registers the consumer context, including the caller's custom consumer contexts.
     * Requires ADM registration to be complete.
     */
    public CallResult register(final CardProducer.Event eventToSend,
                               final DeviceContext deviceContext,
                               final AccountLocationContext accountLocationContext,
                               final LocaleContext localeContext,
                               final Set<CustomConsumerContext> additionalConsumerContexts)
            throws Exception {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Registering user");
        }

        // This throws rather than returning a CallResult, unlike the other preconditions in this
        // class. The ADM registration id is sent as the mobilePushId below, so ADM registration
        // has to finish before register is called.
        if (!admClient.isRegistered()) {
            throw new IllegalStateException("Unable to register because ADM registration was not complete");
        }

        // The account name is needed to sign the request; a null account ends the call with
        // ACCOUNT_UNREGISTERED before any request is built.
        String account = mapAccess.getAccount();

        if (account == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.e(TAG, "No user registered on device, can't make authenticated network call");
            }
            return CallResult.ACCOUNT_UNREGISTERED;
        }

        RegisterContextInput.Builder builder = RegisterContextInput.builder()
                .deviceContext(deviceContext)
                .accountLocationContext(accountLocationContext)
                .localeContext(localeContext)
                .mobilePushId(admClient.getRegistrationId());

        // The builder takes a List, so the set is copied here; iteration order follows the set's
        // own order. An empty set leaves the field unset rather than sending an empty list, and a
        // null set throws NullPointerException from the ArrayList constructor.
        List<ConsumerContext> additionalConsumerContextsList =
                new ArrayList<>(additionalConsumerContexts);

        if (!additionalConsumerContextsList.isEmpty()) {
            builder.additionalConsumerContexts(additionalConsumerContextsList);
        }

        // The REGISTER_CONTEXT request carries no query params and a JSON body, and runs with the
        // account's credentials. checkResponse throws on any unsuccessful body, so SUCCESS is
        // returned only after the service accepted the registration.
        HttpResponse<HttpRequestFactory.Response<SimpleOutput>> response =
                requestFactory.getRequest(ConsumerApiRequestFactory.Operation.REGISTER_CONTEXT,
                        SimpleOutput.class,
                        HttpRequestFactory.QueryParams.NO_PARAMS,
                        new HttpRequest.SimpleRequestBody(mapper.writeValueAsString(builder.build()),
                                "application/json"))
                        .executeWithAuthenticatedConnection(context, account);

        checkResponse(response);

        return CallResult.SUCCESS;
    }

    /**
     * Sends the full set of current contexts rather than a diff. It requires the ConsumerState
     * registered flag instead of the ADM check; a device that is not registered gets
     * REMOTELY_UNREGISTERED back and nothing is thrown.
     */
    public CallResult update(final CardProducer.Event eventToSend,
                             Set<ConsumerContext> coreConsumerContexts,
                             Set<CustomConsumerContext> customConsumerContexts)
            throws Exception {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Updating user");
        }

        if (!consumerState.registered()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Consumer is not registered, ignoring update");
            }
            return CallResult.REMOTELY_UNREGISTERED;
        }

        String account = mapAccess.getAccount();

        if (account == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.e(TAG, "No user registered on device, can't make authenticated network call");
            }
            return CallResult.ACCOUNT_UNREGISTERED;
        }

        // Core contexts are added first and custom contexts after them, into a single
        // updatedContexts list. Every update also resends the current ADM registration id as
        // updatedMobilePushId.
        List<ConsumerContext> updatedConsumerContexts = new ArrayList<>();

        updatedConsumerContexts.addAll(coreConsumerContexts);
        updatedConsumerContexts.addAll(customConsumerContexts);

        HttpResponse<HttpRequestFactory.Response<SimpleOutput>> response =
                requestFactory.getRequest(ConsumerApiRequestFactory.Operation.UPDATE_CONTEXT,
                        SimpleOutput.class,
                        HttpRequestFactory.QueryParams.NO_PARAMS,
                        new HttpRequest.SimpleRequestBody(mapper.writeValueAsString(UpdateContextInput.builder()
                                .updatedContexts(updatedConsumerContexts)
                                .updatedMobilePushId(admClient.getRegistrationId())
                                .build()),
                                "application/json"))
                        .executeWithAuthenticatedConnection(context, account);

        checkResponse(response);

        return CallResult.SUCCESS;
    }

    /**
     * Fetches cards from every producer via GET_CARDS, with no path params and eventId as the only
     * query parameter.
     */
    public GetCardsResponse getAllCards(final CardProducer.Event eventToSend,
                                        @Nullable String eventId)
            throws Exception {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Getting all cards from service for eventId %s", eventId));
        }
        GetCardsResponse response =
                getCards(ConsumerApiRequestFactory.Operation.GET_CARDS,
                        HttpRequestFactory.PathParams.NO_PARAMS,
                        new HttpRequestFactory.SimpleQueryParams.Builder()
                                .withQueryParam("eventId", eventId)
                                .build(),
                        eventToSend);
        return response;
    }

    /**
     * Fills the "{producerId}" placeholder of the GET_PRODUCER_CARDS path with producerId.
     * getCards later reads that same key back to label its log line.
     */
    public GetCardsResponse getCardsForProducer(final String producerId,
                                                final CardProducer.Event eventToSend,
                                                @Nullable String eventId)
            throws Exception {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Getting cards from service for producer id %s for event id %s", producerId, eventId));
        }
        GetCardsResponse response =
                getCards(ConsumerApiRequestFactory.Operation.GET_PRODUCER_CARDS,
                        new HttpRequestFactory.SimplePathParams.Builder()
                                .withPathParam("{producerId}", producerId)
                                .build(),
                        new HttpRequestFactory.SimpleQueryParams.Builder()
                                .withQueryParam("eventId", eventId)
                                .build(),
                        eventToSend);
        return response;
    }

    /**
     * When eventTrigger is null, the event's enum name is sent instead. For example, a null
     * trigger with GLOBAL_SYNC sends eventTrigger=GLOBAL_SYNC, while an explicit "boot" trigger is
     * sent unchanged.
     */
    public GetCardsResponse getCardsForTarget(final String targetId,
                                              final CardProducer.Event eventToSend,
                                              @Nullable String eventId,
                                              @Nullable String eventTrigger)
            throws Exception {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Getting cards from service for target id %s for event id %s", targetId, eventId));
        }
        GetCardsResponse response =
                getCards(ConsumerApiRequestFactory.Operation.GET_TARGET_CARDS,
                        new HttpRequestFactory.SimplePathParams.Builder()
                                .withPathParam("{targetId}", targetId)
                                .build(),
                        new HttpRequestFactory.SimpleQueryParams.Builder()
                                .withQueryParam("eventId", eventId)
                                .withQueryParam("eventTrigger", eventTrigger == null ? eventToSend.name() : eventTrigger)
                                .build(),
                        eventToSend);
        return response;
    }

    /**
     * Gets cards using the Operation specified. Requires the device to be registered.
     *
     * @param operation  Enum of operation to run, cannot be null
     * @param pathParams path params
     * @return Cards response with cards and skipped cards, or empty.
     */
    private GetCardsResponse getCards(final ConsumerApiRequestFactory.Operation operation,
                                      final HttpRequestFactory.PathParams pathParams,
                                      final HttpRequestFactory.QueryParams queryParams,
                                      final CardProducer.Event eventToSend)
            throws Exception {
        // An unregistered consumer, like a missing account below, yields an empty card list with
        // no skipped cards rather than an error. Callers therefore see the same result as a
        // service that returned no cards.
        if (!consumerState.registered()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Card consumer not registered, not getting cards");
            }
            // TODO: what should be returned here? GetCardsResponse handling at call site should be similar
            return new GetCardsResponse.Builder(Collections.<Card>emptyList()).build();
        }

        String account = mapAccess.getAccount();

        if (account == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.e(TAG, "No user registered on device, can't make authenticated network call");
            }
            // TODO: what should be returned here? GetCardsResponse handling at call site should be similar
            return new GetCardsResponse.Builder(Collections.<Card>emptyList()).build();
        }

        // The request is executed before the operation is classified below, so an unknown
        // operation still makes its network call before warnOrDie is reached.
        HttpResponse<HttpRequestFactory.Response<GetCardsOutput>> response =
                requestFactory.getRequest(operation,
                        GetCardsOutput.class,
                        queryParams,
                        pathParams)
                        .executeWithAuthenticatedConnection(context, account);

        // targetType and targetId are used only in the log message. targetId is read back from the
        // path params using the same placeholder keys the public callers used, and GET_CARDS
        // leaves it null, which logs as an empty string.
        String targetType;
        String targetId = null;
        switch (operation) {
            case GET_CARDS:
                targetType = "all producers";
                break;
            case GET_PRODUCER_CARDS:
                targetType = "producer";
                targetId = pathParams.params().get("{producerId}");
                break;
            case GET_TARGET_CARDS:
                targetType = "target";
                targetId = pathParams.params().get("{targetId}");
                break;
            default:
                targetType = "unknown";
                RuntimeUtils.warnOrDie(TAG, "Unknown request operation " + operation);
        }

        // The response must pass checkResponse before successBody is read, since only a successful
        // body is expected to carry one.
        checkResponse(response);

        GetCardsOutput getCardsOutput = response.body.successBody();
        // A null card list from the service is treated as empty. skippedCards is passed through
        // exactly as received, so it may be null.
        List<Card> cards = getCardsOutput.cards() != null ? getCardsOutput.cards() : Collections.<Card>emptyList();
        Map<String, Set<String>> skippedCards = getCardsOutput.skippedCards();

        // Card ids are collected into a set only for the INFO log, so an id that appears twice is
        // shown once.
        Set<String> cardIds = new HashSet<>();
        for (Card card : cards) {
            cardIds.add(card.getCardId());
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format(Locale.US, "Received %d cards from %s %s. Card ID's: %s", cards.size(), targetType, targetId != null ? targetId : "", cardIds));
        }
        return new GetCardsResponse.Builder(cards)
                .withSkippedCards(skippedCards)
                .build();
    }

    /**
     * Sends the event with an empty destination list and no payload. A CARD_EVENT sent this way
     * therefore returns MISSING_PAYLOAD once the registration and account checks pass.
     */
    public CallResult sendEventToAll(CardProducer.Event eventToSend) throws Exception {
        return sendEvent(eventToSend, Collections.<String>emptyList());
    }

    public CallResult sendEvent(@NotNull final CardProducer.Event eventToSend,
                                @NotNull final List<String> targetProducerIdList)
            throws Exception {
        return sendEvent(eventToSend, targetProducerIdList, null);
    }

    /**
     * Calls post events microservice with the given CP {@link com.amazon.firecard.deviceclient.CardProducer.Event}
     *
     * @param eventToSend          event type
     * @param targetProducerIdList list of targetProducerIds to send to
     * @param payload              Event payload to include with event, optional
     */
    public CallResult sendEvent(@NotNull final CardProducer.Event eventToSend,
                                @NotNull final List<String> targetProducerIdList,
                                @Nullable final EventPayload payload)
            throws Exception {

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Sending event %s to producers: %s", eventToSend, targetProducerIdList));
        }


        // The order of checks matters: registration, then account, then the event type. An
        // unsupported event therefore throws IllegalArgumentException only when the consumer is
        // registered and an account exists; otherwise the earlier CallResult is returned.
        if (!consumerState.registered()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Card consumer not registered, not sending event %s", eventToSend));
            }
            return CallResult.REMOTELY_UNREGISTERED;
        }

        String account = mapAccess.getAccount();

        if (account == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.e(TAG, "No user registered on device, can't make authenticated network call");
            }
            return CallResult.ACCOUNT_UNREGISTERED;
        }

        // Exactly one Event is built per call, and the given producer id list is its destination.
        List<Event> events = new ArrayList<>();

        switch (eventToSend) {
            case GLOBAL_SYNC:
                events.add(Event.builder()
                        .type(Event.Type.GLOBAL_SYNC)
                        .destination(targetProducerIdList)
                        .build());
                break;
            case PERIODIC_SYNC:
                events.add(Event.builder()
                        .type(Event.Type.PERIODIC_SYNC)
                        .destination(targetProducerIdList)
                        .build());
                break;
            case CARD_EVENT:
                // CARD_EVENT is the only event that needs a payload and maps to PRODUCER_CUSTOM.
                // GLOBAL_SYNC and PERIODIC_SYNC ignore any payload that is passed.
                if (payload == null) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "payload is null, not sending card event");
                    }
                    return CallResult.MISSING_PAYLOAD;
                }
                events.add(Event.builder()
                        .type(Event.Type.PRODUCER_CUSTOM)
                        .destination(targetProducerIdList)
                        .payload(payload)
                        .build());
                break;
            default:
                throw new IllegalArgumentException(String.format("Event %s is not expected to be sent to cloud producers", eventToSend));
        }

        HttpResponse<HttpRequestFactory.Response<SendEventsOutput>> response =
                requestFactory.getRequest(ConsumerApiRequestFactory.Operation.SEND_EVENTS,
                        SendEventsOutput.class,
                        HttpRequestFactory.QueryParams.NO_PARAMS,
                        new HttpRequest.SimpleRequestBody(mapper.writeValueAsString(SendEventsInput.builder()
                                .events(events)
                                .build()),
                                "application/json"))
                        .executeWithAuthenticatedConnection(context, account);

        checkResponse(response);

        return CallResult.SUCCESS;
    }

    // Convenience overload when don't have an operation id.
    private <T extends Output> void checkResponse(final HttpResponse<HttpRequestFactory.Response<T>> response)
            throws FireCardServiceException {
        // Passing a null operation id selects the generic "Error updating consumer" wording. Every
        // call site in this class uses this overload.
        checkResponse(response, null);
    }

    /**
     * For successful responses, it also logs the response code and message at INFO level.
     *
     * @param response    the response from the consumer.
     * @param operationId the operation name - only for reporting exception.
     * @param <T>         the type of response output
     * @throws FireCardServiceException when the response is not successful.
     */
    private <T extends Output> void checkResponse(final HttpResponse<HttpRequestFactory.Response<T>> response,
                                                  @Nullable final String operationId)
            throws FireCardServiceException {

        // An unsuccessful body throws with the HTTP code and the error body's message. For
        // example, code 500 with message "boom" and no operation id gives "Error updating
        // consumer: 500, boom". Locale.US keeps the code in ASCII digits.
        if (!response.body.isSuccessful()) {
            throw new FireCardServiceException(operationId != null ?
                    String.format(Locale.US, "Error executing operation %s on consumer: %d, %s", operationId, response.httpCode, response.body.errorBody().message()) :
                    String.format(Locale.US, "Error updating consumer: %d, %s", response.httpCode, response.body.errorBody().message()));
        }

        // On success, the success body's message is logged at INFO together with the HTTP code.
        String responseMessage = response.body.successBody().message();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format(Locale.US, "Received response: %d, %s", response.httpCode, responseMessage));
        }
    }

    /**
     * This and the following setters cast requestFactory to ConsumerApiRequestFactory. A client
     * built through the constructor with another HttpRequestFactory type throws ClassCastException
     * here.
     */
    public void setIsTest(boolean isTest) {
        ((ConsumerApiRequestFactory) requestFactory).setIsTest(isTest);
    }

    public void setWithMockConent(boolean withMockConent) {
        ((ConsumerApiRequestFactory) requestFactory).setWithMockConent(withMockConent);
    }

    public void setExtraInfo(String key, String value) {
        ((ConsumerApiRequestFactory) requestFactory).setExtraInfo(key, value);
    }

    public void setWeblabOverride(String weblabName, String treatment) {
        ((ConsumerApiRequestFactory) requestFactory).setWeblabOverride(weblabName, treatment);
    }

    public void clearWeblabOverride(String weblabName) {
        ((ConsumerApiRequestFactory) requestFactory).clearWeblabOverride(weblabName);
    }
}
