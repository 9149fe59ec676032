package com.amazon.firelauncher.tabs

/**
 * Listener notified with the content's top padding when a tab is activated.
 */
interface OnTabActivationListener {
    /**
     * The interface gives the padding no fixed range.
     */
    fun onTabActivated(contentPaddingTop: Float)
}
