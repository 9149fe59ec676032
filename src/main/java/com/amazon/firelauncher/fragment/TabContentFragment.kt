/*
 * Shows one tab's cards, filter row, status messages and FR cards inside a fixed-view adapter,
 * driven by two UI-state flows from the tab's view model. onViewCreated builds the binders,
 * message builders and trackers, then starts collectors that send each tab state to
 * populateTabContent and each FR state to populateFrContent. Those methods swap the card lists,
 * toggle adapter sections and the loading skeleton, and end latency traces. The trace callbacks
 * wait in a queue until the fully-drawn metric reports. initialize must run before the card
 * adapter is created and tracking is set up, because the image source, trackers and metric
 * reporter are lateinit fields it fills. onDestroyView empties the lists and tears tracking down,
 * and onDestroy cancels the state subscriptions.
 */
package com.amazon.firelauncher.fragment

import android.animation.Animator
import android.animation.AnimatorInflater
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.VisibleForTesting
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firecard.view.actions.ActionExecutor
import com.amazon.firecard.view.images.ImageLoader
import com.amazon.firecard.view.images.extractor.CarouselStates
import com.amazon.firecard.view.utils.ViewUtils
import com.amazon.firelauncher.Launcher
import com.amazon.firelauncher.LauncherApp
import com.amazon.firelauncher.LauncherState
import com.amazon.firelauncher.OnVisibilityChangedListener
import com.amazon.firelauncher.R
import com.amazon.firelauncher.ReferenceExecutor
import com.amazon.firelauncher.actions.DaliForYouActionExecutorFactory
import com.amazon.firelauncher.adapter.CacheableCardList
import com.amazon.firelauncher.adapter.TabContentFixedViewAdapter
import com.amazon.firelauncher.cardlist.CardListAdapter
import com.amazon.firelauncher.cardlist.CardListFragment
import com.amazon.firelauncher.channels.ContentChannels
import com.amazon.firelauncher.content.TabTargetInfo
import com.amazon.firelauncher.domain.error.ErrorReason
import com.amazon.firelauncher.domain.filter.Reason
import com.amazon.firelauncher.download.DownloadDataManager
import com.amazon.firelauncher.images.LauncherSicsCache
import com.amazon.firelauncher.images.SicsImageLoader
import com.amazon.firelauncher.images.imagesource.TabImageSource
import com.amazon.firelauncher.metrics.DaliImpressionsMetricsHandler
import com.amazon.firelauncher.metrics.DelayedMetric
import com.amazon.firelauncher.metrics.FylCardCountMetric
import com.amazon.firelauncher.metrics.FylFilterMetric
import com.amazon.firelauncher.metrics.MetricsComponent
import com.amazon.firelauncher.metrics.MetricsConfig
import com.amazon.firelauncher.metrics.MetricsProvider
import com.amazon.firelauncher.metrics.SectionCardVisibilityTracker
import com.amazon.firelauncher.metrics.TabDaliCardVisibilityTracker
import com.amazon.firelauncher.metrics.drawn.DelayedMetricCallbackQueue
import com.amazon.firelauncher.metrics.drawn.TabFullyDrawnMetric
import com.amazon.firelauncher.metrics.latency.LatencyMetricsHandler
import com.amazon.firelauncher.metrics.latency.LatencyMetricsTraceTag
import com.amazon.firelauncher.metrics.viewability.RowSnapshot
import com.amazon.firelauncher.network.NetworkState
import com.amazon.firelauncher.tabs.OnTabActivationListener
import com.amazon.firelauncher.target.data.repository.entity.TabFilterCategory
import com.amazon.firelauncher.target.data.repository.entity.TabFilterCategoryRule
import com.amazon.firelauncher.target.data.repository.fyl.FylCardTransformerConfig
import com.amazon.firelauncher.target.data.repository.fyl.FylResourceUpdater
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firelauncher.templatedatasources.ReadableDataset
import com.amazon.firelauncher.ui.ContentDisplayProperties
import com.amazon.firelauncher.ui.OnTabDownTouchListener
import com.amazon.firelauncher.ui.RefreshStateTracker
import com.amazon.firelauncher.ui.TabContentViewModel
import com.amazon.firelauncher.ui.TabFilterSelectionStateRegistry
import com.amazon.firelauncher.ui.TabUiSection
import com.amazon.firelauncher.ui.TabUiState
import com.amazon.firelauncher.ui.TabViewModelFactory
import com.amazon.firelauncher.ui.TabVisibilityTracker
import com.amazon.firelauncher.utils.RecyclerViewUtils
import com.amazon.firelauncher.view.ErrorInfo
import com.amazon.firelauncher.view.ErrorInfoViewBuilder
import com.amazon.firelauncher.view.FeatureRotatorBinder
import com.amazon.firelauncher.view.FilterInfo
import com.amazon.firelauncher.view.FilterInfoViewBuilder
import com.amazon.firelauncher.view.FilterRowView
import com.amazon.firelauncher.view.FixedViewAdapter
import com.amazon.firelauncher.view.LoadingSkeleton
import com.amazon.firelauncher.view.OfflineMessageViewBuilder
import com.amazon.firelauncher.view.ScrimRemover
import com.amazon.firelauncher.view.TabFilterRowBinder
import com.amazon.firemetrics.EventMetric
import com.amazon.firemetrics.MetricReporter
import com.amazon.firemetrics.MetricReporterProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * This class fill the Tab's data.
 */
open class TabContentFragment(
        private val latencyMetricsHandler: LatencyMetricsHandler = LauncherState
                .getDefaultLatencyMetricsHandler(),
        private val tabFilterSelectionStateRegistry: TabFilterSelectionStateRegistry =
                TabFilterSelectionStateRegistry.getInstance())
        : CardListFragment(), MetricsProvider, OnVisibilityChangedListener, OnTabActivationListener,
        OnTabDownTouchListener {

    /**
     * Shared with the TabFullyDrawnMetric built in each onViewCreated. handleLatencyMetrics offers
     * a callback here for each handled refresh id; its onReported ends the traces and closes the
     * session as successful, and its onCancel closes it as unsuccessful.
     */
    private val fullyDrawnCallbackQueue = DelayedMetricCallbackQueue()

    /**
     * Read from the arguments bundle that newInstance fills; the !! throws if the fragment was
     * created without a TARGET_INFO entry.
     */
    private val targetInfo: TabTargetInfo by lazy {
        requireArguments().getParcelable(TARGET_INFO)!!
    }

    /**
     * The cast throws if the VIEW_PARAMS entry is missing or is not a ContentDisplayProperties.
     */
    private val tabContentDisplayProperties: ContentDisplayProperties by lazy {
        requireArguments().getParcelable<Parcelable>(VIEW_PARAMS) as ContentDisplayProperties
    }

    /**
     * Scoped to this fragment by ViewModelProvider(this). The apply block runs on the first access
     * from each fragment instance, so categories and rules start empty until populateTabContent
     * supplies them. The selection state comes from the registry keyed by the tab id, so every
     * fragment for the same tab id gets the state the registry holds for it.
     */
    open val filterRowViewModel: FilterRowView.ViewModel by lazy {
        ViewModelProvider(this).get(FilterRowView.ViewModel::class.java).apply {
            categories = emptyList()
            filterRules = emptyList()
            tabFilterSelectionState = tabFilterSelectionStateRegistry.getOrCreateTabFilterSelectionState(targetInfo.tabContentTargetId)
        }
    }

    /**
     * The factory receives targetInfo, so the first access needs the fragment arguments to be in
     * place.
     */
    open val viewModel: TabContentViewModel by viewModels { TabViewModelFactory(targetInfo) }

    /**
     * Assigned in onViewCreated before the collectors start. It hides the loading skeleton, and
     * setRefreshAnimationState runs it after item animations end.
     */
    open lateinit var stopRefreshAction : Runnable
    private lateinit var loadingSkeleton: LoadingSkeleton
    /**
     * Assigned only when getLauncherActivity() yields a launcher. Some callers check isInitialized
     * first, while populateFrContent, showFeatureRotator, hideFeatureRotator and
     * onVisibilityChanged use it directly.
     */
    lateinit var featureRotatorBinder: FeatureRotatorBinder

    /**
     * These lateinit fields are filled by initialize, which onViewCreated calls only once per
     * fragment instance. Tests can call it earlier to supply their own objects.
     */
    private lateinit var metricReporter: MetricReporter
    private lateinit var launcherSicsCache: LauncherSicsCache
    private lateinit var tabImageSource: TabImageSource
    private lateinit var networkState: NetworkState
    private lateinit var tabFilterRowBinder: TabFilterRowBinder
    private lateinit var filterInfoViewBuilder: FilterInfoViewBuilder
    private lateinit var errorInfoViewBuilder: ErrorInfoViewBuilder
    private lateinit var fylOfflineMessageViewBuilder: OfflineMessageViewBuilder
    private lateinit var contentFadeInAnimator: Animator
    /**
     * Backing data for the tab cards. The card adapter reads it through getCardDataset, and the
     * tab action executor gets it as its card provider.
     */
    private lateinit var tabCacheableCardList: CacheableCardList
    /**
     * Backing data for the FR cards. The feature rotator binder receives its items and an action
     * executor built over it.
     */
    private lateinit var frCacheableCardList: CacheableCardList
    private lateinit var tabCardImpressionsMetricsHandler: DaliImpressionsMetricsHandler
    private lateinit var fylCardImpressionsMetricsHandler: DaliImpressionsMetricsHandler
    private lateinit var tabDaliCardVisibilityTracker: TabDaliCardVisibilityTracker
    private lateinit var sectionCardVisibilityTracker: SectionCardVisibilityTracker
    /**
     * Created in setUpImpressionAndCardCountAndFylFilterTracking only when the application context
     * is a LauncherApp, and stays null otherwise.
     */
    private var fylCardCountMetric: FylCardCountMetric? = null
    private var fylFilterMetric: FylFilterMetric? = null
    /**
     * Rebuilt on every onViewCreated, so the nullable call sites skip work if a state arrives
     * before it exists.
     */
    private var tabFullyDrawnMetric: TabFullyDrawnMetric? = null
    private var fylResourceUpdater: FylResourceUpdater? = null
    /**
     * Holds refresh ids taken from the REFRESH_ID argument while the tab turns visible or is
     * touched. A refresh-triggered callback removes its id, and hiding the tab closes all
     * remaining ids as unsuccessful.
     */
    private val ongoingRefreshIds = mutableSetOf<String>()
    /**
     * Shared by the feature rotator binder and both card visibility trackers, and notified by
     * onVisibilityChanged.
     */
    private val tabVisibilityTracker = TabVisibilityTracker()
    /**
     * Told by setRefreshAnimationState whether any section is refreshing. The feature rotator
     * binder and both card trackers listen to it.
     */
    private val refreshStateTracker = RefreshStateTracker()

    /**
     * Holds the last value given to onVisibilityChanged. A new REFRESH_ID opens a session only
     * when this is false, and showFeatureRotator passes it on to the binder.
     */
    private var cachedVisibility = false
    /**
     * Set at the end of initialize, so a recreated view keeps the trackers, image source and
     * reporter from the first initialization.
     */
    private var isInitialized = false
    /**
     * Sections still refreshing in the last tab state. An empty set means the tab content is
     * settled and can be shown.
     */
    internal var tabRefreshSections : Set<TabUiSection> = mutableSetOf()
    /**
     * The value of tabRefreshSections from the previous populateTabContent call, used to see which
     * section has just finished refreshing.
     */
    private var prevTabRefreshSections : Set<TabUiSection> = setOf()
    /**
     * Sections still refreshing in the last FR state. setRefreshAnimationState merges them with
     * the tab sections.
     */
    internal var frRefreshSections : Set<TabUiSection> = mutableSetOf()

    /**
     * Jobs of the two collectors started in onViewCreated, cancelled in onDestroy.
     */
    private var tabUiStateSubscriber: Job? = null
    private var frUiStateSubscriber: Job? = null


    companion object {

        /**
         * Builds the fragment and stores the target info and display properties as parcelables.
         * The lazy fields targetInfo and tabContentDisplayProperties read them back later.
         */
        fun newInstance(
                targetInfo: TabTargetInfo,
                contentDisplayProperties: ContentDisplayProperties
        ): CardListFragment {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "New instance of TabContentFragment with the tab target: " +
                        "${targetInfo.tabContentTargetId} " +
                        "and the feature rotator target: " +
                        targetInfo.featureRotatorTargetId)
            }
            return TabContentFragment().apply {
                setArguments(1, -1, targetInfo.tabContentTargetId)
                // The !! relies on the preceding setArguments call having created the bundle.
                arguments!!.apply {
                    putParcelable(TARGET_INFO, targetInfo)
                    putParcelable(VIEW_PARAMS, contentDisplayProperties as Parcelable)
                }
            }
        }

        /**
         * Logging tag; each log call first checks FireLog.isLoggable for its level.
         */
        internal val TAG = FireLog.getTag(TabContentFragment::class.java)
        /**
         * Bundle keys written by newInstance and read back by the lazy targetInfo and
         * tabContentDisplayProperties.
         */
        const val TARGET_INFO = "TargetInfo"
        const val VIEW_PARAMS = "ViewParams"
    }

    /**
     * Order matters here. The card lists, binders and builders must exist before the collectors
     * deliver states. initialize must run before initializeCardAdapter, the fully-drawn metric and
     * the tracking setup, because those read its lateinit fields.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if the fragment is not attached to a context at this point.
        val appContext = context!!.applicationContext

        filterRowViewModel.initialize(appContext)
        // While the filter dialog is shown, the feature rotator stops auto-scrolling, and it
        // resumes when the dialog closes. The check is skipped when no binder was created.
        filterRowViewModel.isFilterDialogDisplayed.observe(viewLifecycleOwner, { isFilterDialogDisplayed ->
                if (::featureRotatorBinder.isInitialized) {
                    if (isFilterDialogDisplayed) {
                        featureRotatorBinder.stopAutoScroll()
                    } else {
                        featureRotatorBinder.startAutoScroll()
                    }
                }
            })

        // Taken from open factory methods so tests can supply their own lists. Both start empty.
        tabCacheableCardList = getTabCacheableCardList()
        frCacheableCardList = getFrCacheableCardList()

        loadingSkeleton = view.findViewById(R.id.loading_skeleton)
        // The feature rotator starts without cards; they are bound in populateFrContent
        getLauncherActivity()?.let {
            // Shares tabVisibilityTracker and refreshStateTracker with the card trackers. Its
            // actions run against frCacheableCardList, not the tab list.
            featureRotatorBinder = FeatureRotatorBinder(listOf(), thumbnailImageLoader, null,
                    RowSnapshot(),
                    targetInfo.featureRotatorTargetId,
                    it.daliPageMonitor,
                    tabVisibilityTracker,
                    refreshStateTracker,
                    createActionExecutor(frCacheableCardList, ScrimRemover()))
        }

        // These four objects are handed to the fixed-view adapter in wrapAdapter. The show and
        // hide methods later toggle the adapter sections that use them.
        tabFilterRowBinder = TabFilterRowBinder(filterRowViewModel, viewLifecycleOwner, childFragmentManager)
        filterInfoViewBuilder = FilterInfoViewBuilder()
        errorInfoViewBuilder = ErrorInfoViewBuilder()
        fylOfflineMessageViewBuilder = OfflineMessageViewBuilder()

        // Used through runAfterAnimations, so the skeleton hides only after pending item
        // animations end.
        stopRefreshAction = Runnable{ setLoadingAnimation(false) }
        // Collection runs on the view lifecycle scope once the view reaches STARTED. States
        // therefore arrive only after this method has finished.
        tabUiStateSubscriber = launchWhenStarted {
            viewModel.tabUiState.collect(TabContentFragmentStateCollector(this@TabContentFragment))
        }
        frUiStateSubscriber = launchWhenStarted {
            viewModel.frUiState.collect(TabContentFragmentFrCollector(this@TabContentFragment))
        }

        // The !! throws when there is no launcher activity. The generator itself may be null, and
        // both registerPage calls then do nothing.
        val snapshotGenerator = getLauncherActivity()!!.snapshotGenerator

        // If onCreateView already set a loader, the page registers now. Otherwise the loader
        // lookup and the registration wait until the launcher's image loaders are available.
        if (thumbnailImageLoader != null) {
            snapshotGenerator?.registerPage(targetId, recyclerView, thumbnailImageLoader, loadingSkeleton, false)
        } else {
            // Set the tab content fragment's imageLoader once the launcher's image loaders are available.
            getLauncherActivity()!!.imageLoaderExecutor?.run(
                    object: ReferenceExecutor.Task<Map<String, SicsImageLoader>> {
                        override fun run(ref: Map<String, SicsImageLoader>) {
                            // The task can run after the fragment is detached or this view is
                            // gone. In that case it neither sets the loader nor registers the page.
                            if (isDetached || this@TabContentFragment.view !== view) {
                                if (FireLog.isLoggable(TAG, Log.WARN)) {
                                    FireLog.w(TAG, "Trying to set image loader when tab fragment has detached")
                                }
                                return
                            }

                            // Same lookup as in onCreateView. When no loader exists for the
                            // target, an error is logged and the page is still registered with the
                            // current thumbnailImageLoader.
                            val loader = getImageLoader()
                            if (loader != null) {
                                setImageLoaders(loader)
                            } else {
                                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                                    FireLog.e(TAG, "No ImageLoader found for target: "
                                            + targetInfo.tabContentTargetId)
                                }
                            }

                            // Runs after setImageLoaders, so the page is registered with the
                            // loader just set.
                            snapshotGenerator?.registerPage(targetId, recyclerView, thumbnailImageLoader, loadingSkeleton, false)
                        }


                        // Gives the deferred task a readable name that includes the target id.
                        override fun toString(): String {
                            return "settingTabImageLoader-$targetId"
                        }
                    }
            )
        }

        // Skipped when initialize already ran, either on an earlier view of this fragment or from
        // a test. The trackers and image source are then reused.
        if (!isInitialized) {
            initialize(LauncherSicsCache.getInstance(context),
                    LauncherState.getImageMemoryManager().getChildImageSource(ContentChannels.FOR_YOU_DALI.targetId, targetInfo.tabContentTargetId) as TabImageSource,
                    AnimatorInflater.loadAnimator(context, R.animator.tab_content_fade_in),
                    MetricReporterProvider.getMetricReporter(requireContext()),
                    (context!!.applicationContext as LauncherApp).networkState)
        }
        // Creates the card adapter only when the fragment holds none.
        initializeCardAdapter()
        // Rebuilt with the current recycler view for each view and given the shared callback
        // queue. Card counts are set on it later by populateFrContent and updateTabAdapter.
        tabFullyDrawnMetric = TabFullyDrawnMetric(ContentChannels.FOR_YOU_DALI,context!!, getLauncherActivity().magazineController ,recyclerView, tabImageSource, launcherSicsCache, fullyDrawnCallbackQueue)
        // Needs recyclerView, the card list and the trackers from initialize, so it runs after
        // both.
        setUpImpressionAndCardCountAndFylFilterTracking()

        // Null until this point, so updateFylResources does nothing before the view is fully set
        // up.
        getLauncherActivity()?.let {
            fylResourceUpdater = FylResourceUpdater.getInstance(it.applicationContext)
        }
    }

    /**
     * Success, Filtered and Error states handle FR cards the same way: they update the refresh
     * sections and animation state, then take the target's cards. Initializing leaves the list
     * empty and frRefreshSections unchanged, so the rotator is hidden and its cards are cleared. A
     * latency trace is ended only when the state carries a refresh id.
     */
    internal fun populateFrContent(frUiState: TabUiState) {
        val frCards = mutableListOf<LauncherCard>()
        var refreshId : String? = null
        when (frUiState) {
            is TabUiState.Success -> {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Handle Success frUiState with ${frUiState.tabTarget.cards.size} cards")
                }
                refreshId = frUiState.metricRefreshId
                frRefreshSections = frUiState.tabRefreshState.refreshSections
                setRefreshAnimationState()
                frCards.addAll(frUiState.tabTarget.cards)
            }
            is TabUiState.Filtered -> {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Handle Filtered frUiState with ${frUiState.tabTarget.cards.size} cards")
                }
                refreshId = frUiState.metricRefreshId
                frRefreshSections = frUiState.tabRefreshState.refreshSections
                setRefreshAnimationState()
                frCards.addAll(frUiState.tabTarget.cards)
            }
            is TabUiState.Error -> {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Handle Error frUiState (${frUiState.errorReason}) with ${frUiState.tabTarget.cards.size} cards")
                }
                refreshId = frUiState.metricRefreshId
                frRefreshSections = frUiState.tabRefreshState.refreshSections
                setRefreshAnimationState()
                frCards.addAll(frUiState.tabTarget.cards)
            }
            is TabUiState.Initializing -> {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Handle Initializing frUiState")
                }
            }
        }
        // Updates the metric count, the image source and the backing list before the binder, so
        // the binder receives the swapped items.
        tabFullyDrawnMetric?.setFrCardCount(frCards.size)
        tabImageSource.updateFrCards(frCards)
        frCacheableCardList.swap(frCards)
        // The second argument is true while any FR section is still refreshing.
        featureRotatorBinder.setCards(frCacheableCardList.items, frRefreshSections.isEmpty().not())
        // With cards, the rotator is shown. The list is reset only when the rotator was not
        // displayed before and position 0 is the first visible item, so a list scrolled further
        // down keeps its position.
        if (frCards.isNotEmpty()) {
            var wasFeatureRotatorVisible = false
            if (adapter is FixedViewAdapter<*, *>) {
                wasFeatureRotatorVisible = (adapter as FixedViewAdapter<*, *>).isViewDisplayed("FEATURE_ROTATOR")
            }
            val topOfRow = RecyclerViewUtils.findFirstVisiblePosition(recyclerView) == 0
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Displaying ${frCards.size} cards for FR in $targetId")
            }

            showFeatureRotator()
            // Example: rotator hidden and first visible position 0 leads to a reset. Rotator
            // already displayed, or first visible position 3, leads to no reset.
            if (!wasFeatureRotatorVisible && topOfRow) {
                resetRecyclerView()
            }
        } else {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "No FR cards, Collapsing feature rotator for FR in $targetId")
            }
            hideFeatureRotator()
        }

        // Only states that carry a metric refresh id end latency traces. Initializing never does.
        if (refreshId != null) {
            handleLatencyMetrics(refreshId)
        }
    }

    /**
     * Works out from the refresh id's Trigger annotation whether a filter selection or a refresh
     * started the session. It ends the stage leading to the adapter update, begins the stage from
     * the adapter update to fully drawn, and queues a callback that ends that stage and the
     * end-to-end trace once the fully-drawn metric reports.
     */
    private fun handleLatencyMetrics(refreshId: String) {
        // Any trigger value other than TabFilterSelected, including a missing one, is treated as a
        // refresh.
        val isTriggeredByFilterSelection = "TabFilterSelected" == latencyMetricsHandler.getAnnotationValue(refreshId, LatencyMetricsHandler.AnnotationKey.Trigger)
        var traceTag = if (isTriggeredByFilterSelection) {
            LatencyMetricsTraceTag.CheckSearchNeededToAdapterUpdate
        } else {
            LatencyMetricsTraceTag.CheckRefreshNeededToAdapterUpdate
        }
        // The check-to-adapter trace is ended when it has begun for this id. Otherwise the trace
        // that starts at the search response, or at the database transaction, is ended instead.
        if (latencyMetricsHandler.hasTraceBegun(refreshId, traceTag)) {
            latencyMetricsHandler.traceEnd(refreshId, traceTag)
        } else {
            traceTag = if (isTriggeredByFilterSelection) {
                LatencyMetricsTraceTag.FcsSearchCardsResponseToAdapterUpdate
            } else {
                LatencyMetricsTraceTag.DbTransactionCompleteToAdapterUpdate
            }
            latencyMetricsHandler.traceEnd(refreshId, traceTag)
        }

        // Example: a filter-triggered id begins AdapterUpdateCompleteToFilteredCardFullyDrawn, and
        // a refresh-triggered id begins AdapterUpdateCompleteToFullyDrawn.
        traceTag = if (isTriggeredByFilterSelection) {
            LatencyMetricsTraceTag.AdapterUpdateCompleteToFilteredCardFullyDrawn
        } else {
            LatencyMetricsTraceTag.AdapterUpdateCompleteToFullyDrawn
        }
        latencyMetricsHandler.traceBegin(refreshId, traceTag)
        // traceTag is a var captured by the callback. It is not reassigned after this point, so
        // onReported ends the fully-drawn stage begun just above.
        fullyDrawnCallbackQueue.offer(object : DelayedMetric.Callback {
            override fun onReported(metric: DelayedMetric) {
                latencyMetricsHandler.traceEnd(refreshId, traceTag)
                val totalTraceTag = if (isTriggeredByFilterSelection) {
                    LatencyMetricsTraceTag.SearchCardsEndToEnd
                } else {
                    LatencyMetricsTraceTag.OnDemandRefreshEndToEnd
                }
                latencyMetricsHandler.traceEnd(refreshId, totalTraceTag)
                latencyMetricsHandler.closeSession(refreshId, true)
                // Only refresh-triggered ids are removed from ongoingRefreshIds; filter-triggered
                // ids are never added to it here.
                if (!isTriggeredByFilterSelection) {
                    ongoingRefreshIds.remove(refreshId)
                }
            }

            // The session closes as unsuccessful, and no trace is ended.
            override fun onCancel() {
                latencyMetricsHandler.closeSession(refreshId, false)
                if (!isTriggeredByFilterSelection) {
                    ongoingRefreshIds.remove(refreshId)
                }
            }

            // A timeout takes no action in this callback.
            override fun onTimeout() {}
        })

        // Asks the metric to report once the content is drawn. That report runs the queued
        // callbacks.
        tabFullyDrawnMetric?.reportWhenReady()
    }

    /**
     * Turns one tab state into card lists, messages, filter row data and an adapter update.
     * Success hides every message. Filtered and Error show the offline message when FYL is enabled
     * and the network is down, and otherwise show the filter or error message. Filter categories
     * are then taken from the state. Initializing keeps the refresh sections unchanged and
     * supplies no cards or categories.
     */
    internal fun populateTabContent(tabUiState: TabUiState) {
        val tabCards = mutableListOf<LauncherCard>()
        val fylCards = mutableListOf<LauncherCard>()
        val tabName = targetInfo.tabContentTargetId
        var filterCategories: List<TabFilterCategory> = emptyList()
        var filterCategoryRules: List<TabFilterCategoryRule> = emptyList()
        var refreshId : String? = null
        // Read once per call from the application's network state and used for both the offline
        // decision and the metric.
        val isNetworkConnected = (context!!.applicationContext as LauncherApp).networkState.isConnected

        when (tabUiState) {
            is TabUiState.Success -> {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Handle Success tabUiState with ${tabUiState.tabTarget.cards.size} tab cards for $tabName Tab")
                }
                refreshId = tabUiState.metricRefreshId
                tabRefreshSections = tabUiState.tabRefreshState.refreshSections
                setRefreshAnimationState()
                filterCategories = tabUiState.tabTarget.tabFilterCategories
                filterCategoryRules = tabUiState.tabTarget.tabFilterCategoryRules
                tabCards.addAll(tabUiState.tabTarget.cards)
                fylCards.addAll(getFylCards(tabUiState.tabTarget.cards))
                hideMessages()
            }
            is TabUiState.Filtered -> {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Handle Filtered tabUiState with ${tabUiState.tabTarget.cards.size} tab cards for $tabName Tab")
                }
                refreshId = tabUiState.metricRefreshId
                tabRefreshSections = tabUiState.tabRefreshState.refreshSections
                setRefreshAnimationState()
                tabCards.addAll(tabUiState.tabTarget.cards)
                fylCards.addAll(getFylCards(tabUiState.tabTarget.cards))

                hideErrorMessage()
                // When this branch shows the offline message, filterCategories stays empty, so the
                // filter row is hidden further below.
                if (LauncherState.getForYouLibraryState().isEnabled() and !isNetworkConnected) {
                    hideFilterMessage()
                    showFylOfflineMessage()
                } else {
                    hideFylOfflineMessage()
                    filterCategories = tabUiState.tabTarget.tabFilterCategories
                    filterCategoryRules = tabUiState.tabTarget.tabFilterCategoryRules
                    setFilterInfoView(tabUiState.filterReason)
                }
            }
            is TabUiState.Error -> {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Handle Error tabUiState (${tabUiState.errorReason}) with ${tabUiState.tabTarget.cards.size} tab cards for $tabName Tab")
                }
                refreshId = tabUiState.metricRefreshId
                tabRefreshSections = tabUiState.tabRefreshState.refreshSections
                setRefreshAnimationState()
                tabCards.addAll(tabUiState.tabTarget.cards)
                fylCards.addAll(getFylCards(tabUiState.tabTarget.cards))

                hideFilterMessage()
                // Same offline rule as the Filtered branch, with the error message hidden instead
                // of the filter message.
                if (LauncherState.getForYouLibraryState().isEnabled() and !isNetworkConnected) {
                    hideErrorMessage()
                    showFylOfflineMessage()
                } else {
                    hideFylOfflineMessage()
                    filterCategories = tabUiState.tabTarget.tabFilterCategories
                    filterCategoryRules = tabUiState.tabTarget.tabFilterCategoryRules
                    showErrorMessage(tabUiState.errorReason)
                }
            }
            is TabUiState.Initializing -> {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Handle Initializing tabUiState")
                }
            }
        }

        // Finds card ids whose carousel state should be dropped because a section just stopped
        // refreshing. If the main section finished, every tab card id is dropped. If only the
        // filter section finished, FYL card ids are kept: tab ids {a, b, c} with FYL ids {c} give
        // {a, b}.
        var dismissedFyl : Collection<String> = setOf()
        if (prevTabRefreshSections.contains(TabUiSection.MainTabSection) &&
                !tabRefreshSections.contains(TabUiSection.MainTabSection)) {
            dismissedFyl =  tabCards.map { it.uniqueId }
        } else if (prevTabRefreshSections.contains(TabUiSection.FilterCardSection) &&
                        !tabRefreshSections.contains(TabUiSection.FilterCardSection)) {
            dismissedFyl = tabCards.map { it.uniqueId }.toSet() - fylCards.map { it.uniqueId }.toSet()
        }
        // Updated on every call, including Initializing, so the next call compares against this
        // state's sections.
        prevTabRefreshSections = tabRefreshSections
        // remove carousel state for cards of sections that finished refreshing
        if (dismissedFyl.isNotEmpty()) {
            // Only called when at least one id was selected.
            CarouselStates.getInstance().remove(dismissedFyl)
        }

        // The filter row shows only when the state yields categories. Rules are replaced only when
        // the state yields some, and otherwise the previous rules stay.
        if (filterCategories.isNotEmpty()) {
            // update filter row view data
            filterRowViewModel.updateAvailableCategorySet(filterCategories)

            if (filterCategoryRules.isNotEmpty()) {
                filterRowViewModel.updateAvailableRuleSet(filterCategoryRules)
            }

            (adapter as? TabContentFixedViewAdapter)?.setTabFilterRowVisibility(true)
            // The image source is told whether the filter row is shown.
            tabImageSource.setTabFilterRowEnabled(true)
        } else {
            (adapter as? TabContentFixedViewAdapter)?.setTabFilterRowVisibility(false)
            tabImageSource.setTabFilterRowEnabled(false)
        }

        // Recorded for every state; the method itself limits it to one target id.
        recordFilterCategoryMetric(filterCategories, tabUiState, isNetworkConnected, tabCards, fylCards)

        // Nothing refreshing: the new cards are swapped in. Only the filter section refreshing:
        // the current cards stay, and the tracker is told with animation. Anything else: the list
        // is emptied while the loading skeleton shows. Example: sections {FilterCardSection} keep
        // the cards, and {MainTabSection} empties the list.
        if (tabRefreshSections.isEmpty()) {
            with(tabCards) {
                updateTabAdapter(this, fylCards.size, false)
            }
        } else if (tabRefreshSections.size == 1 && tabRefreshSections.contains(TabUiSection.FilterCardSection)) {
            updateCardVisibilityTracker(true)
        } else {
            updateTabAdapter(emptyList(), 0, true)
        }

        if (refreshId != null) {
            handleLatencyMetrics(refreshId)
        }
    }

    /**
     * Records the displayed filter category count for the FOR_YOU_WATCH target only. The trigger
     * packs connectivity, reason and card counts. Example: connected, Filtered with reason name R,
     * 2 FYL cards out of 10 gives "Y|R|2/10". Success and Initializing use "N/A" as the reason.
     */
    private fun recordFilterCategoryMetric(filterCategories: List<TabFilterCategory>, tabUiState: TabUiState,
                                           isNetworkConnected: Boolean, tabCards: List<LauncherCard>, fylCards: List<LauncherCard>) {
        if (targetId == "FOR_YOU_WATCH") {
            val filterErrorReason = if (tabUiState is TabUiState.Filtered) {
                tabUiState.filterReason.name
            } else if (tabUiState is TabUiState.Error) {
                tabUiState.errorReason.name
            } else {
                "N/A"
            }
            // An empty category list is also logged with the inputs that decided it, to show why
            // no filter was displayed.
            if (filterCategories.isEmpty()) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Not display tab filters for watch tab. tabUiState type: ${tabUiState.javaClass.simpleName}, " +
                            "isNetworkConnected: $isNetworkConnected, filterErrorReason: $filterErrorReason, " +
                            "fylEnabled: ${LauncherState.getForYouLibraryState().isEnabled()}, fylCards/tabCards count: ${fylCards.size}/${tabCards.size}")
                }
            }
            // Status is the category count, reason is the state class name, and target is the
            // tab's last known visibility.
            metricReporter.record(
                    EventMetric(MetricsComponent.TAB_FILTER_CATEGORY.toString(), "DisplayedFilterCategoryNum")
                            .addStatus(filterCategories.size.toString())
                            .addReason(tabUiState.javaClass.simpleName)
                            .addTarget(cachedVisibility.toString())
                            .addTrigger("${if (isNetworkConnected) "Y" else "N"}|" +
                                    "$filterErrorReason|" +
                                    "${fylCards.size}/${tabCards.size}")
            )
        }
    }

    /**
     * Passes the current tab card list to the tab tracker, but only once the tracker reports
     * itself initialized.
     */
    private fun updateCardVisibilityTracker(animate : Boolean) {
        if (tabDaliCardVisibilityTracker.isInitialized()) {
            tabDaliCardVisibilityTracker.onCardListSwapped(tabCacheableCardList.items, animate)
        }
    }

    /**
     * No filter message is shown while any tab section is refreshing. Otherwise a reason with a
     * FilterInfo shows that message, and a reason without one hides it.
     */
    private fun setFilterInfoView(filterReason: Reason) {
        if (!tabRefreshSections.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "hide filter message when tab card section is loading")
            }
            hideFilterMessage()
            return
        }
        val filterInfo = FilterInfo.get(filterReason)
        if (filterInfo != null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "show filter message: $filterInfo")
            }
            showFilterMessage(filterInfo)
        } else {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "hide filter message")
            }
            hideFilterMessage()
        }
    }

    /**
     * Swaps the tab card list and tells the adapter, image source, fully-drawn metric and
     * trackers. fylCardCount sets the FYL count on the fixed-view adapter and is passed separately
     * from the list.
     */
    private fun updateTabAdapter(tabCards: List<LauncherCard>, fylCardCount: Int, animate : Boolean) {
        // Ensure that the FYL resources for this tab are up to date.
        updateFylResources()

        tabImageSource.updateTabCards(tabCards)
        tabFullyDrawnMetric?.setTabCardCount(tabCards.size)
        val tabName = targetInfo.tabContentTargetId
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Displaying ${tabCards.size} cards for $tabName")
        }
        // Read before the swap; calculateCardDiffNoAnimations uses its size as the old item count.
        val previousCards = tabCacheableCardList.items
        tabCacheableCardList.swap(tabCards)

        val tabContentFixedViewAdapter = adapter as? TabContentFixedViewAdapter
        // Skipped when the wrapped adapter is not a TabContentFixedViewAdapter.
        tabContentFixedViewAdapter?.updateFylCardCount(fylCardCount)
        // Without a card adapter the list is still swapped, but no change is sent to a view and no
        // tracker is told.
        if (cardAdapter != null) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Repopulating Card Adapter for $tabName")
            }
            // Sends range notifications instead of computing a per-item diff.
            calculateCardDiffNoAnimations(previousCards, tabCards, cardAdapter!!)

            if (tabDaliCardVisibilityTracker.isInitialized()) {
                tabDaliCardVisibilityTracker.onCardListSwapped(tabCacheableCardList.items, animate)
            }
            // The section tracker has no initialized check here; its lateinit field is set by
            // initialize, which has run by the time states arrive.
            sectionCardVisibilityTracker.onCardListSwapped(tabCacheableCardList.items, animate)
            updateCardVisibilityTracker(animate)
        }
    }

    /**
     * Does nothing until onViewCreated has set fylResourceUpdater, or when there is no launcher
     * activity.
     */
    open fun updateFylResources() {
        fylResourceUpdater?.let {
            getLauncherActivity()?.let { launcher ->
                it.updateResources(targetInfo.tabContentTargetId, launcher)
            }
        }
    }

    /**
     * The binder is told the tab's current visibility, so a rotator shown on a hidden tab still
     * acts as not visible.
     */
    private fun showFeatureRotator() {
        (adapter as? TabContentFixedViewAdapter)?.setFeatureRotatorVisibility(true)
        featureRotatorBinder.onVisibilityChanged(cachedVisibility)
    }

    /**
     * A FEATURE_ROTATOR_COLLAPSE metric is recorded only when the rotator was displayed before
     * this call, so repeated empty FR states record it once.
     */
    private fun hideFeatureRotator() {
        var wasFeatureRotatorVisible = false
        if (adapter is FixedViewAdapter<*, *>) {
            wasFeatureRotatorVisible = (adapter as FixedViewAdapter<*, *>).isViewDisplayed("FEATURE_ROTATOR")
        }
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "hideFeatureRotator, wasFeatureRotatorVisible: $wasFeatureRotatorVisible")
        }

        (adapter as? TabContentFixedViewAdapter)?.setFeatureRotatorVisibility(false)
        featureRotatorBinder.onVisibilityChanged(false)

        if (wasFeatureRotatorVisible) {
            metricReporter.record(
                    EventMetric(getMetricsComponent().toString(), "FEATURE_ROTATOR_COLLAPSE")
                            .addTarget(targetId)
            )
        }
    }

    /**
     * The builder's info is set before the adapter section is shown, so the section is bound with
     * the new message. The builder is the same instance handed to the adapter in wrapAdapter.
     */
    internal open fun showFilterMessage(filterInfo: FilterInfo) {
        filterInfoViewBuilder.filterInfo = filterInfo
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Showing Parental Controls Message")
        }
        val tabContentFixedViewAdapter = adapter as? TabContentFixedViewAdapter
        tabContentFixedViewAdapter?.setFilterInfoMessageVisibility(true)
    }

    internal open fun hideFilterMessage() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Hiding Parental Controls Message")
        }
        val tabContentFixedViewAdapter = adapter as? TabContentFixedViewAdapter
        tabContentFixedViewAdapter?.setFilterInfoMessageVisibility(false)
    }

    /**
     * The error info is looked up from the reason and stored on the builder shared with the
     * adapter, then the section is shown.
     */
    internal open fun showErrorMessage(reason: ErrorReason) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Showing Error State Message")
        }

        errorInfoViewBuilder.errorInfo = ErrorInfo.get(reason)

        val tabContentFixedViewAdapter = adapter as? TabContentFixedViewAdapter
        tabContentFixedViewAdapter?.setErrorInfoMessageVisibility(true)
    }

    internal open fun hideErrorMessage() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Hiding Error State Message")
        }
        val tabContentFixedViewAdapter = adapter as? TabContentFixedViewAdapter
        tabContentFixedViewAdapter?.setErrorInfoMessageVisibility(false)
    }

    /**
     * The offline and the other message toggles do nothing when the wrapped adapter is not a
     * TabContentFixedViewAdapter.
     */
    internal open fun showFylOfflineMessage() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Showing Offline Message")
        }

        val tabContentFixedViewAdapter = adapter as? TabContentFixedViewAdapter
        tabContentFixedViewAdapter?.setFylOfflineMessageVisibility(true)
    }

    internal open fun hideFylOfflineMessage() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Hiding Offline Message")
        }
        val tabContentFixedViewAdapter = adapter as? TabContentFixedViewAdapter
        tabContentFixedViewAdapter?.setFylOfflineMessageVisibility(false)
    }

    /**
     * Used by the Success branch, where no message applies.
     */
    internal open fun hideMessages() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Hiding Error State and Parental Control Messages")
        }

        hideFilterMessage()
        hideErrorMessage()
        hideFylOfflineMessage()
    }

    /**
     * Example: target id FOR_YOU_WATCH gives "FYL-FOR_YOU_WATCH".
     */
    private fun getFylVisibilityTrackerName() : String {
        return "FYL-${targetInfo.tabContentTargetId}"
    }

    /**
     * Connects the trackers to their event sources and listeners. Both card trackers follow the
     * page monitor's foreground state, the tab's visibility and the refresh state. The tab tracker
     * feeds tab impressions and, when the app is a LauncherApp, the FYL card count and filter
     * metrics. The section tracker feeds FYL impressions.
     */
    private fun setUpImpressionAndCardCountAndFylFilterTracking() {
        getLauncherActivity()?.let { launcher ->
            val context = launcher.applicationContext as Context
            // Both trackers start from the current tab list and receive later lists through
            // onCardListSwapped.
            tabDaliCardVisibilityTracker.initialize(recyclerView, tabCacheableCardList.items)
            sectionCardVisibilityTracker.initialize(recyclerView, tabCacheableCardList.items)

            launcher.daliPageMonitor.registerForegroundStateChangeListener(tabDaliCardVisibilityTracker)
            launcher.daliPageMonitor.registerForegroundStateChangeListener(sectionCardVisibilityTracker)
            tabVisibilityTracker.registerTabVisibilityListener(tabDaliCardVisibilityTracker)
            tabVisibilityTracker.registerTabVisibilityListener(sectionCardVisibilityTracker)
            refreshStateTracker.registerRefreshStateListener(tabDaliCardVisibilityTracker)
            refreshStateTracker.registerRefreshStateListener(sectionCardVisibilityTracker)

            // Each handler receives its own reporter from the provider.
            tabCardImpressionsMetricsHandler.initialize(context, MetricReporterProvider.getMetricReporter(context))
            fylCardImpressionsMetricsHandler.initialize(context, MetricReporterProvider.getMetricReporter(context))

            tabDaliCardVisibilityTracker.registerVisibilityListener(tabCardImpressionsMetricsHandler)
            sectionCardVisibilityTracker.registerVisibilityListener(fylCardImpressionsMetricsHandler)

            val lApp = context as? LauncherApp
            lApp?.let {
                fylCardCountMetric = FylCardCountMetric(context, it.networkState,
                        targetInfo.tabContentTargetId, MetricReporterProvider.getMetricReporter(context))
                // The count metric and the filter metric listen to the tab tracker, not the
                // section tracker.
                tabDaliCardVisibilityTracker.registerVisibilityListener(fylCardCountMetric!!)
                fylFilterMetric = FylFilterMetric(targetId,it.networkState, it)
                tabDaliCardVisibilityTracker.registerVisibilityListener(fylFilterMetric!!)
            }
        }
    }

    /**
     * Keeps input order. An empty list, or one with no card from this producer id, gives an empty
     * list.
     */
    internal open fun getFylCards(cards : List<LauncherCard>) : List<LauncherCard> {
        val fylCards = mutableListOf<LauncherCard>()
        cards.forEach { card ->
            if ("com.amazon.firelauncher.fyl" == card.producerId) {
                fylCards.add(card)
            }
        }
        return fylCards
    }

    /**
     * Undoes setUpImpressionAndCardCountAndFylFilterTracking. The isInitialized checks skip
     * trackers that initialize never created, and the feature rotator loses its impression
     * tracking and cards.
     */
    private fun tearDownImpressionAndCardCountAndFylFilterTracking() {
        getLauncherActivity()?.let { launcher ->
            launcher.daliPageMonitor?.unregisterForegroundStateChangeListener(tabDaliCardVisibilityTracker)
        }
        // Covers the tab tracker's visibility, refresh and metric listeners. Its page monitor
        // listener is removed just above.
        if (::tabDaliCardVisibilityTracker.isInitialized) {
            tabDaliCardVisibilityTracker.tearDown()
            tabVisibilityTracker.unregisterTabVisibilityListener(tabDaliCardVisibilityTracker)
            refreshStateTracker.unRegisterRefreshStateListener(tabDaliCardVisibilityTracker)
            tabDaliCardVisibilityTracker.unregisterVisibilityListener(tabCardImpressionsMetricsHandler)
            tabDaliCardVisibilityTracker.unregisterVisibilityListener(fylCardCountMetric!!)
            fylFilterMetric?.let {
                it.tearDown()
                tabDaliCardVisibilityTracker.unregisterVisibilityListener(it)
            }
        }

        // The section tracker is detached from the page monitor inside this block, unlike the tab
        // tracker.
        if (::sectionCardVisibilityTracker.isInitialized) {
            sectionCardVisibilityTracker.tearDown()
            getLauncherActivity()?.daliPageMonitor?.unregisterForegroundStateChangeListener(sectionCardVisibilityTracker)
            tabVisibilityTracker.unregisterTabVisibilityListener(sectionCardVisibilityTracker)
            refreshStateTracker.unRegisterRefreshStateListener(sectionCardVisibilityTracker)
            sectionCardVisibilityTracker.unregisterVisibilityListener(fylCardImpressionsMetricsHandler)
        }

        if (::featureRotatorBinder.isInitialized) {
            featureRotatorBinder.tearDownImpressionTracking()
            // The rotator keeps no cards after the view is gone.
            featureRotatorBinder.setCards(emptyList(), false) // Remove the FR data.
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch(Dispatchers.Default) {
        }
    }

    /**
     * Sets image loaders early when the target loaders are ready. Otherwise thumbnailImageLoader
     * stays unset, and onViewCreated waits for the loaders through imageLoaderExecutor.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        if (LauncherState.isTargetImageLoaderInitialized()) {
            val loader = getImageLoader()

            if (loader != null) {
                setImageLoaders(loader)
            } else {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "No ImageLoader found for target: "
                            + targetInfo.tabContentTargetId)
                }
            }
        } else {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "TargetImageLoaders not yet initialized, skipping setting imageloaders in onCreate")
            }
        }

        return view
    }

    /**
     * Also gives the loader to the feature rotator when its binder exists. When called from
     * onCreateView the binder does not yet exist, and it gets the loader through its constructor
     * in onViewCreated.
     */
    public override fun setImageLoaders(thumbnailImageLoader: ImageLoader) {
        super.setImageLoaders(thumbnailImageLoader)
        if (::featureRotatorBinder.isInitialized) {
            featureRotatorBinder.setImageLoader(thumbnailImageLoader)
        }
    }

    /**
     * A REFRESH_ID argument that arrives while the tab is already visible closes its session as
     * unsuccessful. On a hidden-to-visible change the id goes to the view model and into
     * ongoingRefreshIds. Hiding the tab closes every ongoing session as unsuccessful and clears
     * the set. The new visibility then goes to the view model, the rotator, the filter row and the
     * visibility tracker.
     */
    override fun onVisibilityChanged(isVisible: Boolean) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "${targetInfo.tabContentTargetId} onVisibilityChanged: $isVisible")
        }

        if (isVisible) {
            arguments?.getString("REFRESH_ID")?.let {  refreshId ->
                if (cachedVisibility) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(
                            TAG, "Visibility is not changed, close the latency session. " +
                                "session id: $refreshId, target: ${targetInfo.tabContentTargetId}"
                        )
                    }
                    latencyMetricsHandler.closeSession(refreshId, false)
                } else {
                    viewModel.setRefreshId(refreshId)
                    ongoingRefreshIds.add(refreshId)
                }
            }
        } else {
            ongoingRefreshIds.forEach { refreshId ->
                latencyMetricsHandler.closeSession(refreshId, false)
            }
            ongoingRefreshIds.clear()
        }

        // Updated after the refresh-id branch, which relies on the previous value.
        cachedVisibility = isVisible
        viewModel.setVisibilityState(isVisible)
        featureRotatorBinder.onVisibilityChanged(isVisible)
        tabFilterRowBinder.onVisibilityChanged(isVisible)
        tabVisibilityTracker.notifyOnVisibilityChanged(isVisible)
    }

    /**
     * Returns the properties stored by newInstance.
     */
    override fun getViewParams(): ContentDisplayProperties {
        return tabContentDisplayProperties
    }

    /**
     * Actions for tab cards run against the tab card list.
     */
    override fun createActionExecutor(): ActionExecutor? {
        return createActionExecutor(tabCacheableCardList, ScrimRemover())
    }

    /**
     * Returns null when the fragment is not attached to an activity. The executor factory is given
     * the tab id, the card provider, the scrim remover and this fragment.
     */
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    internal open fun createActionExecutor(cardProvider: CacheableCardList, scrimRemover: ScrimRemover): ActionExecutor? {
        val followUpAction = activity?.let {
            val tabName = targetInfo.tabContentTargetId
            DaliForYouActionExecutorFactory(it.application as LauncherApp, tabName, cardProvider, scrimRemover, this).createActionExecutor()
        }
        return followUpAction
    }

    /**
     * Builds the card adapter over the tab card list. The !! on activity throws when the fragment
     * is detached.
     */
    override fun createCardListAdapter(): CardListAdapter {
        val actionExecutor = createActionExecutor()
        return createCardListAdapter(tabCacheableCardList, transitionManager, scrollManager, settleManager,
          thumbnailImageLoader, textColorProvider, subTextColorProvider, gSeriesTextColorProvider,
          actionExecutor, null,
          DownloadDataManager.getInstance(activity!!.applicationContext), null)
    }

    /**
     * The same list that updateTabAdapter swaps and onDestroyView empties.
     */
    override fun getCardDataset(): ReadableDataset<LauncherCard> {
        return tabCacheableCardList
    }

    override fun getDefaultContentType(): String {
        return targetInfo.defaultTabContentType
    }

    override fun getMetricsComponent(): MetricsComponent {
        return MetricsComponent.FOR_YOU_DALI
    }

    override fun getMetricsConfig(): MetricsConfig? {
        // MetricsConfig.valueOf throws IllegalArgumentException when the tab id matches no
        // constant.
        return MetricsConfig.valueOf(targetInfo.tabContentTargetId)
    }

    /**
     * Registers the card adapter with the image source, or warns when initialize has not run. It
     * then wraps the adapter with the rotator, filter row and message builders so the fixed
     * sections can be toggled later.
     */
    override fun wrapAdapter(cardAdapter: CardListAdapter): RecyclerView.Adapter<CardListAdapter.CardViewHolder> {
        if(!::tabImageSource.isInitialized) {
            RuntimeUtils.warnOrDie(TAG, "tabImageSource not yet initialized")
        } else {
            tabImageSource.registerCardAdapter(cardAdapter)
        }
        return createTabContentFixedViewAdapter(cardAdapter, featureRotatorBinder,
                tabFilterRowBinder, filterInfoViewBuilder, errorInfoViewBuilder,
                fylOfflineMessageViewBuilder, targetInfo.featureRotatorTargetId) as RecyclerView.Adapter<CardListAdapter.CardViewHolder>
    }

    /**
     * Unregisters this fragment from the snapshot generator, clears the card data and
     * tears down the visibility and metrics listeners.
     */
    override fun onDestroyView() {
        // The cast throws when the activity is missing or is not a Launcher.
        val snapshotGenerator = (activity as Launcher).snapshotGenerator

        if (snapshotGenerator != null) {
            snapshotGenerator.removePage(targetId, thumbnailImageLoader)
        }
        // Detaches the card adapter before the lists are emptied.
        setCardAdapter(null, null)

        tabImageSource.updateFrCards(emptyList())
        tabImageSource.updateTabCards(emptyList())

        // Both backing lists are emptied for the destroyed view. onViewCreated refills them
        // through the collectors when a view is created again.
        tabCacheableCardList.swap(emptyList())
        frCacheableCardList.swap(emptyList())

        // Runs before super.onDestroyView, while the launcher and trackers are still reachable.
        tearDownImpressionAndCardCountAndFylFilterTracking()

        super.onDestroyView()
    }

    /**
     * The collector jobs and the fully-drawn metric are cancelled here, not when the view is
     * destroyed.
     */
    override fun onDestroy() {
        FireLog.i(TAG, "inside onDestroy()")
        tabUiStateSubscriber?.cancel()
        frUiStateSubscriber?.cancel()
        tabFullyDrawnMetric?.cancel()
        super.onDestroy()
    }

    /**
     * Runs the given action after all item animations are complete.
     */
    private fun runAfterAnimations(runnable: Runnable) {
        // With no recycler view or no item animator there is nothing to wait for, so the action
        // runs at once.
        if (recyclerView == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "The recycler view is null, removing refresh animation")
            }
            runnable.run()
            return
        }

        val animator = recyclerView.itemAnimator
        if (animator == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "The animator is null, removing refresh animation")
            }
            runnable.run()
            return
        }
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Setting AnimationEndListener")
        }

        // The check is posted so it runs after the current frame's work.
        // ItemAnimator.isRunning(listener) calls the listener at once when nothing is animating,
        // or when running animations finish.
        recyclerView.post { animator.isRunning(AnimationEndListener(runnable)) }
    }

    /**
     * Adapts a Runnable to the item animator's finished callback.
     */
    internal inner class AnimationEndListener(val runnable: Runnable) : RecyclerView.ItemAnimator.ItemAnimatorFinishedListener {
        override fun onAnimationsFinished() {
            runnable.run()
        }
    }

    /**
     * Returns null when the fragment has no context.
     */
    private fun createTabContentFixedViewAdapter(cardAdapter: CardListAdapter, featureRotatorBinder: FeatureRotatorBinder,
                                                 tabFilterRowBinder: TabFilterRowBinder, filterInfoViewBuilder: FilterInfoViewBuilder,
                                                 errorInfoViewBuilder: ErrorInfoViewBuilder,
                                                 fylInfoViewBuilder: OfflineMessageViewBuilder,
                                                 featureRotatorTargetId: String): TabContentFixedViewAdapter? {
        return context?.run {
            TabContentFixedViewAdapter(this, cardAdapter, featureRotatorBinder, tabFilterRowBinder,
                    filterInfoViewBuilder, errorInfoViewBuilder, fylInfoViewBuilder, featureRotatorTargetId)
        }
    }

    /**
     * Cancels only a running fade-in and restores full opacity, because startContentFadeIn sets
     * alpha to 0 before starting it.
     */
    private fun cancelContentFadeIn() {
        if (contentFadeInAnimator.isRunning) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Cancelling content fadeIn, refreshing or loading")
            }
            contentFadeInAnimator.cancel()
            view?.alpha = 1f
        }
    }

    /**
     * Merges FR and tab refresh sections and tells the refresh tracker. Nothing refreshing: the
     * skeleton hides after item animations and the filtered-card skeleton hides. Only the filter
     * section refreshing: just the filtered-card skeleton shows. Anything else shows the full
     * loading skeleton. Example: FR {} and tab {FilterCardSection} show the filtered-card skeleton
     * only.
     */
    internal open fun setRefreshAnimationState() {
        val refreshSections = frRefreshSections.plus(tabRefreshSections)
        val isRefreshing = refreshSections.isNotEmpty()
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Setting Refresh Animation State of TabFragment ${targetInfo.tabContentTargetId} to $isRefreshing")
        }
        refreshStateTracker.notifyOnRefreshStateChanged(isRefreshing)
        if (refreshSections.isEmpty()) {
            runAfterAnimations(stopRefreshAction)
            (adapter as? TabContentFixedViewAdapter)?.setFilteredCardLoadingSkeletonVisibility(false)
        } else if (refreshSections.size == 1 && refreshSections.contains(TabUiSection.FilterCardSection)) {
            (adapter as? TabContentFixedViewAdapter)?.setFilteredCardLoadingSkeletonVisibility(true)
        } else {
            setLoadingAnimation(true)
        }
    }

    /**
     * Shows or hides the skeleton and starts or stops its animation. Showing it also cancels a
     * running content fade-in. Each call ends by asking the snapshot generator, when there is one,
     * for a new snapshot.
     */
    internal fun setLoadingAnimation(isVisible: Boolean) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Setting loading skeleton animation, isVisible = $isVisible for targetId $targetId")
        }

        // Start or stop the loading skeleton animation depending upon the visibility
        ViewUtils.setViewVisibility(isVisible, loadingSkeleton)
        if (isVisible) {
            loadingSkeleton.startAnimation()
            //cancel the previous contentFadeInAnimator
            cancelContentFadeIn()
        } else {
            loadingSkeleton.stopAnimation()
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Loading animation state set - notifying SnapshotGenerator")
        }
        // Uses a safe cast, so a missing or non-Launcher activity skips the snapshot.
        val snapshotGenerator = (activity as? Launcher)?.snapshotGenerator
        snapshotGenerator?.takeSnapshotOnLoadingVisibilityChange()
    }

    /**
     * Looks up the loader for this tab id. A missing entry gives null, and a loader of another
     * type throws on the cast.
     */
    @VisibleForTesting
    internal open fun getImageLoader(): SicsImageLoader? {
        return LauncherState.getTargetImageLoaders()[targetInfo.tabContentTargetId] as SicsImageLoader?
    }

    /**
     * Open so tests can supply their own list.
     */
    @VisibleForTesting
    internal open fun getTabCacheableCardList(): CacheableCardList {
        return CacheableCardList(emptyList())
    }

    @VisibleForTesting
    internal open fun getFrCacheableCardList(): CacheableCardList {
        return CacheableCardList(emptyList())
    }

    /**
     * Uses the view lifecycle scope, so the job also ends when the view is destroyed.
     */
    @VisibleForTesting
    internal open fun launchWhenStarted(block: suspend CoroutineScope.() -> Unit): Job {
        return viewLifecycleOwner.lifecycleScope.launchWhenStarted(block)
    }

    /**
     * The cast throws when the activity is missing or is not a Launcher.
     */
    @VisibleForTesting
    internal open fun getLauncherActivity(): Launcher {
        return (activity as Launcher)
    }

    // When user starts to actively touch on the tab bar, notify the view model if the network is connected.
    override fun onTabDownTouch() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "onTabDownTouch, target: ${targetInfo.tabContentTargetId}")
        }
        // Same refresh-id handling as onVisibilityChanged(true): a visible tab closes the session
        // as unsuccessful, and a hidden one hands the id to the view model and tracks it.
        arguments?.getString("REFRESH_ID")?.let { refreshId ->
            if (cachedVisibility) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(
                        TAG, "Tab is already visible, close the latency session. " +
                            "session id: $refreshId, target: ${targetInfo.tabContentTargetId}"
                    )
                }
                latencyMetricsHandler.closeSession(refreshId, false)
            } else {
                viewModel.setRefreshId(refreshId)
                ongoingRefreshIds.add(refreshId)
            }
        }

        // Uses the network state stored by initialize.
        if (networkState.isConnected) {
            viewModel.onTabDownTouched()
        } else {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "No Network Connection, Not dispatching onTabDownTouched")
            }
        }
    }

    /**
     * Fades the content in and moves the loading skeleton down by the top content padding.
     */
    override fun onTabActivated(contentPaddingTop : Float) {
        startContentFadeIn()
        loadingSkeleton.translationY = contentPaddingTop
    }

    private fun startContentFadeIn() {
        // Initial tab load/refresh cases is handled by setRefreshAnimationState
        if (loadingSkeleton.visibility != View.VISIBLE) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Starting content fadeIn animations for tab-to-tab case")
            }
            // Starts from fully transparent; cancelContentFadeIn restores alpha to 1.
            view?.alpha = 0f
            contentFadeInAnimator.setTarget(view)
            contentFadeInAnimator.start()
        }
    }

    /**
     * Takes its collaborators as parameters so tests can inject them. It then builds the trackers
     * and impression handlers keyed by the tab id and sets isInitialized, so onViewCreated does
     * not call it again.
     */
    @VisibleForTesting
    fun initialize(launcherSicsCache: LauncherSicsCache,
                   tabImageSource: TabImageSource,
                   fadeInAnimator: Animator,
                   metricReporter: MetricReporter,
                   networkState: NetworkState) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Initializing TabContentFragment, targetId: $targetId")
        }

        this.launcherSicsCache = launcherSicsCache
        this.tabImageSource = tabImageSource
        this.contentFadeInAnimator = fadeInAnimator
        this.metricReporter = metricReporter
        this.networkState = networkState

        tabDaliCardVisibilityTracker = TabDaliCardVisibilityTracker(targetInfo.tabContentTargetId)

        // Tracks the card id given for this target by FylCardTransformerConfig, under the name
        // from getFylVisibilityTrackerName.
        sectionCardVisibilityTracker = SectionCardVisibilityTracker(
            FylCardTransformerConfig.getFylCardIdForTarget(targetInfo.tabContentTargetId),
            getFylVisibilityTrackerName())

        // The tab handler gets the same producer id that getFylCards filters on; the FYL handler
        // gets only the tab id.
        tabCardImpressionsMetricsHandler = DaliImpressionsMetricsHandler(targetInfo.tabContentTargetId,
                listOf("com.amazon.firelauncher.fyl"))
        fylCardImpressionsMetricsHandler = DaliImpressionsMetricsHandler(targetInfo.tabContentTargetId)

        isInitialized = true
    }

    /**
     * Open so tests can replace it.
     */
    internal open fun initializeCardAdapter() {
        if (cardAdapter == null) {
            setCardAdapter(createCardListAdapter(), tabCacheableCardList)
        }
    }

    /**
     * Sends range notifications computed only from the sizes of the two lists. Example: 5 old and
     * 8 new give changed 0..4 and 3 inserted at 5. 8 old and 5 new give changed 0..4 and 3 removed
     * at 5. Equal sizes give only a change over the whole list.
     */
    private fun calculateCardDiffNoAnimations(
        oldCardList: List<LauncherCard>,
        newCardList: List<LauncherCard>,
        cardListAdapter: CardListAdapter
    ) {
        // Insert the new card set (newCardList) into the recycle view
        val delta = newCardList.size - oldCardList.size
        if (delta > 0) {
            cardListAdapter.notifyItemRangeChanged(0, oldCardList.size)
            cardListAdapter.notifyItemRangeInserted(oldCardList.size, delta)
        } else if (delta < 0) {
            cardListAdapter.notifyItemRangeChanged(0, newCardList.size)
            // delta is negative in this branch, so multiplying by -1 gives the removed count.
            cardListAdapter.notifyItemRangeRemoved(newCardList.size, delta * -1) // get positive value
        } else {
            cardListAdapter.notifyItemRangeChanged(0, newCardList.size)
        }
    }

    /**
     * Layout inflated for this fragment's view.
     */
    override fun getLayoutId(): Int {
        return R.layout.dali_for_you_tab_content_layout
    }

    /**
     * The fragment itself serves as the metrics provider.
     */
    override fun getMetricsProvider(): MetricsProvider {
        return this
    }
}
