/*
 * Coordinates recommendation syncing and card publishing for a fixed set of deck types, as a
 * process-wide singleton that getInstance builds once. The producers map's key set defines the
 * supported decks, and every sync path checks a deck against it first. Event handlers funnel into
 * shared steps: invalidateDeck clears a deck's last sync time, refreshDeck asks the producer to
 * refresh and updates retry state, and the producer then pushes cards at once or on idle. Remote
 * configuration syncs go through a list of configuration and callback pairs, whose modification
 * callback reschedules the periodic sync jobs.
 */
package com.amazon.firelauncher.reccardproducer.cards;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.JobSchedulerUtil;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firelauncher.cardproducer.utils.PreferenceUtils;
import com.amazon.firelauncher.cardproducer.utils.account.UserInfo;
import com.amazon.firelauncher.cardproducer.utils.account.UserInfoProvider;
import com.amazon.firelauncher.reccardproducer.DefaultQueryResults;
import com.amazon.firelauncher.reccardproducer.LauncherRecommendationsManager;
import com.amazon.firelauncher.reccardproducer.QueryResult;
import com.amazon.firelauncher.reccardproducer.RecommendationsManagerProvider;
import com.amazon.firelauncher.reccardproducer.arcus.ArcusRemoteConfiguration;
import com.amazon.firelauncher.reccardproducer.arcus.ArcusSyncCallback;
import com.amazon.firelauncher.reccardproducer.arcus.DeregisteringSyncCallback;
import com.amazon.firelauncher.reccardproducer.arcus.RemoteConfiguration;
import com.amazon.firelauncher.reccardproducer.decks.DeckInfo;
import com.amazon.firelauncher.reccardproducer.decks.LauncherRecommendationsDeckInfos;
import com.amazon.firelauncher.reccardproducer.decks.PeriodicSyncDeckInfo;
import com.amazon.firelauncher.reccardproducer.decks.RecommendationsDeck;
import com.amazon.firelauncher.reccardproducer.job.BaseJobService;
import com.amazon.firelauncher.reccardproducer.job.DefaultJobFactory;
import com.amazon.firelauncher.reccardproducer.job.JobFactory;
import com.amazon.firelauncher.reccardproducer.job.JobId;
import com.amazon.firelauncher.reccardproducer.job.JobIds;
import com.amazon.firelauncher.reccardproducer.pablo.CachedFeatureState;
import com.amazon.firelauncher.reccardproducer.pablo.LauncherUpNextState;
import com.amazon.firelauncher.reccardproducer.settings.keys.TabSuppressionKey;
import com.amazon.firelauncher.reccardproducer.settings.keys.TabSuppressionNamespaceKey;
import com.amazon.firelauncher.reccardproducer.settings.keys.appconfigs.ArcusConfigId;
import com.amazon.firelauncher.reccardproducer.settings.settings_store.ArcusSettingsStore;
import com.amazon.firelauncher.reccardproducer.utils.Metrics;
import com.amazon.firelauncher.reccardproducer.utils.NetworkUtils;
import com.amazon.firelauncher.reccardproducer.utils.RetryTracker;
import com.amazon.firelauncher.reccardproducer.utils.TimeProvider;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.kindle.p13n.model.CustomerContext;
import com.amazon.kindle.p13n.model.Feedback;
import com.amazon.kindle.p13n.model.RecommendationsContext;
import com.amazon.kindle.p13n.model.RecommendationsWidgetGroup;
import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The coordinator class that manages all recommendations related logic.
 */
public class RecommendationsController {
    private static final String TAG = FireLog.getTag(RecommendationsController.class);

    /**
     * Singleton reference, null until getInstance(Context, WeblabController) builds it or
     * setInstance assigns it; reads and the lazy build hold the class lock.
     */
    private static RecommendationsController INSTANCE = null;

    /**
     * Per-deck sync metadata such as last sync time, sync period and id; syncRecsPushCardsIfStale
     * reads it to judge staleness and invalidateDeck clears the last sync time here.
     */
    private final LauncherRecommendationsDeckInfos deckInfos;

    /**
     * Shared preferences file holding the cold-start UP_NEXT flag; the same name is also passed to
     * the EMPTY_LIBRARY RetryTracker.
     */
    public static final String RECS_PREFS = "recs_prefs";

    private final Context context;
    private final UserInfoProvider userInfoProvider;
    private final LauncherRecommendationsManager recManager;
    private final JobFactory jobFactory;
    /**
     * Active producers keyed by deck type; its key set is the supported-deck set checked by
     * verifySupportedDeckType, and every sync, push and clear loop iterates it.
     */
    private final Map<
            LauncherRecommendationsDeckInfos.DeckType, RecommendationsCardProducer> producers;
    /**
     * Producers for deck types that are not supported; only schedulePeriodicSync reads it, to
     * cancel a periodic job and clear that producer's cards.
     */
    private final Map<
            LauncherRecommendationsDeckInfos.DeckType, RecommendationsCardProducer
            > deprecatedProducers;
    private final MetricReporter metricReporter;
    /**
     * Only deck types present here get failure retries in evaluateRetry; as built by getInstance
     * that is just EMPTY_LIBRARY.
     */
    private final Map<LauncherRecommendationsDeckInfos.DeckType, RetryTracker> retryTrackers;
    /**
     * Same instance every DeliveriesStateAwareCardProducer from getInstance receives; evaluate()
     * is called before forced syncs and card refreshes.
     */
    private final CachedFeatureState launcherUpNextState;
    final JobScheduler jobScheduler;

    /**
     * Pairs a remote configuration with the callback that syncArcusRemoteSettings registers on it
     * just before each sync.
     */
    private static final class RemoteConfigurationInfo {
        private final RemoteConfiguration remoteConfiguration;
        private final ConfigurationSyncCallback callback;

        RemoteConfigurationInfo(RemoteConfiguration remoteConfiguration, ConfigurationSyncCallback callback) {
            this.remoteConfiguration = remoteConfiguration;
            this.callback = callback;
        }
    }
    /**
     * Filled only by initializeCallbacks in the constructor, so it holds at most one entry, the
     * CMS config, and stays empty if that config's name does not match.
     */
    private final List<RemoteConfigurationInfo> remoteConfigurations = new ArrayList<>();

    /**
     * Stores the collaborators as given, so the maps are kept by reference and the supported deck
     * set is whatever the caller passes in.
     */
    RecommendationsController(Context context,
                              LauncherRecommendationsDeckInfos deckInfos,
                              RemoteConfiguration cmsConfig,
                              Map<LauncherRecommendationsDeckInfos.DeckType, RecommendationsCardProducer> producers,
                              Map<LauncherRecommendationsDeckInfos.DeckType, RecommendationsCardProducer> deprecatedProducers,
                              UserInfoProvider userInfoProvider,
                              LauncherRecommendationsManager recManager,
                              JobFactory jobFactory,
                              MetricReporter metricReporter,
                              JobScheduler jobScheduler,
                              Map<LauncherRecommendationsDeckInfos.DeckType, RetryTracker> retryTrackers,
                              CachedFeatureState launcherUpNextState) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Initializing RecommendationsController");
        }

        this.producers = producers;
        this.deprecatedProducers = deprecatedProducers;
        this.context = context;
        this.deckInfos = deckInfos;
        this.userInfoProvider = userInfoProvider;
        this.recManager = recManager;
        this.jobFactory = jobFactory;
        this.metricReporter = metricReporter;
        this.jobScheduler = jobScheduler;
        this.retryTrackers = retryTrackers;
        this.launcherUpNextState = launcherUpNextState;

        // The callback built here captures this instance and, when fired, calls
        // schedulePeriodicSync, which reads producers, deprecatedProducers and jobFactory.
        initializeCallbacks(cmsConfig);
    }

    /**
     * @return The already created instance of {@link RecommendationsController} or null if
     * {@link RecommendationsController#getInstance(Context, WeblabController)} has not been
     * called.
     */
    public static synchronized RecommendationsController getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the singleton instance of {@link RecommendationsController}. This is thread safe.
     */
    public static synchronized RecommendationsController getInstance(final Context context,
                                                                     final WeblabController weblabController) {
        // Later calls return the first instance and ignore the new context and weblab controller;
        // the weblab controller is not used in the build below either.
        if(INSTANCE != null) {
            return INSTANCE;
        }

        final Context appContext = context.getApplicationContext();
        // One CMS remote configuration is shared by the deck settings store, the job factory,
        // every producer and the controller's own callback list.
        final RemoteConfiguration cmsConfig = new ArcusRemoteConfiguration(
                appContext, ArcusConfigId.CMS
        );
        final LauncherRecommendationsDeckInfos deckInfos = new LauncherRecommendationsDeckInfos(
                context, new ArcusSettingsStore(cmsConfig)
        );
        final JobFactory jobFactory = DefaultJobFactory.create(context, deckInfos, cmsConfig);
        // This ArcusSyncCallback is registered directly; the controller's
        // DeregisteringSyncCallback is registered later, each time syncArcusRemoteSettings runs.
        cmsConfig.registerCallback(new ArcusSyncCallback(context, ArcusConfigId.CMS, jobFactory));

        final UserInfoProvider userInfoProvider = UserInfoProvider.createInstance(appContext);

        final LauncherRecommendationsManager recManager =
                RecommendationsManagerProvider.getInstance(appContext);

        final LauncherUpNextState launcherUpNextState = LauncherUpNextState.create(context);

        // An initialization failure is logged and construction continues, so the controller is
        // still built when the CMS config cannot initialize.
        try {
            cmsConfig.initialize();
        } catch (Exception e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Unable to initialize CMS Arcus remote configuration", e);
            }
        }

        // Supported decks are EMPTY_LIBRARY and UP_NEXT, each a default producer wrapped in a
        // DeliveriesStateAwareCardProducer sharing launcherUpNextState; the double-brace
        // initializer creates an anonymous HashMap subclass.
        final Map<LauncherRecommendationsDeckInfos.DeckType, RecommendationsCardProducer> cardProducers
                = new HashMap<LauncherRecommendationsDeckInfos.DeckType, RecommendationsCardProducer>() {{

            final LauncherRecommendationsDeckInfos.DeckType
                    deckTypeEmptyLibrary
                    = LauncherRecommendationsDeckInfos.DeckType.EMPTY_LIBRARY;
            put(deckTypeEmptyLibrary,
                    new DeliveriesStateAwareCardProducer(
                            appContext, launcherUpNextState,
                            DefaultRecommendationsCardProducer.createRecCardProducer(
                                    appContext, deckInfos, deckTypeEmptyLibrary,
                                    cmsConfig, userInfoProvider, recManager, jobFactory
                            ),
                            deckTypeEmptyLibrary
                    )
            );

            final LauncherRecommendationsDeckInfos.DeckType
                    deckTypeUpNext
                    = LauncherRecommendationsDeckInfos.DeckType.UP_NEXT;
            put(deckTypeUpNext,
                    new DeliveriesStateAwareCardProducer(
                            appContext, launcherUpNextState,
                            DefaultRecommendationsCardProducer.createRecCardProducer(
                                    appContext, deckInfos, deckTypeUpNext,
                                    cmsConfig, userInfoProvider, recManager, jobFactory
                            ),
                            deckTypeUpNext
                    )
            );
        }};

        // CONTENT_CHANNELS is built the same way but placed only in the deprecated map, so it is
        // not a supported deck and schedulePeriodicSync only cancels its job and clears its cards.
        final Map<LauncherRecommendationsDeckInfos.DeckType, RecommendationsCardProducer> deprecatedCardProducers
                = new HashMap<LauncherRecommendationsDeckInfos.DeckType, RecommendationsCardProducer>() {{

            final LauncherRecommendationsDeckInfos.DeckType
                    deckTypeContentChannels
                    = LauncherRecommendationsDeckInfos.DeckType.CONTENT_CHANNELS;
            put(deckTypeContentChannels,
                new DeliveriesStateAwareCardProducer(
                    appContext, launcherUpNextState,
                    DefaultRecommendationsCardProducer.createRecCardProducer(
                            appContext, deckInfos, deckTypeContentChannels,
                            cmsConfig, userInfoProvider, recManager, jobFactory
                    ),
                    deckTypeContentChannels
                )
            );
        }};

        // Only EMPTY_LIBRARY gets a retry tracker, keyed "emptyLibraryRetry" in RECS_PREFS with
        // the argument 1; UP_NEXT failures never schedule a retry.
        final Map<LauncherRecommendationsDeckInfos.DeckType, RetryTracker> retryTrackers
                = new HashMap<LauncherRecommendationsDeckInfos.DeckType, RetryTracker>() {{
            put(LauncherRecommendationsDeckInfos.DeckType.EMPTY_LIBRARY,
                    new RetryTracker(context, RECS_PREFS, "emptyLibraryRetry", 1));
        }};

        // Assigned before returning, so the synchronized check above hands this instance to every
        // later caller.
        INSTANCE = new RecommendationsController(
                appContext, deckInfos, cmsConfig,
                cardProducers, deprecatedCardProducers, userInfoProvider, recManager,
                jobFactory,
                MetricReporterProvider.getMetricReporter(context),
                JobSchedulerUtil.getJobScheduler(appContext), retryTrackers,
                launcherUpNextState
        );

        return INSTANCE;
    }

    /**
     * Register remote configuration callbacks for any remote configs which could trigger any rec
     * synchronization operations.
     *
     * @param cmsConfig The CMS RemoteConfiguration object to register callbacks for.
     */
    private void initializeCallbacks(final RemoteConfiguration cmsConfig) {
        // Built once and captured by the callback below, so each modification logs the config name
        // without reformatting.
        final String message = String.format("Handle remote settings change for config %s", cmsConfig.name());
        final String cmsName = cmsConfig.name();

        // Only a config whose name equals the CMS readable id gets a callback pair; any other name
        // goes to warnOrDie and nothing is added.
        if(cmsName.equals(ArcusConfigId.CMS.readableId())) {
            this.remoteConfigurations.add(
                    new RemoteConfigurationInfo(cmsConfig, new DeregisteringSyncCallback(cmsConfig) {
                        @Override
                        public void onConfigurationModified(final Configuration configuration) {
                            if (FireLog.isLoggable(TAG, Log.INFO)) {
                                FireLog.i(TAG, message);
                            }

                            // The superclass handling runs first, then schedulePeriodicSync
                            // re-evaluates which periodic jobs to schedule or cancel.
                            super.onConfigurationModified(configuration);
                            RecommendationsController.this.schedulePeriodicSync();
                        }
                    }));
        } else {
            RuntimeUtils.warnOrDie(TAG, String.format("Unexpected config name %s", cmsName));
        }
    }

    /**
     * Handle user registration change
     */
    public void handleUserRegistrationChange(final boolean isRegistered) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Handle user registration changed. State = "
                    + (isRegistered ? "Registered" : "Unregistered"));
        }

        // Clear data for previous user.
        final UserInfo previousUser = userInfoProvider.getPreviousUser();
        // Data is cleared only for a previous user with a directed id; a failure is logged and
        // does not stop the user refresh and resync below.
        if (previousUser.getDirectedId() != null) {
            try {
                recManager.clearUserData(RecommendationsDeck.userToCustomerContext(previousUser));
            } catch (Exception e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, String.format("Unable to clear rec data for user %s", previousUser), e);
                }
            }
        }

        // Refresh the current user.
        userInfoProvider.invalidate(context);

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Current user: " + userInfoProvider.getUser() + ". Previous user: " +
                    userInfoProvider.getPreviousUser());
        }

        // Sync new user.
        if (isRegistered) {
            // Registered: each producer that allows it clears, refreshes and pushes. Unregistered:
            // every active producer only clears its cards, with no refresh.
            clearAndSync("USER_REGISTRATION_CHANGE");
        } else {
            clearAllCards();
        }
    }

    /**
     * Handle CorPfm updates
     */
    public void handleCORPFMChange() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Handle CorPfm changed");
        }
        // Clears every supported deck's last sync time first, so the refresh inside clearAndSync
        // runs against decks with no recorded sync time.
        invalidateAllDecks();
        clearAndSync("COR_PFM_CHANGE");
    }

    /**
     * Handle Sync now. Invalidate decks and sync all cards
     */
    public void handleSync() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Handle sync");
        }
        invalidateAllDecks();
        clearAndSync("GLOBAL_SYNC");
        // Unlike the other change handlers, a global sync also syncs remote settings, which
        // schedules a retry job instead when there is no network.
        syncArcusRemoteSettings("GLOBAL_SYNC");
    }

    /**
     * Handle Locale update
     */
    public void handleLocaleChange() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Handle locale changed");
        }
        invalidateAllDecks();
        clearAndSync("LOCALE_CHANGE");
    }

    /**
     * Sync all provided decks if the conditions for a sync are met.
     * Push cards for successfully updated decks immediately if the content is too stale otherwise
     * schedule a push on next device idle.
     *
     * @param updateDecks  Boolean that says whether the decks should be invalidated first
     * @param triggerType  Trigger
     * @param decks        DecksTypes to update
     * @return true if the sync was successful, false otherwise
     */
    public boolean syncRecsPushCardsIfStale(
            final boolean updateDecks,
            final String triggerType,
            final LauncherRecommendationsDeckInfos.DeckType... decks) {

        // Starts true and is ANDed with each deck's refresh result, so one failed deck makes the
        // result false; with no decks passed it stays true.
        boolean allDecksSynced = true;
        for (LauncherRecommendationsDeckInfos.DeckType deck : decks) {
            verifySupportedDeckType(deck);

            PeriodicSyncDeckInfo periodicSyncDeckInfo = deckInfos.getDeckInfo(deck);

            final String deckId = periodicSyncDeckInfo.getDeckType().name();
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Handle update recommendations for deck: " + deckId);
            }

            // Read before invalidateDeck clears it, so staleness is judged against the sync time
            // as it stood before this call.
            long lastSyncTime = periodicSyncDeckInfo.getLastSyncTime();
            if (updateDecks) {
                invalidateDeck(deck);
            }

            boolean refreshSuccess = refreshDeck(triggerType, deck);

            RecommendationsCardProducer recCardsProducer = getProducer(deck);
            if (refreshSuccess) {
                //  Push immediately if the content is older than twice the periodic sync period
                long delta = TimeProvider.getCurrentTimeMillis() - lastSyncTime;
                // The cast makes the doubling use long arithmetic. Example: with a sync period of
                // 21,600,000 ms (6 hours), content last synced 13 hours ago is pushed now, while
                // content synced 10 hours ago waits for the next idle push.
                if (delta >
                        2 * (long) periodicSyncDeckInfo.getSyncPeriod().value()) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, String.format("Content is too stale, pushing %s cards", deckId));
                    }

                    Metrics.recordMetric(metricReporter, new EventMetric("RecsProducer", "CARD_PUSH")
                            .addTrigger("CONTENT_TOO_STALE")
                            .addTarget(deckId), TAG);
                    recCardsProducer.pushCards();
                } else {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, String.format("Content is not too stale. Pushing %s cards on next device idle",
                                periodicSyncDeckInfo.getId()));
                    }

                    recCardsProducer.scheduleIdleCardPush();
                }
            }

            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("syncRecsPushCardsIfStale for %s isSuccess = %s",
                        deckId, refreshSuccess));
            }

            allDecksSynced &= refreshSuccess;
        }
        return allDecksSynced;
    }

    /**
     * Handle the user's feedback
     *
     * @return true if the feedback is successfully uploaded, false otherwise
     */
    public boolean handleRecFeedback(final String asin, final Feedback.FeedbackType reason) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Handle rec feedback");
        }
        final UserInfo user = userInfoProvider.getUser();

        // No feedback for demo mode.
        if (user.isDemoModeUser(context)) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("User %s is in demo mode, not sending rec feedback", user));
            }
            return false;
        }

        boolean isSuccess;
        try {
            // Wraps the one feedback item in an immutable singleton set, the form submitFeedback
            // takes.
            final Set<Feedback> feedback =
                    Collections.singleton(new Feedback(reason, true, asin));

            final CustomerContext customerContext = RecommendationsDeck.userToCustomerContext(user);
            final Map<RecommendationsContext, RecommendationsWidgetGroup> feedbackResp  =
                    recManager.submitFeedback(feedback, customerContext);

            //  Update all rec decks
            for (final RecommendationsCardProducer recCardsProducer : producers.values()) {
                // Every active producer receives the same response map, and producers are updated
                // before the upload sync below runs.
                recCardsProducer.handleRecFeedback(feedbackResp);
            }

            // Make sure we upload anything we enqueue in the feedback call above.
            QueryResult result = recManager.sync();

            // The metric carries the sync status, plus the reasons joined with ':' when present,
            // so reasons A and B become "A:B".
            EventMetric em = new EventMetric("RecsProducer", "UPLOAD_REC_FEEDBACK")
                    .addTrigger("USER_FEEDBACK_SUBMITTED")
                    .addStatus(result.getStatus().toString());

            if (result.getReasons() != null) {
                em.addReason(TextUtils.join(":", result.getReasons()));
            }

            Metrics.recordMetric(metricReporter, em, TAG);
            // Success means only that the upload sync returned SUCCESSFUL; an exception from
            // submission, producer updates or the sync returns false from the catch below.
            isSuccess = result.getStatus() == QueryResult.Status.SUCCESSFUL;

            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "handleRecFeedback success = " + isSuccess);
            }

            if (!isSuccess && FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Unable to upload feedback. handleRecFeedback failed.");
            }
            return isSuccess;
        } catch (Exception e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, String.format("Unable to handle feedback %s for user %s of asin %s",
                        reason, user, RuntimeUtils.obscure(asin)), e);
            }
            return false;
        }
    }

    /**
     * Schedules a REFRESH_RECS job with reason UPSELL_TAPPED for the deck instead of refreshing
     * inline; the deck is not checked against the supported set here.
     */
    public void handleUpsellTappedNotification(final LauncherRecommendationsDeckInfos.DeckType deck) {
        final JobId jobId = JobIds.getInstance()
                .getJobId(JobId.JobAction.REFRESH_RECS, JobId.JobReason.UPSELL_TAPPED, deck);
        jobFactory.getJob(jobId, null).schedule();
    }

    /**
     * Update preference with new tab suppression value, then clear and resync all decks
     */
    public void handleTabSuppressionSettingsUpdated(final String updateValue) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Handle sync tab suppression");
        }

        // The new value is committed before invalidation and resync, so it is already stored when
        // the decks refresh.
        PreferenceUtils.commit(context.getSharedPreferences(
                new TabSuppressionNamespaceKey().value(),
                Context.MODE_PRIVATE)
                .edit()
                .putString(new TabSuppressionKey().value(), updateValue));

        invalidateAllDecks();
        clearAndSync("TAB_SUPPRESSIONS_UPDATE");
    }

    /** Handle the periodic sync for the deck and kick off a rec sync for that deck */
    public void handlePeriodicSync(
            final JobId.JobReason jobReason,
            final LauncherRecommendationsDeckInfos.DeckType... deckTypes) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Handling periodic sync of type " + jobReason + " and decks " + Arrays.toString(deckTypes));
        }

        // ARCUS_SYNC ignores deckTypes; REC_SYNC syncs each deck without invalidating it first;
        // any other reason goes to warnOrDie.
        switch (jobReason) {
            case ARCUS_SYNC:
                syncArcusRemoteSettings("PERIODIC_SYNC");
                break;
            case REC_SYNC:
                for (LauncherRecommendationsDeckInfos.DeckType deckType : deckTypes) {
                    verifySupportedDeckType(deckType);
                    // Called once per deck; the returned success flag is not used here.
                    syncRecsPushCardsIfStale(false, "PERIODIC_SYNC", deckType);
                }
                break;
            default:
                RuntimeUtils.warnOrDie(TAG,
                        String.format("Type %s is not a recognized periodic sync type", jobReason));
        }
    }

    public void handleHostColdStart() {
        // Job scheduling runs on every cold start, while the forced UP_NEXT sync below runs only
        // until the preference flag is set.
        schedulePeriodicSync();
        scheduleDeferredNetworkJobs();
        SharedPreferences recsPrefs =
                context.getSharedPreferences(
                        RECS_PREFS, Context.MODE_PRIVATE);
        // The flag is written only after forceSyncAndPushCards returns, so if that call throws the
        // flag stays false and the forced sync is tried again on the next cold start.
        if (!recsPrefs.getBoolean(
                "SYNCED_UP_NEXT_RECS_DURING_BETA", false)) {
            forceSyncAndPushCards("FIRST_CONSOLIDATED_REC_SYNC",
                    LauncherRecommendationsDeckInfos.DeckType.UP_NEXT);
            PreferenceUtils.commit(recsPrefs
                    .edit()
                    .putBoolean(
                            "SYNCED_UP_NEXT_RECS_DURING_BETA",
                            true));
        }
    }

    public void schedulePeriodicSync() {
        // Decides per PERIODIC_SYNC job from the deck types that job covers.
        for (final JobId jobId : JobIds.getInstance().getJobIds(JobId.JobAction.PERIODIC_SYNC)) {
            boolean optedIn = true;
            RecommendationsCardProducer producerToCleanUp = null;
            // A job is opted in only if all its deck types are supported; if several are
            // deprecated, the last one seen becomes the producer to clean up.
            for (final LauncherRecommendationsDeckInfos.DeckType deckTypeForJob : jobId.getDeckTypes()) {
                if(!getSupportedDeckTypes().contains(deckTypeForJob)) {
                    optedIn = false;
                }
                if (deprecatedProducers.keySet().contains(deckTypeForJob)) {
                    producerToCleanUp = deprecatedProducers.get(deckTypeForJob);
                }
            }
            // Example: a job covering only CONTENT_CHANNELS is not opted in and has a deprecated
            // producer, so it is cancelled and its cards cleared; a job whose deck is neither
            // supported nor deprecated is neither scheduled nor cancelled.
            if (optedIn) {
                jobFactory.getJob(jobId, null).schedule();
            } else if (producerToCleanUp != null) {
                jobFactory.getJob(jobId, null).cancel();
                producerToCleanUp.clearCards();
            }
        }
    }

    /**
     * Schedules the CHECK_NETWORK job with reason STARTUP; handleHostColdStart calls it after
     * scheduling the periodic syncs.
     */
    void scheduleDeferredNetworkJobs() {
        final JobId jobId = JobIds.getInstance()
                .getJobId(JobId.JobAction.CHECK_NETWORK, JobId.JobReason.STARTUP);
        jobFactory.getJob(jobId, null).schedule();
    }

    public void forceSyncAndPushCards(
            final String triggerType,
            final LauncherRecommendationsDeckInfos.DeckType... decks) {

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Forcing refresh recommendations for decks %s for reason %s",
                    Arrays.toString(decks), triggerType));
        }

        // Evaluated once, before any deck is refreshed or pushed.
        launcherUpNextState.evaluate();
        for (final LauncherRecommendationsDeckInfos.DeckType deckType : decks) {
            verifySupportedDeckType(deckType);
            final RecommendationsCardProducer recCardsProducer = getProducer(deckType);

            // Unlike syncRecsPushCardsIfStale, the deck is always invalidated and cards are pushed
            // right after a successful refresh, with no staleness check or idle scheduling.
            invalidateDeck(deckType);
            boolean refreshed = refreshDeck(triggerType, deckType);
            if (refreshed) {
                recCardsProducer.pushCards();
            }
        }
    }

    public void refreshCards(String producerId) {
        // A null producerId means all producers; a non-null id matching no active producer returns
        // early without evaluating the up-next state.
        if (producerId != null && !isRecsCardProducer(producerId)) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Producer not a recs cards producer, ignoring refresh cards");
            }
            return;
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Refresh cards for producer %s", producerId));
        }

        launcherUpNextState.evaluate();
        for (final RecommendationsCardProducer producer : producers.values()) {
            // Ids are compared with equals, so each producer whose id matches is pushed.
            if (producerId == null || producer.getProducerId().equals(producerId)) {
                producer.pushCards();
            }
        }
    }

    public void handleScheduledPushCards(
            final BaseJobService.ActiveJob activeJob,
            final LauncherRecommendationsDeckInfos.DeckType... deckTypes) {
        // Each deck's producer receives the running job; an unsupported deck throws before its
        // push, leaving later decks unpushed.
        for (final LauncherRecommendationsDeckInfos.DeckType deckType : deckTypes) {
            verifySupportedDeckType(deckType);
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Performed scheduled card push for %s ",
                        deckType));
            }
            final RecommendationsCardProducer recCardsProducer = getProducer(deckType);
            recCardsProducer.pushCards(activeJob);
        }
    }

    /**
     * Synchronized on the controller, so two clear-and-sync passes never interleave; the other
     * methods take no lock and can run alongside it.
     */
    private synchronized void clearAndSync(String triggerType) {
        for (LauncherRecommendationsDeckInfos.DeckType recsDeckType : producers.keySet()) {
            DeckInfo deckInfo = deckInfos.getDeckInfo(recsDeckType);
            RecommendationsCardProducer cardProducer = getProducer(recsDeckType);

            // A producer that refuses clear-and-sync keeps its cards; only a FETCH_RECS metric
            // built from an aborted CLEAR_AND_SYNC_THROTTLE result is recorded.
            if (cardProducer.allowsClearAndSync()) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Clearing and syncing deck: " + deckInfo.getId());
                }

                cardProducer.clearCards();
                // The refresh result is not checked, so cards are pushed even after a failed
                // refresh, though a failure still goes through evaluateRetry.
                refreshDeck(triggerType, recsDeckType);
                cardProducer.pushCards();
            } else {
                QueryResult result = DefaultQueryResults.aborted("CLEAR_AND_SYNC_THROTTLE");
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Not performing clear and sync of cards for producer " + recsDeckType);
                }

                EventMetric em = new EventMetric("RecsProducer", "FETCH_RECS")
                        .addTrigger(triggerType)
                        .addStatus(result.getStatus().toString())
                        .addTarget(deckInfo.getId());

                if (result.getReasons() != null) {
                    em.addReason(TextUtils.join(":", result.getReasons()));
                }

                Metrics.recordMetric(metricReporter, em, TAG);
            }
        }
    }

    private void clearAllCards() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Clearing all cards and asin-sourced contexts");
        }
        // Covers active producers only; deprecated producers keep their cards here.
        for (RecommendationsCardProducer cardProducer : producers.values()) {
            cardProducer.clearCards();
        }
    }

    private void invalidateDeck(LauncherRecommendationsDeckInfos.DeckType deck) {
        // Clears only the stored last sync time; cards and recommendation data are untouched.
        deckInfos.getDeckInfo(deck).clearLastSyncTime();
    }

    private void invalidateAllDecks() {
        // Iterates supported decks only, so deprecated decks keep their sync times.
        for (LauncherRecommendationsDeckInfos.DeckType deck : producers.keySet()) {
            invalidateDeck(deck);
        }
    }

    /**
     * Iterate over the given decks and ask their producers to refresh recs if needed.
     *
     * Schedules a job retry if the attempt was not successful.
     *
     * @return boolean indicating if all the attempted syncs were successful
     */
    private boolean refreshDeck(String triggerType, LauncherRecommendationsDeckInfos.DeckType... deckTypes) {
        // Each deck is refreshed even after an earlier failure, because the AND below is evaluated
        // after the refresh call; the result is true only if all returned SUCCESSFUL, and true
        // when no decks are given.
        boolean isSuccessful = true;
        for (LauncherRecommendationsDeckInfos.DeckType deckType : deckTypes) {
            RecommendationsCardProducer recCardsProducer = getProducer(deckType);

            QueryResult result = recCardsProducer.refreshRecsIfNeeded(triggerType);
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Attempted to refresh recs for deck %s: %s",
                        deckType, result));
            }
            // Retry bookkeeping runs for every result before success is folded in.
            evaluateRetry(triggerType, deckType, result);

            isSuccessful = isSuccessful && (result.getStatus() == QueryResult.Status.SUCCESSFUL);
        }

        return isSuccessful;
    }

    private void evaluateRetry(String triggerType, LauncherRecommendationsDeckInfos.DeckType deckType,
                               QueryResult result) {
        // Decks without a tracker never retry; the null check below only fires if the map holds
        // the key with a null value.
        if (!retryTrackers.keySet().contains(deckType)) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "DeckType is not tracked by retryTrackers, don't schedule a retry.");
            }
            return;
        }

        RetryTracker retryTracker = retryTrackers.get(deckType);

        if (retryTracker == null) {
            throw new IllegalStateException(String.format(
                    "No retry tracker created for producer %s", deckType));
        }

        // FAILED schedules one REFRESH_RECS job with reason REC_SYNC_FAILURE and counts it, unless
        // the tracker reports its maximum reached; SUCCESSFUL resets the count; any other status
        // leaves the count unchanged.
        switch (result.getStatus()) {
            case FAILED:
                if (retryTracker.attemptedMaxRetries()) {
                    return;
                }

                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format(
                            "Refresh failed for %s, scheduling job to retry again in 1 hour", deckType));
                }

                // schedule a retry job
                JobId jobId = JobIds.getInstance()
                        .getJobId(JobId.JobAction.REFRESH_RECS, JobId.JobReason.REC_SYNC_FAILURE, deckType);

                // Scheduled before the counter is incremented, so if scheduling throws the count
                // stays as it was.
                jobFactory.getJob(jobId, triggerType).schedule();
                retryTracker.incrementRetries();
                break;
            case SUCCESSFUL:
                retryTracker.resetCount();
                break;
            default:
                break;
        }
    }

    /**
     * Calls out to ArcusRemoteConfiguration#sync() for configs.
     *
     * @param triggerType Trigger recorded in the sync metrics
     */
    public void syncArcusRemoteSettings(final String triggerType) {
        // Without a network, abort and schedule a one-off retry job.
        if (NetworkUtils.getNetworkType(context).equals("NO_NETWORK")) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Wifi unavailable; aborting current arcus sync, and scheduling 1 off job");
            }
            final JobId retryJobId = JobIds.getInstance()
                    .getJobId(JobId.JobAction.RETRY_ARCUS_SYNC, JobId.JobReason.NO_WIFI);
            // Returns right after scheduling, so no config is synced and no ARCUS_SYNC metric is
            // recorded for this attempt.
            jobFactory.getJob(retryJobId, "NO_WIFI").schedule();
            return;
        } else {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Handle sync arcus");
            }
        }

        // Each config is handled on its own: an exception is logged with a FAILED metric and the
        // loop moves on.
        for (RemoteConfigurationInfo remoteConfigInfo : remoteConfigurations) {
            final String remoteName = remoteConfigInfo.remoteConfiguration.name();
            try {
                // Registering right before sync puts the callback in place when the sync reports a
                // modification; it is registered again on every call.
                remoteConfigInfo.remoteConfiguration.registerCallback(remoteConfigInfo.callback);
                remoteConfigInfo.remoteConfiguration.sync();

                // SUCCESSFUL here means only that sync() returned without throwing; the second
                // metric records the network type at that moment.
                Metrics.recordMetric(metricReporter, (new EventMetric("RecsProducer", "ARCUS_SYNC"))
                        .addTrigger(triggerType)
                        .addTarget(remoteName)
                        .addStatus(QueryResult.Status.SUCCESSFUL.toString()), TAG);

                Metrics.recordMetric(metricReporter, (new EventMetric("RecsProducer", "ARCUS_SYNC_NETWORK"))
                        .addTarget(remoteName)
                        .addStatus(NetworkUtils.getNetworkType(this.context)), TAG);
            } catch (Exception e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Unable to sync arcus", e);
                }
                Metrics.recordMetric(metricReporter, (new EventMetric("RecsProducer", "ARCUS_SYNC"))
                        .addTrigger(triggerType)
                        .addTarget(remoteName)
                        .addStatus(QueryResult.Status.FAILED.toString()), TAG);
            }
        }
    }

    private void verifySupportedDeckType(LauncherRecommendationsDeckInfos.DeckType deckType) {
        // Throws IllegalStateException rather than skipping, so callers looping over decks stop at
        // the first unsupported one.
        if (!getSupportedDeckTypes().contains(deckType)) {
            throw new IllegalStateException(String.format("Attempting to sync dec type %s, but this is not supported",
                    deckType));
        }
    }

    private Set<LauncherRecommendationsDeckInfos.DeckType> getSupportedDeckTypes() {
        // Returns the live key set view of producers, not a copy.
        return producers.keySet();
    }

    private RecommendationsCardProducer getProducer(LauncherRecommendationsDeckInfos.DeckType deckType) {
        // Support is checked first, then a supported key mapped to null is rejected, so callers
        // always get a non-null producer.
        verifySupportedDeckType(deckType);
        if(producers.get(deckType) == null) {
            throw new IllegalStateException(String.format("Card producer for deck %s is null", deckType));
        }
        return producers.get(deckType);
    }

    public Set<RemoteConfiguration> getRemoteConfigurations() {
        // Builds a new set of the configurations alone, without their callbacks; with the
        // constructor shown it has at most one element.
        final Set<RemoteConfiguration> remoteConfigurationSet = new HashSet<>(remoteConfigurations.size());
        for(RemoteConfigurationInfo remoteConfigInfo : this.remoteConfigurations) {
            remoteConfigurationSet.add(remoteConfigInfo.remoteConfiguration);
        }

        return remoteConfigurationSet;
    }

    private boolean isRecsCardProducer(String producerId) {
        // Linear scan over active producers by id; deprecated producers never match.
        for (RecommendationsCardProducer producer : producers.values()) {
            if (producer.getProducerId().equals(producerId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Executes the recommendations prune flow for the current user.
     */
    public void pruneRecommendationsIfNeeded() {
        try {
            final CustomerContext customerContext =
                    RecommendationsDeck.userToCustomerContext(userInfoProvider.getUser());
            // A true result triggers a forced sync and push of every supported deck under
            // ONE_TIME_RECS_PRUNE; exceptions, including ones from those syncs, go to warnOrWtf
            // instead of propagating.
            if (recManager.pruneRecommendationsIfNeeded(customerContext)) {
                for (LauncherRecommendationsDeckInfos.DeckType deckType : producers.keySet()) {
                    forceSyncAndPushCards("ONE_TIME_RECS_PRUNE", deckType);
                }
            }
        } catch (Exception e) {
            RuntimeUtils.warnOrWtf(TAG, String.format("Unable to prune recommendations for user %s",
                    userInfoProvider.getUser()), e);
        }
    }

    public void setInstance(RecommendationsController controller) {
        // An instance method that replaces the static singleton for every caller, without the
        // class lock getInstance holds.
        RecommendationsController.INSTANCE = controller;
    }
}
