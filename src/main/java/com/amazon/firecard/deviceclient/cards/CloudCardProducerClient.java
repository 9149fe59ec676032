package com.amazon.firecard.deviceclient.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.deviceclient.CallResult;
import com.amazon.firecard.deviceclient.CardProducer;
import com.amazon.firecard.deviceclient.clients.ConsumerApiClient;
import com.amazon.firecard.deviceclient.clients.GetCardsResponse;
import com.amazon.firecard.deviceclient.csf.TargetHeartbeatSyncContract;
import com.amazon.firecard.deviceclient.state.ConsumerState;
import com.amazon.firecard.deviceclient.utils.DeviceClientSharedPrefs;
import com.amazon.firecard.deviceclient.utils.NetworkUtils;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.Targets;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A client that interacts with cloud card producer and FireCard Device Agent
 */
public class CloudCardProducerClient {
    private static final String TAG = FireLog.getTag(CloudCardProducerClient.class);

    private final Context context;
    private final SharedPreferences sharedPreferences;
    private final Deck deck;
    private final ConsumerState consumerState;
    private final CloudProducerRegistry producerRegistry;
    private final CardDeviceAgentClient cdaClient;
    private final MetricReporter metricReporter;
    // KEY_SYNC_CARDS_LATENCY_START_TIME stores the start time of a sync in the case where trigger type
    // is SYNC_CARDS. This is used in calculating the SYNC_CARDS_WITH_GET_CARDS_LATENCY.
    public static final String KEY_SYNC_CARDS_LATENCY_START_TIME = "KEY_SYNC_CARDS_LATENCY_START_TIME";
    // KEY_SYNC_CARDS_LATENCY_COUNT stores the count reported with the SYNC_CARDS_WITH_GET_CARDS_LATENCY
    // metric in the case where trigger type is SYNC_CARDS.
    public static final String KEY_SYNC_CARDS_LATENCY_COUNT = "KEY_SYNC_CARDS_LATENCY_COUNT";

    public CloudCardProducerClient(final Context context,
            final ConsumerApiClient consumerApiClient,
            final ConsumerState consumerState) {
        this(context,
                DeviceClientSharedPrefs.getInstance(context),
                new ConsumerServiceDeck(consumerApiClient),
                consumerState,
                new CardDeviceAgentClient(context),
                MetricReporterProvider.getMetricReporter(context),
                CloudProducerRegistry.getInstance(context));
    }

    /**
     * Visible for testing.
     */
    CloudCardProducerClient(final Context context,
                            final SharedPreferences sharedPreferences,
                            final Deck deck,
                            final ConsumerState consumerState,
                            final CardDeviceAgentClient cdaClient,
                            final MetricReporter metricReporter,
                            final CloudProducerRegistry producerRegistry) {
        this.context = context;
        this.sharedPreferences = sharedPreferences;
        this.deck = deck;
        this.consumerState = consumerState;
        this.cdaClient = cdaClient;
        this.metricReporter = metricReporter;
        this.producerRegistry = producerRegistry;
    }

    /**
     * Make a CardConsumer service call for getting all cards for a producer and replace the
     * existing cards in CDA.
     *
     * @throws Exception if any issue occurs in reaching out to Card Consumer service or when
     *                   persisting the cards in CDA.
     */
    public CallResult replaceAllForProducer(final String producerId, final CardProducer.Event eventType, final String eventId) throws Exception {
        // Every replace entry point validates the device state first. A failed check returns
        // NO_WIFI or REMOTELY_UNREGISTERED without touching CDA.
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Replacing cards for producer %s for eventId %s", producerId,
                    eventId));
        }

        CallResult validateDeviceStateCallResult = validateDeviceState();
        if (!validateDeviceStateCallResult.isSuccessful()) {
            return validateDeviceStateCallResult;
        }

        // The fetch finishes before any CDA write. If the service call throws, the cards already
        // on the device stay as they are.
        replaceCardsForProducer(producerId, deck.getCardsForProducer(producerId, eventType, eventId));
        return CallResult.SUCCESS;
    }

    /**
     * Make a CardConsumer service call for getting all cards for a target and replace
     * the existing cards in CDA.
     *
     * @param targetId The target for which cards will be fetched and replaced
     * @throws Exception if any issue occurs in reaching out to Card Consumer service or when
     *                   persisting the cards in CDA.
     */
    public CallResult replaceAllForTarget(final String targetId,
                                          final CardProducer.Event eventType,
                                          final String eventId,
                                          final TargetHeartbeatSyncContract targetHeartbeatSyncContract) throws Exception {
        // A null trigger type means the SYNC_CARDS latency metric is never emitted from this
        // overload.
        return replaceAllForTarget(targetId, eventType, eventId, targetHeartbeatSyncContract, null);
    }

    /**
     * Make a CardConsumer service call for getting all cards for a target and replace
     * the existing cards in CDA.
     *
     * @param targetId The target for which cards will be fetched and replaced
     * @throws Exception if any issue occurs in reaching out to Card Consumer service or when
     *                   persisting the cards in CDA.
     */
    public CallResult replaceAllForTarget(final String targetId,
                                          final CardProducer.Event eventType,
                                          final String eventId,
                                          final TargetHeartbeatSyncContract targetHeartbeatSyncContract,
                                          final String triggerType) throws Exception {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Replacing cards for target %s for eventId %s with trigger %s",
                    targetId, eventId, triggerType));
        }

        CallResult validateDeviceStateCallResult = validateDeviceState();
        if (!validateDeviceStateCallResult.isSuccessful()) {
            return validateDeviceStateCallResult;
        }

        GetCardsResponse getCardsResponse = deck.getCardsForTarget(targetId, eventType, eventId, triggerType);
        // The heartbeat is recorded once the fetch succeeds and before the CDA writes, so a failed
        // write still counts as a heartbeat.
        targetHeartbeatSyncContract.updateTargetLastHeartbeatTime(targetId);
        // A DELIVERIES response is split across the DELIVERIES and UP_NEXT_EXPLORE targets.
        if (targetId.equals("DELIVERIES")) {
            replaceCardsForDeliveries(getCardsResponse.getCards(), getCardsResponse.getSkippedCards());
        } else {
            replaceCardsForTarget(targetId, getCardsResponse.getCards(), getCardsResponse.getSkippedCards());
        }
        // Emit a metric in SYNC_CARDS_WITH_GET_CARDS_LATENCY (only when trigger type is SYNC_CARDS)
        if (triggerType != null && triggerType.equals("SYNC_CARDS") && sharedPreferences.contains(KEY_SYNC_CARDS_LATENCY_START_TIME)) {
            int numberOfCards = sharedPreferences.getInt(KEY_SYNC_CARDS_LATENCY_COUNT, 0);
            long startTime = sharedPreferences.getLong(KEY_SYNC_CARDS_LATENCY_START_TIME, 0);
            sharedPreferences.edit()
                    .remove(KEY_SYNC_CARDS_LATENCY_START_TIME)
                    .remove(KEY_SYNC_CARDS_LATENCY_COUNT)
                    .apply();
            long totalTime = System.currentTimeMillis() - startTime;
            reportMetrics(new EventMetric("FireCardServiceDeviceClient", "SYNC_CARDS_WITH_GET_CARDS_LATENCY", numberOfCards).addDuration(totalTime));
        }
        return CallResult.SUCCESS;
    }

    private void replaceCardsForDeliveries(final List<Card> cards, final Map<String, Set<String>> skippedCards) throws Exception {
        // Both targets are always replaced, even when empty, so an empty list deletes the existing
        // cards of registered producers there. Cards with any other target are dropped.
        Map<String, List<Card>> deliveriesTargetCardsMap = new LinkedHashMap<>(2);
        deliveriesTargetCardsMap.put("DELIVERIES", new LinkedList<Card>());
        deliveriesTargetCardsMap.put(Targets.UP_NEXT_EXPLORE, new LinkedList<Card>());

        for(Card card : cards) {
            List<Card> cardsList = deliveriesTargetCardsMap.get(card.getTarget());
            if (cardsList != null) {
                cardsList.add(card);
            }
        }

        replaceCardsForTarget("DELIVERIES", deliveriesTargetCardsMap.get("DELIVERIES"), skippedCards);
        replaceCardsForTarget(Targets.UP_NEXT_EXPLORE, deliveriesTargetCardsMap.get(Targets.UP_NEXT_EXPLORE), skippedCards);
    }

    /**
     * Make a CardConsumer service call for getting all cards and replace all of them in CDA.
     *
     * @throws Exception if any issue occurs in reaching out to Card Consumer service or when
     *                   persisting the cards in CDA.
     */
    public CallResult replaceAll(CardProducer.Event event) throws Exception {
        // An empty event id is passed on for callers that have none.
        return replaceAll(event, "");
    }

    /**
     * Make a CardConsumer service call for getting all cards and replace all of them in CDA.
     *
     * @throws Exception if any issue occurs in reaching out to Card Consumer service or when
     *                   persisting the cards in CDA.
     */
    public CallResult replaceAll(CardProducer.Event event, String eventId) throws Exception {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Replacing cards for all producers");
        }

        CallResult validateDeviceStateCallResult = validateDeviceState();
        if (!validateDeviceStateCallResult.isSuccessful()) {
            return validateDeviceStateCallResult;
        }

        Set<String> replacedProducers = new HashSet<>();
        Map<String, List<Card>> cards = deck.getCards(event, eventId);
        for (Map.Entry<String, List<Card>> entry : cards.entrySet()) {
            replaceCardsForProducer(entry.getKey(), entry.getValue());
            replacedProducers.add(entry.getKey());
        }

        // Delete all cards for remaining cloud producers on device
        Set<String> knownProducers = new HashSet<>(producerRegistry.getProducers());
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, String.format("Known producers on device: %s", knownProducers));
        }
        knownProducers.removeAll(replacedProducers);
        for (String producer : knownProducers) {
            deleteAll(producer);
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format(
                    "Replaced cards for producers: %s. Deleted all cards for producers %s",
                    replacedProducers,
                    knownProducers));
        }

        return CallResult.SUCCESS;
    }

    private CallResult validateDeviceState() {
        // Connectivity is checked before registration, so with no unmetered network the result is
        // NO_WIFI even for an unregistered consumer.
        if (!NetworkUtils.unmeteredConnectivity(context)) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "No unmetered connectivity, ignoring request");
            }
            return CallResult.NO_WIFI;
        }
        if (!consumerState.registered()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Card consumer not registered, ignoring request");
            }
            return CallResult.REMOTELY_UNREGISTERED;
        }
        return CallResult.SUCCESS;
    }

    /**
     * Issues a delete call to CDA to delete all cards associated with the given producer. See
     * {@link CardsContentProvider#deleteAllForProducer(String)} for details of the expected behavior.
     *
     * @throws Exception if any issue occurs when accessing CDA.
     */
    public void deleteAll(String producerId) throws Exception {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Deleting cards for producer %s", producerId));
        }
        cdaClient.deleteAllForProducer(producerId);
    }

    /**
     * Issues a delete call to CDA to delete all cards from any producer on the device.
     *
     * @throws Exception if any issue occurs when accessing CDA.
     */
    public void deleteAll() throws Exception {
        Set<String> producers = producerRegistry.getProducers();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Deleting cards for all producers: %s", producers));
        }
        for (String producer : producers) {
            deleteAll(producer);
        }
    }

    public void push(List<Card> cards) throws Exception {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Pushing cards to CDA"));
        }
        // An empty list returns early without acquiring a CDA client.
        if (!cards.isEmpty()) {
            cdaClient.push(cards);
        }
    }

    private void replaceCardsForProducer(String producerId, List<Card> cards) throws Exception {
        // The producer is registered before the write if at least one card is CLOUD. Registration
        // is persisted and never removed here.
        for (Card card : cards) {
            if (Card.ProducerSource.CLOUD.equals(card.getProducerSource())) {
                producerRegistry.addProducer(producerId);
                break;
            }
        }

        // Only registered producers get delete-then-add. The others are only added, so their older
        // cards on the device stay.
        if (producerRegistry.getProducers().contains(producerId)) {
            cdaClient.replaceAllForProducer(producerId, cards);
        } else {
            cdaClient.push(cards);
        }
    }

    private void replaceCardsForTarget(final String targetId, final List<Card> cards, final Map<String, Set<String>> skippedCards) throws Exception {
       // The LinkedHashMap keeps producers in the order they first appear in the response.
       Map<String, List<Card>> producerCardsMap = new LinkedHashMap<>();

        for (Card card : cards) {
            String producerId = card.getProducerId();
            List<Card> cardsList = producerCardsMap.get(producerId);
            if (cardsList == null) {
                cardsList = new LinkedList<>();
                // Only the first card seen for each producer decides whether that producer is
                // registered.
                if (Card.ProducerSource.CLOUD.equals(card.getProducerSource())) {
                    producerRegistry.addProducer(producerId);
                }
            }

            cardsList.add(card);
            producerCardsMap.put(producerId, cardsList);
        }

        // Skipped producers are only added to, so their existing cards on this target stay. Other
        // registered producers are replaced, or deleted from this target when they have no cards
        // here.
        for (String producerId : producerRegistry.getProducers()) {
            if (skippedCards != null && skippedCards.containsKey(producerId)) {
                if (producerCardsMap.containsKey(producerId)) {
                    cdaClient.push(producerCardsMap.get(producerId));
                }
            } else {
                if (producerCardsMap.containsKey(producerId)) {
                    cdaClient.replaceAllForTarget(producerId, targetId, producerCardsMap.get(producerId));
                } else if (!(Targets.UP_NEXT_EXPLORE.equals(targetId)
                        && "MarioInsiderFireCardProducer".equals(producerId))) {
                    // This producer's cards on UP_NEXT_EXPLORE are kept when it has none in the response
                    cdaClient.deleteAllFromTarget(producerId, targetId);
                }
            }
            // Removing handled producers leaves only unregistered ones for the loop below, which
            // adds their cards without deleting anything.
            producerCardsMap.remove(producerId);
        }

        for (Map.Entry<String, List<Card>> entry : producerCardsMap.entrySet()) {
            cdaClient.push(entry.getValue());
        }
    }

    /**
     * Report given event metric to FireMetrics Lib
     *
     * @param eventMetric an {@link EventMetric}
     */
    private void reportMetrics(final EventMetric eventMetric) {
        // A metric validation failure does not fail the sync that reported it.
        try {
            metricReporter.record(eventMetric);
        } catch (MetricsValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
        }
    }
}
