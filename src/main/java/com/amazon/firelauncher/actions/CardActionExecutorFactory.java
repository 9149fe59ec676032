package com.amazon.firelauncher.actions;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import com.amazon.firecard.deviceclient.events.FireCardServiceEventSender;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.actions.DefaultActionExecutor;
import com.amazon.firelauncher.ExternalMetricsSupportingActionExecutor;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.ads.AdsRefreshManager;
import com.amazon.firelauncher.ads.ItemClickInspector;
import com.amazon.firelauncher.cardlist.CloudProducerEventActionExecutor;
import com.amazon.firelauncher.cardlist.LauncherCardActionExecutor;
import com.amazon.firelauncher.cardlist.TypeDelegatingActionExecutor;
import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.itemsuppression.AdPauseManager;
import com.amazon.firelauncher.itemsuppression.ItemSuppressionTracker;
import com.amazon.firelauncher.itemsuppression.NotInterestedActionExecutor;
import com.amazon.firelauncher.itemsuppression.PersonalizationFeedbackSender;
import com.amazon.firelauncher.magazine.LaunchAnimation.AnimatedLaunchActionExecutor;
import com.amazon.firelauncher.magazine.LaunchAnimation.LaunchAnimationDelegator;
import com.amazon.firelauncher.metrics.ClickMetricActionExecutor;
import com.amazon.firelauncher.metrics.viewability.PublisherDelegate;
import com.amazon.firelauncher.metrics.viewability.ReportingPublisherDelegate;
import com.amazon.firelauncher.network.NetworkState;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.view.NetworkDependentActionExecutor;
import com.amazon.firelauncher.view.ScrimRemover;
import com.amazon.firelauncher.view.ScrimTrackerActionExecutor;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;

/***
 * Factory that creates {@link ActionExecutor} that handles decisions on how to handle {@link LauncherCard} clicks.
 * This is especially important if typeAction is not specified and the platform needs to use some kind of default behavior.
 */
public class CardActionExecutorFactory {

    /**
     * Collaborators are fixed at construction and shared by every executor chain this factory
     * builds.
     */
    private final Context context;
    private final String targetId;
    private final ContentChannel channel;
    private final MetricReporter metricReporter;
    private final AdsRefreshManager adsRefreshManager;
    private final PublisherDelegate publisherDelegate;
    private final DataSource<LauncherCard> dataSource;
    private final NetworkState networkState;
    private final ScrimRemover scrimRemover;
    private final LaunchAnimationDelegator launchAnimationDelegator;
    private final FireCardServiceEventSender fireCardServiceEventSender;
    private final PersonalizationFeedbackSender personalizationFeedbackSender;
    private final AdPauseManager adPauseManager;
    private final ItemSuppressionTracker itemSuppressionTracker;

    /**
     * Constructs {@link ActionExecutor} used to decide how to handle clicks on {@link LauncherCard}.
     *
     * @param context The current Context.
     * @param targetId target Id from the template the {@link LauncherCard} is being placed into.
     * @param channel The {@link ContentChannel} that the actions are being generated for.
     * @param dataSource The {@link DataSource} that will give us the {@link LauncherCard}s
     * @param scrimRemover The {@link ScrimRemover} that will be notified of click events.
     * @param launchAnimationDelegator The {@link LaunchAnimationDelegator} used to perform launch animations for Magazine.
     */
    public CardActionExecutorFactory(final LauncherApp context,
                                     final String targetId,
                                     final ContentChannel channel,
                                     final DataSource<LauncherCard> dataSource,
                                     final ScrimRemover scrimRemover,
                                     final LaunchAnimationDelegator launchAnimationDelegator) {
        // Production wiring takes collaborators from process-wide singletons and from LauncherApp,
        // so a LauncherApp is required rather than any Context.
        this(context,
                targetId,
                channel,
                MetricReporterProvider.getMetricReporter(context),
                LauncherState.getAdsRefreshManager(),
                new ReportingPublisherDelegate(context),
                dataSource,
                context.getNetworkState(),
                scrimRemover,
                launchAnimationDelegator,
                FireCardServiceEventSender.getInstance(context),
                PersonalizationFeedbackSender.getInstance(context, context.getMapCache()),
                AdPauseManager.getInstance(context),
                LauncherState.getItemSuppressionTracker());
    }

    /**
     * Constructs {@link ActionExecutor} used to decide how to handle clicks on {@link LauncherCard}.
     * This allows all collaborators to be provided directly.
     *
     * @param context The current Context.
     * @param targetId target Id from the template the {@link LauncherCard} is being placed into.
     * @param channel The {@link ContentChannel} that the actions are being generated for.
     * @param metricReporter The {@link MetricReporter} used to report metrics.
     * @param adsRefreshManager The {@link AdsRefreshManager} used to record information about clicked ads.
     * @param publisherDelegate The {@link PublisherDelegate} used to record viewability information about clicked ads.
     * @param dataSource The {@link DataSource} that will give us the {@link LauncherCard}s
     * @param networkState The {@link NetworkState} that is used to check if the network is available.
     * @param fireCardServiceEventSender The {@link FireCardServiceEventSender} used to report cloud producer events.
     * @param personalizationFeedbackSender The {@link PersonalizationFeedbackSender} used to handle personalization feedback action
     * @param itemSuppressionTracker The {@link ItemSuppressionTracker} used to remove item after not interested action
     * */
    @VisibleForTesting
    CardActionExecutorFactory(final Context context,
                              final String targetId,
                              final ContentChannel channel,
                              final MetricReporter metricReporter,
                              final AdsRefreshManager adsRefreshManager,
                              final PublisherDelegate publisherDelegate,
                              final DataSource<LauncherCard> dataSource,
                              final NetworkState networkState,
                              final ScrimRemover scrimRemover,
                              final LaunchAnimationDelegator launchAnimationDelegator,
                              final FireCardServiceEventSender fireCardServiceEventSender,
                              final PersonalizationFeedbackSender personalizationFeedbackSender,
                              final AdPauseManager adPauseManager,
                              final ItemSuppressionTracker itemSuppressionTracker) {
        // Stored as given, without null checks.
        this.context = context;
        this.targetId = targetId;
        this.channel = channel;
        this.metricReporter = metricReporter;
        this.adsRefreshManager = adsRefreshManager;
        this.publisherDelegate = publisherDelegate;
        this.dataSource = dataSource;
        this.networkState = networkState;
        this.scrimRemover = scrimRemover;
        this.launchAnimationDelegator = launchAnimationDelegator;
        this.fireCardServiceEventSender = fireCardServiceEventSender;
        this.personalizationFeedbackSender = personalizationFeedbackSender;
        this.adPauseManager = adPauseManager;
        this.itemSuppressionTracker = itemSuppressionTracker;
    }

    /**
     * Creates a new {@link ActionExecutor}.
     * @return a new {@link ActionExecutor}.
     */
    public ActionExecutor createActionExecutor() {
        // Same chain, with no item-removed callback.
        return createActionExecutor(null);
    }

    /**
     * Creates a new {@link ActionExecutor}.
     * @param onItemRemovedCallback nullable callback that is triggered when an item is removed from the cxview.
     * @return a new {@link ActionExecutor}.
     */
    public ActionExecutor createActionExecutor(LauncherCardActionExecutor.OnItemRemovedCallback onItemRemovedCallback) {
        // The chain is built from the innermost executor outward. Each executor receives the
        // previous one as its delegate, so the returned NotInterestedActionExecutor is the
        // outermost and the shared DefaultActionExecutor the innermost. The order of these lines
        // fixes the nesting. A new chain is built on every call.
        ActionExecutor baseActionExecutor = DefaultActionExecutor.INSTANCE;
        ActionExecutor typeDelegatingActionExecutor = new TypeDelegatingActionExecutor(context, baseActionExecutor, dataSource);
        ActionExecutor animatedLaunchActionExecutor = new AnimatedLaunchActionExecutor(typeDelegatingActionExecutor, launchAnimationDelegator);
        // targetId and the optional callback reach this layer; the callback is null when the
        // no-argument overload is used.
        ActionExecutor launcherCardActionExecutor = new LauncherCardActionExecutor(dataSource, animatedLaunchActionExecutor, itemSuppressionTracker, onItemRemovedCallback, targetId);
        ActionExecutor externalMetricsSupportingActionExecutor = new ExternalMetricsSupportingActionExecutor(launcherCardActionExecutor);
        // metricReporter and networkState are also passed to ItemClickInspector further out, so
        // both layers share the same instances.
        ActionExecutor clickMetricActionExecutor = new ClickMetricActionExecutor(channel, dataSource, metricReporter, externalMetricsSupportingActionExecutor, networkState);
        ActionExecutor scrimTrackerActionExecutor = new ScrimTrackerActionExecutor(clickMetricActionExecutor, scrimRemover);
        ActionExecutor cloudActionExecutor = new CloudProducerEventActionExecutor(scrimTrackerActionExecutor, fireCardServiceEventSender);
        ActionExecutor networkActionExecutor = new NetworkDependentActionExecutor(cloudActionExecutor);
        // channel is dereferenced here, so a null channel fails when the chain is built. The
        // template targetId and the channel's own target id are both passed.
        ActionExecutor itemClickInspector = new ItemClickInspector(metricReporter, networkState, networkActionExecutor, adsRefreshManager, publisherDelegate, targetId, channel.getTargetId());
        // publisherDelegate and targetId are shared with the inspector it wraps; adPauseManager is
        // used only at this outermost layer.
        return new NotInterestedActionExecutor(itemClickInspector, personalizationFeedbackSender, adPauseManager, publisherDelegate, targetId);
    }
}
