/*
 * Receives each TabUiState from a flow, logs it when debug logging is enabled, and passes it to
 * the fragment's populateFrContent.
 */
package com.amazon.firelauncher.fragment

import android.util.Log

import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.ui.TabUiState

import kotlinx.coroutines.flow.FlowCollector

internal class TabContentFragmentFrCollector(
    private val fragment: TabContentFragment
) : FlowCollector<TabUiState> {

    override suspend fun emit(frUiState: TabUiState) {
        // The check skips building the log string when debug output is off.
        if (FireLog.isLoggable(TabContentFragment.TAG, Log.DEBUG)) {
            FireLog.d(TabContentFragment.TAG, "Received FrUiState: $frUiState")
        }
        fragment.populateFrContent(frUiState)
    }
}
