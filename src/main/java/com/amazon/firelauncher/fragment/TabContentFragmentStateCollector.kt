/*
 * Routes each TabUiState from a flow to the fragment. Initializing states show a loading indicator
 * and clear messages, and every other state goes to populateTabContent.
 */
package com.amazon.firelauncher.fragment

import android.util.Log

import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.adapter.TabContentFixedViewAdapter
import com.amazon.firelauncher.ui.TabUiSection
import com.amazon.firelauncher.ui.TabUiState

import kotlinx.coroutines.flow.FlowCollector

/** Applies tab UI state updates to the tab content fragment. */
internal class TabContentFragmentStateCollector(
    private val fragment: TabContentFragment
) : FlowCollector<TabUiState> {
    override suspend fun emit(state: TabUiState) {
        if (FireLog.isLoggable(TabContentFragment.TAG, Log.DEBUG)) {
            FireLog.d(TabContentFragment.TAG, "Received TabUiState: $state")
        }
        when (state) {
            is TabUiState.Initializing -> {
                // The skeleton is used only when FilterCardSection is the sole initializing
                // section: {FilterCardSection} shows the skeleton, but {FilterCardSection, another
                // section} runs the full loading animation. If the adapter is not a
                // TabContentFixedViewAdapter, the safe cast yields null and nothing is shown.
                if (
                    state.initSections.size == 1 &&
                        state.initSections.contains(TabUiSection.FilterCardSection)
                ) {
                    (fragment.adapter as? TabContentFixedViewAdapter)
                        ?.setFilteredCardLoadingSkeletonVisibility(true)
                } else {
                    fragment.setLoadingAnimation(true)
                }
                // Runs in both loading branches.
                fragment.hideMessages()
            }
            else -> fragment.populateTabContent(state)
        }
    }
}
