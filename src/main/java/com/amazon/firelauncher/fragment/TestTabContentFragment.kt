/*
 * A test double of TabContentFragment that takes every collaborator from outside through
 * newInstance. newInstance builds the fragment, fills its arguments, calls initialize, and only
 * then assigns every lateinit field, so any override that reads one of those fields works only
 * after newInstance returns. The message show and hide overrides write into BooleanWrapper objects
 * that the caller also holds, so a test can check visibility without views. Coroutine work started
 * through launchWhenStarted runs in the supplied scope and dispatcher. setRefreshAnimationState
 * picks the refresh animation from the combined refresh sections of both card lists.
 */
package com.amazon.firelauncher.fragment

import android.animation.Animator
import android.content.Context
import android.os.Parcelable
import androidx.lifecycle.LifecycleOwner
import com.amazon.firecard.view.actions.ActionExecutor
import com.amazon.firelauncher.Launcher
import com.amazon.firelauncher.adapter.CacheableCardList
import com.amazon.firelauncher.adapter.TabContentFixedViewAdapter
import com.amazon.firelauncher.cardlist.CardListFragment
import com.amazon.firelauncher.content.TabTargetInfo
import com.amazon.firelauncher.domain.error.ErrorReason
import com.amazon.firelauncher.images.LauncherSicsCache
import com.amazon.firelauncher.images.SicsImageLoader
import com.amazon.firelauncher.images.imagesource.TabImageSource
import com.amazon.firelauncher.metrics.latency.LatencyMetricsHandler
import com.amazon.firelauncher.network.NetworkState
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firelauncher.ui.ContentDisplayProperties
import com.amazon.firelauncher.ui.TabContentViewModel
import com.amazon.firelauncher.ui.TabUiSection
import com.amazon.firelauncher.view.FilterInfo
import com.amazon.firelauncher.view.FilterRowView
import com.amazon.firelauncher.view.ScrimRemover
import com.amazon.firelauncher.view.ScrollingLinearRecyclerView
import com.amazon.firemetrics.MetricReporter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TestTabContentFragment(testLatencyMetricsHandler: LatencyMetricsHandler) :
    TabContentFragment(
        latencyMetricsHandler = testLatencyMetricsHandler
    ) {

    /**
     * Run when no refresh section is active, in place of stopping a real refresh indicator.
     */
    override lateinit var stopRefreshAction: Runnable
    override lateinit var filterRowViewModel: FilterRowView.ViewModel
    private lateinit var testViewModel: TabContentViewModel
    private lateinit var testImageLoader: SicsImageLoader
    private lateinit var tabCacheableCardList: CacheableCardList
    private lateinit var frCacheableCardList: CacheableCardList
    /**
     * Kept internal so code in the same module can reach the scope that launchWhenStarted launches
     * into.
     */
    internal lateinit var testCoroutineScope: CoroutineScope
    private lateinit var testDispatcher: CoroutineDispatcher
    private lateinit var testAdapter: TabContentFixedViewAdapter
    private lateinit var testRecyclerView: ScrollingLinearRecyclerView
    private lateinit var testLauncherActivity: Launcher
    private lateinit var testActionExecutor: ActionExecutor
    /**
     * These three wrappers are shared with the caller, so every change made by the message
     * overrides is visible to the test.
     */
    private lateinit var testOfflineMessageIsVisible: BooleanWrapper
    private lateinit var testFilterMessageIsVisible: BooleanWrapper
    private lateinit var testErrorMessageIsVisible: BooleanWrapper
    private lateinit var testContext: Context
    private lateinit var testLifecycleOwner: LifecycleOwner

    /**
     * The lazy delegate reads testViewModel on first access, so reading viewModel before
     * newInstance assigns it throws UninitializedPropertyAccessException.
     */
    override val viewModel: TabContentViewModel by lazy { createViewModel() }

    private fun createViewModel(): TabContentViewModel {
        return testViewModel
    }

    /**
     * Returns an empty list whatever cards are passed, so no cards are ever picked out here.
     */
    override fun getFylCards(cards: List<LauncherCard>): List<LauncherCard> {
        return emptyList()
    }

    override fun getImageLoader(): SicsImageLoader? = testImageLoader

    override fun getTabCacheableCardList() = tabCacheableCardList

    override fun getFrCacheableCardList() = frCacheableCardList

    /**
     * Launches at once on testDispatcher with no lifecycle check. The block gets
     * testCoroutineScope as its receiver rather than the scope of the new coroutine, and the
     * returned Job lets the caller join or cancel it.
     */
    override fun launchWhenStarted(block: suspend CoroutineScope.() -> Unit): Job {
        return testCoroutineScope.launch(testDispatcher) { block.invoke(testCoroutineScope) }
    }

    /**
     * The injected adapter is used instead of building one, so adapter is only as set up as the
     * test made it.
     */
    override fun initializeCardAdapter() {
        adapter = testAdapter
    }

    override fun setRefreshAnimationState() {
        // For example, an empty frRefreshSections and a tabRefreshSections holding only
        // FilterCardSection give one section, so only the filtered-card skeleton is shown. Any
        // second section sends control to the else branch.
        val activeRefreshSections = frRefreshSections + tabRefreshSections
        when {
            // With nothing refreshing, the stop action runs and the skeleton is hidden. The safe
            // cast means an adapter of another type just skips the skeleton call.
            activeRefreshSections.isEmpty() -> {
                stopRefreshAction.run()
                (adapter as? TabContentFixedViewAdapter)?.setFilteredCardLoadingSkeletonVisibility(
                    false
                )
            }
            // The size check together with contains makes sure the filter section is the only
            // active one.
            activeRefreshSections.size == 1 && activeRefreshSections.contains(TabUiSection.FilterCardSection) -> {
                (adapter as? TabContentFixedViewAdapter)?.setFilteredCardLoadingSkeletonVisibility(
                    true
                )
            }
            else -> {
                // Reached for any other mix, including the filter section together with other
                // sections.
                setLoadingAnimation(true)
            }
        }
    }

    override fun getRecyclerView(): ScrollingLinearRecyclerView {
        return testRecyclerView
    }

    override fun getLauncherActivity(): Launcher {
        return testLauncherActivity
    }

    /**
     * Both arguments are ignored and the same injected executor is returned on every call.
     */
    override fun createActionExecutor(
        cardProvider: CacheableCardList,
        scrimRemover: ScrimRemover
    ): ActionExecutor {
        return testActionExecutor
    }

    override fun showFylOfflineMessage() {
        testOfflineMessageIsVisible.value = true
    }

    override fun hideFylOfflineMessage() {
        testOfflineMessageIsVisible.value = false
    }

    /**
     * filterInfo is not used; only the fact that the message is visible is recorded.
     */
    override fun showFilterMessage(filterInfo: FilterInfo) {
        testFilterMessageIsVisible.value = true
    }

    override fun hideFilterMessage() {
        testFilterMessageIsVisible.value = false
    }

    /**
     * The reason is not used, so tests cannot tell error kinds apart through this flag.
     */
    override fun showErrorMessage(reason: ErrorReason) {
        testErrorMessageIsVisible.value = true
    }

    override fun hideErrorMessage() {
        testErrorMessageIsVisible.value = false
    }

    /**
     * Clears all three flags at once, the same as calling each hide method.
     */
    override fun hideMessages() {
        testOfflineMessageIsVisible.value = false
        testFilterMessageIsVisible.value = false
        testErrorMessageIsVisible.value = false
    }

    override fun getContext(): Context {
        return testContext
    }

    override fun getViewLifecycleOwner() = testLifecycleOwner

    override fun updateFylResources() {
        // Intentionally left blank.
    }

    companion object {
        /**
         * Builds a fully wired instance. The returned fragment is typed as CardListFragment, so
         * callers must cast it to reach testCoroutineScope.
         */
        fun newInstance(
            targetInfo: TabTargetInfo,
            contentDisplayProperties: ContentDisplayProperties,
            testViewModel: TabContentViewModel,
            testImageLoader: SicsImageLoader,
            tabCacheableCardList: CacheableCardList,
            frCacheableCardList: CacheableCardList,
            testCoroutineScope: CoroutineScope,
            testDispatcher: CoroutineDispatcher,
            testAdapter: TabContentFixedViewAdapter,
            testRecyclerView: ScrollingLinearRecyclerView,
            testLauncherActivity: Launcher,
            stopRefreshAction: Runnable,
            testImageSource: TabImageSource,
            testLatencyMetricsHandler: LatencyMetricsHandler,
            testLauncherSicsCache: LauncherSicsCache,
            testFadeInAnimator: Animator,
            testActionExecutor: ActionExecutor,
            testMetricReporter: MetricReporter,
            testNetworkState: NetworkState,
            testOfflineMessageIsVisible: BooleanWrapper,
            testErrorMessageIsVisible: BooleanWrapper,
            testFilterMessageIsVisible: BooleanWrapper,
            testContext: Context,
            testLifecycleOwner: LifecycleOwner,
            filterRowViewModel: FilterRowView.ViewModel
        ): CardListFragment {
            val tabContentFragment = TestTabContentFragment(testLatencyMetricsHandler = testLatencyMetricsHandler)
            // Arguments have to exist before the next line, because arguments!! throws if they are
            // null.
            tabContentFragment.setArguments(1, -1, targetInfo.tabContentTargetId)
            tabContentFragment.arguments!!.putParcelable("TargetInfo", targetInfo)
            // initialize runs while the lateinit fields below are still unset. If it reached an
            // override that reads one of them, it would throw.
            tabContentFragment.initialize(
                launcherSicsCache = testLauncherSicsCache,
                tabImageSource = testImageSource,
                fadeInAnimator = testFadeInAnimator,
                metricReporter = testMetricReporter,
                networkState = testNetworkState
            )
            // The cast throws ClassCastException if contentDisplayProperties does not implement
            // Parcelable.
            tabContentFragment.arguments!!.putParcelable("ViewParams", contentDisplayProperties as Parcelable)
            tabContentFragment.testViewModel = testViewModel
            tabContentFragment.testImageLoader = testImageLoader
            tabContentFragment.tabCacheableCardList = tabCacheableCardList
            tabContentFragment.frCacheableCardList = frCacheableCardList
            tabContentFragment.testCoroutineScope = testCoroutineScope
            tabContentFragment.testDispatcher = testDispatcher
            // stopRefreshAction and filterRowViewModel override base properties, but they are
            // assigned here in the same way as the private fields.
            tabContentFragment.stopRefreshAction = stopRefreshAction
            tabContentFragment.testAdapter = testAdapter
            tabContentFragment.testRecyclerView = testRecyclerView
            tabContentFragment.testLauncherActivity = testLauncherActivity
            tabContentFragment.testActionExecutor = testActionExecutor
            tabContentFragment.testOfflineMessageIsVisible = testOfflineMessageIsVisible
            tabContentFragment.testErrorMessageIsVisible = testErrorMessageIsVisible
            tabContentFragment.testFilterMessageIsVisible = testFilterMessageIsVisible
            tabContentFragment.testContext = testContext
            tabContentFragment.testLifecycleOwner = testLifecycleOwner
            tabContentFragment.filterRowViewModel = filterRowViewModel
            return tabContentFragment
        }
    }
}
