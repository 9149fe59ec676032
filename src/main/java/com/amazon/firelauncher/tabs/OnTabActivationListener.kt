package com.amazon.firelauncher.tabs

/**
 * Listener notified with a float value when a tab is activated.
 */
interface OnTabActivationListener {
    /**
     * The interface gives the float no fixed range or meaning.
     */
    fun onTabActivated(float: Float)
}
