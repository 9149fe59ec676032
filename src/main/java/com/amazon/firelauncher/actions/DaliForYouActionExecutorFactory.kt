/*
 * Builds the action executor chain for the Dali For You card list by wrapping a
 * DefaultActionExecutor in a fixed series of decorating executors. The primary constructor takes
 * every collaborator directly. The secondary constructor pulls them from the LauncherApp and
 * LauncherState. Each wrapper receives the executor built so far, so the last one applied is the
 * object returned, and it is the one that gets execute calls. The order of the assignments in
 * createActionExecutor therefore decides how the layers are nested.
 */
package com.amazon.firelauncher.actions

import com.amazon.firecard.deviceclient.clients.DefaultFireCardServiceClient
import com.amazon.firecard.deviceclient.clients.FireCardServiceClient
import com.amazon.firecard.deviceclient.consumers.CardConsumerProvider
import com.amazon.firecard.view.actions.ActionExecutor
import com.amazon.firecard.view.actions.DefaultActionExecutor
import com.amazon.firelauncher.ExternalMetricsSupportingActionExecutor
import com.amazon.firelauncher.LauncherApp
import com.amazon.firelauncher.LauncherState
import com.amazon.firelauncher.adapter.CacheableCardList
import com.amazon.firelauncher.ads.AdsRefreshManager
import com.amazon.firelauncher.ads.ItemClickInspector
import com.amazon.firelauncher.cardlist.DaliForYouCardActionExecutor
import com.amazon.firelauncher.channels.ContentChannel
import com.amazon.firelauncher.channels.ContentChannels
import com.amazon.firelauncher.itemsuppression.AdPauseManager
import com.amazon.firelauncher.itemsuppression.ItemSuppressionTracker
import com.amazon.firelauncher.itemsuppression.NotInterestedActionExecutor
import com.amazon.firelauncher.itemsuppression.PersonalizationFeedbackSender
import com.amazon.firelauncher.magazine.LaunchAnimation.AnimatedLaunchActionExecutor
import com.amazon.firelauncher.magazine.LaunchAnimation.LaunchAnimationDelegator
import com.amazon.firelauncher.metrics.ClickMetricActionExecutor
import com.amazon.firelauncher.metrics.viewability.PublisherDelegate
import com.amazon.firelauncher.metrics.viewability.ReportingPublisherDelegate
import com.amazon.firelauncher.network.NetworkState
import com.amazon.firelauncher.view.NetworkDependentActionExecutor
import com.amazon.firelauncher.view.ScrimRemover
import com.amazon.firelauncher.view.ScrimTrackerActionExecutor
import com.amazon.firemetrics.MetricReporter
import com.amazon.firemetrics.MetricReporterProvider

/**
 * Holds the shared collaborators that are handed out to the wrappers. targetId and channel
 * identify where the clicks come from, and dataSource supplies the cards that the card and metrics
 * layers look up.
 */
class DaliForYouActionExecutorFactory constructor(
    private val targetId: String,
    private val dataSource: CacheableCardList,
    private val scrimRemover: ScrimRemover,
    private val animationDelegator: LaunchAnimationDelegator,
    private val publisherDelegate: PublisherDelegate,
    private val fireCardServiceClient: FireCardServiceClient,
    private val cardConsumerProvider: CardConsumerProvider,
    private val personalizationFeedbackSender: PersonalizationFeedbackSender,
    private val adPauseManager: AdPauseManager,
    private val metricReporter: MetricReporter,
    private val networkState: NetworkState,
    private val adsRefreshManager: AdsRefreshManager,
    private val channel: ContentChannel,
    private val itemSuppressionTracker: ItemSuppressionTracker,
){

    /**
     * Fixes the channel to ContentChannels.FOR_YOU_DALI and builds a new
     * ReportingPublisherDelegate from the app. Every other dependency comes from app accessors or
     * LauncherState getters.
     */
    constructor(
        app: LauncherApp,
        targetId: String,
        dataSource: CacheableCardList,
        scrimRemover: ScrimRemover,
        animationDelegator: LaunchAnimationDelegator
    ) : this(
        targetId,
        dataSource,
        scrimRemover,
        animationDelegator,
        ReportingPublisherDelegate(app),
        DefaultFireCardServiceClient.getInstance(app),
        LauncherState.getDefaultContextRepository(),
        PersonalizationFeedbackSender.getInstance(app, app.getMapCache()),
        AdPauseManager.getInstance(app),
        MetricReporterProvider.getMetricReporter(app),
        app.getNetworkState(),
        LauncherState.getAdsRefreshManager(),
        ContentChannels.FOR_YOU_DALI,
        LauncherState.getItemSuppressionTracker()
    )

    /**
     * Builds a new chain on each call and caches nothing, so two calls give two independent
     * executor stacks that share the same collaborators.
     */
    fun createActionExecutor(): ActionExecutor {
        // This is the innermost layer, and each following line wraps the result of the line before
        // it.
        var executor: ActionExecutor = DefaultActionExecutor.INSTANCE
        executor = AnimatedLaunchActionExecutor(executor, animationDelegator)
        executor = DaliForYouCardActionExecutor(dataSource, executor, itemSuppressionTracker, targetId)
        executor = ExternalMetricsSupportingActionExecutor(executor)
        // Click metrics are tagged with this factory's channel and read card data from the same
        // dataSource that the card executor below it uses.
        executor = ClickMetricActionExecutor(channel, dataSource, metricReporter, executor, networkState)
        executor = ScrimTrackerActionExecutor(executor, scrimRemover)
        // This layer sits outside the scrim, metrics and card layers, so its feedback send is
        // started before it hands the action inward.
        executor = SendFeedbackActionExecutor(executor, fireCardServiceClient, cardConsumerProvider)
        executor = NetworkDependentActionExecutor(executor)
        // Receives both this factory's targetId and the channel's own targetId, which can differ.
        executor = ItemClickInspector(
            metricReporter, networkState, executor, adsRefreshManager, publisherDelegate, targetId, channel.targetId
        )
        // This is the outermost wrapper and is what callers receive. Moving a line above changes
        // which layers wrap which.
        executor = NotInterestedActionExecutor(executor, personalizationFeedbackSender, adPauseManager, publisherDelegate, targetId)
        return executor
    }
}
