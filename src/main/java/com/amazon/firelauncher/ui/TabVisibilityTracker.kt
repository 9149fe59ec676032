package com.amazon.firelauncher.ui

/**
 * A helper class for keep track of the visibility state of a tab.
 */
class TabVisibilityTracker {
    /**
     * Duplicates are kept, so a listener registered twice is notified twice and needs two
     * unregister calls.
     */
    private val tabVisibilityListeners: MutableList<TabVisibilityListener> = mutableListOf()

    /**
     * Listener that relays visibility changes to a tab.
     */
    interface TabVisibilityListener {
        fun onVisibilityChanged(isVisible: Boolean)
    }

    fun registerTabVisibilityListener(tabVisibilityListener: TabVisibilityListener) {
        tabVisibilityListeners.add(tabVisibilityListener)
    }

    fun unregisterTabVisibilityListener(tabVisibilityListener: TabVisibilityListener) {
        tabVisibilityListeners.remove(tabVisibilityListener)
    }

    /**
     * Notify all registered listeners of tab visibility changes.
     */
    fun notifyOnVisibilityChanged(isVisible: Boolean) {
        // Listeners run in registration order. Registering or unregistering from inside
        // onVisibilityChanged changes the list mid-iteration and throws
        // ConcurrentModificationException.
        tabVisibilityListeners.forEach {
            it.onVisibilityChanged(isVisible)
        }
    }

    /**
     * Clear any resources held by this tracker.
     */
    fun tearDown() {
        clearTabVisibilityListeners()
    }

    private fun clearTabVisibilityListeners() {
        tabVisibilityListeners.clear()
    }
}
