/*
 * Adapts FylFilters' change-listener callback into a cold flow of filter maps for a fixed set of
 * card ids. Each collector registers its own listener and first receives a map built from the
 * current filter of every id. After that it receives the listener's map whenever a watched key
 * changes. The listener is unregistered when collection ends.
 */
package com.amazon.firelauncher.target.data.repository.fyl

import com.amazon.firecard.view.foryoulibrary.FylFilters
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class FylFiltersFlowWrapper(private val cardIds: List<String>, private val fylFilters: FylFilters = FylFilters.getInstance()) {

    // Keys: card id
    // Value: filter type
    fun getCurrentFilter(): Flow<Map<String, FylFilters.FilterType>> {
        return callbackFlow {
            val changeListener = FylFilters.FilterChangeListener { currentFilters, key, _ ->
                if (cardIds.contains(key)) {
                    // Forwards the listener's whole map as given, which may hold keys beyond
                    // cardIds.
                    trySendBlocking(currentFilters)
                }
            }
            // The listener is registered before the initial snapshot is read, so a change between
            // the two is not lost.
            fylFilters.registerChangeListener(changeListener)
            val currentFilters = cardIds.associateWith { id -> fylFilters.getCurrentFilter(id) }
            trySendBlocking(currentFilters)
            awaitClose { fylFilters.unregisterChangeListener(changeListener) }
        }
    }
}
