package com.amazon.firelauncher.ui

/**
 * Represents a refresh state for a tab.
 *
 * @property refreshSections Collection of refresh section objects that identifies
 *   the sections to be refreshed.
 * @property refreshId Optional unique identifier for tracking this refresh state.
 */
data class TabRefreshState(
    val refreshSections: Set<TabUiSection>,
    val refreshId: String? = null,
)
