/*
 * Turns restriction-change callbacks from the manager into a Flow of Unit ticks. Each collection
 * sends one tick at once, then registers a listener that sends another tick per change and is
 * unregistered when collection ends. getInstance hands out the instance kept by the companion's
 * holder, built around the manager's INSTANCE.
 */
package com.amazon.firelauncher.domain

import com.amazon.firecard.deviceclient.SingletonHolder
import com.amazon.firelauncher.restrictions.CorPfmRestrictionManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch

/**
 * Wraps [CorPfmRestrictionManager] change notifications into a [Flow].
 * This allows easily observing whether the corpfm restriction has changed via [Flow] API.
 */
class CorPfmRestrictionFlowWrapper(
    private val corPfmRestrictionManager: CorPfmRestrictionManager,
    private val scope: CoroutineScope = GlobalScope,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default,
) : CorPfmRestrictionObserver {

    override fun observe(): Flow<Unit> = callbackFlow {
        val listener = CorPfmRestrictionManager.Listener {
            // The send runs in a coroutine on the given scope and dispatcher, so trySendBlocking
            // blocks that coroutine's thread rather than the one delivering the callback.
            scope.launch(dispatcher) { trySendBlocking(Unit) }
        }
        // Collectors get a first tick before any change happens, so they can read the current
        // restriction state straight away.
        trySendBlocking(Unit)
        corPfmRestrictionManager.registerListener(listener)
        // Suspends until the collector cancels or the channel closes, then removes the listener so
        // it does not outlive the flow.
        awaitClose { corPfmRestrictionManager.unregisterListener(listener) }
    }

    companion object {
        private val singletonHolder =
            SingletonHolder(::CorPfmRestrictionFlowWrapper)

        fun getInstance(): CorPfmRestrictionFlowWrapper {
            // The scope and dispatcher keep their defaults, GlobalScope and Dispatchers.Default.
            return singletonHolder.getInstance(CorPfmRestrictionManager.INSTANCE)
        }
    }
}
