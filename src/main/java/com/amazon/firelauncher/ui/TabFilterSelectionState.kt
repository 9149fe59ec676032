package com.amazon.firelauncher.ui

import android.util.Log
import com.amazon.firecard.utility.FireLog
import kotlinx.coroutines.flow.MutableStateFlow

private val TAG = FireLog.getTag(
    TabFilterSelectionState::class.java,
)

/**
 * A wrapper class for managing the filter selection state for a specific tab.
 *
 * This class encapsulates the logic for updating filter selection state associated with a particular tab,
 * identified by its `tabTargetId`.
 *
 * @property tabTargetId The identifier of the tab for which the filter selection state is managed.
 */
class TabFilterSelectionState(
    val tabTargetId: String,
) {
    // Starts with no selected and no updated filters until the first set.
    private val selectionState = MutableStateFlow(
        FilterSelection(
            generativeFilters = setOf(),
            reductiveFilters = setOf(),
        ),
    )

    // The same flow instance, so collectors receive each selection set below.
    val filterSelectionState = selectionState

    // Snapshot of the current value, read without suspending.
    val filterSelection: FilterSelection get() = filterSelectionState.value

    /**
     * Updates the filter selection state for the associated tab.
     *
     * @param newSelection The new filter selection state to be set for the tab.
     */
    fun setFilterSelectionState(newSelection: FilterSelection) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "set filter selection of $tabTargetId to $newSelection")
        }
        // A StateFlow ignores a value equal to the current one, so setting an equal selection
        // notifies no collectors.
        selectionState.value = newSelection
    }
}
