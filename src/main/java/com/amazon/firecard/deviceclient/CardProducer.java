/*
 * Drives the device side of cloud cards: a process-wide singleton takes events, checks a feature
 * switch and unmetered connectivity, keeps consumer registration with the consumer API in step
 * with local state, and refreshes or deletes cards through the cloud card client. The synchronized
 * handleEvent is the entry point. It handles account removal first; otherwise it runs a
 * registration consistency check for non-registration events, then dispatches on the event type
 * and turns payload gaps into CallResult codes rather than exceptions. ConsumerState's local and
 * remote snapshots decide whether register or update calls go out. Every return path of
 * handleEvent reports an EventMetric, and registration listeners hear when ADM registration
 * completes or is lost.
 */
package com.amazon.firecard.deviceclient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.arcus.ArcusCache;
import com.amazon.firecard.arcus.ArcusUtils;
import com.amazon.firecard.consumer.events.CardConsumerEventUtils;
import com.amazon.firecard.consumerapi.model.v1.AccountLocationContext;
import com.amazon.firecard.consumerapi.model.v1.ConsumerContext;
import com.amazon.firecard.consumerapi.model.v1.CustomConsumerContext;
import com.amazon.firecard.consumerapi.model.v1.DeviceContext;
import com.amazon.firecard.consumerapi.model.v1.EventPayload;
import com.amazon.firecard.consumerapi.model.v1.LocaleContext;
import com.amazon.firecard.deviceclient.cards.CloudCardProducerClient;
import com.amazon.firecard.deviceclient.clients.AdmClient;
import com.amazon.firecard.deviceclient.clients.ClientConfiguration;
import com.amazon.firecard.deviceclient.clients.ConsumerApiClient;
import com.amazon.firecard.deviceclient.consumercontext.ConsumerContextFactory;
import com.amazon.firecard.deviceclient.consumercontext.CustomContextHolder;
import com.amazon.firecard.deviceclient.csf.CsfHeartbeatSyncContract;
import com.amazon.firecard.deviceclient.csf.TargetHeartbeatSyncContract;
import com.amazon.firecard.deviceclient.exception.FireCardServiceException;
import com.amazon.firecard.deviceclient.jobs.NetworkRetryJobService;
import com.amazon.firecard.deviceclient.jobs.PeriodicSyncScheduler;
import com.amazon.firecard.deviceclient.state.AccountInfo;
import com.amazon.firecard.deviceclient.state.ConsumerState;
import com.amazon.firecard.deviceclient.state.MapAccountInfo;
import com.amazon.firecard.deviceclient.utils.Metrics;
import com.amazon.firecard.deviceclient.utils.NetworkUtils;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.PrioritizedThread;
import com.amazon.firecard.utility.SharedObjectMapper;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firecard.utility.weblab.WeblabUtils;
import com.amazon.firelauncher.cardproducer.utils.DebugSwitch;
import com.amazon.firelauncher.cardproducer.utils.Switch;
import com.amazon.firelauncher.cardproducer.utils.arcus.PeriodicSyncUtils;
import com.amazon.firelauncher.cardproducer.utils.arcus.ProducerArcusConfigs;
import com.amazon.firelauncher.cardproducer.utils.arcus.settings.RemoteSwitch;
import com.amazon.firelauncher.cardproducer.utils.arcus.settings.SettingsUtils;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Handles device client events and keeps consumer registration and cloud cards in sync.
 */
public class CardProducer implements FireCardServiceClientRegistrar {

    public static final String INSIDER_PRODUCER_ID = "MarioInsiderFireCardProducer";

    private static final String TAG = FireLog.getTag(CardProducer.class);

    /**
     * Producer ids stripped from PERIODIC_SYNC producer lists before any call is made; a list
     * holding only these ends as NO_SYNC_NEEDED.
     */
    static final List<String> FOR_YOU_PRODUCERS = Collections.singletonList("ImdbCardProducer");

    /**
     * Lazily created shared instance, guarded by the class lock in getInstance; it is stored only
     * after construction succeeds.
     */
    private static CardProducer instance;

    /**
     * Registration listeners notified by notifyRegistrationStatus. The list changes only under
     * this object's lock through addCallback and removeCallback, and it may hold the same callback
     * more than once.
     */
    final List<Callback> registrationCallbacks = new ArrayList<>();
    private final Context appContext;
    private final AdmClient admClient;
    private final ConsumerApiClient consumerApiClient;
    private final CloudCardProducerClient cardProducerClient;
    private final ConsumerState consumerState;
    private final AccountInfo accountInfo;
    private final Switch featureEnabledSwitch;
    private final TargetHeartbeatSyncContract syncContract;
    private final ConsumerContextFactory consumerContextFactory;
    private final CustomContextHolder customContextHolder;
    private final MetricReporter metricReporter;
    private final ClientConfiguration clientConfiguration;
    private final SharedPreferences sharedPreferences;
    private final WeblabController weblabController;
    /**
     * Set to true when ACCOUNT_ADDED starts ADM registration successfully, and cleared when
     * ADM_REGISTERED is handled. While it is true, context-change events tag their metric with an
     * ADM_UNREGISTERED trigger. It is held only in memory on this instance.
     */
    private boolean pendingAdmRegistration;

    public interface Factory {
        CardProducer create(Context context);
    }

    /**
     * Takes every collaborator as an argument, so code in this package can build an instance
     * without getInstance. Only the application context is kept, so holding the singleton does not
     * hold on to an Activity context.
     */
    CardProducer(
            Context context,
            AdmClient admClient,
            ConsumerApiClient consumerApiClient,
            CloudCardProducerClient cloudCardProducerClient,
            ConsumerState consumerState,
            AccountInfo accountInfo,
            TargetHeartbeatSyncContract syncContract,
            Switch featureEnabledSwitch,
            ConsumerContextFactory consumerContextFactory,
            CustomContextHolder customContextHolder,
            MetricReporter metricReporter,
            ClientConfiguration clientConfiguration,
            SharedPreferences sharedPreferences,
            WeblabController weblabController) {
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext;
        this.admClient = admClient;
        this.consumerApiClient = consumerApiClient;
        this.cardProducerClient = cloudCardProducerClient;
        this.consumerState = consumerState;
        this.accountInfo = accountInfo;
        // The given switch is wrapped in a DebugSwitch built over the cloud_cards_switch_overrides
        // preference file and the feature_enabled_switch key. featureEnabledSwitch.enabled() then
        // gates all event handling except ACCOUNT_REMOVED.
        this.featureEnabledSwitch = new DebugSwitch(
                context,
                "cloud_cards_switch_overrides",
                "feature_enabled_switch",
                featureEnabledSwitch
        );
        this.syncContract = syncContract;
        this.consumerContextFactory = consumerContextFactory;
        this.customContextHolder = customContextHolder;
        this.metricReporter = metricReporter;
        this.clientConfiguration = clientConfiguration;
        this.sharedPreferences = sharedPreferences;
        this.weblabController = weblabController;
    }

    /**
     * Gets an instance of {@link CardProducer}
     * @param context android context
     * @return an instance of {@link CardProducer}
     */
    public static synchronized CardProducer getInstance(Context context) {
        // Built only once. A missing Arcus cache throws before anything is stored, so a later call
        // starts again from scratch.
        if (instance == null) {
            ArcusCache arcusCache = ArcusUtils.getArcusCache(context);
            if (arcusCache == null) {
                throw new IllegalStateException("Could not access arcus cache");
            }
            ClientConfiguration clientConfiguration = FireCardServiceClientConfiguration.getInstance();
            ConsumerContextFactory consumerContextFactory = ConsumerContextFactory.create(
                    context,
                    clientConfiguration,
                    MapAccountInfo.getInstance(context)
            );
            RemoteSettingsAccess remoteSettingsAccess =
                    SettingsUtils.getRemoteSettings(
                            arcusCache,
                            ProducerArcusConfigs.getInstance(context).CLOUD_CARDS_DEVICE_CLIENT,
                            TAG
                    );
            // This local shadows the static field. The static is set from it only after the whole
            // constructor call returns, and the final return reads the static. Custom contexts are
            // persisted into the private custom_context preferences passed here.
            CardProducer instance =
                    new CardProducer(
                        context.getApplicationContext(),
                        AdmClient.getInstance(context),
                            ConsumerApiClient.getInstance(context),
                            new CloudCardProducerClient(
                                    context,
                                    ConsumerApiClient.getInstance(context),
                                    ConsumerState.getInstance(context)
                            ),
                            ConsumerState.getInstance(context),
                            MapAccountInfo.getInstance(context),
                            CsfHeartbeatSyncContract.Factory.get().create(context),
                            new DebugSwitch(
                                    context,
                                    "cloud_cards_switch_overrides",
                                    "feature_enabled_switch",
                                    new RemoteSwitch(remoteSettingsAccess, false)
                            ),
                            consumerContextFactory,
                            CustomContextHolder.getInstance(),
                            MetricReporterProvider.getMetricReporter(context),
                            clientConfiguration,
                            context.getSharedPreferences("custom_context", Context.MODE_PRIVATE),
                            WeblabUtils.getWeblabController(context));
            CardProducer.instance = instance;
            // Periodic sync is scheduled once, when the singleton is first created, on a
            // background thread.
            instance.schedulePeriodicSync(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Payload-less variant. CARD_EVENT, TARGET_HEARTBEAT_SYNC and REFRESH_TARGET resolve to
     * MISSING_PAYLOAD. PERIODIC_SYNC falls back to sending the event to all producers, and
     * ADM_MESSAGE falls back to a full replaceAll.
     */
    public synchronized CallResult handleEvent(Event event) {
        return handleEvent(event, null);
    }

    /**
     * Called from within synchronized handleEvent, so addCallback and removeCallback cannot change
     * the list mid-loop. Callbacks run on the caller's thread while this object's lock is held.
     */
    private void notifyRegistrationStatus(boolean registered) {
        for (Callback callback : registrationCallbacks) {
            callback.onRegistrationChange(registered);
        }
    }

    @Override
    public synchronized void register() throws Exception {
        // Runs only the consistency check. It registers only when ADM reports not registered, the
        // account is registered and the local consumer state is not. Exceptions from the register
        // call reach the caller.
        evaluateRegistration();
    }

    @Override
    public boolean isRegistered() {
        // Reads ConsumerState directly without taking this object's lock.
        return consumerState.registered();
    }

    @Override
    public synchronized void addCallback(Callback callback) {
        // Null callbacks are ignored. There is no duplicate check, so a callback added twice is
        // notified twice.
        if (callback != null) {
            registrationCallbacks.add(callback);
        }
    }

    @Override
    public synchronized void removeCallback(Callback callback) {
        if (callback != null) {
            // List.remove drops only the first matching occurrence.
            registrationCallbacks.remove(callback);
        }
    }

    /**
     * Main dispatcher, with this order. ACCOUNT_REMOVED is handled before the feature switch, so
     * cleanup always runs. A disabled feature cleans up and returns CC_FEATURE_DISABLED. Without
     * unmetered connectivity the event is deferred with NO_WIFI. Otherwise a registration check
     * runs and the event is dispatched. Exceptions are caught and mapped to a CallResult, and the
     * normal and exception paths end by scheduling a possible retry and reporting a timed metric.
     */
    @SuppressWarnings("fallthrough")
    public synchronized CallResult handleEvent(Event event, Intent payload) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Handling event %s", event));
        }
        // Defaults to SUCCESS, so a branch that assigns nothing, such as an unrecognized ADM
        // message type, reports success.
        CallResult callResult = CallResult.SUCCESS;
        // Metric fields that some branches fill in: cardNamespace becomes the metric target,
        // cardType the producer and cardEventType the trigger.
        String cardNamespace = null, cardType = null, cardEventType = null;
        // Uses a monotonic clock, so the reported duration is unaffected by wall-clock changes.
        long startTime = SystemClock.elapsedRealtime();
        try {
            if (event == Event.ACCOUNT_REMOVED) {
                // Always try to clean up if an account has been removed
                callResult = handleAccountCleanup();
                // The cleanup result is reported with no trigger and no duration, and no retry job
                // is scheduled on this path; the cleanup itself cancels pending retry jobs.
                reportEventMetric(event, null, callResult);
                return callResult;
            }
            if (featureEnabledSwitch.enabled()) {
                // Any network work needs unmetered connectivity, not just a connection; metered
                // links fall into the NO_WIFI branch below.
                if (NetworkUtils.unmeteredConnectivity(appContext)) {
                    // Registration events skip the consistency check. For every other event, a
                    // check that throws jumps to the catch below, and the event itself is not
                    // handled.
                    if (!Event.REGISTRATION_EVENTS.contains(event)) {
                        evaluateRegistration();
                    }
                    switch(event) {
                        case GLOBAL_SYNC:
                            callResult = consumerApiClient.sendEventToAll(event);
                            break;
                        case CARD_EVENT:
                            callResult = handleCardEvent(payload);
                            break;
                        case PERIODIC_SYNC:
                            // With no Intent the event goes to all producers. With an Intent,
                            // PRODUCER_IDS must be present and non-empty.
                            if (payload != null) {
                                List<String> producerIds = payload.getStringArrayListExtra("PRODUCER_IDS");
                                if (producerIds != null && producerIds.size() > 0) {
                                    // Drop the For You producers from the list
                                    producerIds.removeAll(FOR_YOU_PRODUCERS);
                                    if (!producerIds.isEmpty()) {
                                        callResult = consumerApiClient.sendEvent(event, producerIds);
                                        cardType = TextUtils.join("_", producerIds);
                                    } else {
                                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                                            FireLog.i(TAG, "No Sync required for empty producer id list");
                                        }
                                        callResult = CallResult.NO_SYNC_NEEDED;
                                    }
                                } else {
                                    // Log.wtf flags the missing list. The INCOMPLETE_PAYLOAD
                                    // result then goes to NetworkRetryJobService.scheduleIfNeeded
                                    // like any other result.
                                    Log.wtf(TAG, "ProducerIds list is null or empty: " + payload.getDataString());
                                    callResult = CallResult.INCOMPLETE_PAYLOAD;
                                }
                            } else {
                                callResult = consumerApiClient.sendEventToAll(event);
                            }
                            break;
                        case HEARTBEAT_SYNC:
                            // Heartbeat time is recorded after replaceAll returns, whatever its
                            // result. If replaceAll throws, the time is not updated.
                            callResult = cardProducerClient.replaceAll(event);
                            syncContract.updateLastHeartbeatTime();
                            break;
                        case TARGET_HEARTBEAT_SYNC: {
                            if (payload == null) {
                                callResult = CallResult.MISSING_PAYLOAD;
                                break;
                            }
                            // A missing TARGETS extra is INCOMPLETE_PAYLOAD, while a list that is
                            // empty after filtering is NO_SYNC_NEEDED.
                            List<String> targetIds = payload.getStringArrayListExtra("TARGETS");
                            if (targetIds == null) {
                                callResult = CallResult.INCOMPLETE_PAYLOAD;
                                break;
                            }
                            // FOR_YOU is never synced from here. Example: [FOR_YOU, X] leaves [X],
                            // while [FOR_YOU] leaves nothing and ends as NO_SYNC_NEEDED.
                            targetIds.remove("FOR_YOU");
                            if (FireLog.isLoggable(TAG, Log.INFO)) {
                                FireLog.i(TAG, "Targets requesting heartbeat sync" + targetIds);
                            }
                            if (targetIds.isEmpty()) {
                                if (FireLog.isLoggable(TAG, Log.INFO)) {
                                    FireLog.i(TAG, "No Sync required for empty target id list");
                                }
                                callResult = CallResult.NO_SYNC_NEEDED;
                                break;
                            }

                            // All targets share one fresh event id and no event trigger.
                            // SYNC_FROM_TARGETS becomes the trigger of the final metric, and each
                            // failing target also gets a metric of its own inside syncTargets.
                            cardEventType = "SYNC_FROM_TARGETS";
                            String eventId = generateFreshEventId();
                            callResult = syncTargets(targetIds, event, cardEventType, eventId, null);
                            break;
                        }
                        case REFRESH_TARGET:
                            if (payload != null) {
                                cardNamespace = payload.getStringExtra("TARGET");

                                if (cardNamespace == null) {
                                    callResult = CallResult.INCOMPLETE_PAYLOAD;
                                } else if (cardNamespace.equals("FOR_YOU")) {
                                    // The For You target needs no remote call
                                    callResult = CallResult.NO_REMOTE_CALL_NEEDED;
                                    // Cleared so that the final metric carries no target for the
                                    // skipped FOR_YOU request.
                                    cardNamespace = null;
                                } else {
                                    // Refreshes one target under a fresh event id and hands
                                    // syncContract to the client.
                                    callResult =
                                            cardProducerClient.replaceAllForTarget(
                                                    cardNamespace, Event.REFRESH_TARGET, generateFreshEventId(),
                                                    syncContract);
                                }
                            } else {
                                callResult = CallResult.MISSING_PAYLOAD;
                            }
                            break;
                        case REFRESH_CARDS:
                            // Stops at the first failing target. Heartbeat time is still updated
                            // for any returned result.
                            callResult = refreshCardsForAllTargets();
                            syncContract.updateLastHeartbeatTime();
                            break;
                        case CUSTOM_CONTEXT_CHANGED:
                            // Sends an update only if the freshly gathered contexts differ from
                            // the last remote state.
                            callResult = makeUpdateCall(event);
                            // Custom contexts are saved to preferences after a successful update
                            // and also when no remote call was needed.
                            if (callResult.isSuccessful() || callResult == CallResult.NO_REMOTE_CALL_NEEDED) {
                                persistCustomContext();
                            }
                            // While ADM registration is still pending, the metric for this update
                            // carries the trigger ADM_UNREGISTERED.
                            if (pendingAdmRegistration) {
                                cardEventType = Event.ADM_UNREGISTERED.name();
                            }
                            break;
                        case COR_PFM_CHANGED:
                        case LOCALE_CHANGED:
                        case CLIENT_CONFIG_INITIALIZED:
                            callResult = makeUpdateCall(event);
                            if (pendingAdmRegistration) {
                                cardEventType = Event.ADM_UNREGISTERED.name();
                            }
                            break;
                        case ACCOUNT_ADDED:
                            // Only starts ADM registration; the consumer register call waits for
                            // ADM_REGISTERED.
                            callResult = admClient.startRegister();
                            // ADM registration stays pending until ADM_REGISTERED arrives
                            pendingAdmRegistration = callResult.isSuccessful();
                            break;
                        case ADM_REGISTERED:
                            // Registers the consumer. pendingAdmRegistration is cleared whatever
                            // the result, and listeners are told true only when isSuccessful
                            // holds.
                            callResult = makeRegisterCall(event);
                            pendingAdmRegistration = false;
                            if (callResult.isSuccessful()) {
                                // Notify registration to app
                                notifyRegistrationStatus(true);
                            }
                            break;
                        case ADM_UNREGISTERED:
                            // Saves local state without any remote call and tells listeners that
                            // registration was lost; callResult stays SUCCESS.
                            consumerState.saveLocalState();
                            notifyRegistrationStatus(false);
                            break;
                        case ADM_MESSAGE:
                            // Prefer the eventId sent in the payload, falling back to a freshly generated one
                            String freshEventId = generateFreshEventId();
                            if (FireLog.isLoggable(TAG, Log.INFO)) {
                                FireLog.i(TAG, String.format("Generating freshEventId %s", freshEventId));
                            }
                            // With no payload, a GET_CARDS failure metric with reason
                            // PAYLOAD_EMPTY is reported. A full replaceAll then runs under the
                            // fresh id, and the final metric's trigger is GET_CARDS.
                            if (payload == null) {
                                Metrics.reportMetric(
                                        metricReporter,
                                        new EventMetric(
                                                "FireCardServiceDeviceClient",
                                                "GET_CARDS")
                                                .addStatus("FAILED")
                                                .addReason("PAYLOAD_EMPTY"), TAG);

                                cardEventType = "GET_CARDS";
                                callResult = cardProducerClient.replaceAll(event, freshEventId);
                            } else {
                                // Parsing prefers the version 1 data in the versions extra and
                                // falls back to the top-level extras.
                                ConsumerMessage consumerMessage = ConsumerMessage.parse(payload);
                                String eventId = consumerMessage.getEventId();
                                // A missing or empty payload id is reported as EVENTID_EMPTY and
                                // replaced by the fresh id.
                                if (eventId == null || eventId.isEmpty()) {
                                    Metrics.reportMetric(
                                            metricReporter,
                                            new EventMetric(
                                                    "FireCardServiceDeviceClient",
                                                    "GET_CARDS")
                                                    .addStatus("FAILED")
                                                    .addReason("EVENTID_EMPTY"), TAG);
                                    eventId = freshEventId;
                                } else {
                                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                                        FireLog.i(TAG, String.format("Using payload eventId %s and discarding freshEventId %s", eventId, freshEventId));
                                    }
                                }
                                String messageType = consumerMessage.getMessageType();
                                // The message type becomes the metric trigger, whichever branch
                                // follows.
                                cardEventType = messageType;
                                switch(messageType) {
                                    case "SYNC_FROM_PRODUCERS":
                                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                                            FireLog.i(TAG, "Handling SYNC_FROM_PRODUCERS event");
                                        }
                                        // Each listed producer is replaced under the same event
                                        // id, and the metric lists them joined by underscores,
                                        // e.g. A and B give producer A_B.
                                        Collection<String> producerIds =
                                                CardConsumerEventUtils.fromJsonString(
                                                        consumerMessage.getMessagePayload()
                                                );
                                        callResult = syncProducers(producerIds, event, messageType, eventId);
                                        cardType = TextUtils.join("_", producerIds);
                                        break;
                                    case "SYNC_FROM_TARGETS":
                                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                                            FireLog.i(TAG, "Handling SYNC_FROM_TARGETS event");
                                        }
                                        Collection<String> targetIds =
                                                CardConsumerEventUtils.fromJsonString(
                                                        consumerMessage.getMessagePayload()
                                                );
                                        // Same FOR_YOU filtering as TARGET_HEARTBEAT_SYNC, but the
                                        // message's event trigger is passed through. Targets [A,
                                        // B] are reported as target A_B.
                                        targetIds.remove("FOR_YOU");
                                        if (targetIds.isEmpty()) {
                                            if (FireLog.isLoggable(TAG, Log.INFO)) {
                                                FireLog.i(TAG, "No Sync required for empty target id list");
                                            }
                                            callResult = CallResult.NO_SYNC_NEEDED;
                                            break;
                                        }
                                        callResult = syncTargets(targetIds, event, messageType, eventId, consumerMessage.getEventTrigger());
                                        cardNamespace = TextUtils.join("_", targetIds);
                                        break;
                                    case "SYNC_ALL":
                                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                                            FireLog.i(TAG, "Handling SYNC_ALL event");
                                        }
                                        callResult = cardProducerClient.replaceAll(event, eventId);
                                        break;
                                    // Unknown types make no call and leave callResult at SUCCESS;
                                    // heartbeat time is still updated below.
                                    default:
                                        if (FireLog.isLoggable(TAG, Log.WARN)) {
                                            FireLog.w(TAG, "Unrecognized card event type: " + consumerMessage.messageType);
                                        }
                                        break;
                                }
                            }
                            // Runs after every ADM message branch that finishes without throwing,
                            // including unknown types and empty target lists.
                            syncContract.updateLastHeartbeatTime();
                            break;
                        default:
                            // Of the Event constants, only INCONSISTENT_REGISTER_STATE reaches
                            // here, since ACCOUNT_REMOVED returns earlier. The exception is caught
                            // below and mapped by CallResult.getFromException.
                            throw new IllegalArgumentException(String.format("Event of type %s is not expected", event));
                    }
                } else {
                    // Without an unmetered link, consumer-state events save their context locally
                    // and other events are only logged. Both return NO_WIFI, report it without
                    // duration, and let NetworkRetryJobService decide whether to retry.
                    if (Event.CONSUMER_STATE_RELATED_EVENTS.contains(event)) {
                        // Save the consumer state so it can be synced once connectivity returns
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "No unmetered connectivity, save consumer state for event " + event);
                        }
                        consumerState.saveLocalState();
                        if (Event.PERIODIC_SYNC == event && isProducerIdsEmpty(payload)) {
                            Log.wtf(TAG, "PERIODIC_SYNC will be retried while producerID list is null or empty: " + payload.getDataString());
                        }
                    } else {
                        // No-op but log that the event was received
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "No unmetered connectivity, ignoring event " + event);
                        }
                    }
                    callResult = CallResult.NO_WIFI;
                    reportEventMetric(event, null, callResult);
                    NetworkRetryJobService.scheduleIfNeeded(callResult, appContext, event, payload);
                    return callResult;
                }
            } else {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Cloud cards feature is not enabled, ignoring all events");
                }
                // With the feature disabled, every event clears account resources, ignoring the
                // cleanup result, and still updates heartbeat time.
                handleAccountCleanup();
                syncContract.updateLastHeartbeatTime();
                callResult = CallResult.CC_FEATURE_DISABLED;
                reportEventMetric(event, null, callResult);
                return callResult;
            }

        } catch (Exception e) {
            Log.wtf(
                TAG,
                String.format("Unable to handle event %s. \nException type: '%s', message: '%s'",
                    event, e.getClass().getSimpleName(), Objects.toString(e.getMessage())),
                    e);

            // An update failure whose message contains the consumer 500 text logs the three
            // registration flags and then clears the local consumer state.
            if (e instanceof FireCardServiceException && e.getMessage().contains("Error updating consumer: 500")) {
                final boolean isAdmRegistered = admClient.isRegistered();
                final boolean isAccountRegistered = accountInfo.isRegistered();
                final boolean isConsumerStateRegistered = consumerState.registered();
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, String.format("Consumer not exist exception, admRegistered: %b, accountRegistered: %b, consumerRegisteredInSharedPref: %b", isAdmRegistered, isAccountRegistered, isConsumerStateRegistered));
                }
                consumerState.clearLocalState();
            }

            // The exception type decides the CallResult, which then flows into retry scheduling
            // and the metric below like a normal result.
            callResult = CallResult.getFromException(e);
        }
        // Every result that reaches this point is offered for retry, including SUCCESS;
        // scheduleIfNeeded decides.
        NetworkRetryJobService.scheduleIfNeeded(callResult, appContext, event, payload);
        reportEventMetric(
                event, cardEventType, callResult, cardNamespace, cardType,
                SystemClock.elapsedRealtime() - startTime);
        return callResult;
    }

    /**
     * Refreshes every client-supported target under one shared event id, in the set's iteration
     * order. It returns the first unsuccessful result and skips the remaining targets. Example:
     * targets A, B, C with B failing return B's result, and C is not refreshed. No targets yields
     * NO_REMOTE_CALL_NEEDED.
     */
    private CallResult refreshCardsForAllTargets() throws Exception {
        Set<String> supportedTargets = clientConfiguration.getSupportedTargets();
        if (supportedTargets == null || supportedTargets.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, String.format("No targets provided by client, Hence not fetching any cloud cards for %s event ", Event.REFRESH_CARDS));
            }
            return CallResult.NO_REMOTE_CALL_NEEDED;
        }
        String eventId = generateFreshEventId();
        for (String target : supportedTargets) {
            CallResult callResult = cardProducerClient.replaceAllForTarget(target, Event.REFRESH_CARDS, eventId, syncContract);
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("Completed replaceAll for target %s with call result %s", target, callResult));
            }
            if (!callResult.isSuccessful()) {
                return callResult;
            }
        }
        return CallResult.SUCCESS;
    }

    /**
     * Builds the device, account-location and locale contexts and saves them with the custom
     * contexts as local state. It calls register only if that state differs from the last remote
     * state. saveRemoteState runs only on success, so a failed call leaves the recorded remote
     * state unchanged. The casts require the factory to return those types for each context kind.
     */
    private CallResult makeRegisterCall(Event event) throws Exception {
        DeviceContext deviceContext = (DeviceContext) consumerContextFactory.getContext(ConsumerContextFactory.ConsumerContextType.DEVICE);
        AccountLocationContext accountLocationContext = (AccountLocationContext) consumerContextFactory.getContext(ConsumerContextFactory.ConsumerContextType.ACCOUNT_LOCATION);
        LocaleContext localeContext = (LocaleContext) consumerContextFactory.getContext(ConsumerContextFactory.ConsumerContextType.LOCALE);
        Set<ConsumerContext> consumerContexts = new HashSet<>(3);
        consumerContexts.add(deviceContext);
        consumerContexts.add(accountLocationContext);
        consumerContexts.add(localeContext);
        Set<CustomConsumerContext> customContexts = customContextHolder.getAllCustomContexts();
        consumerState.saveLocalState(consumerContexts, customContexts);
        if (!consumerState.updateRemoteNeeded()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "State has not changed since last remote update, remote call not needed");
            }
            return CallResult.NO_REMOTE_CALL_NEEDED;
        }
        CallResult callResult = consumerApiClient.register(event, deviceContext, accountLocationContext, localeContext, customContexts);
        if (callResult.isSuccessful()) {
            consumerState.saveRemoteState();
        }
        return callResult;
    }

    /**
     * Works like makeRegisterCall, but sends every context the factory provides through update.
     * The same order applies: save locally, skip if unchanged, save remote state on success.
     */
    private CallResult makeUpdateCall(Event event) throws Exception {
        Set<ConsumerContext> consumerContexts = consumerContextFactory.getAllContexts();
        Set<CustomConsumerContext> customContexts = customContextHolder.getAllCustomContexts();
        consumerState.saveLocalState(consumerContexts, customContexts);
        if (!consumerState.updateRemoteNeeded()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "State has not changed since last remote update, remote call not needed");
            }
            return CallResult.NO_REMOTE_CALL_NEEDED;
        }
        CallResult callResult = consumerApiClient.update(event, consumerContexts, customContexts);
        if (callResult.isSuccessful()) {
            consumerState.saveRemoteState();
        }
        return callResult;
    }

    /**
     * Writes each custom context's attributes as JSON under its producer id in the custom_context
     * preferences. All writes share one editor and are committed synchronously at the end. A
     * serialization failure on any context skips the commit, so none of this call's entries are
     * written. Keys for producers no longer present are left in place.
     */
    private void persistCustomContext() {
        final Set<CustomConsumerContext> contexts = customContextHolder.getAllCustomContexts();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        try {
            for (CustomConsumerContext context : contexts) {
                String serialized = SharedObjectMapper.instance().writeValueAsString(context.attributes());
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Persisting custom Context...");
                }
                editor.putString(context.producerId(), serialized);
            }
            editor.commit();
        } catch (JsonProcessingException e) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Failed to persist custom context");
            }
        }
    }

    /**
     * The second argument becomes the metric trigger, not the producer; no target, producer or
     * duration is attached.
     */
    private void reportEventMetric(final Event event, final String cardType, final CallResult callResult) {
        reportEventMetric(event, cardType, callResult, null, null, null);
    }

    /**
     * The metric is named after the event under FireCardServiceDeviceClient, and each optional
     * field is added only when it is non-null.
     */
    private void reportEventMetric(final Event event, final String methodKey, final CallResult callResult,
            final String cardNamespace, final String cardType, final Long duration) {
        EventMetric metric = new EventMetric(
            "FireCardServiceDeviceClient",
            event.toString());
        if (methodKey != null) {
            metric.addTrigger(methodKey);
        }
        if (duration != null) {
            metric.addDuration(duration);
        }
        if (callResult != null) {
            metric.addStatus(callResult.toString());
        }
        if (cardNamespace != null) {
            metric.addTarget(cardNamespace);
        }
        if (cardType != null) {
            metric.addProducer(cardType);
        }
        Metrics.reportMetric(metricReporter, metric, TAG);
    }

    /**
     * Replaces cards target by target under one shared event id. It keeps going past failures but
     * reports a metric for each failed target with trigger type_target, e.g. SYNC_FROM_TARGETS_B.
     * NO_WIFI stops the loop at once and is returned as is. Examples: A ok, B FAIL, C ok gives
     * FAIL; A ok, B NO_WIFI returns NO_WIFI and C is skipped. An empty collection gives SUCCESS.
     */
    private CallResult syncTargets(Collection<String> targetIds, Event event, String cardEventType, String eventId,
            String eventTrigger) throws Exception {
        boolean success = true;
        for (String namespace : targetIds) {
            CallResult result =
                    cardProducerClient.replaceAllForTarget(namespace, event, eventId, syncContract, eventTrigger);
            if (!result.isSuccessful()) {
                // Report a metric for each failed target separately
                reportEventMetric(event, cardEventType + "_" + namespace, result);
                success = false;
                if (result == CallResult.NO_WIFI) { // no connectivity, break the loop
                    return result;
                }
            }
        }
        return success
                ? CallResult.SUCCESS
                : CallResult.FAIL;
    }

    /**
     * Same shape as syncTargets but for producers. No result stops the loop, so every producer is
     * tried, and any failure makes the result FAIL.
     */
    private CallResult syncProducers(Collection<String> producerIds, Event event, String cardEventType, String eventId)
            throws Exception {
        boolean success = true;
        for (String producerId : producerIds) {
            CallResult result =
                    cardProducerClient.replaceAllForProducer(producerId, event, eventId);
            if (!result.isSuccessful()) {
                // Report a metric for each failed producer separately
                reportEventMetric(event, cardEventType + "_" + producerId, result);
                success = false;
            }
        }
        return success
                ? CallResult.SUCCESS
                : CallResult.FAIL;
    }

    /**
     * Checks for local registration inconsistency. If an account is registered but the device
     * client isn't, retry to register the device client.
     */
    private void evaluateRegistration() throws Exception {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Evaluating for consumer registration inconsistencies");
        }
        // admClient.evaluateRegistration runs first on every call. A register runs under
        // INCONSISTENT_REGISTER_STATE only when that returns false, the account is registered and
        // the local consumer state is not. Its result is reported as a metric but not returned,
        // and exceptions propagate.
        if (!admClient.evaluateRegistration() && accountInfo.isRegistered() && !consumerState.registered()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Account registration is not consistent with consumer registration, attempting to register");
            }
            Event event = Event.INCONSISTENT_REGISTER_STATE;
            CallResult callResult = makeRegisterCall(event);
            reportEventMetric(event, null, callResult);
        }
    }

    /**
     * Checks the payload, PRODUCER_IDS, CONTENT_TYPE and EVENT_CONTENT in that order, returning
     * MISSING_PAYLOAD or INCOMPLETE_PAYLOAD at the first gap; empty strings count as missing. The
     * content is wrapped in an EventPayload and sent to the listed producers.
     */
    private CallResult handleCardEvent(Intent payload) throws Exception {
        if (payload == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "payload is null, not sending card event");
            }
            return CallResult.MISSING_PAYLOAD;
        }

        List<String> producerIds = payload.getStringArrayListExtra("PRODUCER_IDS");
        if (producerIds == null || producerIds.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Producer IDs are not specified, not sending card event");
            }
            return CallResult.INCOMPLETE_PAYLOAD;
        }

        String contentType = payload.getStringExtra("CONTENT_TYPE");
        if (contentType == null || contentType.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Content type is not specified, not sending card event");
            }
            return CallResult.INCOMPLETE_PAYLOAD;
        }

        String eventContent = payload.getStringExtra("EVENT_CONTENT");
        if (eventContent == null || eventContent.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Event content is not specified, not sending card event");
            }
            return CallResult.INCOMPLETE_PAYLOAD;
        }

        EventPayload eventPayload = EventPayload.builder().contentType(contentType).content(eventContent).build();
        return consumerApiClient.sendEvent(Event.CARD_EVENT, producerIds, eventPayload);
    }

    /**
     * A null payload counts as not empty, so a true result always comes with a non-null payload.
     */
    private boolean isProducerIdsEmpty(Intent payload) {
        if (payload == null) return false;
        List<String> producerIds = payload.getStringArrayListExtra("PRODUCER_IDS");
        return producerIds == null || !(producerIds.size() > 0);
    }

    /**
     * Account is no longer registered, clean up any resources for this account. Return the result
     * of the ADM deregistration request.
     * @return result of the ADM deregistration request
     */
    private CallResult handleAccountCleanup() throws Exception {
        // Runs these steps in order, and an exception skips the rest: ADM unregister, delete all
        // cards, clear local state, cancel pending retry jobs. Only the ADM result is returned.
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Cleaning up account info and deleting cards");
        }
        CallResult callResult = admClient.startUnregister();
        cardProducerClient.deleteAll();
        consumerState.clearLocalState();
        NetworkRetryJobService.cancelPendingJobs(appContext);
        return callResult;
    }

    /**
     * Schedule CardProducer e.g. start a periodic sync job. If context is null, it won't be started.
     */
    public void schedulePeriodicSync() {
        // appContext is null when the constructor's context gave no application context; in that
        // case nothing is scheduled.
        if (appContext != null) {
            schedulePeriodicSync(appContext);
        }
    }

    void schedulePeriodicSync(Context context) {
        // Runs off the caller's thread at background priority. It schedules the periodic sync job
        // and then calls removePeriodicSync for the provider authority string.
        new PrioritizedThread(new Runnable() {
            @Override
            public void run() {
                PeriodicSyncScheduler periodicSyncScheduler = new PeriodicSyncScheduler(context);
                periodicSyncScheduler.schedule();
                PeriodicSyncUtils.removePeriodicSync("com.amazon.firecard.deviceclient.provider");
            }
        }, Process.THREAD_PRIORITY_BACKGROUND).start();
    }

    /**
     * Each call returns a new random UUID string, which ties together all calls made for one sync.
     */
    String generateFreshEventId() {
        return UUID.randomUUID().toString();
    }

    /**
     * The structure of the consumer message in version 0
     * <pre>
     * {@code
     * {
     *     "eventId": "12345",
     *     "type": "SYNC_ALL",
     *     "producerIds": ""
     * }
     * }
     * </pre>
     */
    @SuppressWarnings("unused")
    private static class ConsumerMessage {
        /**
         * The id and type come from eventId and type; the payload is the producerIds extra in
         * version 0 or targetIds in version 1.
         */
        private final String eventId;
        private final String messageType;
        private final String messagePayload;
        private final String eventTrigger;


        /**
         * Version 0 messages carry no event trigger.
         */
        ConsumerMessage(String eventId, String messageType, String messagePayload) {
            this(eventId, messageType, messagePayload, null);
        }

        ConsumerMessage(String eventId, String messageType, String messagePayload, String eventTrigger){
            this.eventId = eventId;
            this.messageType = messageType;
            this.messagePayload = messagePayload;
            this.eventTrigger = eventTrigger;
        }


        public String getEventId() {
            return eventId;
        }

        public String getMessageType() {
            return messageType;
        }

        public String getMessagePayload() {
            return messagePayload;
        }

        public String getEventTrigger() {
            return eventTrigger;
        }

        /**
         * Version 1 data sits under key "1" of the versions JSON; its eventId and type are
         * required, while targetIds and triggerEvent are optional. Any of these falls back to the
         * eventId, type and producerIds extras: no versions extra, no "1" entry, malformed JSON,
         * or a missing required field (the NullPointerException from get). Example:
         * {"1":{"eventId":"e1","type":"SYNC_ALL"}} gives id e1, type SYNC_ALL, and null payload
         * and trigger.
         */
        static ConsumerMessage parse(Intent payload) {
            String versionsJson = payload.getStringExtra("versions");
            if (versionsJson == null) {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, "Versions extra is either empty or version not available. Falling back to version 0.");
                }
                return new ConsumerMessage(
                    payload.getStringExtra("eventId"),
                    payload.getStringExtra("type"),
                    payload.getStringExtra("producerIds")
                );
            }
            try {
                JsonNode versions = SharedObjectMapper.instance().readTree(versionsJson);
                JsonNode dataNode = versions.get(String.valueOf(1));
                if (dataNode != null) {
                    JsonNode targetIds = dataNode.get("targetIds");
                    JsonNode eventTrigger = dataNode.get("triggerEvent");
                    return new ConsumerMessage(
                            dataNode.get("eventId").asText(),
                            dataNode.get("type").asText(),
                            targetIds == null
                                    ? null
                                    : targetIds.asText(),
                            eventTrigger == null
                                    ? null
                                    : eventTrigger.asText());
                }

                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, String.format(Locale.US, "Supported version %d data missing in versions data. Falling back to version 0 data.", 1));
                }
            } catch (IOException|NullPointerException e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, String.format("Could not deserialize event versions extra %s. Falling back to version 0 data.", versionsJson), e);
                }
            }
            return new ConsumerMessage(
                payload.getStringExtra("eventId"),
                payload.getStringExtra("type"),
                payload.getStringExtra("producerIds")
            );
        }
    }

    /**
     * Each constant carries a JobServices.Reason. ACCOUNT_REMOVED, ADM_UNREGISTERED and
     * INCONSISTENT_REGISTER_STATE have none, so getJobReason returns null for them.
     */
    public enum Event {
        REFRESH_CARDS(JobServices.Reason.REFRESH_CARDS),
        GLOBAL_SYNC(JobServices.Reason.GLOBAL_SYNC),
        ACCOUNT_ADDED(JobServices.Reason.ACCOUNT_ADDED),
        ACCOUNT_REMOVED,
        LOCALE_CHANGED(JobServices.Reason.LOCALE_CHANGED),
        COR_PFM_CHANGED(JobServices.Reason.COR_PFM_CHANGED),
        CUSTOM_CONTEXT_CHANGED(JobServices.Reason.CUSTOM_CONTEXT_CHANGED),
        ADM_REGISTERED(JobServices.Reason.ADM_REGISTERED),
        ADM_UNREGISTERED,
        ADM_MESSAGE(JobServices.Reason.ADM_MESSAGE),
        PERIODIC_SYNC(JobServices.Reason.PERIODIC_SYNC),
        INCONSISTENT_REGISTER_STATE,
        HEARTBEAT_SYNC(JobServices.Reason.HEARTBEAT_SYNC),
        CARD_EVENT(JobServices.Reason.CARD_EVENT),
        REFRESH_TARGET(JobServices.Reason.REFRESH_TARGET),
        CLIENT_CONFIG_INITIALIZED(JobServices.Reason.CLIENT_CONFIG_INITIALIZED),
        TARGET_HEARTBEAT_SYNC(JobServices.Reason.TARGET_HEARTBEAT_SYNC);

        private final JobServices.Reason jobReason;

        Event(JobServices.Reason jobReason) {
            this.jobReason = jobReason;
        }

        Event() {
            this(null);
        }

        public JobServices.Reason getJobReason() {
            return jobReason;
        }

        /**
         * Events that skip the registration consistency check in handleEvent.
         */
        static EnumSet<Event> REGISTRATION_EVENTS =
                EnumSet.of(ACCOUNT_ADDED, ACCOUNT_REMOVED, ADM_REGISTERED, ADM_UNREGISTERED);

        /**
         * Events whose consumer state is saved locally when unmetered connectivity is missing.
         */
        static EnumSet<Event> CONSUMER_STATE_RELATED_EVENTS =
                EnumSet.of(LOCALE_CHANGED, COR_PFM_CHANGED, ADM_REGISTERED, ADM_UNREGISTERED, CUSTOM_CONTEXT_CHANGED, CLIENT_CONFIG_INITIALIZED);
    }

    /**
     * Returns the shared singleton rather than a new instance.
     */
    @SuppressWarnings("unused")
    public static final class SingletonFactory implements Factory {
        @Override
        public CardProducer create(Context appContext) {
            return CardProducer.getInstance(appContext);
        }
    }
}
