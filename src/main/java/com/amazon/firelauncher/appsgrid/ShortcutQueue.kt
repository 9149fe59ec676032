/*
 * Hands pairs of launcher shortcut models and their platform ShortcutInfo lists from any caller to
 * one consumer of channelFlow. sendUpdates launches a coroutine on the queue's own single-thread
 * scope, which passes the pair into an unbuffered channel and logs whether that worked.
 * getInstance lazily creates a shared instance, so producers and the collector can meet on the
 * same channel.
 */
package com.amazon.firelauncher.appsgrid

import android.content.pm.ShortcutInfo
import android.util.Log
import android.util.Pair
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.appsgrid.model.LauncherShortcutInfo
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * Channel that passes shortcut updates on to their collector
 */
class ShortcutQueue {
    /**
     * Built with the default constructor, so it is a rendezvous channel with no buffer, and each
     * send waits until the collector takes the element.
     */
    val channel: Channel<Pair<List<LauncherShortcutInfo>, List<ShortcutInfo>>> =
        Channel<Pair<List<LauncherShortcutInfo>, List<ShortcutInfo>>>()
    /**
     * Made with receiveAsFlow, so each element goes to only one collector even if several collect.
     */
    val channelFlow: Flow<Pair<List<LauncherShortcutInfo>, List<ShortcutInfo>>> = channel.receiveAsFlow()
    /**
     * One thread runs every launched send, so a send waiting for the collector holds back later
     * ones, and pairs leave in call order.
     */
    private val scope = CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher())

    fun sendUpdates(listPair: Pair<List<LauncherShortcutInfo>, List<ShortcutInfo>>) {
        scope.launch {
            // Blocks this scope's thread until the collector receives the pair. It reports failure
            // if the channel has been closed.
            val result = channel.trySendBlocking(listPair)
            if (result.isSuccess) {
                if(FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Successfully sent updates through channel")
                }
            }
            result.onFailure {
                if(FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Failed to send updates through channel")
                }
            }
        }
    }

    companion object {
        private val TAG = FireLog.getTag(ShortcutQueue::class.java)

        @Volatile
        private var instance: ShortcutQueue? = null

        /**
         * Get an instance of [ShortcutQueue]
         * @return [ShortcutQueue]
         */
        @JvmStatic
        fun getInstance(): ShortcutQueue {
            // Double-checked locking: the volatile read skips the lock once the instance is set,
            // and the second check inside the lock stops two threads from each creating one.
            return instance ?: synchronized(this) {
                return instance ?: ShortcutQueue().also {
                    instance = it
                }
            }
        }
    }
}
