/*
 * Content-channel recommendations deck built on a recommendations manager. getRecContexts makes
 * one request context per configured widget, only for registered users, and drops widgets whose
 * store channel is suppressed for the user. refreshRecommendations checks that the network allows
 * server actions, uploads feedback through recManager.sync, then fetches remotely and succeeds
 * only when every context returns a widget group. fetchOrReadRecs reads local recs first, fetches
 * remotely only when none exist, and reads locally again if that fetch throws. Outcomes are
 * recorded as "RecsProducer" event metrics, with extra network-type metrics on success.
 */
package com.amazon.firelauncher.reccardproducer.decks;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.amazon.firecard.Card;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.cardproducer.utils.account.UserInfo;
import com.amazon.firelauncher.reccardproducer.DefaultQueryResults;
import com.amazon.firelauncher.reccardproducer.LauncherRecommendationsManager;
import com.amazon.firelauncher.reccardproducer.QueryResult;
import com.amazon.firelauncher.reccardproducer.WidgetInfo;
import com.amazon.firelauncher.reccardproducer.arcus.RemoteConfiguration;
import com.amazon.firelauncher.reccardproducer.decks.LauncherRecommendationsDeckInfos.DeckType;
import com.amazon.firelauncher.reccardproducer.settings.StoreEnabledSetting;
import com.amazon.firelauncher.reccardproducer.settings.SuppressionSetting;
import com.amazon.firelauncher.reccardproducer.settings.keys.Key;
import com.amazon.firelauncher.reccardproducer.settings.keys.StoreSuppressionKey;
import com.amazon.firelauncher.reccardproducer.utils.Metrics;
import com.amazon.firelauncher.reccardproducer.utils.NetworkUtils;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.kindle.p13n.model.CustomerContext;
import com.amazon.kindle.p13n.model.RecommendationsContext;
import com.amazon.kindle.p13n.model.RecommendationsWidget;
import com.amazon.kindle.p13n.model.RecommendationsWidgetGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * Deck that displays recommendation cards powered by P13n.
 */
public class PznRecommendationsDeck extends RecommendationsDeck {
    private static final String TAG = FireLog.getTag(PznRecommendationsDeck.class);
    /**
     * The same reporter is handed to the superclass, and every metric this class records goes
     * through it.
     */
    private final MetricReporter metricReporter;

    /**
     * Public entry point for the content channels deck, using the default intent generator and the
     * context's metric reporter.
     */
    public PznRecommendationsDeck(final Context context,
                                  final LauncherRecommendationsManager recManager,
                                  final RemoteConfiguration remoteConfiguration) {
        this(context, recManager, new DefaultIntentGeneratorWrapper(), remoteConfiguration,
                MetricReporterProvider.getMetricReporter(context),
                DeckType.CONTENT_CHANNELS);
    }

    /**
     * Lets the intent generator, reporter and deck type be injected, while fixing the widget set
     * to the content channel widgets and the deck id to the package name string.
     */
    PznRecommendationsDeck(final Context context,
                           final LauncherRecommendationsManager recManager,
                           final IntentGeneratorWrapper intentGenerator,
                           final RemoteConfiguration remoteConfiguration,
                           final MetricReporter metricReporter,
                           final DeckType deckType) {
        this(context,
                recManager,
                intentGenerator,
                remoteConfiguration,
                metricReporter,
                WidgetInfo.CONTENT_CHANNEL_WIDGET_INFOS,
                "com.amazon.firelauncher.reccardproducer",
                deckType);
    }

    /**
     * Lets subclasses choose their own widget set, deck id and deck type.
     */
    protected PznRecommendationsDeck(final Context context,
                                     final LauncherRecommendationsManager recManager,
                                     final IntentGeneratorWrapper intentGenerator,
                                     final RemoteConfiguration remoteConfiguration,
                                     final MetricReporter metricReporter,
                                     final Set<WidgetInfo> widgetInfos,
                                     final String deckId,
                                     final DeckType deckType) {
        super(context, recManager, intentGenerator, remoteConfiguration, metricReporter,
                widgetInfos, deckId, deckType);
        this.metricReporter = metricReporter;
    }

    /**
     * Feedback results need no extra handling here and are turned straight into cards by the
     * superclass builder.
     */
    @Override
    public List<Card> processFeedbackResults(UserInfo userInfo,
                                             Map<RecommendationsContext, RecommendationsWidgetGroup> recWidgets) throws Exception {
        return buildCards(userInfo, recWidgets);
    }

    /**
     * The FETCH_RECS metric uses the caller's source as its trigger, and the network-type metric
     * is added only when the refresh succeeded.
     */
    @Override
    public QueryResult refreshRecommendations(UserInfo userInfo, String source) {
        final QueryResult result = refreshRecommendationsInternal(userInfo);
        reportNetworkTypeOnSuccess(result);
        reportMinervaMetric(deckId, "FETCH_RECS", result, source);
        return result;
    }

    /**
     * {@inheritDoc}
     *
     * This deck uses P13N to generate recommendations.
     *
     * @param userInfo The current user's information.
     * @param refresh Whether the RecommendationContexts should be built to refresh the recommendations.
     */
    @Override
    public List<RecommendationsContext> getRecContexts(UserInfo userInfo, boolean refresh) {
        /*
         * Do not include the recommendation context with the recommendations request if:
         * 1. The current user is not registered.
         * 2. The widget's store channel is suppressed for the user.
         */
        if (!userInfo.isRegisteredUser()) {
            return Collections.emptyList();
        }
        // Contexts are built in a first pass and filtered by store suppression in a second pass.
        final Map<String, WidgetInfo> widgetIds = getWidgetInfos();
        final List<RecommendationsContext> recContexts = new ArrayList<>(widgetIds.values().size());
        for (final WidgetInfo widget : widgetIds.values()) {
            final String widgetGroup = widget.getWidgetGroup();
            try {
                final RecommendationsContext recContext = createRecContext(widget, Collections.emptyList());
                recContexts.add(recContext);
            } catch (Exception e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG,
                            String.format("Unable to create recommendations context for widget group: %s", widgetGroup), e);
                }
            }
        }

        final List<RecommendationsContext> filteredRecommendationContexts = new ArrayList<>(recContexts.size());
        // Suppression is judged per store channel from the user's pfm and cor values.
        SuppressionSetting<JSONArray, Key> suppressionSetting = new StoreEnabledSetting(userInfo.getPfm(), userInfo.getCor(), context);

        for (final RecommendationsContext recContext : recContexts) {
            final String widgetGroup = recContext.getWidgetGroupId();
            // The widget-info map is looked up by the context's widget group id, so it must be
            // keyed by the same id the context was created with.
            final String storeChannel = getWidgetInfos().get(widgetGroup).getChannel();
            if (suppressionSetting.isEnabled(new StoreSuppressionKey(storeChannel))) {
                filteredRecommendationContexts.add(recContext);
            } else {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, String.format("Widget Group %s is not supported for the current user %s", widgetGroup,
                            RuntimeUtils.obscure(userInfo)));
                }
            }
        }
        return filteredRecommendationContexts;
    }

    /**
     * A metric is recorded only when the internal call attempted a remote fetch, with trigger
     * "NO_LOCAL_RECS"; a pure local read records nothing.
     */
    @Override
    Map<RecommendationsContext, RecommendationsWidgetGroup> fetchOrReadRecs(final UserInfo userInfo,
                                                                            final List<RecommendationsContext> recContexts) throws Exception {
        final Pair<QueryResult, Map<RecommendationsContext, RecommendationsWidgetGroup>> result =
                fetchOrReadRecsInternal(userInfo, recContexts);

        if (result.first != null) {
            // a remote fetch was attempted
            reportNetworkTypeOnSuccess(result.first);
            reportMinervaMetric(deckId, "FETCH_RECS", result.first, "NO_LOCAL_RECS");
        }
        return result.second;
    }

    /**
     * Reasons, when present, are joined with colons, so ["A", "B"] becomes "A:B".
     */
    private void reportMinervaMetric(final String target, final String action, final QueryResult result, final String trigger) {
        final EventMetric metric = new EventMetric("RecsProducer", action)
                .addTrigger(trigger)
                .addStatus(result.getStatus().toString())
                .addTarget(target);
        if (result.getReasons() != null) {
            metric.addReason(TextUtils.join(":", result.getReasons()));
        }
        Metrics.recordMetric(metricReporter, metric, TAG);
    }

    /**
     * Fetch new recommendations for the user.
     *
     * This method aborts immediately if server actions are not allowed on the current network.
     */
    private QueryResult refreshRecommendationsInternal(UserInfo userInfo) {

        // No feedback upload or fetch is attempted when the current network disallows server
        // actions.
        if (!NetworkUtils.serverActionAllowedOnCurrentNetwork(context)) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "refreshRecommendations - Not fetching new recommendation "
                        + "cards because device is not on WiFi");
            }

            final String networkType = NetworkUtils.getNetworkType(context);
            // Any network type other than "NO_NETWORK" is reported as "METERED".
            final String reason = !networkType.equals("NO_NETWORK")
                    ? "METERED" : "NO_NETWORK";

            return DefaultQueryResults.aborted(reason);
        }

        final List<RecommendationsContext> recContexts;
        // From here on, this local shadows the Android context field for the rest of the method.
        final CustomerContext context;
        try {
            // Feedback must upload successfully before a fetch. A FAILED sync maps to failure and
            // any other non-successful status maps to aborted, both with reason
            // UPLOAD_REC_FEEDBACK_FAILED.
            final QueryResult syncResult = recManager.sync();
            reportMinervaMetric(deckId, "UPLOAD_REC_FEEDBACK", syncResult,
                    "ATTEMPT_REC_SYNC");
            reportUploadRecNetworkTypeOnSuccess(syncResult);
            if (syncResult.getStatus() != QueryResult.Status.SUCCESSFUL) {
                return syncResult.getStatus() == QueryResult.Status.FAILED
                        ? DefaultQueryResults.failure("UPLOAD_REC_FEEDBACK_FAILED")
                        : DefaultQueryResults.aborted("UPLOAD_REC_FEEDBACK_FAILED");
            }

            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("refreshRecommendations - Fetching new recommendation "
                                + "cards from %s for user %s", deckType, RuntimeUtils.obscure(userInfo)));
            }

            // The true flag asks for contexts built to refresh recommendations.
            recContexts = getRecContexts(userInfo, true);
            context = RecommendationsDeck.userToCustomerContext(userInfo);
            for (RecommendationsContext recContext : recContexts) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("%s is sending %d asins. Asins: %s", deckType,
                                    recContext.getSourceAsins().size(), RuntimeUtils.obscure(recContext.getSourceAsins())));
                }
            }

            final Map<RecommendationsContext, RecommendationsWidgetGroup> recs =
                    recManager.getRecommendations(recContexts, context, true);
            // Success requires one widget group per context: with 3 contexts and 2 groups back,
            // the result is UNEXPECTED_WIDGET_COUNT with the widget count. An unregistered user
            // yields 0 contexts and 0 groups, which counts as success with 0 widgets.
            final boolean isSuccess = (recs.size() == recContexts.size());
            final int widgetCount = getWidgetCount(recs);
            return isSuccess
                    ? DefaultQueryResults.success(widgetCount)
                    : DefaultQueryResults.failure("UNEXPECTED_WIDGET_COUNT", widgetCount);
        } catch (Exception e) {
            // Any exception, including one thrown during the feedback sync, becomes a failure
            // result rather than propagating.
            RuntimeUtils.warnOrWtf(TAG, "refreshRecommendations - Unable to refresh recs: returning false", e);
            return DefaultQueryResults.failure(e);
        }
    }

    /**
     * The first element of the pair is null when local recs were served, and holds the remote
     * fetch's result when a fetch was attempted.
     */
    private Pair<QueryResult, Map<RecommendationsContext, RecommendationsWidgetGroup>> fetchOrReadRecsInternal(
            final UserInfo userInfo, final List<RecommendationsContext> recContexts) throws Exception {

        final CustomerContext context = RecommendationsDeck.userToCustomerContext(userInfo);
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Retrieving local recommendation cards for user %s",
                    RuntimeUtils.obscure(userInfo)));
        }

        // The false flag reads stored recs only, and an exception here propagates to the caller.
        final Map<RecommendationsContext, RecommendationsWidgetGroup> recs =
                recManager.getRecommendations(recContexts, context, false);
        if (!(recs.isEmpty())) {
            // Local recs found, return the obtained widget groups
            return new Pair<>(null, recs);
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Fetching new recommendation cards for user %s " +
                    "because local fetch returned nothing", RuntimeUtils.obscure(userInfo)));
        }

        try {
            final Map<RecommendationsContext, RecommendationsWidgetGroup> newRecs =
                    recManager.getRecommendations(recContexts, context, true);

            final int widgetsCount = getWidgetCount(newRecs);
            return new Pair<>(DefaultQueryResults.success(widgetsCount), newRecs);
        } catch(Exception e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Unable to fetch recs: falling back to reading local recs", e);
            }
            return new Pair<>(DefaultQueryResults.failure(e), recManager.getRecommendations(recContexts, context, false));
        }
    }

    /**
     * Sums widgets across all groups, so groups holding 4 and 6 widgets give 10; at INFO level it
     * also logs each widget id.
     */
    private int getWidgetCount(final Map<RecommendationsContext, RecommendationsWidgetGroup> recs) {
        int count = 0;
        for (final Map.Entry<RecommendationsContext, RecommendationsWidgetGroup> entry : recs.entrySet()) {
            final int imps = entry.getValue().getRecommendationsWidgets().size();
            count += imps;

            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format(Locale.US, "Received %d widgets from widget group %s", imps, entry.getKey().getWidgetGroupId()));
                for (RecommendationsWidget widget : entry.getValue().getRecommendationsWidgets()) {
                    FireLog.i(TAG, String.format("\t- %s", widget.getWidgetId()));
                }
            }
        }
        return count;
    }

    /**
     * The status field carries the current network type string rather than the query status, and
     * nothing is recorded unless the query succeeded.
     */
    private void reportNetworkTypeOnSuccess(final QueryResult result) {
        if (result.getStatus() == QueryResult.Status.SUCCESSFUL) {
            Metrics.recordMetric(metricReporter, new EventMetric("RecsProducer", "FETCH_RECS_NETWORK")
                            .addTarget(deckId)
                            .addStatus(NetworkUtils.getNetworkType(context)),
                    TAG);
        }
    }

    /**
     * Same as the fetch network metric, but for the feedback upload, under its own action name.
     */
    private void reportUploadRecNetworkTypeOnSuccess(final QueryResult result) {
        if (result.getStatus() == QueryResult.Status.SUCCESSFUL) {
            Metrics.recordMetric(metricReporter, new EventMetric("RecsProducer", "UPLOAD_REC_FEEDBACK_NETWORK")
                            .addTarget(deckId)
                            .addStatus(NetworkUtils.getNetworkType(context)),
                    TAG);
        }
    }
}
