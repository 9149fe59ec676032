package com.amazon.firelauncher.ui

import androidx.viewpager.widget.ViewPager

import com.amazon.firelauncher.magazine.MagazineController

/**
 * An interface for monitoring the state of pages.
 */
interface PageMonitor {
    /**
     * @return The name of the Page currently visible to the user, if any.
     */
    fun getVisiblePageName(): String?

    /**
     * Register a PageChangeListener to receive information on how this PageMonitor is managing pages.
     */
    fun registerPageChangeListener(onPageChangeListener: ViewPager.OnPageChangeListener)

    /**
     * Register a ForegroundStateChangeListener to receive information on the foreground state of the page controller.
     */
    fun registerForegroundStateChangeListener(changeListener: MagazineController.ForegroundStateChangeListener)

    /**
     * Unregister a PageChangeListener from receiving information from this PageMonitor.
     */
    fun unregisterPageChangeListener(onPageChangeListener: ViewPager.OnPageChangeListener)

    /**
     * Unregister a ForegroundStateChangeListener from receiving information on the foreground state of the page controller.
     */
    fun unregisterForegroundStateChangeListener(changeListener: MagazineController.ForegroundStateChangeListener)
}
