/*
 * Models the page as Visible, carrying tab specs, a tab-experience flag and optional filter info,
 * or Hidden, which always carries filter info; both record page visibility.
 */
package com.amazon.firelauncher.ui

import com.amazon.firelauncher.LauncherState
import com.amazon.firelauncher.view.FilterInfo

sealed interface DaliFYFragmentUiState {
    data class Visible(
        val pageVisibility: Boolean,
        val filteredTabSpecs: List<String> = LauncherState.getForYouLibraryState().getDefaultTabSpecs(),
        val isTabExperienceEnabled: Boolean = true,
        val filterInfo: FilterInfo? = null
    ) : DaliFYFragmentUiState

    data class Hidden(val pageVisibility: Boolean, val filterInfo: FilterInfo) :
        DaliFYFragmentUiState
}
