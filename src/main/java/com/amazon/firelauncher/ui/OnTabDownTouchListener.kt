/*
 * Declares a single no-argument callback, onTabDownTouch, for implementers to react to.
 */
package com.amazon.firelauncher.ui

interface OnTabDownTouchListener {
    fun onTabDownTouch()
}
