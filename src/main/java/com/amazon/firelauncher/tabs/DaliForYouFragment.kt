/*
 * Hosts a tab bar of content tabs, each tab backed by a child fragment whose tag is the tab's tag
 * string, and keeps those children in step with ui states from the view model. The main views sit
 * behind a ViewStub and are inflated on the first of onResume, onVisibilityChanged or
 * onTabDownTouch. After that, TabSelectListener shows or creates the child, starts latency
 * sessions and hands the child's recycler view to a ForYouHeaderHideRevealController. That
 * controller is built from values stored by prepareHeaderHideRevealController and
 * setScrollManagers, so both must run before the first tab selection. A complete memory trim
 * removes the children and drops the controller, and onMemoryRestored reselects the current tab to
 * rebuild them.
 */
package com.amazon.firelauncher.tabs

import android.content.ComponentCallbacks2
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.MainThread
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firecard.utility.Wrapper
import com.amazon.firecard.utility.account.AccountUtils
import com.amazon.firecard.utility.weblab.Weblab
import com.amazon.firecard.view.images.ImageLoader
import com.amazon.firelauncher.Launcher
import com.amazon.firelauncher.LauncherApp
import com.amazon.firelauncher.LauncherState
import com.amazon.firelauncher.MemoryAware
import com.amazon.firelauncher.OnVisibilityChangedListener
import com.amazon.firelauncher.R
import com.amazon.firelauncher.actions.ActionWithText
import com.amazon.firelauncher.animation.ScrollAnimationManager
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings
import com.amazon.firelauncher.fragment.TabContentFragment
import com.amazon.firelauncher.headerhidereveal.ForYouHeaderHideRevealController
import com.amazon.firelauncher.headerhidereveal.HeaderHideRevealStates
import com.amazon.firelauncher.images.ImageMemoryManagedIndexMapper
import com.amazon.firelauncher.images.ImageMemoryManagedRecyclerViewHost
import com.amazon.firelauncher.magazine.HeaderBackground.HeaderBackgroundLoader
import com.amazon.firelauncher.metrics.latency.LatencyMetricsHandler
import com.amazon.firelauncher.metrics.latency.LatencyMetricsTraceTag
import com.amazon.firelauncher.services.MapCache
import com.amazon.firelauncher.ui.DaliFYFragmentUiState
import com.amazon.firelauncher.ui.DaliFYFragmentViewModel
import com.amazon.firelauncher.ui.DaliFYViewModelFactory
import com.amazon.firelauncher.ui.OnTabDownTouchListener
import com.amazon.firelauncher.view.EnhancedViewPager
import com.amazon.firelauncher.view.FilterInfo
import com.amazon.firelauncher.view.FixedViewAdapter
import com.amazon.firelauncher.view.ScrollingLinearRecyclerView
import com.amazon.firelauncher.view.SectionExpandStates
import com.amazon.firemetrics.MetricReporterProvider
import com.google.android.material.tabs.TabLayout

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

// Holder fragment for the Dali For You tabs.
open class DaliForYouFragment @JvmOverloads constructor(
    val latencyMetricsHandler: LatencyMetricsHandler = LauncherState.getDefaultLatencyMetricsHandler()
) : Fragment(), OnVisibilityChangedListener, ImageMemoryManagedRecyclerViewHost, OnTabDownTouchListener,
    MemoryAware {
    /**
     * Last visibility pushed by the parent; handed to each selected child and required for a
     * PageEntry latency session.
     */
    private var currentVisibility = false
    /**
     * Set by a down touch and cleared at the end of handleTabSelected, so a selection that follows
     * a touch does not open a second latency session.
     */
    private var isTabDownTouched = false
    /**
     * These lateinit values are filled by prepareHeaderHideRevealController and only read when the
     * header controller is first built; building it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var treatment: Weblab.Treatment
    private var pagePos = -1
    private lateinit var loader: HeaderBackgroundLoader
    /**
     * Filled by setScrollManagers; transitionManager is passed to the header controller when it is
     * created.
     */
    protected lateinit var transitionManager: ScrollAnimationManager
    protected lateinit var scrollManager: ScrollAnimationManager
    protected lateinit var settleManager: ScrollAnimationManager
    lateinit var imageLoader: ImageLoader
    lateinit var mapCache: MapCache

    private lateinit var headerView: View
    private lateinit var viewPager: EnhancedViewPager
    /**
     * Null until the first tab selection with an attached activity; set back to null on a complete
     * memory trim and in onDestroyView.
     */
    private var headerController: ForYouHeaderHideRevealController? = null

    /**
     * Makes onTrimMemory act once per trim; onMemoryRestored clears it after rebuilding.
     */
    private var memoryTrimmed = false

    /**
     * List of RecyclerView parents to scroll.
     * The underlying {@link HeaderHideRevealController} will handle scrolling these views when the tab recycler view is
     * scrolled.
     */
    private val scrollingViews: MutableList<View> = ArrayList()

    /**
     * Tab tags that already had a latency session, kept for the life of this instance; membership
     * decides Cold or Warm in beginLatencySession.
     */
    private val visitedTabs: MutableSet<String> = LinkedHashSet()

    // Visible fragment tracking
    private lateinit var visibleTabChangeDetector: VisibleTabChangeDetector
    private lateinit var tabChangeMetric: TabChangeMetric

    /**
     * Created lazily on first access through the factory; the fragment must be attached, since the
     * application context is cast to LauncherApp.
     */
    open val viewModel by viewModels<DaliFYFragmentViewModel> {
        val app = activity?.applicationContext as LauncherApp

        DaliFYViewModelFactory(
            app
        )
    }

    /**
     * Holds the ui state collection started in onViewCreated so onDestroy can cancel it.
     */
    @Suppress("EagerJobCreation")
    private lateinit var uiStateSubscriberJob: Job

    /**
     * Returned by getIndexMapper; it only maps indexes once inflateDaliFragmentViewIfNeeded has
     * given it the navigation tabs.
     */
    private val immIndexMapper = DaliForYouFragmentIndexMapper()

    /*****************************************************
     *                 Framework overrides
     *****************************************************/
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without a container no view is created, and the framework then skips onViewCreated, so
        // ui states are never collected.
        if (container != null) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "onCreateView: Inflating the DaliForYouFragment")
            }

            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            val view = inflater.inflate(
                layoutId,
                container,
                false
            )
            return view
        } else {
            return null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only stores the stub and the bundle; the views behind the stub are inflated later.
        initializeView(view, savedInstanceState)

        // launchWhenStarted suspends the collection while the view lifecycle is below STARTED and
        // resumes it afterwards.
        uiStateSubscriberJob = launchWhenStarted {
            // Show or hide the tab content for each emitted ui state.
            viewModel.getDaliFYFragmentUiState().collect { uiState ->
                when (uiState) {
                    is DaliFYFragmentUiState.Hidden -> hideTabContent(uiState, view.context)
                    is DaliFYFragmentUiState.Visible -> showTabContent(uiState)
                }
            }
        }
    }

    /**
     * Open so tests can run the block in their own scope instead of the view lifecycle scope.
     */
    @VisibleForTesting
    internal open fun launchWhenStarted(block: suspend CoroutineScope.() -> Unit): Job =
        viewLifecycleOwner.lifecycleScope.launchWhenStarted(block)

    @VisibleForTesting
    internal fun hideTabContent(uiState: DaliFYFragmentUiState.Hidden, context: Context) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Hiding Dali tab contents with uiState: $uiState")
        }

        // A state that arrives before the views are inflated is dropped by this call.
        if (!daliFragmentViewInflated) {
            return
        }

        // The tab bar is hidden for every hidden state; only offline and registration filters also
        // show a message layout.
        tabBar.visibility = View.GONE

        val isOfflineFilter = uiState.filterInfo is FilterInfo.OfflineFilterInfo
        if (isOfflineFilter) {
            // The button field doubles as the marker that the offline stub was inflated.
            inflateOfflineViewIfNeeded()
            offlineMessageView.visibility = View.VISIBLE
            registerMessageView.visibility = View.GONE

            // Set messaging and ui elements.
            filterOfflineTextView.text = uiState.filterInfo.message(context)

            // The offline filter's action list is read by position: entry 0 labels and drives the
            // downloads button, entry 1 the Wi-Fi button. Each click listener calls
            // action(context) again instead of reusing this list.
            viewDownloadButton.text =
                ((uiState.filterInfo as FilterInfo.OfflineFilterInfo).action(context)[0] as ActionWithText).text

            connectWifiButton.text =
                ((uiState.filterInfo as FilterInfo.OfflineFilterInfo).action(context)[1] as ActionWithText).text

            viewDownloadButton.setOnClickListener { (((uiState.filterInfo as FilterInfo.OfflineFilterInfo).action(context)[0]) as ActionWithText).execute(context) }
            connectWifiButton.setOnClickListener { (((uiState.filterInfo as FilterInfo.OfflineFilterInfo).action(context)[1]) as ActionWithText).execute(context) }

        } else if (uiState.filterInfo is FilterInfo.RegistrationFilterInfo) {
            // The register button field marks whether the register stub was inflated.
            inflateRegisterViewIfNeeded()
            registerMessageView.visibility = View.VISIBLE
            offlineMessageView.visibility = View.GONE

            registerText.text = uiState.filterInfo.message(context)
            // The listener is replaced on every hidden state, so it always uses the latest
            // context.
            registerButton.setOnClickListener {
                AccountUtils.getMapAccess(context).registerAccountWithUI(requireActivity())
            }
        }

        // Hide all child fragments.
        childFragmentManager.fragments.forEach {
            // Each child is hidden with its own immediate transaction, and each child's view must
            // hold R.id.recycler.
            hideChildFragment(it)
        }
    }

    /**
     * Tells the parent first, then updates the children: reselecting the tab pushes visibility to
     * the shown child, while hiding notifies every child.
     */
    private fun notifyVisibility(visible: Boolean) {
        if ((activity is Parent)) {
            (activity as Parent).pageVisibilityChanged(this, visible)
        }

        // Calling select() on the already selected tab makes TabLayout call onTabReselected, so
        // handleTabSelected runs without tab activation. Skipped when the tab bar is hidden.
        if (visible) {
            // Force the selection of the current tab so that it gets notified of the visibility change.
            if (tabBar.visibility == View.VISIBLE) {
                selectTab(forYouNavigationTabs.getCurrentSelectedTabPosition())
            }
        } else {
            // Children are told directly; no fragment transaction hides them here.
            childFragmentManager.fragments.forEach { fragment ->
                (fragment as? OnVisibilityChangedListener)?.onVisibilityChanged(false)
            }
        }
    }

    private fun inflateOfflineViewIfNeeded() {
        // ViewStub.inflate can only run once, because the stub removes itself, so the lateinit
        // button guards against a second inflate.
        if (!::viewDownloadButton.isInitialized) {
            offlineMessageView.inflate()
            // Requires the fragment view to exist.
            viewDownloadButton =
                view!!.findViewById(R.id.notification_view_downloads_button)
            connectWifiButton =
                view!!.findViewById(R.id.notification_connect_wifi_button)
            filterOfflineTextView = view!!.findViewById(R.id.notification_title)
        }
    }

    private fun inflateRegisterViewIfNeeded() {
        // Same one-time stub guard as the offline layout, keyed on the register button.
        if (!::registerButton.isInitialized) {
            registerMessageView.inflate()

            registerButton = view!!.findViewById(R.id.registerButton)
            registerText = view!!.findViewById(R.id.register_text)
        }
    }

    /**
     * Shows the tab bar and brings the tabs in line with the filtered tab specs of the visible ui state.
     */
    @VisibleForTesting
    internal fun showTabContent(uiState: DaliFYFragmentUiState.Visible) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Show tab contents with uiState: $uiState")
        }

        // As in hideTabContent, a state that arrives before inflation is dropped.
        if (!daliFragmentViewInflated) {
            return
        }

        val tabSpecs = uiState.filteredTabSpecs
        val pageVisibility = uiState.pageVisibility
        // A visible state for a page that is not on screen leaves the tab bar and message layouts
        // untouched.
        if (!pageVisibility) {
            return
        }

        uiState.isTabExperienceEnabled

        // Only removeUnnecessaryTabs commits this transaction; when the tab lists already match it
        // carries nothing and is dropped.
        val fragmentTransaction = childFragmentManager.beginTransaction()

        // Hide the tab bar when there is only one tab to show.
        if (tabSpecs.size == 1) {
            tabBar.visibility = View.GONE
        } else {
            tabBar.visibility = View.VISIBLE
        }

        // Both message stubs are hidden here whether or not they were inflated.
        registerMessageView.visibility = View.GONE
        offlineMessageView.visibility = View.GONE

        // Reselects the current tab so its child is shown and gets the current visibility.
        selectTab(forYouNavigationTabs.getCurrentSelectedTabPosition())

        // Both lists hold tag strings and are compared by content in order, so the same tags in
        // another order also count as stale.
        val currentTabSpecs = forYouNavigationTabs.getCurrentTabList()

        // Only do the following if the currentTabSpecs is stale.
        if (currentTabSpecs != tabSpecs) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Current tab list is different from tabSpecs to display")
            }

            // Add missing tabs
            forYouNavigationTabs.addMissingTabs(tabSpecs, currentTabSpecs)

            // Remove unnecessary tabs
            removeUnnecessaryTabs(tabSpecs, currentTabSpecs, fragmentTransaction)
        }
    }


    /**
     * True between inflateDaliFragmentViewIfNeeded and onDestroyView; gates every use of tabBar,
     * forYouNavigationTabs and the message stubs.
     */
    private var daliFragmentViewInflated = false

    @VisibleForTesting
    lateinit var daliFragmentStub: ViewStub

    /**
     * Built on inflation from the provider's tab specs; tab tags from it name the child fragments.
     */
    internal lateinit var forYouNavigationTabs: ForYouNavigationTabs

    // Kept until the Dali views are inflated.
    private var savedInstanceState: Bundle? = null

    private fun initializeView(
        view: View,
        savedInstanceState: Bundle?
    ) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Initializing views for Dali fragment")
        }

        // The layout from the stub is not inflated here; that happens in
        // inflateDaliFragmentViewIfNeeded.
        daliFragmentStub = view.findViewById(R.id.dali_fragment_stub)
        this.savedInstanceState = savedInstanceState
    }

    @VisibleForTesting
    lateinit var tabBar: TabLayout

    private lateinit var headerBackgroundView: ImageView
    private lateinit var headerShadow: ImageView
    /**
     * The two message ViewStubs are inflated on demand by hideTabContent.
     */
    private lateinit var offlineMessageView: ViewStub
    private lateinit var registerMessageView: ViewStub
    private lateinit var filterOfflineTextView: TextView

    private lateinit var viewDownloadButton: Button
    private lateinit var connectWifiButton: Button
    private lateinit var registerButton: Button

    private lateinit var registerText: TextView
    /**
     * Debug-only buttons, inflated from stubs on the first onResume that asks for them.
     */
    private lateinit var refreshButton: ImageButton
    private lateinit var clearSearchCardButton: ImageButton

    /**
     * Idempotent; onResume, onVisibilityChanged and onTabDownTouch each call it, and the first
     * caller does the work.
     */
    fun inflateDaliFragmentViewIfNeeded(view: View, savedInstanceState: Bundle?) {
        if (daliFragmentViewInflated) {
            return
        }

        // Replaces the stub with the header, tab bar and message stubs looked up below.
        daliFragmentStub.inflate()

        tabBar = view.findViewById(R.id.for_you_tab_bar)
        headerBackgroundView = view.findViewById(R.id.header_background)
        headerShadow = view.findViewById(R.id.header_shadow)

        // The tab container scrolls along with the header.
        scrollingViews.add(view.findViewById(R.id.top_tab_container))

        offlineMessageView = view.findViewById(R.id.dali_offline_message_stub)
        registerMessageView = view.findViewById(R.id.dali_register_layout_stub)

        // Initialize navigation tabs controller.
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Creating ForYouNavigationTabs controller")
        }

        // Reads the tab position saved by forYouNavigationTabs.saveState, so a recreated fragment
        // reselects the same tab.
        val restoredTabPosition = ForYouNavigationTabs.getRestoredTabPosition(savedInstanceState)
        forYouNavigationTabs = ForYouNavigationTabs(
            tabSpecs as MutableList<TabSpec>,
            tabBar,
            restoredTabPosition
        )
        // Lets getIndexMapper map positions against the selected tab from now on.
        immIndexMapper.setForYouNavigationTabs(forYouNavigationTabs)

        (activity as? Launcher)?.let {
            it.daliPageMonitor?.let { daliPageMonitor ->
                daliPageMonitor.registerTabSelectedListener(
                    forYouNavigationTabs
                )
            }
        }

        // tabListener returns a new TabSelectListener on each read, so this is the only instance
        // attached to the bar.
        tabBar.addOnTabSelectedListener(tabListener)
        // This selection runs before tracking is set up, so the visible tab change detector is not
        // yet registered with forYouNavigationTabs when it fires.
        selectTab(restoredTabPosition)

        setUpVisibleTabChangeTracking()

        // Each spec's position is used as its index in the tab bar; specs without a tab there get
        // no touch listener.
        for (tabSpec: TabSpec in tabSpecs) {
            val tab = tabBar.getTabAt(tabSpec.position)
            if (tab != null) {
                // Returning false leaves the event unconsumed, so TabLayout still performs the
                // click that selects the tab.
                tab.view.setOnTouchListener { _, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "received down touch event for tab ${tabSpec.position}")
                        }

                        // The tab's tag string is the tag of its child fragment.
                        onTabDownTouched(tab.tag.toString(), tabSpec)
                    }
                    false
                }
            }
        }

        // Set last, so nothing above sees the fragment as inflated.
        daliFragmentViewInflated = true
    }

    /**
     * Wires page, orientation and tab selection changes into one detector, which reports to a
     * TabChangeMetric; done only for a Launcher activity.
     */
    private fun setUpVisibleTabChangeTracking() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Try setting up visible tab change tracking")
        }

        val launcherActivity = activity as? Launcher

        if (launcherActivity != null) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(
                    TAG,
                    "Launcher activity is available, starting setting up visible tab change tracking, activity: $activity, this: $this"
                )
            }
            // When the activity is not a Launcher, the detector stays uninitialized, and
            // tearDownVisibleTabChangeTracking checks exactly that.
            visibleTabChangeDetector = VisibleTabChangeDetector(
                launcherActivity.daliPageMonitor,
                launcherActivity.orientationForegroundDetector
            )

            launcherActivity.daliPageMonitor.registerPageChangeListener(visibleTabChangeDetector)
            launcherActivity.orientationForegroundDetector.registerOrientationForegroundListener(
                visibleTabChangeDetector
            )
            forYouNavigationTabs.registerTabSelectedListener(visibleTabChangeDetector)
            tabChangeMetric = TabChangeMetric(
                launcherActivity.applicationContext,
                MetricReporterProvider.getMetricReporter(launcherActivity)
            )
            visibleTabChangeDetector.registerVisibleTabChangeListener(tabChangeMetric)
        }
    }

    /**
     * Undoes setUpVisibleTabChangeTracking in reverse order.
     */
    private fun tearDownVisibleTabChangeTracking() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Tearing down visible tab change tracking, activity: $activity, this: $this")
        }

        // Nothing was set up when the activity was not a Launcher.
        if (!::visibleTabChangeDetector.isInitialized) {
            return
        }

        forYouNavigationTabs.unregisterTabSelectedListener(visibleTabChangeDetector)

        // The page monitor and metric listeners are removed only when the activity is also a
        // Parent; otherwise only the tab selected listener is removed.
        if (activity != null && activity is Parent) {
            val launcherActivity = activity as? Launcher
            launcherActivity?.daliPageMonitor?.unregisterPageChangeListener(visibleTabChangeDetector)
            launcherActivity?.orientationForegroundDetector?.deregisterOrientationForegroundListener(
                visibleTabChangeDetector
            )

            visibleTabChangeDetector.deregisterVisibleTabChangeListener(tabChangeMetric)
        }
    }

    /**
     * Called when a tab receives a down touch event, before onTabSelected() is called.
     * Creates the hidden tab fragment if it does not exist yet and begins a latency session for it.
     */
    private fun onTabDownTouched(tabTag: String, tabSpec: TabSpec) {
        // Makes the following handleTabSelected skip its own PageEntry session.
        isTabDownTouched = true

        var tabFragment = childFragmentManager.findFragmentByTag(tabTag)

        if (tabFragment == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "creating fragment for $tabTag upon tab down touch event")
            }

            val fragmentTransaction = childFragmentManager.beginTransaction()
            tabFragment = createAndAddFragment(fragmentTransaction, tabTag, tabSpec).also {
                fragmentTransaction.hide(it)
            }

            fragmentTransaction.commitNow()
        }

        // Every down touch opens a new session, even when no selection follows.
        val refreshId = beginLatencySession(tabTag, "TabTouchDown")
        tabFragment!!.arguments!!.putString(REFRESH_ID_KEY, refreshId)
        (tabFragment as? OnTabDownTouchListener)?.onTabDownTouch()
    }

    /**
     * Inflates the views if needed, then toggles the debug buttons from the current debug settings
     * on each resume.
     */
    override fun onResume() {
        super.onResume()
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Inside onResume()")
        }

        inflateDaliFragmentViewIfNeeded(view!!, savedInstanceState)

        // The buttons exist only in debuggable builds; each stub is inflated once and then only
        // shown or hidden.
        if (RuntimeUtils.isDebuggable()) {
            if (BuildTypeBasedDebugSettings.getInstance().shouldDisplayRefreshButton()) {
                if (!::refreshButton.isInitialized) {
                    view!!.findViewById<ViewStub>(R.id.refresh_button_stub).inflate()
                    refreshButton = view!!.findViewById<ImageButton>(R.id.refresh_button)
                }
                refreshButton.visibility = View.VISIBLE
                refreshButton.setOnClickListener {
                    // Invalidates whichever tab is selected at click time.
                    viewModel.invalidateTab(
                        forYouNavigationTabs.selectedTab
                    )
                }
            } else if (::refreshButton.isInitialized) {
                refreshButton.visibility = View.GONE
                refreshButton.setOnClickListener(null)
            }

            if (BuildTypeBasedDebugSettings.getInstance().shouldDisplaySearchCardClearButton()) {
                if (!::clearSearchCardButton.isInitialized) {
                    view!!.findViewById<ViewStub>(R.id.clear_search_card_button_stub).inflate()
                    clearSearchCardButton = view!!.findViewById<ImageButton>(R.id.clear_search_card_button)
                }
                clearSearchCardButton.visibility = View.VISIBLE
                clearSearchCardButton.setOnClickListener {
                    viewModel.clearAllSearchCards()
                }
            } else if (::clearSearchCardButton.isInitialized) {
                clearSearchCardButton.visibility = View.GONE
                clearSearchCardButton.setOnClickListener(null)
            }
        }
    }

    /**
     * Acts only at TRIM_MEMORY_COMPLETE or above, once until memory is restored, and only while
     * attached. It drops search cards and tab children, then releases the header controller.
     */
    override fun onTrimMemory(level: Int) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE &&
            !memoryTrimmed && isAdded
        ) {
            // Clear the search cards held by the view model.
            viewModel.clearAllSearchCards()

            // Only remove the tab content fragments.
            val transaction = childFragmentManager.beginTransaction()
            // Uses the provider's full spec list and looks up each child by tabContentTargetId.
            tabSpecs.forEach { tabSpec ->
                // Remove the current fragment
                val frg =
                    childFragmentManager.findFragmentByTag(tabSpec.targetInfo.tabContentTargetId)

                if (frg != null) {
                    transaction.remove(frg)
                }
            }
            // commitAllowingStateLoss lets the removal commit even after the state was saved,
            // which can happen while in the background.
            transaction.commitAllowingStateLoss()
            // Clear the listeners first
            headerController?.clearScrollListeners()
            // Now, clear the header ctrlr
            headerController = null

            memoryTrimmed = true
        }
    }

    /**
     * The tab is already selected, so select() triggers onTabReselected. handleTabSelected then
     * finds no child, recreates it and builds a new header controller.
     */
    @MainThread
    override fun onMemoryRestored() {
        // Only needed if memory was trimmed while the ui is inflated.
        if (memoryTrimmed && daliFragmentViewInflated) {
            // Emulate the tab selection to cause all the necessary updates to happen when
            // the FE is re-created.
            selectTab(forYouNavigationTabs.getCurrentSelectedTabPosition())
            memoryTrimmed = false
        }
    }

    /**
     * Tab state is saved only while inflated; before inflation the restored position can only come
     * from a later bundle.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)

        if (daliFragmentViewInflated && ::forYouNavigationTabs.isInitialized) {
            forYouNavigationTabs.saveState(savedInstanceState)
        }
    }


    /*****************************************************
     *                 DetachView
     *****************************************************/
    override fun onDestroyView() {
        // Releases the header first, then the tab listeners and tracking. Setting
        // daliFragmentViewInflated back to false lets a new view inflate its stub again.
        scrollingViews.clear()
        headerController?.onDestroy()
        headerController = null

        if (daliFragmentViewInflated) {
            forYouNavigationTabs.clearListeners()

            (activity as? Launcher)?.let {
                if (activity != null && activity is Parent) {
                    it.daliPageMonitor?.unregisterTabSelectedListener(forYouNavigationTabs)
                }
            }

            tearDownVisibleTabChangeTracking()
            // Touch listeners hold lambdas that reference this fragment, so they are removed from
            // every tab.
            val tabCount = tabBar.tabCount
            for (i in 0 until tabCount) {
                val tab = tabBar.getTabAt(i)
                if (tab != null) {
                    val tabView = tab.view
                    tabView.setOnTouchListener(null)
                }
            }

            daliFragmentViewInflated = false
        }

        // cleanUpPage pairs with initializePage from onActivityCreated.
        if (activity != null && activity is Parent) {
            val parent = activity as Parent?
            parent?.cleanUpPage(this)
        }

        super.onDestroyView()
    }

    /**
     * headerController is normally already null here after onDestroyView; the collection job is
     * cancelled explicitly.
     */
    override fun onDestroy() {
        headerController?.onDestroy()
        uiStateSubscriberJob.cancel()
        super.onDestroy()
    }

    /**
     * Implemented by the hosting activity; every call site checks that the activity is a Parent
     * before calling it.
     */
    interface Parent {
        /**
         * Called when the Fragment for this page enters onActivityCreated.
         */
        fun initializePage(page: DaliForYouFragment)

        /**
         * Called when the Fragment for this page enters onDestroyView.
         */
        fun cleanUpPage(page: DaliForYouFragment)

        /**
         * Called when the visibility of the page changes.
         * This method corresponds to
         * [OnVisibilityChangedListener.onVisibilityChanged].
         */
        fun pageVisibilityChanged(
            page: DaliForYouFragment,
            visible: Boolean
        )
    }
    /*****************************************************
     *                      Misc
     *****************************************************/

    override fun getImageMemoryManagedRecyclerView(target: String): RecyclerView? {
        // Delegates to the child fragment tagged with target; null is also not a host, so a
        // missing child is logged and null is returned.
        getChildFragmentManager().findFragmentByTag(target).let { targetFragment ->
            if (targetFragment is ImageMemoryManagedRecyclerViewHost) {
                (targetFragment as ImageMemoryManagedRecyclerViewHost).let { recyclerViewHost ->
                    return recyclerViewHost.getImageMemoryManagedRecyclerView(target)
                }
            } else {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(
                        TAG,
                        "Fragment for target " + target + " is not instance of ImageMemoryManagedRecyclerViewHost. Returning null."
                    )
                }
                return null
            }
        }
    }

    /**
     * Always the same instance, created with the fragment.
     */
    override fun getIndexMapper(): ImageMemoryManagedIndexMapper {
        return immIndexMapper
    }

    /**
     * Maps an adapter position to an image index by skipping fixed views that the flattened list
     * places before it.
     */
    private class DaliForYouFragmentIndexMapper : ImageMemoryManagedIndexMapper {
        // Held weakly so that the mapper does not keep the navigation tabs alive.
        private var forYouNavigationTabsRef: WeakReference<ForYouNavigationTabs>? = null
        /**
         * Process-wide expand state, queried per tab target.
         */
        private val sectionExpandStates: SectionExpandStates = SectionExpandStates.getInstance()

        fun setForYouNavigationTabs(forYouNavigationTabs: ForYouNavigationTabs) {
            forYouNavigationTabsRef = WeakReference(forYouNavigationTabs)
        }

        /**
         * @param index the index as seen by the RecyclerViewAdapter
         * @return the index used to load and/or manage memory for a particular image
         */
        override fun mapPositionToIndex(recyclerView: View, index: Int): Int {
            // Returns index unchanged when no tabs are set, the tabs were collected, the view is
            // not a RecyclerView, or its adapter does not unwrap to a FixedViewAdapter. For
            // example, index 5 with two fixed views before it maps to 3.
            return forYouNavigationTabsRef?.let { forYouNavigationTabsRef ->
                val forYouNavigationTabs = forYouNavigationTabsRef.get()
                if (forYouNavigationTabs != null) {
                    if (recyclerView !is RecyclerView) {
                        return index
                    }

                    val targetRecyclerView = recyclerView

                    val fixedViewAdapter = Wrapper.Unwrapper.unwrap(
                        FixedViewAdapter::class.java,
                        targetRecyclerView.adapter
                    )


                    if (fixedViewAdapter == null) {
                        return index
                    }

                    // While the rotator view is shown, position 0 maps to the fixed
                    // FEATURE_ROTATOR_IMAGE_GROUP instead of a computed index.
                    if (fixedViewAdapter.isViewDisplayed("FEATURE_ROTATOR") && index == 0) {
                        return FEATURE_ROTATOR_IMAGE_GROUP
                    }

                    // The count uses the currently selected tab's target, not the tab that owns
                    // recyclerView.
                    val currentDaliTab = forYouNavigationTabs.selectedTab

                    val daliTabTarget = currentDaliTab.targetInfo.tabContentTargetId
                    return index - sectionExpandStates.numFixedViewsBeforeFlattenedIndex(
                        daliTabTarget,
                        index,
                        fixedViewAdapter
                    )
                }
                index
            } ?: index
        }

    }

    /**
     * Removes tabs whose tags are in currentTabSpecs but not in tabSpecs, along with their child
     * fragments, in the given transaction.
     */
    @Suppress("LocalVariableName")
    private fun removeUnnecessaryTabs(
        tabSpecs: List<String>,
        currentTabSpecs: List<String>,
        fragmentTransaction: FragmentTransaction
    ) {
        // Compute the difference between the two sets
        val removedSpecs = currentTabSpecs - tabSpecs.toSet()

        if (removedSpecs.isNotEmpty()) {
            val removedSpecLog = removedSpecs
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Removing unnecessary tabs: $removedSpecLog")
            }

            // Start removing the extra Tabfragments
            removedSpecs.forEach { spec ->
                forYouNavigationTabs.removeTab(spec)
                // Iterates a copy of the fragment list; the removals only happen when the
                // transaction runs.
                childFragmentManager.fragments.toList().forEach { frg ->
                    if (spec == frg.tag.toString()) {
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "Removing filtered tab fragment ${frg.tag}")
                        }

                        fragmentTransaction.remove(frg)
                    }
                }
            }
        }

        // Committed even when nothing was removed; commit runs the transaction asynchronously.
        fragmentTransaction.commit()
    }


    /**
     * Hides a child, then stops its scrolling so a hidden list no longer drives the header.
     */
    private fun hideChildFragment(child: Fragment) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Hiding child fragment with tag " + child.tag)
        }

        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.hide(child)
        // commitNow applies the hide before the child is told it is invisible.
        fragmentTransaction.commitNow()
        (child as? OnVisibilityChangedListener)?.onVisibilityChanged(false)
        (child.view!!
            .findViewById<View>(R.id.recycler) as ScrollingLinearRecyclerView).let { childLemView ->
            headerController?.clearScrollListeners()
            // Requires the child's view to contain a ScrollingLinearRecyclerView with id
            // R.id.recycler; the header's scroll listeners are cleared first.
            childLemView.stopScroll()
        }
    }


    /**
     * An out-of-range position gives a null tab, which is reported through RuntimeUtils.warnOrDie.
     */
    private fun selectTab(position: Int) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Selecting tab at position $position")
        }

        val tab = tabBar.getTabAt(position)
        tab?.select() ?: RuntimeUtils.warnOrDie(
            TAG,
            "Exception when selecting tab at position $position, tab is null"
        )

    }

    /**
     * Stores the header inputs read by updateHeaderHideRevealControllerRV; must run before the
     * first tab selection after inflation.
     */
    fun prepareHeaderHideRevealController(
        treatment: Weblab.Treatment,
        pagePos: Int,
        loader: HeaderBackgroundLoader,
        headerView: View,
        viewPager: EnhancedViewPager
    ) {
        this.treatment = treatment
        this.pagePos = pagePos
        this.loader = loader
        this.headerView = headerView
        this.viewPager = viewPager
    }

    /**
     * Reuses the controller by swapping in the new recycler view; otherwise builds it. With no
     * activity it stays null and is retried on the next selection.
     */
    protected open fun updateHeaderHideRevealControllerRV(recyclerView: ScrollingLinearRecyclerView) {
        if (headerController != null) {
            headerController!!.swapRecyclerView(recyclerView)
        } else {
            headerController = activity?.let { fragmentActivity ->
                ForYouHeaderHideRevealController(
                    context!!.applicationContext,
                    treatment,
                    pagePos,
                    loader,
                    headerBackgroundView,
                    headerShadow,
                    scrollingViews,
                    R.dimen.fy_dali_extra_header_scroll_distance,
                    transitionManager,
                    headerView,
                    viewPager,
                    recyclerView,
                    HeaderHideRevealStates.getInstance(viewPager),
                    fragmentActivity,
                    forYouNavigationTabs
                )
            }
        }
    }

    /**
     * Must run before the header controller is built, which reads transitionManager.
     */
    fun setScrollManagers(
        transitionManager: ScrollAnimationManager,
        scrollManager: ScrollAnimationManager,
        settleManager: ScrollAnimationManager
    ) {
        this.transitionManager = transitionManager
        this.scrollManager = scrollManager
        this.settleManager = settleManager
    }

    /**
     * Order matters: the flag is stored before inflation, because inflation selects a tab and
     * handleTabSelected reads currentVisibility. Requires the fragment view.
     */
    override fun onVisibilityChanged(currentVisibility: Boolean) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "parent onVisibilityChanged: $currentVisibility")
        }
        this.currentVisibility = currentVisibility
        inflateDaliFragmentViewIfNeeded(this.view!!, this.savedInstanceState)
        viewModel.updatePageVisibility(currentVisibility)
        notifyVisibility(currentVisibility)
    }

    /**
     * Called by the parent on a page-level down touch; applies the touch to whichever tab is
     * currently selected.
     */
    override fun onTabDownTouch() {
        inflateDaliFragmentViewIfNeeded(view!!, savedInstanceState)

        val selectedTab = forYouNavigationTabs.selectedTab
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(
                TAG,
                "Received ForYou tab down touch event, currently selected Dali tab is " +
                    selectedTab.targetInfo.tabContentTargetId
            )
        }

        val tab = tabBar.getTabAt(forYouNavigationTabs.getCurrentSelectedTabPosition())
        if (tab != null) {
            onTabDownTouched(tab.tag.toString(), selectedTab)
        }
    }
    /*****************************************************
     *                   Class methods
     *****************************************************/
    /**
     * Returns the current tab specs from the tab spec provider.
     */
    open val tabSpecs: List<TabSpec>
        get() {
            return LauncherState.getTabSpecProvider().tabSpecs
        }


    /**
     * This property creates a new instance each time it is referenced
     */
    open val tabListener: TabLayout.OnTabSelectedListener
        get() {
            return TabSelectListener()
        }

    /**
     * Opens a latency session tagged with trigger, Cold or Warm and the tab, and begins two
     * traces. For example, the first session for a tag is Cold and later ones are Warm. The
     * returned id reaches the child through REFRESH_ID_KEY.
     */
    private fun beginLatencySession(tabName: String, trigger: String): String {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Beginning latency session for tag $tabName for trigger $trigger")
        }

        // Create unique identifier to map calls from TabFragment to calls on LatencyMetricsHandler
        val sessionId = latencyMetricsHandler.createSession()

        latencyMetricsHandler.annotateSession(
            sessionId,
            LatencyMetricsHandler.AnnotationKey.Trigger,
            trigger
        )

        // Identify whether the user has viewed this tab before to distinguish load time
        val status =
            if (visitedTabs.contains(tabName)) {
                "Warm"
            } else {
                visitedTabs.add(tabName)
                "Cold"
            }
        latencyMetricsHandler.annotateSession(
            sessionId,
            LatencyMetricsHandler.AnnotationKey.Status,
            status
        )

        // Annotate tab info
        latencyMetricsHandler.annotateSession(
            sessionId,
            LatencyMetricsHandler.AnnotationKey.Target,
            tabName
        )

        latencyMetricsHandler.traceBegin(
            sessionId,
            LatencyMetricsTraceTag.OnDemandRefreshEndToEnd
        )

        latencyMetricsHandler.traceBegin(
            sessionId,
            LatencyMetricsTraceTag.TabFragmentAccessToCheckRefreshNeeded
        )

        return sessionId
    }

    /**
     * Always the same holder layout, inflated by onCreateView.
     */
    val layoutId: Int
        get() {
            return R.layout.dali_for_you_holder_fragment
        }

    /**
     * Only adds the child to R.id.fragment_container under fragmentTag; the caller commits, and
     * onTabDownTouched also hides it first.
     */
    protected open fun createAndAddFragment(
        fragmentTransaction: FragmentTransaction,
        fragmentTag: String,
        tabSpec: TabSpec
    ): Fragment {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Creating a new TabFragment instance: $fragmentTag")
        }

        val targetInfo = tabSpec.targetInfo
        val contentProperties = tabSpec.contentDisplayProperties

        val fragment: Fragment = TabContentFragment.newInstance(targetInfo, contentProperties)
        fragmentTransaction.add(R.id.fragment_container, fragment, fragmentTag)

        return fragment
    }

    /**
     * Gives the parent activity its initializePage call once the activity exists.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Inside onActivityCreated()")
        }

        if (activity is Parent) {
            val parent = activity as Parent
            parent.initializePage(this)
        }
    }

    /**
     *  Tab Listener to handle tab selection
     */

    inner class TabSelectListener : TabLayout.OnTabSelectedListener {
        /**
         * Every selection, including the first one made during inflation, goes through
         * handleTabSelected with activation.
         */
        override fun onTabSelected(selectedTab: TabLayout.Tab) {
            handleTabSelected(selectedTab, false)
        }

        override fun onTabUnselected(unSelectedTab: TabLayout.Tab) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "onTabUnselected - ${unSelectedTab.tag}")
            }

            // Get and hide tab fragment
            val lastTabFragment = getChildFragmentManager().findFragmentByTag(unSelectedTab.tag.toString())
            // A missing child is tolerated for other tabs, but the selected position must have
            // one, so that case throws IllegalStateException.
            val currentSelectedTabPosition = forYouNavigationTabs.getCurrentSelectedTabPosition()
            if (lastTabFragment != null) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Hiding the ${unSelectedTab.tag} TabFragment")
                }

                hideChildFragment(lastTabFragment)
            } else if (unSelectedTab.position == currentSelectedTabPosition) {
                // The fragment of the currently selected tab is expected to exist at this point.
                throw IllegalStateException("Cannot find the currently selected TabFragment: " + unSelectedTab.tag)
            }

            // Ignore all filtered tabs being hid because they won't be present in the list
            // of forYouNavigationTabs' tabs
            if (unSelectedTab.position < 0) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(
                        TAG,
                        "Received tab unselection event for filtered tab -- not notifying forYouNavigationTabs"
                    )
                }
            } else {
                // TabLayout gives a removed tab a negative position; only tabs still in the bar
                // are reported to forYouNavigationTabs.
                forYouNavigationTabs.notifyOnTabUnselect(unSelectedTab.position)
            }
        }

        override fun onTabReselected(selectedTab: TabLayout.Tab) {
            // Handled like a selection, but without tab activation
            handleTabSelected(selectedTab, true)
        }

        /**
         * Shows or creates the tab's child, passes it visibility and activation, then links its
         * recycler view to the header controller.
         */
        private fun handleTabSelected(selectedTab: TabLayout.Tab, tabReSelected: Boolean) {
            val tabTag = selectedTab.tag.toString()
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "onTabSelected - $tabTag")
            }

            var refreshId: String? = null
            // A session starts here only when no down touch already started one and the page is
            // visible.
            if (!isTabDownTouched && currentVisibility) {
                refreshId = beginLatencySession(tabTag, "PageEntry")
            }

            val fragmentTransaction = childFragmentManager.beginTransaction()

            var tabFragment = childFragmentManager.findFragmentByTag(tabTag)

            // Set before createAndAddFragment, which reads forYouNavigationTabs.selectedTab to
            // choose the spec.
            forYouNavigationTabs.setSelected(selectedTab.position)
            if (tabFragment != null) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(
                        TAG,
                        "Showing previously created TabFragment: $tabTag"
                    )
                }
                // Show the Tab Fragment
                fragmentTransaction.show(tabFragment)
            } else {
                tabFragment = createAndAddFragment(
                    fragmentTransaction, tabTag,
                    forYouNavigationTabs.selectedTab
                )
            }

            // commitNow gives the child its view before findViewById is called below.
            fragmentTransaction.commitNow()
            // Only a session started in this call is written; a touch-started session was already
            // written in onTabDownTouched.
            if (refreshId != null) tabFragment!!.arguments!!.putString(
                REFRESH_ID_KEY,
                refreshId
            )

            (tabFragment as? OnVisibilityChangedListener)?.onVisibilityChanged(
                currentVisibility
            )

            // If a Tab is reselected, onTabActivated is not called.
            if (!tabReSelected && tabFragment is OnTabActivationListener) {
                // Tab reselection => no tab/page switch => no scroll required.
                (tabFragment as OnTabActivationListener).onTabActivated(
                    -(headerController?.currentHeaderGap?.toFloat() ?: 0f)
                )
            }

            // Requires the child's view to hold a ScrollingLinearRecyclerView with id
            // R.id.recycler.
            val recyclerView = (tabFragment.view!!
                .findViewById<View>(R.id.recycler) as ScrollingLinearRecyclerView)
            forYouNavigationTabs.notifyOnTabSelect()
            headerController?.onTabSelected(forYouNavigationTabs.selectedTab)
            headerController?.scrollTabToTopIfNeeded(selectedTab.position)

            // Builds the controller on the first selection, or points it at this tab's list.
            updateHeaderHideRevealControllerRV(recyclerView)

            // Cleared after each selection, so only the next selection after a touch skips its
            // session.
            isTabDownTouched = false
        }
    }

    companion object {
        private val TAG = FireLog.getTag(
            DaliForYouFragment::class.java
        )
        /**
         * Argument key the child reads to find its latency session id.
         */
        const val REFRESH_ID_KEY = "REFRESH_ID"
        /**
         * Returned by the index mapper for position 0 while the rotator view is displayed.
         */
        const val FEATURE_ROTATOR_IMAGE_GROUP = -999

        /**
         * Uses the default latency metrics handler from the primary constructor.
         */
        @JvmStatic
        fun newInstance(): DaliForYouFragment {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Creating new instance of the DaliForYouFragment")
            }

            val fragment = DaliForYouFragment()
            val args = fragment.arguments
            return fragment
        }
    }
}
