/*
 * Models a tab's UI state: either initializing with the sections to set up, or one of three loaded
 * outcomes that carry the target id, refresh state, target data and an optional metric refresh id.
 */
package com.amazon.firelauncher.ui

import com.amazon.firelauncher.domain.error.ErrorReason
import com.amazon.firelauncher.domain.filter.Reason

/**
 * Sealed, so an exhaustive when over it must handle all four states.
 */
sealed interface TabUiState {
    data class Initializing(
        val initSections: Set<TabUiSection>,
    ) : TabUiState

    /**
     * Holds the same fields as Success, plus the reason the target was filtered.
     */
    data class Filtered(
        val targetId: String,
        val tabRefreshState: TabRefreshState,
        val filterReason: Reason,
        val tabTarget: TabTargetData,
        val metricRefreshId: String? = null,
    ) : TabUiState

    data class Error(
        val targetId: String,
        val tabRefreshState: TabRefreshState,
        val errorReason: ErrorReason,
        val tabTarget: TabTargetData,
        val metricRefreshId: String? = null
    ) : TabUiState

    data class Success(
        val targetId: String,
        val tabRefreshState: TabRefreshState,
        val tabTarget: TabTargetData,
        val metricRefreshId: String? = null
    ) : TabUiState
}
