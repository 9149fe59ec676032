/*
 * Produces and publishes recommendation cards for one launcher deck. A static factory picks the
 * deck implementation from the deck type and wires it to a card client, sync preferences and the
 * job factory. refreshRecsIfNeeded refuses a server refresh for unregistered users, an unexpired
 * sync period or a disallowed network, recording a FETCH_RECS metric for each refusal, and
 * otherwise hands the request to the deck. The pushCards paths draw the deck's current cards,
 * replace what the card client holds and report a CARD_PUSH metric either way. Feedback results
 * are set for the Up Next deck and pushed for other decks, and a sampled diagnostic logs pending
 * scheduled jobs when a periodic sync arrives before the period has elapsed.
 */
package com.amazon.firelauncher.reccardproducer.cards;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.producer.CardProducerClient;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.JobSchedulerUtil;
import com.amazon.firelauncher.cardproducer.utils.account.UserInfo;
import com.amazon.firelauncher.cardproducer.utils.account.UserInfoProvider;
import com.amazon.firelauncher.reccardproducer.DefaultQueryResults;
import com.amazon.firelauncher.reccardproducer.LauncherRecommendationsManager;
import com.amazon.firelauncher.reccardproducer.QueryResult;
import com.amazon.firelauncher.reccardproducer.WidgetInfo;
import com.amazon.firelauncher.reccardproducer.arcus.RemoteConfiguration;
import com.amazon.firelauncher.reccardproducer.decks.DefaultRecommendationsDeckInfo;
import com.amazon.firelauncher.reccardproducer.decks.EmptyLibraryDeck;
import com.amazon.firelauncher.reccardproducer.decks.LauncherRecommendationsDeckInfos;
import com.amazon.firelauncher.reccardproducer.decks.PeriodicSyncDeckInfo;
import com.amazon.firelauncher.reccardproducer.decks.PznRecommendationsDeck;
import com.amazon.firelauncher.reccardproducer.decks.RecencyBasedRecommendationsDeck;
import com.amazon.firelauncher.reccardproducer.decks.RecommendationsDeck;
import com.amazon.firelauncher.reccardproducer.decks.UpNextDeck;
import com.amazon.firelauncher.reccardproducer.job.BaseJobService;
import com.amazon.firelauncher.reccardproducer.job.JobFactory;
import com.amazon.firelauncher.reccardproducer.job.JobId;
import com.amazon.firelauncher.reccardproducer.job.JobIds;
import com.amazon.firelauncher.reccardproducer.utils.Metrics;
import com.amazon.firelauncher.reccardproducer.utils.NetworkUtils;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.kindle.p13n.model.RecommendationsContext;
import com.amazon.kindle.p13n.model.RecommendationsWidgetGroup;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DefaultRecommendationsCardProducer implements RecommendationsCardProducer {

    private static final String TAG = FireLog.getTag(DefaultRecommendationsCardProducer.class);
    private final Context context;
    private final CardClient cardClient;
    private final RecommendationsDeck recDeck;
    private final SyncPreferences syncPreferences;
    private final UserInfoProvider userInfoProvider;
    private final MetricReporter metricReporter;
    private final PeriodicSyncDeckInfo deckInfo;
    private final JobFactory jobFactory;
    private final JobScheduler jobScheduler;
    /**
     * The time-seeded random and the counter drive sampling in logDiagnosticWTF; the counter
     * starts somewhere from 0 to 49, so the first sampled log does not land on the same call on
     * every process start.
     */
    private Random ran = new Random(System.currentTimeMillis());
    private int counter = ran.nextInt(50);
    /**
     * One diagnostic is logged per 100 qualifying calls, tested as counter % SAMPLE_RATE == 0.
     */
    private final int SAMPLE_RATE = 100;

    /**
     * Package-private, so callers go through createRecCardProducer; the job scheduler comes from
     * the context rather than being passed in.
     */
    DefaultRecommendationsCardProducer(final Context context,
                                               final CardClient cardClient,
                                               final RecommendationsDeck recDeck,
                                               final SyncPreferences syncPreferences,
                                               final UserInfoProvider userInfoProvider,
                                               final MetricReporter metricReporter,
                                               final PeriodicSyncDeckInfo deckInfo,
                                               final JobFactory jobFactory) {
        this.context = context;
        this.cardClient = cardClient;
        this.recDeck = recDeck;
        this.syncPreferences = syncPreferences;
        this.userInfoProvider = userInfoProvider;
        this.metricReporter = metricReporter;
        this.deckInfo = deckInfo;
        this.jobFactory = jobFactory;
        this.jobScheduler = JobSchedulerUtil.getJobScheduler(context);
    }

    public static DefaultRecommendationsCardProducer createRecCardProducer(final Context context,
                                                                           final LauncherRecommendationsDeckInfos deckInfos,
                                                                           final LauncherRecommendationsDeckInfos.DeckType deckType,
                                                                           final RemoteConfiguration remoteConfiguration,
                                                                           final UserInfoProvider userInfoProvider,
                                                                           final LauncherRecommendationsManager recommendationManager,
                                                                           final JobFactory jobFactory) {
        final MetricReporter metricReporter = MetricReporterProvider.getMetricReporter(context);
        final RecommendationsDeck recommendationsDeck;
        // The deck info is looked up before the switch, so getDeckInfo runs even for a deck type
        // the switch then rejects.
        final PeriodicSyncDeckInfo deckInfo = deckInfos.getDeckInfo(deckType);

        switch (deckType) {
            case EMPTY_LIBRARY:
                recommendationsDeck = new EmptyLibraryDeck(context, recommendationManager, remoteConfiguration);
                break;
            case CONTENT_CHANNELS:
                recommendationsDeck = new PznRecommendationsDeck(context, recommendationManager, remoteConfiguration);
                break;
            case UP_NEXT:
                recommendationsDeck = new UpNextDeck(context, recommendationManager, remoteConfiguration);
                break;
            default:
                // Only EMPTY_LIBRARY, CONTENT_CHANNELS and UP_NEXT are built here; any other deck
                // type fails construction with IllegalArgumentException.
                throw new IllegalArgumentException(String.format("%s is not an expected deck type", deckType));
        }

        // The key is the deck id directly followed by last_sync_timestamp with no separator, so
        // each deck keeps its own sync time.
        final String syncPrefKey = deckInfo.getId() + "last_sync_timestamp";
        // The card client is bound to the deck's producer id, the same id later passed to every
        // set call.
        final CardClient cardClient = new CardClient(CardProducerClient.create(context, recommendationsDeck.getProducerId()));
        return new DefaultRecommendationsCardProducer(context,
                cardClient,
                recommendationsDeck,
                new SyncPreferences(context, syncPrefKey),
                userInfoProvider,
                metricReporter,
                deckInfo,
                jobFactory);
    }

    @Override
    public String getProducerId() {
        return recDeck.getProducerId();
    }

    @Override
    public QueryResult refreshRecsIfNeeded(final String syncTrigger) {
        // Decides whether to fetch new recommendations, returning an aborted result, without
        // contacting the deck, when a precondition fails.
        final UserInfo userInfo = userInfoProvider.getUser();
        QueryResult result = null;;

        // The checks run in a fixed order and the first failure wins, so an unregistered user is
        // reported as UNREGISTERED even when the period is unexpired or the network is down.
        if (!userInfo.isRegisteredUser()) {
            result = DefaultQueryResults.aborted("UNREGISTERED");
        }
        else if (!deckInfo.hasPeriodElapsed()) {
            result = DefaultQueryResults.aborted("CONTENT_NOT_EXPIRED");

            // The extra diagnostic applies only to periodic triggers on a
            // DefaultRecommendationsDeckInfo; syncTrigger must be non-null here or equals throws
            // NullPointerException.
            if (syncTrigger.equals("PERIODIC_SYNC")
                    && deckInfo instanceof DefaultRecommendationsDeckInfo) {
                String lastSyncTriggerReason = ((DefaultRecommendationsDeckInfo) deckInfo).getLastSyncTrigger();
                // The trigger becomes a fixed literal prefix, a colon and the trigger recorded by
                // the last successful sync, so the metric shows which earlier sync made this one
                // too early.
                String nonSyncReasonAndLastSyncTriggerReason =
                        String.format("%s:%s", "Launcher-29398", lastSyncTriggerReason);

                final EventMetric metric = new EventMetric("RecsProducer", "FETCH_RECS")
                        .addTarget(deckInfo.getId())
                        .addTrigger(nonSyncReasonAndLastSyncTriggerReason);

                // This metric is recorded in addition to the generic abort metric below, so such a
                // call emits two FETCH_RECS events.
                Metrics.recordMetric(metricReporter, metric, TAG);

                // Failures while dumping job info are only logged, so the diagnostic can never
                // change the aborted result.
                try {
                    logDiagnosticWTF(lastSyncTriggerReason);
                } catch (Exception e) {
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, "Unable to log device's jobs", e);
                    }
                }
            }
        }
       else if (!NetworkUtils.serverActionAllowedOnCurrentNetwork(context)) {
            final String networkType = NetworkUtils.getNetworkType(context);
            final boolean noNetwork = networkType.equals("NO_NETWORK");
            // A disallowed network that is still connected is reported as METERED.
            result = DefaultQueryResults.aborted(noNetwork ? "NO_NETWORK" : "METERED");
            // A retry job with reason NO_WIFI is scheduled only when there is no network at all; a
            // metered network gets no retry.
            if (noNetwork) {
                jobFactory.getJob(JobIds.getInstance().getJobId(
                        JobId.JobAction.REFRESH_RECS,
                        JobId.JobReason.NO_WIFI,
                        new LauncherRecommendationsDeckInfos.DeckType[]{deckInfo.getDeckType()}), "NO_WIFI")
                        .schedule();
            }
        }

        // A non-null result here always means an abort, and each abort is recorded once with its
        // trigger, status and target.
        if (result != null) {
            final EventMetric metric = new EventMetric("RecsProducer", "FETCH_RECS")
                    .addTrigger(syncTrigger)
                    .addStatus(result.getStatus().toString())
                    .addTarget(deckInfo.getId());

            if (result.getReasons() != null) {
                // Multiple reasons are joined with colons into a single reason field.
                metric.addReason(TextUtils.join(":", result.getReasons()));
            }

            Metrics.recordMetric(metricReporter, metric, TAG);
            return result;
        }

        // All checks passed; the deck performs the actual fetch.
        result = recDeck.refreshRecommendations(userInfo, syncTrigger);

        // Only a SUCCESSFUL fetch starts a new sync period, so a failed fetch leaves
        // hasPeriodElapsed true and the next trigger tries again; DefaultRecommendationsDeckInfo
        // also stores the trigger for the diagnostic above.
        if (result.getStatus() == QueryResult.Status.SUCCESSFUL) {
            // Mark this time as having a sync
            if (deckInfo instanceof DefaultRecommendationsDeckInfo) {
                ((DefaultRecommendationsDeckInfo) deckInfo).recordLastSyncQueryTrigger(syncTrigger);
            } else {
                deckInfo.recordSync();
            }
        }

        return result;
    }

    /**
     * Logs a sampled diagnostic for a refused periodic sync when the previous successful sync was
     * itself periodic.
     */
    private void logDiagnosticWTF(String lastSyncTriggerReason) {
        if (!lastSyncTriggerReason.equals("PERIODIC_SYNC")) return;
        // Restarting from a random value keeps counter++ from wrapping to a negative number.
        if (counter == Integer.MAX_VALUE) {
            // Restart the sampling counter before it overflows
            counter = ran.nextInt(50);
        }
        counter++;
        // With counter starting at 30, the 70th qualifying call makes it 100 and logs; after that
        // every 100th call logs.
        if (counter % SAMPLE_RATE != 0) return;

        // getLastSyncTime returns a Long, which the %d format below prints as raw milliseconds.
        final Long dateString = deckInfo.getLastSyncTime();

        Log.wtf(TAG, String.format("Current periodic sync aborted due to the previous periodic sync happened at %d", dateString));
        // The pending-job listing below is emitted only when INFO logging is enabled for this tag.
        if (!FireLog.isLoggable(TAG, Log.INFO)) return;
        FireLog.i(TAG, "The Job list scheduled by Launcher: ");

        StringBuilder jobInfoStringBuilder = new StringBuilder();
        int i = 0;
        for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
            String jobInfoStr = jobInfoToString(jobInfo);

            // The length threshold is tested before appending, so a chunk can pass 1000
            // characters; with 400-character job strings, three are appended (0, 400, 800), and
            // the fourth flushes a 1200-character chunk and starts a new one with itself.
            if (i < 1000) {
                jobInfoStringBuilder.append(jobInfoStr);
                i += jobInfoStr.length();
            } else {
                FireLog.i(TAG, jobInfoStringBuilder.toString());
                i = jobInfoStr.length();
                jobInfoStringBuilder = new StringBuilder(jobInfoStr);
            }
        }

        // i is zero only when there are no pending jobs, so an empty list logs nothing after the
        // header.
        if (i > 0) {
            FireLog.i(TAG, jobInfoStringBuilder.toString());
        }
    }

    /**
     * Builds a one-line summary of a job's scheduling constraints; entries have no trailing
     * separator, so consecutive jobs run together inside a logged chunk.
     */
    private String jobInfoToString(JobInfo jobInfo) {
        String benchMarkStr = "Id: " + jobInfo.getId();
        benchMarkStr += ", Service: " + jobInfo.getService();
        benchMarkStr += ", requireCharging: " + jobInfo.isRequireCharging();
        benchMarkStr += ", requiresDeviceIdle: " + jobInfo.isRequireDeviceIdle();
        benchMarkStr += ", networkType: " + jobInfo.getNetworkType();
        benchMarkStr += ", minLatencyMillis: " + jobInfo.getMinLatencyMillis();
        benchMarkStr += ", maxExecutionDelay: " + jobInfo.getMaxExecutionDelayMillis();
        benchMarkStr += ", isPeriodic: " + jobInfo.isPeriodic();
        benchMarkStr += ", isPersisted: " + jobInfo.isPersisted();
        benchMarkStr += ", intervalMillis: " + jobInfo.getIntervalMillis();
        benchMarkStr += ", initialBackoff: " + jobInfo.getInitialBackoffMillis();
        benchMarkStr += ", backoffPolicy: " + jobInfo.getBackoffPolicy();

        return benchMarkStr;
    }

    @Override
    public void clearCards() {

        // Recency-based decks drop their cached context first so that a later draw does not
        // rebuild the cleared cards from it.
        if (recDeck instanceof RecencyBasedRecommendationsDeck) {
            ((RecencyBasedRecommendationsDeck) recDeck).clearCachedContext();
        }

        try {
            // Setting an empty list replaces every card this producer has published.
            cardClient.set(Collections.emptyList(), recDeck.getProducerId());
        }
        catch (final Exception e) {
            // A failed clear is only logged and never rethrown to the caller.
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Could not clear cards due to exception", e);
            }
        }
    }

    @Override
    public boolean allowsClearAndSync() {
        final LauncherRecommendationsDeckInfos.DeckType deckType = deckInfo.getDeckType();

        // The Up Next deck always allows clear-and-sync; every other deck defers to its sync
        // preferences.
        if (deckType == LauncherRecommendationsDeckInfos.DeckType.UP_NEXT) {
            return true;
        }

        return syncPreferences.allowClearAndSync();
    }

    @Override
    public void pushCards() {
        // Passing null marks an immediate push with no job to notify.
        pushCardsInternal(null);
    }

    @Override
    public void pushCards(final BaseJobService.ActiveJob job) {
        pushCardsInternal(job);
    }

    @Override
    public void scheduleIdleCardPush() {
        // Schedules a CARD_PUSH job for this deck type only, with the device-idle reason and no
        // trigger string.
        jobFactory.getJob(JobIds.getInstance().getJobId(
                JobId.JobAction.CARD_PUSH,
                JobId.JobReason.DEVICE_IDLE_REQUIRED,
                new LauncherRecommendationsDeckInfos.DeckType[]{deckInfo.getDeckType()}), null)
                .schedule();
    }

    @Override
    public void handleRecFeedback(final Map<RecommendationsContext, RecommendationsWidgetGroup> feedback) throws Exception {
        final UserInfo user = userInfoProvider.getUser();
        final LauncherRecommendationsDeckInfos.DeckType deckType = deckInfo.getDeckType();
        List<Card> cards;
        String message;

        if (deckType == LauncherRecommendationsDeckInfos.DeckType.UP_NEXT) {
            // Each context key whose widget group matches Up Next reprocesses the whole feedback
            // map and replaces the producer's cards; if no key matches, the Up Next deck publishes
            // nothing.
            for (final RecommendationsContext recommendationsContext : feedback.keySet()) {
                if (WidgetInfo.UpNext.getWidgetGroup().equals(recommendationsContext.getWidgetGroupId())) {
                    cards = recDeck.processFeedbackResults(user, feedback);
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        message = String.format("handleRecFeedback: set %d cards for UP_NEXT deck by producer %s",
                                cards.size(), recDeck.getProducerId());
                        FireLog.i(TAG, message);
                    }
                    cardClient.set(cards, recDeck.getProducerId());
                }
            }
        } else {
            // Other decks process the feedback once and push the cards through the card client
            // instead of replacing the producer's set.
            cards = recDeck.processFeedbackResults(user, feedback);
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                message = String.format("handleRecFeedback: push %d cards to %s deck",
                        cards.size(), deckInfo.getDeckType());
                FireLog.i(TAG, message);
            }
            cardClient.push(cards);
        }
    }

    /**
     * Shared by both pushCards overloads; job is null for an immediate push.
     */
    private void pushCardsInternal(final BaseJobService.ActiveJob job) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Pushing cards from deck : " + deckInfo.getId());
        }
        final UserInfo user = userInfoProvider.getUser();
        final boolean isJobServiceUsed = job != null;
        try {
            final List<Card> cardResults = recDeck.drawCards(user);
            // Drawn cards replace the producer's whole published set.
            cardClient.set(cardResults, recDeck.getProducerId());
            // The last sync time is recorded only after set succeeds, so a failed draw or set
            // leaves it unchanged.
            syncPreferences.setLastSyncTime();

            if (isJobServiceUsed) {
                // The job is told 1 on success and 0 on failure.
                job.send(1, null);
            }
            reportCardPushMetric(isJobServiceUsed, true, null);
        } catch (final Exception exception) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Unable to set recommendation cards", exception);
            }

            if (isJobServiceUsed) {
                job.send(0, null);
            }
            reportCardPushMetric(isJobServiceUsed, false, exception);
        }
    }

    /**
     * Records a CARD_PUSH metric: SCHEDULED when a job drove the push, IMMEDIATE otherwise.
     */
    private void reportCardPushMetric(boolean scheduled, boolean successful, Throwable exception) {
        final EventMetric metric = new EventMetric("RecsProducer", "CARD_PUSH")
                .addTrigger(scheduled ? "SCHEDULED" : "IMMEDIATE")
                .addStatus(successful ? "SUCCESSFUL" : "FAILED")
                .addTarget(deckInfo.getId());

        if (exception != null) {
            // Only the exception's simple class name is kept as the reason, not its message.
            metric.addReason(exception.getClass().getSimpleName());
        }
        Metrics.recordMetric(metricReporter, metric, TAG);
    }
}
