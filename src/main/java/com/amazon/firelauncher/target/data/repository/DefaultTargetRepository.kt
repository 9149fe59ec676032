/*
 * Serves a target's data from the local store and keeps it current from remote sources. A refresh
 * asks the test source first, then the remote source unless failure is forced, and writes the
 * merged targets through updateLocalTargetSource; card images are then prefetched in a separate
 * coroutine. getTarget reads either the stored target or a mix of stored target, library device
 * cards and search cards. For each value it replaces placeholders with live device cards via
 * CombineDeviceCardsFlow and CloudCardMergeFlow, applies the latest CardProcessor and wraps the
 * result in GetTargetResultFlow, which calls back into reportTabFilterDiagnosticMetric. The only
 * mutable repository state is the forced-failure flag.
 */
package com.amazon.firelauncher.target.data.repository

import android.content.Context
import android.util.Log
import androidx.annotation.VisibleForTesting
import com.amazon.firecard.consumerapi.model.v2.CloudCard
import com.amazon.firecard.consumerapi.model.v2.ErrorInfo
import com.amazon.firecard.consumerapi.model.v2.FilterCategory
import com.amazon.firecard.consumerapi.model.v2.Target
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firecard.utility.account.MapAccess
import com.amazon.firelauncher.LauncherApp
import com.amazon.firelauncher.LauncherState
import com.amazon.firelauncher.consumercontextv2.AccountContext
import com.amazon.firelauncher.consumercontextv2.ConsumerContext
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings
import com.amazon.firelauncher.domain.Filter
import com.amazon.firelauncher.domain.error.RefreshFailureTarget
import com.amazon.firelauncher.images.prefetcher.PrefetchHandler
import com.amazon.firelauncher.images.prefetcher.PrefetchJobService
import com.amazon.firelauncher.images.prefetcher.PrefetchJobStatusCallback
import com.amazon.firelauncher.metrics.MetricsComponent
import com.amazon.firelauncher.metrics.latency.LatencyMetricsHandler
import com.amazon.firelauncher.metrics.latency.LatencyMetricsTraceTag
import com.amazon.firelauncher.target.data.database.LocalTargetSource
import com.amazon.firelauncher.target.data.database.entity.DbTargetUpdate
import com.amazon.firelauncher.target.data.database.utils.CardTypeTransformer
import com.amazon.firelauncher.target.data.network.RefreshResult
import com.amazon.firelauncher.target.data.network.RemoteTargetSource
import com.amazon.firelauncher.target.data.repository.entity.LauncherCloudCard
import com.amazon.firelauncher.target.data.repository.entity.LauncherTargetData
import com.amazon.firelauncher.target.data.repository.entity.LauncherTargetWithCloudCard
import com.amazon.firelauncher.target.data.repository.entity.RefreshCandidate
import com.amazon.firelauncher.target.data.repository.entity.RefreshMetadata
import com.amazon.firelauncher.target.data.repository.entity.RefreshObject
import com.amazon.firelauncher.target.data.repository.entity.SimpleLauncherCloudCard
import com.amazon.firelauncher.templatedatasources.CardKey
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firemetrics.EventMetric
import com.amazon.firemetrics.MetricReporter
import com.amazon.firemetrics.MetricsValidationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest

/**
 * The repository provides targets (the target, its cards and its errors) from the database.
 * It also coordinates refreshing targets and cards from the remote sources and storing them in the database,
 * and merges the device cards into the cloud cards of a target.
 */
class DefaultTargetRepository constructor(
        private val context: Context,
        private val searchCardRepository: SearchCardRepository,
        private val localTargetSource: LocalTargetSource,
        private val deviceCardSource: DeviceCardSource,
        @VisibleForTesting
        internal val remoteTargetSource: RemoteTargetSource,
        @VisibleForTesting
        internal val testTargetSource: RemoteTargetSource,
        @VisibleForTesting
        internal val ioDispatcher: CoroutineDispatcher,
        private val targetFlowScope: CoroutineScope,
        private val metricReporter: MetricReporter,
        @VisibleForTesting
        internal val cardProcessorFlow: Flow<CardProcessor>,
        private val prefetcherFactory: PrefetchJobService.ImagePrefetcherFactory = PrefetchJobService.DefaultImagePrefetcherFactory.INSTANCE,
        private val latencyMetricsHandler: LatencyMetricsHandler = LauncherState.getDefaultLatencyMetricsHandler()
) : TargetRepository {

    /**
     * Production constructor: refresh work runs on Dispatchers.IO, GlobalScope fills the flow
     * scope, and the prefetcher factory and latency handler take their defaults.
     */
    constructor(context: Context, searchCardRepository: SearchCardRepository, localTargetSource: LocalTargetSource,
                deviceCardSource: DeviceCardSource, remoteTargetSource: RemoteTargetSource,
                testTargetSource: RemoteTargetSource, metricReporter: MetricReporter,
                cardProcessorFlow: Flow<CardProcessor>): this(
            context,
            searchCardRepository,
            localTargetSource,
            deviceCardSource,
            remoteTargetSource,
            testTargetSource,
            Dispatchers.IO,
            GlobalScope,
            metricReporter,
            cardProcessorFlow
    )

    /**
     * Created once per repository and shared by every prefetchCards call, each of which ends by
     * calling finish() on it.
     */
    val prefetchHandler: PrefetchHandler = PrefetchHandler(context, metricReporter)

    companion object {
        // Also used by CloudCardMergeCollector for its placeholder log lines.
        internal val TAG = FireLog.getTag("DefaultTargetRepository")
        // SUCCEED and FAILED are metric statuses, while REFRESH and REFRESH_ALL become the metric
        // event name through refreshType.
        @VisibleForTesting
        const val SUCCEED = "Succeed"
        @VisibleForTesting
        const val FAILED = "Failed"
        @VisibleForTesting
        const val REFRESH = "Refresh"
        @VisibleForTesting
        const val REFRESH_ALL = "RefreshAll"
        // Producer id of the library device cards read from the local store when getTarget runs in
        // search-card mode.
        const val FOR_YOU_LIBRARY_CARD_PRODUCER = "com.amazon.firelauncher.fyl"

        // Appended to each target's error list by addFakeProviderFailures when forced provider
        // failures are switched on.
        @VisibleForTesting
        val FAKE_ERROR_INFO: ErrorInfo =
            ErrorInfo.builder().errorType("Provider failure").reason("Provider failed to generate cards").identifier("Test").retryEligible(true).build()
        // Error text of the RefreshResult.Failure built when forceRefreshToFail is true; it then
        // becomes the reason of the FAILED metric.
        @VisibleForTesting
        const val FORCIBLE_FAILURE_MESSAGE = "Refresh is forced to fail"
    }

    /**
     * Set only through overrideForceRefreshToFail and read on every refresh; when true, refresh
     * fails in any build type.
     */
    private var forceRefreshToFailOverride = false

    /**
     * Public entry point for refreshing specific objects. It tags metrics with REFRESH, whereas
     * refreshTargets uses REFRESH_ALL.
     */
    override suspend fun refresh(
        context: ConsumerContext,
        refreshObjects: List<RefreshObject>,
        refreshMetadata: RefreshMetadata,
        tokenFutureAttribute: MapAccess.FutureAttribute<String>
    ): Boolean = refresh(context, refreshObjects, REFRESH, refreshMetadata, tokenFutureAttribute)

    /**
     * Refresh for a set of [refreshObjects] by first calling [testTargetSource] and then [remoteTargetSource].
     *
     * @param refreshType This is given to metrics so that we can differentiate between a RefreshAll and a
     * Refresh.
     */
    private suspend fun refresh(
        context: ConsumerContext,
        refreshObjects: List<RefreshObject>,
        refreshType: String,
        refreshMetadata: RefreshMetadata,
        tokenFutureAttribute: MapAccess.FutureAttribute<String>): Boolean {

        // The whole refresh, including the database write, runs on ioDispatcher. The result is
        // true only when the remote source succeeds; the test source never decides it.
        return withContext(ioDispatcher) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "start refresh, refreshObjects: $refreshObjects, refreshType: $refreshType")
            }

            // The targets from testTargetSource are merged into the result of remoteTargetSource.refresh
            val testRefreshResult = testTargetSource.refreshObjects(
                    context, refreshObjects, refreshMetadata.refreshId, tokenFutureAttribute
            )
            // A failing test source is only logged and becomes an empty list, so it never changes
            // the returned value.
            val testRefreshTargets = when (testRefreshResult) {
                is RefreshResult.Succeed -> {
                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, "Refresh from testTargetSource succeeded, got ${testRefreshResult.targets.size} targets")
                    }
                    testRefreshResult.targets
                }

                is RefreshResult.Failure -> {
                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, "Refresh from testTargetSource failed with reason: ${testRefreshResult.error}")
                    }
                    emptyList()
                }
            }

            // When failure is forced, the remote source is not called at all.
            val refreshResult = if (forceRefreshToFail()) {
                RefreshResult.Failure(FORCIBLE_FAILURE_MESSAGE)
            } else {
                remoteTargetSource.refreshObjects(
                    context, refreshObjects, refreshMetadata.refreshId, tokenFutureAttribute
                )
            }
            when (refreshResult) {
                is RefreshResult.Failure -> {
                    // Duplicate target ids across refresh objects collapse; for example, objects
                    // for targets A, A and B give [A, B].
                    val refreshTargetIds = refreshObjects.map{it.targetId}.distinct()
                    val refreshFailureTargets = getRefreshFailureTargets(refreshResult, refreshTargetIds, refreshType)
                    if (testRefreshTargets.isNotEmpty()) {
                        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                            FireLog.d(TAG, "Refresh from remoteTargetSource failed, Adding test targets as well to refresh result from testTargetSource")
                        }
                    }
                    // Test targets win over failure placeholders with the same id. With failure
                    // targets for A and B and a test target B, the stored list is [A-failure,
                    // B-test].
                    val filteredRefreshFailureTargets = refreshFailureTargets.filter {eachTarget ->
                        testRefreshTargets.map {it.targetId()}.contains(eachTarget.targetId()).not()
                    }
                    val mergedRefreshResults = filteredRefreshFailureTargets + testRefreshTargets
                    // Stores the failure placeholders and test targets with no loose cards, then
                    // reports false even when test targets were stored.
                    updateLocalTargetSource(mergedRefreshResults, emptyList(), refreshType, refreshMetadata)
                    return@withContext false
                }
                is RefreshResult.Succeed -> {
                    // Only the remote targets get invalidation context values, and this happens
                    // before they are merged and stored.
                    preStoringProcessing(refreshResult.targets, context)
                    // Remote targets come first, followed by test targets, and both pass through
                    // the debug card limit.
                    val mergedTargetList = refreshResult.targets + testRefreshTargets
                    val limitedTargetList =
                            if (RuntimeUtils.isDebuggable()) limitCardsInTarget(mergedTargetList) else mergedTargetList
                    if (forceProviderFailures()) {
                        // Runs after limiting and changes the targets' error lists in place, test
                        // targets included; targets whose error list is null get nothing.
                        addFakeProviderFailures(limitedTargetList)
                    }
                    val cardList = refreshResult.cards
                    // The database write finishes before prefetch is launched, so stored cards are
                    // readable while images are still loading.
                    updateLocalTargetSource(limitedTargetList, cardList, refreshType, refreshMetadata)
                    // Cards of the test targets are not prefetched
                    CoroutineScope(ioDispatcher).launch {
                        val allCards = mutableListOf<CloudCard>()
                        refreshResult.targets.forEach { it.cards()?.let { cards -> allCards.addAll(cards) } }
                        allCards.addAll(cardList)
                        prefetchCards(allCards)
                    }
                    return@withContext true
                }
            }
        }
    }

    /**
     * transformLatest cancels the merge pipeline of the previous target value as soon as the local
     * store emits a new one, so results always belong to the newest stored data.
     */
    override fun getTarget(
            targetId: String,
            deviceCardFilters: List<Filter>,
            useSearchCards: Boolean
    ): Flow<GetTargetResult> {
        val targetDataFlow = getTargetDataFlow(targetId, useSearchCards)

        return targetDataFlow.transformLatest { launcherTargetWithCloudCard ->
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG,
                        "TargetRepository localTargetSource returned ${launcherTargetWithCloudCard?.cards?.size} cards " +
                                "for $targetId, useSearchCards: $useSearchCards, refreshId: ${launcherTargetWithCloudCard?.targetData?.refreshId}, " +
                                "error: ${launcherTargetWithCloudCard?.errors?.joinToString(",")}")
            }

            if (launcherTargetWithCloudCard == null) {
                // With no stored target, a single None is emitted for this value, and nothing more
                // until the store emits again.
                emit(GetTargetResult.None(targetId))
            } else {
                // Merge the device cards into the cloud cards
                val deviceCardFlow = combineDeviceCards(launcherTargetWithCloudCard, deviceCardFilters)

                // Process cards and drop those without templates
                val processedCardFlow = deviceCardFlow.combine(cardProcessorFlow) { deviceCardList, cardProcessor ->
                    deviceCardList.mapNotNull { card ->
                        cardProcessor.processCard(card)
                    }.filterNot { card ->
                        card.templates.isEmpty()
                    }
                }

                // combine re-emits whenever the device card list or the CardProcessor changes,
                // using the latest of each. Cards the processor maps to null are removed along
                // with template-less ones before GetTargetResultFlow wraps each list.
                emitAll(GetTargetResultFlow(processedCardFlow, launcherTargetWithCloudCard, useSearchCards, this@DefaultTargetRepository))
            }
        }
    }

    /**
     * We do some pre-storing processing before we store a target in the database.
     *
     * The invalidation contexts of the caching policy are filled in with the following key values.
     *
     * LAST_DEVICE_SYNC_TIME
     *   The last device sync time of the consumer context
     *
     * ACCOUNT_ID
     *   Only filled in if we have a REGISTERED account context.
     *
     * @param targets a list of targets from the refresh result
     * @param consumerContext current consumer context
     */
    @VisibleForTesting
    internal fun preStoringProcessing(targets: List<Target>, consumerContext: ConsumerContext) {
        // Changes each target's invalidation context map in place; targets with no caching policy
        // or no map are left untouched.
        for (target: Target in targets) {
            // The invalidation contexts are only filled in when the map is present.
            val cachingPolicy = target.cachingPolicy()
            val invalidationContext = cachingPolicy?.invalidationContexts()
            if (invalidationContext != null) {
                // The sync time is stored as its string form.
                invalidationContext.put("LAST_DEVICE_SYNC_TIME", consumerContext.deviceContext.lastDeviceSyncTime.toString())
                if (consumerContext.accountContext is AccountContext.Registered) {
                    val accountContext = consumerContext.accountContext as AccountContext.Registered
                    invalidationContext.put("ACCOUNT_ID", accountContext.accountId)
                } else {
                    // Without a registered account, ACCOUNT_ID is left unset and warnOrDie is
                    // called once for each target that has a map.
                    RuntimeUtils.warnOrDie(TAG, "we should never trigger a refresh if there is no account registered")
                }
            }
        }
    }

    override suspend fun refreshTargets(
        context: ConsumerContext,
        targetIds: List<String>,
        refreshMetadata: RefreshMetadata,
        tokenFutureAttribute: MapAccess.FutureAttribute<String>
    ): Boolean {
        // Each id becomes a RefreshObject.Target with the fixed candidate value
        // NoRefreshCandidates, and the refresh is tagged REFRESH_ALL.
        val refreshObjects = targetIds.map { RefreshObject.Target(it, "NoRefreshCandidates") }
        return refresh(context, refreshObjects, REFRESH_ALL, refreshMetadata, tokenFutureAttribute)
    }

    @VisibleForTesting
    internal fun prefetchCards(allCards: List<CloudCard>) {
        // Holds the last reason passed to the callback; if the callback has not run by the time
        // metrics are reported, UNKNOWN is reported.
        var jobStopReason = PrefetchJobService.JobStopReason.UNKNOWN
        val prefetchJobStatusCallback = PrefetchJobStatusCallback { reason ->
            jobStopReason = reason
        }
        val cardList = ArrayList<SimpleLauncherCloudCard>(allCards.size)
        for (card in allCards) {
            val simpleCard = CardTypeTransformer.cloudCardToLauncherCloudCard(card)
            cardList.add(simpleCard)
        }
        // Placeholder cards and cards with no templates are not handed to the prefetcher.
        val filteredCards = cardList.filter {
            it.cardType != "PLACEHOLDER" && it.templates.isNotEmpty() }
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "PrefetchCards on refresh for card size: " + filteredCards.size)
        }
        val timeoutConfig = PrefetchJobService.TimeoutConfig.standard()
        val imagePrefetchMetrics = prefetchHandler.doPrefetch(
                timeoutConfig,
                filteredCards,
                prefetcherFactory,
                (context as LauncherApp).defaultImageLocator,
                prefetchJobStatusCallback
        )
        // Metrics are reported and the shared handler is finished after doPrefetch returns, once
        // per prefetch call.
        prefetchHandler.reportMetrics(jobStopReason, imagePrefetchMetrics)
        prefetchHandler.finish()
    }

    /**
     * From the list of targets, limit the cards per target to [BuildTypeBasedDebugSettings.getMaxTabCards]
     * unless target is FEATURE_ROTATOR then limit is [BuildTypeBasedDebugSettings.getMaxFeatureRotatorCards]
     */
    @VisibleForTesting
    internal fun limitCardsInTarget(targetList: List<Target>): List<Target> {
        // A limit of -1 leaves the target unchanged; otherwise the target is rebuilt with only the
        // first N cards. For example, with maxTabCards 5, a target of 8 cards keeps cards 1 to 5,
        // a target of 3 keeps all 3, and a null card list stays null.
        return targetList.map { target: Target ->

            // Get max cards to be included in the target
            val numCardsToInclude =
                if (target.targetId().startsWith("FEATURE_ROTATOR")) {
                    BuildTypeBasedDebugSettings.getInstance().maxFeatureRotatorCards
                } else {
                    BuildTypeBasedDebugSettings.getInstance().maxTabCards
                }

            // Get new list of cards with limited content
            if (numCardsToInclude != -1) {
                Target
                    .builder()
                    .targetId(target.targetId())
                    .cards(target.cards()?.take(numCardsToInclude))
                    .errors(target.errors())
                    .cachingPolicy(target.cachingPolicy())
                    .displayProperties(target.displayProperties())
                    .filterCategories(target.filterCategories())
                    .filterCategoryRules(target.filterCategoryRules())
                    .build()
            } else target
        }
    }

    @VisibleForTesting
    internal suspend fun getRefreshFailureTargets(refreshResult: RefreshResult.Failure, refreshTargetIds: List<String>,
                                                  refreshType: String): List<Target> {
        if (FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "refresh failed due to the error: ${refreshResult.error}")
        }
        // One FAILED event is recorded per failed refresh, with the error text as reason, before
        // the store is queried.
        val metric = EventMetric(MetricsComponent.REPOSITORY.toString(), refreshType, 1.0)
        metric.addStatus(FAILED)
        metric.addReason(refreshResult.error)
        metricReporter.record(metric)

        // Get targets that already exist in the db
        val availableTargets = getAvailableTargets(refreshTargetIds)
        // Failure targets are built only for ids not yet in the store, so stored data is kept.
        // Refreshing [A, B] with A already stored yields a failure target for B only.
        val refreshFailureTargetIds = refreshTargetIds.minus(availableTargets)
        val refreshFailureTargets: MutableList<Target> = ArrayList(refreshFailureTargetIds.size)
        for (refreshFailureTargetId in refreshFailureTargetIds) {
            val refreshFailureTarget = RefreshFailureTarget.getTarget(refreshFailureTargetId)
            refreshFailureTargets.add(refreshFailureTarget)
        }
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Adding the following RefreshFailureTarget in the RoomDb $refreshFailureTargets")
        }
        return refreshFailureTargets
    }

    @VisibleForTesting
    internal suspend fun updateLocalTargetSource(targetList: List<Target>, cards: List<CloudCard>, refreshType: String,
                                                 refreshMetadata: RefreshMetadata) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(
                TAG,
                "$refreshType - updateLocalTargetSource with ${targetList.size} targets and ${cards.size} cards"
            )
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            targetList.forEach {
                FireLog.i(TAG, "update target ${it.targetId()} with ${it.filterCategories()?.size ?: 0} filter categories")
            }
        }
        // Targets are rebuilt without their display properties, so those are never written to the
        // store; every other field is carried over.
        val targetWithoutDisplayProperties = ArrayList<Target>(targetList.size)
        for (target in targetList) {
            val builder : Target.Builder = Target.builder()
            val newTarget : Target = builder
                    .targetId(target.targetId())
                    .cards(target.cards())
                    .cachingPolicy(target.cachingPolicy())
                    .errors(target.errors())
                    .filterCategories(target.filterCategories())
                    .filterCategoryRules(target.filterCategoryRules())
                    .build()
            targetWithoutDisplayProperties.add(newTarget)
        }
        // Only FOR_YOU_WATCH matters to this metric, and it is recorded before the insert.
        recordFilterCategoryMetric(targetWithoutDisplayProperties)
        // Targets and loose cards are written together with the refresh metadata in a single call
        // to the store.
        localTargetSource.insertTargetsAndCards(targetWithoutDisplayProperties, cards, refreshMetadata)
        // Latency tracing needs a refresh id. Here the response-to-database span ends and the
        // database-to-adapter span begins.
        if (refreshMetadata.refreshId != null) {
            latencyMetricsHandler.traceEnd(refreshMetadata.refreshId, LatencyMetricsTraceTag.FcsRefreshCardsResponseToDbTransactionComplete)
            latencyMetricsHandler.traceBegin(refreshMetadata.refreshId, LatencyMetricsTraceTag.DbTransactionCompleteToAdapterUpdate)
        }
        // A SUCCEED event is recorded after every store write, including writes made on the
        // failure path with placeholder targets.
        val metric = EventMetric(
            MetricsComponent.REPOSITORY.toString(),
            refreshType,
            1.0
        )
        metric.addStatus(SUCCEED)
        metricReporter.record(metric)
    }

    @Throws(MetricsValidationException::class)
    private fun recordFilterCategoryMetric(targetList: List<Target>) {
        val forYouWatchTarget = targetList.firstOrNull { it.targetId() == "FOR_YOU_WATCH" }
        // Returns with no metric when FOR_YOU_WATCH is absent or its card list is null or empty;
        // the != false test treats null the same as empty.
        if (forYouWatchTarget == null || forYouWatchTarget.cards()?.isEmpty() != false) {
            return
        }
        val filterCategories: List<FilterCategory> = forYouWatchTarget.filterCategories() ?: emptyList()
        val categoryCount: Int = filterCategories.size
        val metric = EventMetric(MetricsComponent.TAB_FILTER_CATEGORY.toString(),
                "ReceivedFilterCategoryNum")
        // The number of filter categories is the status; for example, 4 categories give status
        // "4", and a null list counts as 0.
        metric.addStatus(categoryCount.toString())
        metricReporter.record(metric)
    }

    /**
     * In search mode, combine waits until all three sources have emitted, then emits on any change
     * using the latest of each. Cards are the library device cards followed by search cards, and
     * errors come only from the search target. A null stored target yields null, which getTarget
     * turns into None.
     */
    private fun getTargetDataFlow(targetId: String, useSearchCards: Boolean): Flow<LauncherTargetWithCloudCard?> {
        return if (useSearchCards) {
            combine(
                localTargetSource.getTargetData(targetId),
                localTargetSource.getDeviceCards(targetId, FOR_YOU_LIBRARY_CARD_PRODUCER),
                searchCardRepository.getTargetSearchCards(targetId)
            ) { launcherTargetData: LauncherTargetData?, deviceCards: List<LauncherCloudCard>, searchCardTarget ->
                if (launcherTargetData != null) {
                    LauncherTargetWithCloudCard(
                        launcherTargetData.copy(
                            // Overriding [launcherTargetData.refreshId] with the refreshId of the search cards.
                            refreshId = searchCardTarget.refreshId
                        ),
                        // Combine library cards and search cards
                        deviceCards + searchCardTarget.cards,
                        // Keep errors from searchCardTarget for diagnostic metric
                        searchCardTarget.errors
                    )
                } else null
            }
        } else {
            // Outside search mode, the stored target is passed through unchanged, errors included.
            localTargetSource.getTarget(targetId)
        }
    }

    @VisibleForTesting
    internal fun combineDeviceCards(
            launcherTarget: LauncherTargetWithCloudCard, filters: List<Filter>
    ): Flow<List<LauncherCard>> {
        val launcherTargetData = launcherTarget.targetData
        val cloudCards = launcherTarget.cards
        // Only placeholders with both an on-device producer id and an on-device card id become
        // lookup keys, each built from the stored ids as they are.
        val deviceCardKeys = cloudCards.filter { it.cardType == "PLACEHOLDER" }
                .filter { card: LauncherCloudCard ->
                    card.onDeviceProducerId != null && card.onDeviceCardId != null
                }
                .map { card: LauncherCloudCard ->
                    CardKey.Builder()
                            .withProducerId(card.onDeviceProducerId)
                            .withCardId(card.onDeviceCardId).build()
                }

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Combining device and cloud card, placeholder card count "
                    + deviceCardKeys.size + ", total card count " + cloudCards.size)
        }

        // Device cards for these keys arrive as lists, are turned into a map by producer and card
        // id, then merged back into the cloud card order for this target.
        return CloudCardMergeFlow(CombineDeviceCardsFlow(deviceCardSource.getDeviceCards(
            launcherTargetData.targetId, deviceCardKeys, filters)), cloudCards, launcherTargetData)
    }

    @VisibleForTesting
    internal fun reportTabFilterDiagnosticMetric(launcherTarget: LauncherTargetWithCloudCard,
                                                 cardList: List<LauncherCard>,
                                                 useSearchCards: Boolean,
                                                 errors: List<String>) {
        // Only the FOR_YOU_WATCH target reports; every other target returns without logging or
        // recording.
        if (launcherTarget.targetData.targetId == "FOR_YOU_WATCH") {
            val cardSize = cardList.size
            val retryCount = launcherTarget.targetData.retryCount
            // Counts list entries that are LauncherCloudCard instances; for example, 6 such cards
            // out of 10 give the reason "6/10".
            val cloudCardSize = cardList.count { it is LauncherCloudCard }
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Tab filter diagnostics - filter count: " +
                        "${launcherTarget.targetData.tabFilterCategories.size}, useSearchCards: $useSearchCards, " +
                        "cloudCardSize/cardSize: $cloudCardSize/$cardSize, retryCount: $retryCount, errors: $errors")
            }

            val metric = EventMetric(MetricsComponent.TAB_FILTER_CATEGORY.toString(), "FilterCategoryDiagnostic", 1.0)
            metric.addStatus(launcherTarget.targetData.tabFilterCategories.size.toString())
            metric.addReason("$cloudCardSize/$cardSize")
            // The trigger joins search mode, whether errors exist and the retry count with '|',
            // for example "true|false|2".
            metric.addTrigger("$useSearchCards|${errors.isNotEmpty()}|$retryCount")
            metricReporter.record(metric)
        }
    }

    /**
     * Update the target in the local target source.
     * @param target the target update to apply
     */
    override suspend fun updateTarget(target: DbTargetUpdate) {
        localTargetSource.updateTarget(target)
    }

    /**
     * Returns list of target candidates that can be refreshed.
     **/
    override suspend fun getTargetRefreshCandidates(targetList: List<String>): List<RefreshCandidate.Target> {
        return localTargetSource.getTargetRefreshCandidates(targetList)
    }

    /** Returns list of card candidates in the given targets that can be refreshed. **/
    override suspend fun getCardRefreshCandidates(targetIds: List<String>): List<RefreshCandidate.Card> {
        return localTargetSource.getCardRefreshCandidatesInTargets(targetIds)
    }

    /** Gets available targets that exist in the db */
    private suspend fun getAvailableTargets(targets: List<String>): List<String> {
        return localTargetSource.getAvailableTargets(targets)
    }

    @VisibleForTesting
    internal fun addFakeProviderFailures(targetList: List<Target>) {
        for (target in targetList) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Adding fake provider failure for ${target.targetId()} ${target.errors()}")
            }
            // Adds to the target's own error list in place; a null error list is skipped.
            target.errors()?.add(FAKE_ERROR_INFO)
        }
    }

    /**
     * Stays in effect for all later refreshes until called again with false.
     */
    fun overrideForceRefreshToFail(refreshToFail: Boolean) {
        forceRefreshToFailOverride = refreshToFail
    }

    @VisibleForTesting
    internal fun forceRefreshToFail(): Boolean {
        // The override forces failure in any build; the debug setting is consulted only in
        // debuggable builds.
        return forceRefreshToFailOverride ||
               (RuntimeUtils.isDebuggable() &&
                BuildTypeBasedDebugSettings.getInstance().forceRefreshToFail())
    }

    @VisibleForTesting
    internal fun forceProviderFailures(): Boolean {
        // Only debuggable builds can force provider failures.
        return RuntimeUtils.isDebuggable() &&
               BuildTypeBasedDebugSettings.getInstance().forceProviderFailures()
    }
}
