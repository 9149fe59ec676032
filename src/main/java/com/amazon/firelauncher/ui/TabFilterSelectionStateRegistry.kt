package com.amazon.firelauncher.ui

import android.util.Log
import com.amazon.firecard.utility.FireLog
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

/**
 * Singleton registry holding a [TabFilterSelectionState] instance for each tab target ID.
 *
 * A tab that is recreated retrieves its existing state from this registry instead of creating
 * a new instance, so its filter selections are kept.
 */
class TabFilterSelectionStateRegistry {
    private val states: ConcurrentMap<String, TabFilterSelectionState> = ConcurrentHashMap()

    /**
     * Get or create a [TabFilterSelectionState] for the given tab target ID
     * @param tabTargetId The unique identifier for the tab
     * @return The [TabFilterSelectionState] instance for this tab
     */
    fun getOrCreateTabFilterSelectionState(tabTargetId: String): TabFilterSelectionState {
        // computeIfAbsent is atomic on ConcurrentHashMap, so concurrent callers with the same ID
        // all receive one shared instance.
        return states.computeIfAbsent(tabTargetId) { id ->
            TabFilterSelectionState(id)
        }
    }

    /**
     * Reset the filter selection of every tab in the registry to an empty selection
     */
    fun clearAllSelections() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "clearAllSelections")
        }
        // Entries stay in the map and only their selection is reset. Iteration does not throw on
        // concurrent inserts, but tabs added mid-loop may be missed.
        for ((_, tabFilterSelectionState) in states) {
            tabFilterSelectionState.setFilterSelectionState(FilterSelection(emptySet(), emptySet()))
        }
    }

    /**
     * Get a [TabFilterSelectionState] for the given tab target ID if it exists
     * @param tabTargetId The unique identifier for the tab
     * @return The [TabFilterSelectionState] instance for this tab, or null if it doesn't exist
     */
    fun getTabFilterSelectionState(tabTargetId: String): TabFilterSelectionState? {
        return states[tabTargetId]
    }

    companion object {
        private val TAG: String = FireLog.getTag(TabFilterSelectionStateRegistry::class.java)

        @Volatile
        private var instance: TabFilterSelectionStateRegistry? = null

        fun getInstance(): TabFilterSelectionStateRegistry {
            return instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating a registry.
                instance ?: TabFilterSelectionStateRegistry().also { instance = it }
            }
        }
    }
}
