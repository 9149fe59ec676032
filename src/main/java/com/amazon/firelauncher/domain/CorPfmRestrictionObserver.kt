package com.amazon.firelauncher.domain

import kotlinx.coroutines.flow.Flow

/**
 * An interface containing flows from observing change in the corpfm restriction.
 */
fun interface CorPfmRestrictionObserver {
    /**
     * Each Unit only signals a change, so collectors must read the restriction state themselves.
     */
    fun observe(): Flow<Unit>
}
