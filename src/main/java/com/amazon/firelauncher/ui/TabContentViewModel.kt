/*
 * Turns a context flow, the tab's visibility and the tab filter selection into refresh and search
 * requests for two targets: the tab content and its feature rotator. It also turns them into a
 * TabUiState for each of the two. The init block starts three coroutines. One combines all three
 * inputs into RefreshContext values, and the other two each collect one of the UI state flows
 * through a collector object that is handed this view model. Target results become Initializing,
 * Success, Filtered or Error states in getTabUiStateFromTargetResult, which also feeds
 * checkReceivedAllRefreshUpdate; apart from filter-triggered refreshes, that method keeps
 * per-target refresh id maps so a refresh counts as complete only when both targets report the
 * same new id. The refresh state flows, the skip state and the volatile current refresh id are
 * mutable members shared between these coroutines and the public setters.
 */
package com.amazon.firelauncher.ui

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firelauncher.LauncherState
import com.amazon.firelauncher.consumercontextv2.ConsumerContext
import com.amazon.firelauncher.content.TabTargetInfo
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings
import com.amazon.firelauncher.domain.GetContextResult
import com.amazon.firelauncher.domain.GetContextUseCase
import com.amazon.firelauncher.domain.GetTargetUseCase
import com.amazon.firelauncher.domain.RefreshState
import com.amazon.firelauncher.domain.RefreshTargetInfo
import com.amazon.firelauncher.domain.RefreshTargetUseCase
import com.amazon.firelauncher.domain.RefreshTargetUseCaseInput
import com.amazon.firelauncher.domain.SearchCardState
import com.amazon.firelauncher.domain.SearchCardUseCase
import com.amazon.firelauncher.domain.error.ErrorReason
import com.amazon.firelauncher.domain.filter.FilterProvider
import com.amazon.firelauncher.domain.filter.Reason
import com.amazon.firelauncher.domain.targetdataprocessor.TargetDataProcessor
import com.amazon.firelauncher.metrics.latency.LatencyMetricsHandler
import com.amazon.firelauncher.target.data.repository.entity.TabFilterCategory
import com.amazon.firelauncher.templatedatasources.LauncherCard
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Passing another workerDispatcher moves only the refresh-context coroutine started in init; the
 * two UI state collectors stay on viewModelScope's own dispatcher.
 */
open class TabContentViewModel(
    private val getContextUseCase: GetContextUseCase,
    internal val getTabTargetUseCase: GetTargetUseCase,
    private val refreshTargetUseCase: RefreshTargetUseCase,
    private val searchCardUseCase: SearchCardUseCase,
    internal val tabTargetInfo: TabTargetInfo,
    internal val tabFilterProviders: Set<FilterProvider>,
    internal val featureRotatorFilterProviders: Set<FilterProvider>,
    internal val targetDataProcessors: Set<TargetDataProcessor>,
    private val tabFilterSelectionState: TabFilterSelectionState,
    internal val latencyMetricsHandler: LatencyMetricsHandler = LauncherState.getDefaultLatencyMetricsHandler(),
    private val workerDispatcher: CoroutineDispatcher = Dispatchers.Default
) : ViewModel() {
    /**
     * setVisibilityState only ever writes Visible or NotVisible, and onTabDownTouched only turns
     * NotVisible into EarlyTouchNotVisible, so EarlyTouchNotVisible is left again only through
     * setVisibilityState.
     */
    sealed interface VisibleState {
        /** View is visible */
        object Visible : VisibleState

        /** View is not visible */
        object NotVisible : VisibleState

        /** The tab is "selected" (should be fetching cards) but it's not visible
         * (like if we tap on the tab down button while the tab rail is not in focus)
         */
        object EarlyTouchNotVisible : VisibleState
    }

    /**
     * Not sealed, so other code may add triggers; searchCards labels a search with the simple
     * class name of the first trigger in the list, such as ContextChange.
     */
    interface RefreshTrigger {
        // A new context has been reported
        object ContextChange : RefreshTrigger

        // The visibility state has changed
        object VisibilityChange : RefreshTrigger

        // The tab filter selection has changed
        object TabFilterSelectionChange : RefreshTrigger
    }

    /**
     * Names the targets skipped in a refresh and the refresh id they are treated as having
     * reported; checkReceivedAllRefreshUpdate reads both fields.
     */
    data class RefreshSkipState(val skippedTargets: Set<String>, val refreshId: String)

    /**
     * Both minimums are read from the debug settings singleton once, when the view model is built,
     * and are not read again for this instance.
     */
    internal val minimumRequiredCardsFeatureRotator = BuildTypeBasedDebugSettings.getInstance().daliFeatureRotatorMinimumRequiredCards
    internal val minimumRequiredCardsTab = BuildTypeBasedDebugSettings.getInstance().daliTabMinimumRequiredCards

    // Up to date state, not guaranteed to trigger a refresh, yet
    private val visibilityState = MutableStateFlow<VisibleState>(VisibleState.NotVisible)
    /**
     * Set from the current visibility just before each write in setVisibilityState and
     * onTabDownTouched, even when that write leaves the value unchanged; null until the first such
     * call.
     */
    internal var prevVisibilityState: VisibleState? = null
    internal var preContextResult: GetContextResult? = null
    internal var preFilterSelection: FilterSelection? = null
    internal var preTabUiState: TabUiState? = null
    /**
     * Both start with no section marked for refresh; updateRefreshStates adds or removes
     * MainTabSection here and FeatureRotatorSection in frRefreshState.
     */
    internal val tabRefreshState = MutableStateFlow(TabRefreshState(emptySet()))
    internal val frRefreshState = MutableStateFlow(TabRefreshState(emptySet()))
    /**
     * Null means no skip information; with a null skip state no target counts as skipped, but an
     * updated target then still goes through the full check in checkReceivedAllRefreshUpdate.
     */
    internal val refreshSkipState = MutableStateFlow<RefreshSkipState?>(null)
    /**
     * The use case is invoked once at construction, and this same flow feeds the refresh combine
     * in init, fetchFrUiState and getCombinedState.
     */
    private val contextState = getContextUseCase.invoke()

    // Map from targetId to the refreshId that was last accepted as a complete refresh update
    private val previousRefreshIds = mutableMapOf<String, String?>(
        tabTargetInfo.tabContentTargetId to null,
        tabTargetInfo.featureRotatorTargetId to null,
    )
    // Map from targetId to the refreshId most recently received for that target
    private val currentRefreshIds = mutableMapOf<String, String?>(
        tabTargetInfo.tabContentTargetId to null,
        tabTargetInfo.featureRotatorTargetId to null,
    )

    /**
     * Read once from tabFilterSelectionState; it is combined with the context both in init and in
     * getCombinedState.
     */
    private val filterSelectionState = tabFilterSelectionState.filterSelectionState

    /**
     * Each starts as Initializing for its own section; onCleared writes the same values back, and
     * tabUiState and frUiState expose these flows read-only.
     */
    internal val _tabUiState = MutableStateFlow<TabUiState>(TabUiState.Initializing(setOf(TabUiSection.MainTabSection)))
    internal val _frUiState = MutableStateFlow<TabUiState>(TabUiState.Initializing(setOf(TabUiSection.FeatureRotatorSection)))

    /**
     * Volatile, so a value written by setRefreshId is visible at once to reads from any thread.
     */
    @Volatile
    internal var currentRefreshId: String? = null

    /**
     * Counts received refresh states by their runtime class; updateRefreshStateCounter only
     * increments it in debuggable or internal builds, so in other builds it stays empty.
     */
    val refreshStateCounter: MutableMap<Class<out RefreshState>, Int> = mutableMapOf()

    /**
     * Same counting as refreshStateCounter, keyed by the runtime class of each search card state.
     */
    val searchCardStateCounter: MutableMap<Class<out SearchCardState>, Int> = mutableMapOf()

    /**
     * Pairs the latest context result with the latest filter selection; getCombinedState emits a
     * new one whenever either input changes.
     */
    internal data class CombinedState(
        val contextResult: GetContextResult,
        val filterSelection: FilterSelection
    )

    /**
     * Input for one refresh: the consumer context, the filter selection and the list of triggers
     * behind it; searchCards takes the first trigger's class name as its label.
     */
    data class RefreshContext(
        val consumerContext: ConsumerContext,
        val filterSelection: FilterSelection,
        val refreshTriggers: List<RefreshTrigger>
    )

    /**
     * The two UI state collectors run on viewModelScope's dispatcher and the refresh pipeline runs
     * on workerDispatcher; all three coroutines end when viewModelScope is cancelled.
     */
    init {
        viewModelScope.launch {
            // Collecting here keeps the WhileSubscribed upstream of fetchTabUiState active for as
            // long as viewModelScope lives.
            fetchTabUiState().collect(TabUiStateCollector(this@TabContentViewModel))
        }
        viewModelScope.launch {
            fetchFrUiState().collect(FrUiStateCollector(this@TabContentViewModel))
        }
        viewModelScope.launch(workerDispatcher) {
            // Created once, outside combine, so the same builder handles every combined emission.
            val refreshContextBuilder = RefreshContextBuilder(this@TabContentViewModel)
            // combine waits until context, visibility and filter selection have each emitted once,
            // then calls the builder on every change of any of them; when the builder returns
            // null, no refresh is wanted, and filterNotNull drops that value.
            combine(
                contextState,
                visibilityState,
                filterSelectionState
            ) { contextResult, visibility, filterSelection ->
                refreshContextBuilder.build(contextResult, visibility, filterSelection)
            }.filterNotNull().collect(RefreshContextCollector(this@TabContentViewModel))
        }
    }

    /**
     * Unlike fetchTabUiState, this reacts only to context changes, not to the filter selection;
     * transformLatest cancels the work for an older context as soon as a newer one arrives.
     */
    private fun fetchFrUiState(): StateFlow<TabUiState> {
        val flatMapper = FetchFrUiStateFlatMapper(this)
        return contextState.transformLatest { contextResult ->
            flatMapper(this, contextResult)
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = TabUiState.Initializing(setOf(TabUiSection.FeatureRotatorSection))
        )
    }

    /**
     * Fetches the UI state for the tab content based on the current context and filter selection.
     */
    open fun fetchTabUiState(): Flow<TabUiState> {
        // transformLatest cancels the target flow for the previous context or filter selection as
        // soon as either changes. The latest combination is the only one that produces states.
        return getCombinedState().transformLatest { combinedState ->
            emitTabUiState(this, combinedState)
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = TabUiState.Initializing(setOf(TabUiSection.MainTabSection))
        )
    }

    /**
     * Returns the refresh id once both targets have reported the same id that was not accepted
     * before, otherwise null, and updates currentRefreshIds and previousRefreshIds along the way.
     * Example with no skip state: the tab target reports r1, so current is {tab=r1, fr=null};
     * there are two distinct values, so it returns null. The feature rotator then reports r1,
     * giving {r1, r1}; neither equals the null in previousRefreshIds, so both are stored as
     * accepted and r1 is returned. A repeated r1 from the tab now matches its accepted id and
     * yields null.
     */
    private fun checkReceivedAllRefreshUpdate(
        targetUpdated: Boolean,
        targetId: String,
        refreshId: String?,
        refreshSkipState: RefreshSkipState?
    ): String? {
        // A refresh triggered by a tab filter selection is returned right away.
        val filterChangeTrigger =
            refreshId?.let {
                // Only a non-null refresh id is looked up; a null id gives a null trigger and
                // falls through to the full check.
                latencyMetricsHandler.getAnnotationValue(
                    it,
                    LatencyMetricsHandler.AnnotationKey.Trigger
                )
            }
        if (filterChangeTrigger == "TabFilterSelected") {
            // This path returns before either map is touched, so a filter-triggered id is never
            // recorded as accepted.
            return refreshId
        }

        // An updated target that is known not to be skipped needs no check against the other targets
        if (targetUpdated)
            // The early return needs a skip state whose set lacks this target; with a null skip
            // state the comparison gives null, not false, so the target still goes through the
            // full check.
            if (refreshSkipState?.skippedTargets?.contains(targetId) == false) {
                if (FireLog.isLoggable(TAG, Log.DEBUG))
                    FireLog.d(TAG, "Received target update for $targetId, skip the check")
                return null
            }

        // Recorded before the consistency check, so a partial update is remembered and a later
        // matching report from the other target can complete it.
        currentRefreshIds[targetId] = refreshId
        // Skipped targets take their refresh id from the skip state
        if (refreshSkipState?.skippedTargets?.contains(targetId) == true) {
            if (FireLog.isLoggable(TAG, Log.DEBUG))
                FireLog.d(TAG, "updating currentRefreshIds for $targetId from refreshSkipState")
            // Overwrites the id just stored, so a skipped target counts as having reported the
            // skip state's refresh id.
            currentRefreshIds[targetId] = refreshSkipState?.refreshId
        }

        if (FireLog.isLoggable(TAG, Log.DEBUG))
            FireLog.d(
                TAG,
                "checkReceivedAllRefreshUpdate, previousRefreshIds: $previousRefreshIds, currentRefreshIds: $currentRefreshIds"
            )

        // All targets must report the same refresh id before the update is complete
        if (currentRefreshIds.values.toSet().size > 1) {
            if (FireLog.isLoggable(TAG, Log.INFO))
                FireLog.i(
                    TAG,
                    "Refresh ids are not consistent, haven't received all refresh update. currentRefreshIds: $currentRefreshIds"
                )
            return null
        }

        // A target whose refresh id was already accepted means there is no new update
        if (currentRefreshIds.keys.any { currentRefreshIds[it] == previousRefreshIds[it] }) {
            if (FireLog.isLoggable(TAG, Log.INFO))
                FireLog.i(TAG, "Same refresh id was found, there's no new refresh update")
            // Because previousRefreshIds starts with nulls, a round in which every current id is
            // still null also ends here.
            return null
        }

        // Remember the accepted refresh ids, except for skipped targets
        currentRefreshIds.keys.forEach { targetId ->
            if (refreshSkipState?.skippedTargets?.contains(targetId) == true)
                // Skipped targets keep their previously accepted id, so their next real id is
                // compared against that older value.
                return@forEach
            previousRefreshIds[targetId] = currentRefreshIds[targetId]
        }

        // All refresh ids are equal at this point, so any of them can be returned
        val latestRefreshId = currentRefreshIds.values.first()
        if (FireLog.isLoggable(TAG, Log.INFO))
            FireLog.i(TAG, "Have received all refresh update, returned refresh id: $latestRefreshId")
        return latestRefreshId
    }

    // this method prevents an intermediate UI state to be pushed, when the search cards just finish in the process of
    // doing UI refresh, but the current UI's tab content is not the latest
    internal fun shouldSkipUpdateTabUiState(currTabUiState: TabUiState?, newTabUiState: TabUiState): Boolean {
        // With no current state there is nothing to protect, so the update goes through.
        if (currTabUiState == null) return false
        // Initializing states carry no refresh state, so if either side is Initializing the update
        // is never skipped.
        val currRefreshState = currTabUiState.getTabRefreshState()
        val newRefreshState = newTabUiState.getTabRefreshState()
        // All four conditions must hold, checked in order with short-circuiting. Example: current
        // sections {MainTabSection, FilterCardSection} and new sections {MainTabSection}, both
        // with refresh id r2, mean the filter cards just finished. The new state is skipped if its
        // target data still carries refresh id r1, everything else matches, and some filter item
        // is selected.
        return if (currRefreshState != null && newRefreshState != null &&
            isFilterCardSectionJustFinishLoading(currRefreshState, newRefreshState) &&
            !areTabContentUpToDate(newRefreshState, newTabUiState) &&
            areContentSameExceptRefreshSections(
                currRefreshState,
                newRefreshState,
                currTabUiState,
                newTabUiState
            ) &&
            isTabFilterSelected(
                newTabUiState
            )
        ) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(
                    TAG,
                    "search cards just finishes loading, but received tab content haven't changed to " +
                            "the latest, so skip this update"
                )
            }
            true
        } else {
            false
        }
    }

    /**
     * True when any item in any filter category of the state's target is selected; Initializing
     * has no categories and always gives false.
     */
    private fun isTabFilterSelected(tabUiState: TabUiState): Boolean {
        return when (tabUiState) {
            is TabUiState.Initializing -> emptyList()
            is TabUiState.Success -> tabUiState.tabTarget.tabFilterCategories
            is TabUiState.Filtered -> tabUiState.tabTarget.tabFilterCategories
            is TabUiState.Error -> tabUiState.tabTarget.tabFilterCategories
        }.any { tabFilterCategory ->
            tabFilterCategory.items.any { tabFilterItem ->
                tabFilterItem.isSelected
            }
        }
    }

    /**
     * True only when the refresh id is unchanged, the new sections equal the old ones minus
     * exactly FilterCardSection, and nothing was added. For example, {MainTabSection,
     * FilterCardSection} to {MainTabSection} passes and {FilterCardSection} to {} passes, but any
     * added or other removed section fails.
     */
    private fun isFilterCardSectionJustFinishLoading(
        previousTabRefreshState: TabRefreshState,
        newTabRefreshState: TabRefreshState
    ): Boolean {
        return previousTabRefreshState.refreshId == newTabRefreshState.refreshId &&
                previousTabRefreshState.refreshSections - newTabRefreshState.refreshSections ==
                setOf(TabUiSection.FilterCardSection)
                && newTabRefreshState.refreshSections - previousTabRefreshState.refreshSections ==
                setOf<TabUiSection>()
    }

    /**
     * The content counts as up to date when the refresh id carried by the target data equals the
     * id held in the refresh state.
     */
    private fun areTabContentUpToDate(
        tabRefreshState: TabRefreshState,
        tabUiState: TabUiState
    ): Boolean {
        return tabRefreshState.refreshId == tabUiState.getTabTargetRefreshId()
    }

    /**
     * Copies the new state with the current state's refresh state, taking only the new refresh id,
     * then compares the copy with the current state, so only differences outside the refresh
     * sections make this false. An Initializing new state always gives false. Each branch needs
     * its own copy call because the state classes are distinct types.
     */
    private fun areContentSameExceptRefreshSections(
        currTabRefreshState: TabRefreshState,
        newTabRefreshState: TabRefreshState,
        currTabUiState: TabUiState,
        newTabUiState: TabUiState
    ): Boolean {
        return when (newTabUiState) {
            is TabUiState.Initializing -> false
            is TabUiState.Success -> {
                currTabUiState ==
                        newTabUiState.copy(
                            tabRefreshState = currTabRefreshState.copy(
                                refreshId = newTabRefreshState.refreshId
                            )
                        )
            }

            is TabUiState.Filtered ->
                currTabUiState ==
                        newTabUiState.copy(
                            tabRefreshState = currTabRefreshState.copy(
                                refreshId = newTabRefreshState.refreshId
                            )
                        )

            is TabUiState.Error ->
                currTabUiState ==
                        newTabUiState.copy(
                            tabRefreshState = currTabRefreshState.copy(
                                refreshId = newTabRefreshState.refreshId
                            )
                        )
        }
    }

    /**
     * Both null and Initializing map to null, which the caller treats as having no refresh state
     * to compare.
     */
    private fun TabUiState?.getTabRefreshState(): TabRefreshState? {
        return when (this) {
            null -> null
            is TabUiState.Initializing -> null
            is TabUiState.Success -> this.tabRefreshState
            is TabUiState.Filtered -> this.tabRefreshState
            is TabUiState.Error -> this.tabRefreshState
        }
    }

    /**
     * Reads the refresh id from the state's target data; Initializing has no target data and
     * yields null.
     */
    private fun TabUiState.getTabTargetRefreshId(): String? {
        return when (this) {
            is TabUiState.Initializing -> null
            is TabUiState.Success -> this.tabTarget.refreshId
            is TabUiState.Filtered -> this.tabTarget.refreshId
            is TabUiState.Error -> this.tabTarget.refreshId
        }
    }

    /**
     * TabUiState StateFlow which describes the UI state of the Tab content
     *
     * */
    val tabUiState: StateFlow<TabUiState>
        get() = _tabUiState.asStateFlow()

    /**
     * Like tabUiState, each read wraps the mutable flow in a new read-only view; collectors see
     * the same values either way.
     */
    val frUiState: StateFlow<TabUiState>
        get() = _frUiState.asStateFlow()

    /**
     * combine emits once context and filter selection have each produced a value, and again on
     * every change of either, passing both to combineState.
     */
    private fun getCombinedState(): Flow<CombinedState> {
        return combine(
            contextState, filterSelectionState,
            ::combineState
        )
    }

    /**
     * Counts states by runtime class, starting an unseen class at 0 and then adding 1; outside
     * debuggable or internal builds the call does nothing.
     */
    internal fun updateRefreshStateCounter(refreshState: RefreshState) {
        if (RuntimeUtils.isDebuggable() || RuntimeUtils.isInternalApk()) {
            refreshStateCounter[refreshState::class.java] =
                refreshStateCounter.getOrPut(refreshState::class.java) { 0 } + 1
        }
    }

    internal fun updateSearchStateCounter(searchCardState: SearchCardState) {
        if (RuntimeUtils.isDebuggable() || RuntimeUtils.isInternalApk()) {
            searchCardStateCounter[searchCardState::class.java] =
                searchCardStateCounter.getOrPut(searchCardState::class.java) { 0 } + 1
        }
    }

    /**
     * Resets the refresh state counter.
     */
    fun resetRefreshStateCounter() {
        // Clearing is gated by the same build check as the counting, so in other builds the maps
        // are left untouched.
        if (RuntimeUtils.isDebuggable() || RuntimeUtils.isInternalApk()) {
            refreshStateCounter.clear()
        }
    }

    /**
     * Resets the search card state counter.
     */
    fun resetSearchCardStateCounter() {
        if (RuntimeUtils.isDebuggable() || RuntimeUtils.isInternalApk()) {
            searchCardStateCounter.clear()
        }
    }

    /**
     * Maps one target result to a UI state. None gives an Initializing state for the matching
     * section, while Error, Present and Filtered build target data with the selected filter
     * categories marked. Each of those three calls checkReceivedAllRefreshUpdate once, which
     * updates the refresh id maps, so calling this method twice for the same result can change
     * what the second call returns.
     */
    internal fun getTabUiStateFromTargetResult(
        targetId: String,
        refreshSkipState: RefreshSkipState?,
        tabRefreshState: TabRefreshState,
        targetResult: GetTargetUseCase.Result,
        filterSelection: FilterSelection? = null
    ): TabUiState {
        return when (targetResult) {
            is GetTargetUseCase.Result.None -> {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(
                        TAG,
                        "[$targetId] get target result is None, returning Initializing UI state"
                    )
                }
                // The feature rotator is checked first, so a None for that target gives
                // FeatureRotatorSection even when it is a search filter result.
                if (targetId == tabTargetInfo.featureRotatorTargetId) {
                    TabUiState.Initializing(setOf(TabUiSection.FeatureRotatorSection))
                } else if (targetResult.isSearchFilterResult) {
                    TabUiState.Initializing(setOf(TabUiSection.FilterCardSection))
                } else {
                    TabUiState.Initializing(setOf(TabUiSection.MainTabSection))
                }
            }

            is GetTargetUseCase.Result.Error -> {
                val cards = targetResult.launcherTarget.cards
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(
                        TAG,
                        "[$targetId] get target result is Error with reason ${targetResult.reason}" +
                                ", refreshSections: ${tabRefreshState.refreshSections}" +
                                ", card size: ${cards.size}"
                    )
                }

                // Error keeps the provider's cards unless processCards empties them for the
                // feature rotator, and passes the error reason through to the state.
                TabUiState.Error(
                    targetId,
                    tabRefreshState,
                    targetResult.reason,
                    TabTargetData(
                        cards = processCards(
                            targetId,
                            cards,
                            null,
                            targetResult.reason
                        ),
                        displayProperties = targetResult.launcherTarget.targetData.displayProperties,
                        tabFilterCategories = getSelectedTabFilterCategories(
                            targetResult.launcherTarget.targetData.tabFilterCategories,
                            filterSelection
                        ),
                        tabFilterCategoryRules = targetResult.launcherTarget.targetData.tabFilterCategoryRules,
                        refreshId = targetResult.launcherTarget.targetData.refreshId
                    ),
                    checkReceivedAllRefreshUpdate(
                        targetResult.launcherTarget.targetData.targetUpdated,
                        targetId,
                        targetResult.launcherTarget.targetData.refreshId,
                        refreshSkipState
                    )
                )
            }

            is GetTargetUseCase.Result.Present -> {
                val cards = targetResult.launcherTarget.cards
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(
                        TAG,
                        "[$targetId] get target result is is Present, returning Success UI state" +
                                ", refreshSections: ${tabRefreshState.refreshSections.map { it::class.java.simpleName }}" +
                                ", card size: ${cards.size}"
                    )
                }
                // Present cards go straight into the state without processCards, so the feature
                // rotator keeps them whatever their count.
                TabUiState.Success(
                    targetId,
                    tabRefreshState,
                    TabTargetData(
                        cards,
                        displayProperties = targetResult.launcherTarget.targetData.displayProperties,
                        tabFilterCategories = getSelectedTabFilterCategories(
                            targetResult.launcherTarget.targetData.tabFilterCategories,
                            filterSelection
                        ),
                        tabFilterCategoryRules = targetResult.launcherTarget.targetData.tabFilterCategoryRules,
                        refreshId = targetResult.launcherTarget.targetData.refreshId
                    ),
                    checkReceivedAllRefreshUpdate(
                        targetResult.launcherTarget.targetData.targetUpdated,
                        targetId,
                        targetResult.launcherTarget.targetData.refreshId,
                        refreshSkipState
                    )
                )
            }

            is GetTargetUseCase.Result.Filtered -> {
                val cards = targetResult.launcherTarget.cards
                val filterReason = targetResult.reason
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(
                        TAG,
                        "[$targetId] get target result is Filtered, returning Filtered UI state" +
                                ", refreshSections: ${tabRefreshState.refreshSections.map { it::class.java.simpleName }}" +
                                ", filterReason: $filterReason" +
                                ", card size: ${cards.size}"
                    )
                }
                // Filtered passes its reason to processCards, so a BELOW_MIN_LIMIT result for the
                // feature rotator ends with no cards.
                TabUiState.Filtered(
                    targetId,
                    tabRefreshState,
                    filterReason,
                    TabTargetData(
                        cards = processCards(
                            targetId,
                            cards,
                            filterReason,
                            null
                        ),
                        displayProperties = targetResult.launcherTarget.targetData.displayProperties,
                        tabFilterCategories = getSelectedTabFilterCategories(
                            targetResult.launcherTarget.targetData.tabFilterCategories,
                            filterSelection
                        ),
                        tabFilterCategoryRules = targetResult.launcherTarget.targetData.tabFilterCategoryRules,
                        refreshId = targetResult.launcherTarget.targetData.refreshId
                    ),
                    checkReceivedAllRefreshUpdate(
                        targetResult.launcherTarget.targetData.targetUpdated,
                        targetId, targetResult.launcherTarget.targetData.refreshId,
                        refreshSkipState
                    )
                )
            }
        }
    }

    /**
     * Marks an item selected when the union of generative and reductive filters holds a FilterInfo
     * with the item's id and its category's id; it never clears a selection that is already set.
     * Example: a selection containing FilterInfo(a, c1) makes item a of category c1 selected and
     * leaves item b as it was. A null selection gives an empty set, so the categories come back
     * unchanged.
     */
    private fun getSelectedTabFilterCategories(
        tabFilterCategories: List<TabFilterCategory>,
        filterSelection: FilterSelection?
    ): List<TabFilterCategory> {
        val selectedFilters = filterSelection?.generativeFilters?.plus(
            filterSelection.reductiveFilters
        ) ?: setOf()
        return tabFilterCategories.map { tabFilterCategory ->
            val items =
                tabFilterCategory.items.map { item ->
                    if (selectedFilters.contains(
                            FilterInfo(item.id, tabFilterCategory.id)
                        )
                    ) item.copy(isSelected = true) else item
                }
            tabFilterCategory.copy(items = items)
        }
    }

    /**
     * Other targets, and the feature rotator for any other reason, keep their card list as given.
     */
    private fun processCards(
        targetId: String,
        cards: List<LauncherCard>,
        filterReason: Reason?,
        errorReason: ErrorReason?
    ): List<LauncherCard> {
        return when {
            // The feature rotator drops all its cards when there are too few of them or the provider failed
            targetId == tabTargetInfo.featureRotatorTargetId &&
                    (filterReason == Reason.BELOW_MIN_LIMIT || errorReason == ErrorReason.PROVIDER_FAILURE) ->
                run {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(
                            TAG,
                            "Not enough cards for $targetId, deleting all cards for this target"
                        )
                    }
                    listOf()
                }

            else -> cards
        }
    }

    /**
     * A MutableStateFlow only emits when its value changes, so repeated calls with the same flag
     * do not re-run the refresh combine.
     */
    fun setVisibilityState(isVisible: Boolean) {
        prevVisibilityState = visibilityState.value
        visibilityState.value = if (isVisible) VisibleState.Visible else VisibleState.NotVisible
    }

    /**
     * Marks the tab as selected but hidden: only NotVisible becomes EarlyTouchNotVisible, while
     * Visible and EarlyTouchNotVisible are written back unchanged and so cause no emission.
     */
    fun onTabDownTouched() {
        prevVisibilityState = visibilityState.value
        val currentValue = visibilityState.value
        visibilityState.value =
            if (currentValue == VisibleState.NotVisible) {
                VisibleState.EarlyTouchNotVisible
            } else {
                currentValue
            }
    }

    /**
     * Stores the id in the volatile currentRefreshId for readers on any thread.
     */
    fun setRefreshId(refreshId: String) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(
                TAG,
                "setRefreshId, refreshId: $refreshId, target: ${tabTargetInfo.tabContentTargetId}"
            )
        }
        currentRefreshId = refreshId
    }

    /**
     * Suspends until the refresh use case's flow completes, handing each emission to a
     * RefreshTargetsCollector that carries this request's target ids and refresh id.
     */
    internal suspend fun refreshTargets(
        consumerContext: ConsumerContext,
        targetIds: List<String>,
        refreshId: String?
    ) {
        refreshTargetUseCase
            .invoke(
                RefreshTargetUseCaseInput(
                    consumerContext,
                    targetIds,
                    refreshId
                )
            )
            .collect(RefreshTargetsCollector(targetIds, refreshId, this))
    }

    /**
     * A target counts as updated only when it was not skipped and its refreshCardCount equals -1.
     * For each of the two known targets in that list, doSkipUpdate removes its section from the
     * matching refresh state and otherwise adds it; the refresh id is replaced in both cases.
     * Example: tab sections {} with doSkipUpdate false become {MainTabSection} with the new id,
     * and a later call with true removes that section again.
     */
    internal fun updateRefreshStates(
        targets: Set<RefreshTargetInfo>,
        doSkipUpdate: Boolean,
        refreshId: String?
    ) {
        val updatedTargetIds =
            targets.filter { !it.skipped && it.refreshCardCount == -1 }.map { it.targetId }
        // Update dirty flags of the tab content and feature rotator section
        if (updatedTargetIds.contains(tabTargetInfo.tabContentTargetId)) {
            if (doSkipUpdate) {
                tabRefreshState.value =
                    tabRefreshState.value.copy(
                        refreshSections = tabRefreshState.value.refreshSections - TabUiSection.MainTabSection,
                        refreshId = refreshId
                    )
            } else {
                tabRefreshState.value =
                    tabRefreshState.value.copy(
                        refreshSections = tabRefreshState.value.refreshSections + TabUiSection.MainTabSection,
                        refreshId = refreshId
                    )
            }
        }
        if (updatedTargetIds.contains(tabTargetInfo.featureRotatorTargetId)) {
            if (doSkipUpdate) {
                frRefreshState.value =
                    frRefreshState.value.copy(
                        refreshSections = frRefreshState.value.refreshSections -
                                TabUiSection.FeatureRotatorSection,
                        refreshId = refreshId
                    )
            } else {
                frRefreshState.value =
                    frRefreshState.value.copy(
                        refreshSections = frRefreshState.value.refreshSections +
                                TabUiSection.FeatureRotatorSection,
                        refreshId = refreshId
                    )
            }
        }
    }

    /**
     * The trigger label is the simple class name of the first trigger, such as VisibilityChange,
     * or UNKNOWN for an empty list. The call suspends until the search flow completes, with each
     * emission going to a SearchCardsCollector.
     */
    internal suspend fun searchCards(
        consumerContext: ConsumerContext,
        targetId: String,
        refreshTriggers: List<RefreshTrigger>,
        filters: Set<FilterInfo>,
        refreshId: String?
    ) {
        val trigger =
            if (refreshTriggers.isNotEmpty()) refreshTriggers[0]::class.java.simpleName
            else "UNKNOWN"
        searchCardUseCase.invoke(
            targetId,
            trigger,
            consumerContext,
            filters,
            refreshId
        )
            .collect(SearchCardsCollector(targetId, refreshId, this))
    }

    /**
     * Both UI flows are set back to Initializing before super.onCleared(), so a reader still
     * holding these flows no longer sees the old card lists.
     */
    override fun onCleared() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "In onCleared() resetting tabUiState to Initializing to release memory")
        }
        _tabUiState.value = TabUiState.Initializing(setOf(TabUiSection.MainTabSection))
        _frUiState.value = TabUiState.Initializing(setOf(TabUiSection.FeatureRotatorSection))
        super.onCleared()
    }

    internal companion object {
        /**
         * The tag is derived from the class and is used by every log call in this file.
         */
        val TAG: String = FireLog.getTag(TabContentViewModel::class.java)

        @Deprecated("")
        internal const val SEARCH = "SearchCards"

        @Deprecated("")
        internal const val NOT_SEARCH = "NotSearchCards"

        @Deprecated("")
        internal const val REFRESH = "Refresh"

        @Deprecated("")
        internal const val NOT_REFRESH = "NotRefresh"

        @Deprecated("")
        internal const val LATENCY_ANNOTATION_COLD = "Cold"

        @Deprecated("")
        internal const val LATENCY_ANNOTATION_WARM = "Warm"
    }
}
