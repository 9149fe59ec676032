/*
 * Keeps a list of listeners and broadcasts each refresh-state change to them in registration
 * order.
 */
package com.amazon.firelauncher.ui

class RefreshStateTracker {
    private val refreshStateListeners = mutableListOf<RefreshStateListener>()

    fun registerRefreshStateListener(refreshStateListener: RefreshStateListener) {
        // Duplicates are not filtered, so a listener added twice is notified twice.
        refreshStateListeners.add(refreshStateListener)
    }

    fun unRegisterRefreshStateListener(refreshStateListener: RefreshStateListener) {
        refreshStateListeners.remove(refreshStateListener)
    }

    fun notifyOnRefreshStateChanged(isRefreshing: Boolean) {
        // Listeners run synchronously on the calling thread, in the order they were registered.
        refreshStateListeners.forEach {
            it.onRefreshStateChanged(isRefreshing)
        }
    }

    fun tearDown() {
        clearRefreshStateListeners()
    }

    private fun clearRefreshStateListeners() {
        refreshStateListeners.clear()
    }

    interface RefreshStateListener {
        fun onRefreshStateChanged(isRefreshing: Boolean)
    }
}
