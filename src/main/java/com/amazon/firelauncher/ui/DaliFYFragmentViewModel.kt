/*
 * Derives the page's UI state by combining the context flow with a page-visibility flow, and
 * exposes it as a StateFlow that only runs its upstream while it has subscribers. Each context
 * result maps to Visible or Hidden by registration, marketplace, connectivity and available tab
 * specs. For unregistered devices the mapping also clears tab filter selections and search cards.
 * updatePageVisibility feeds the visibility flow, and invalidateTab stamps the current time onto a
 * tab's two targets on a background dispatcher.
 */
package com.amazon.firelauncher.ui

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firelauncher.LauncherApp
import com.amazon.firelauncher.LauncherState
import com.amazon.firelauncher.consumercontextv2.AccountContext
import com.amazon.firelauncher.domain.ClearSearchCardUseCase
import com.amazon.firelauncher.domain.GetContextResult
import com.amazon.firelauncher.domain.GetContextUseCase
import com.amazon.firelauncher.domain.UpdateTargetUseCase
import com.amazon.firelauncher.tabs.DaliTabSpecsPfmRestrictions
import com.amazon.firelauncher.tabs.TabSpec
import com.amazon.firelauncher.view.FilterInfo
import com.amazon.firelauncher.weblab.ForYouLibraryState

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * visibilityState is the writable input of the UI state; within this class only
 * updatePageVisibility writes it. Defaults pull shared repositories and state from LauncherState.
 */
class DaliFYFragmentViewModel(
    private val context: LauncherApp,
    private val clearSearchCardUseCase: ClearSearchCardUseCase,
    private val updateTargetUseCase: UpdateTargetUseCase = UpdateTargetUseCase(LauncherState.getDefaultTargetRepository()),
    private val getContextUseCase: GetContextUseCase = GetContextUseCase(LauncherState.getDefaultContextRepository()),
    private val tabFilterSelectionStateRegistry: TabFilterSelectionStateRegistry = TabFilterSelectionStateRegistry.getInstance(),
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val visibilityState: MutableStateFlow<Boolean> = MutableStateFlow(false),
    private val forYouLibraryState: ForYouLibraryState = LauncherState.getForYouLibraryState()
) : ViewModel() {

    companion object {
        private val TAG = FireLog.getTag(DaliFYFragmentViewModel::class.java)
    }

    /**
     * combine re-runs this block whenever either flow emits, so a visibility toggle recomputes the
     * whole decision; until both flows have emitted, subscribers see the initial Visible(false).
     */
    private val daliFYFragmentUiState = combine(
        getContextUseCase(),
        visibilityState,
    ) { contextResult, pageVisibility ->
        when (contextResult) {
            is GetContextResult.Success -> {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Context loaded successfully with context ${
                        RuntimeUtils.obscure(
                            contextResult
                        )
                    }")
                }
                val accountContext = contextResult.context.accountContext
                val deviceContext = contextResult.context.deviceContext
                // The clearing calls are side effects inside the mapping, so they repeat on every
                // re-evaluation while unregistered, e.g. each time the page visibility changes.
                if (accountContext is AccountContext.Unregistered) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(
                            TAG,
                            "Device is unregistered, clearing all selections and returning hidden state"
                        )
                    }
                    tabFilterSelectionStateRegistry.clearAllSelections()
                    clearAllSearchCards()
                    DaliFYFragmentUiState.Hidden(pageVisibility, FilterInfo.RegistrationFilterInfo)
                } else {
                    // A missing key yields null, which selects the Hidden branch below; a present
                    // non-String value would make the cast throw.
                    val marketplace =
                        accountContext.serialize()["PREFERRED_MARKETPLACE"] as String?
                    val offlineMode = !(context.networkState.isConnected)
                    val tabSpecs = forYouLibraryState.getTabSpecs(offlineMode, marketplace)
                    // Branch order matters: the null marketplace check comes first so later
                    // branches can pass marketplace as non-null. Example: Wi-Fi flag true but no
                    // network gives offlineMode true, skipping the Wi-Fi branch; then empty tab
                    // specs yield Hidden with OfflineFilterInfo, otherwise Visible with
                    // OfflineFilterInfo.
                    when {
                        marketplace == null -> {
                            RuntimeUtils.warnOrDie(
                                TAG,
                                "No pfm found for registered user -- returning hidden state"
                            )
                            DaliFYFragmentUiState.Hidden(
                                pageVisibility,
                                FilterInfo.RegistrationFilterInfo
                            )
                        }

                        // Online on Wi-Fi the page is Visible with no filter info, even when
                        // tabSpecs is empty.
                        deviceContext.isWifiConnected && !offlineMode -> {
                            if (FireLog.isLoggable(TAG, Log.INFO)) {
                                FireLog.i(
                                    TAG,
                                    "Connected to WIFI network, tabs specified -- returning visible state with specified tabs"
                                )
                            }
                            DaliFYFragmentUiState.Visible(
                                pageVisibility,
                                tabSpecs,
                                DaliTabSpecsPfmRestrictions.isTabExperienceEnabledForPfm(marketplace),
                            )
                        }

                        // Reached only when offline or not on Wi-Fi; with nothing to show, the
                        // page is hidden behind the offline filter.
                        tabSpecs.isEmpty() -> {
                            if (FireLog.isLoggable(TAG, Log.INFO)) {
                                FireLog.i(
                                    TAG,
                                    "Not connected to WiFi network, and no tabs specified -- returning hidden state"
                                )
                            }
                            DaliFYFragmentUiState.Hidden(
                                pageVisibility,
                                FilterInfo.OfflineFilterInfo
                            )
                        }

                        else -> {
                            if (FireLog.isLoggable(TAG, Log.INFO)) {
                                FireLog.i(
                                    TAG,
                                    "Not connected to WiFi network, tabs specified -- returning visible state with specified tabs"
                                )
                            }
                            // Offline but with tabs: shown, while still carrying
                            // OfflineFilterInfo, unlike the online branch.
                            DaliFYFragmentUiState.Visible(
                                pageVisibility,
                                tabSpecs,
                                DaliTabSpecsPfmRestrictions.isTabExperienceEnabledForPfm(marketplace),
                                FilterInfo.OfflineFilterInfo
                            )
                        }
                    }
                }
            }

            is GetContextResult.Loading -> {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Context is still loading, returning UI state as visible")
                }
                // While loading, the defaults apply: tab specs from LauncherState at construction,
                // tab experience enabled and no filter info.
                DaliFYFragmentUiState.Visible(pageVisibility)
            }
        }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(),
        initialValue = DaliFYFragmentUiState.Visible(false)
    )

    /**
     * Collectors start and stop the upstream combine; the last value is kept between
     * subscriptions.
     */
    fun getDaliFYFragmentUiState(): StateFlow<DaliFYFragmentUiState> = daliFYFragmentUiState

    fun updatePageVisibility(isVisible: Boolean) {
        if (FireLog.isLoggable(TAG, Log.INFO)) FireLog.i(
            TAG,
            "updateVisibility with isVisible: $isVisible"
        )
        // StateFlow ignores a value equal to the current one, so repeating the same visibility
        // triggers no recomputation.
        visibilityState.value = isVisible
    }

    fun invalidateTab(tabSpec: TabSpec) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) FireLog.d(
            TAG,
            "Invalidating tab ${tabSpec.name}"
        )
        // Runs in viewModelScope, so it is cancelled when the ViewModel is cleared; the two
        // updates run in order and each reads the clock separately, so their timestamps can
        // differ.
        viewModelScope.launch(defaultDispatcher) {
            updateTargetUseCase(
                tabSpec.targetInfo.tabContentTargetId,
                System.currentTimeMillis()
            )
            updateTargetUseCase(
                tabSpec.targetInfo.featureRotatorTargetId,
                System.currentTimeMillis()
            )
        }
    }

    /**
     * Also invoked from the UI-state mapping when the account is unregistered.
     */
    fun clearAllSearchCards() {
        clearSearchCardUseCase()
    }
}
