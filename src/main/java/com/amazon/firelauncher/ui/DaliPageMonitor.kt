package com.amazon.firelauncher.ui

import android.util.Log

import androidx.viewpager.widget.ViewPager

import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.magazine.MagazineController
import com.amazon.firelauncher.tabs.ForYouNavigationTabs
import com.amazon.firelauncher.tabs.TabSpec

import java.lang.ref.WeakReference

class DaliPageMonitor(
    private val magazineController: MagazineController,
) : PageMonitor {
    /**
     * Only the tab listener sets this, and unselection never clears it, so it keeps the last
     * selected tab after leaving the Dali page.
     */
    private var selectedTab: TabSpec? = null
    /**
     * The listener holds this monitor weakly, so registering it with a tab controller does not
     * keep the monitor alive.
     */
    val tabSelectedListener: TabSelectedListener = TabSelectedListener(WeakReference(this))

    fun isDaliPageVisible(): Boolean =
        "FOR_YOU_DALI" ==
            magazineController.getPageName(
                magazineController.currentPage,
            )

    /**
     * @return The selected tab while the Dali page is the current page, or null otherwise.
     */
    fun getVisibleDaliTab(): TabSpec? {
        // This is the same page check as isDaliPageVisible, but it also logs when the Dali page is
        // not shown.
        if ("FOR_YOU_DALI" != magazineController.getPageName(magazineController.currentPage)) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Dali page is not currently selected")
            }
            return null
        }
        return selectedTab
    }

    /**
     * While the Dali page is the current page, the visible page name is derived from the
     * currently selected tab.
     *
     * @return The contentTarget id of the selected Dali tab (null if no tab is selected or it has
     * no target info), or the current page name when the Dali page is not shown.
     */
    override fun getVisiblePageName(): String? {
        val currentPage = magazineController.getPageName(magazineController.currentPage)
        if ("FOR_YOU_DALI" == currentPage) {
            // A local copy lets the null check smart-cast, since the field is a mutable var.
            val selectedTab = selectedTab
            if (selectedTab == null) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "No selected page in Dali ForYou")
                }
                return null
            }
            // A selected tab without target info also yields null here.
            return selectedTab.getTargetInfo()?.tabContentTargetId
        }
        return currentPage
    }

    /**
     * Registers the given PageChangeListener with the magazine controller.
     */
    override fun registerPageChangeListener(onPageChangeListener: ViewPager.OnPageChangeListener) {
        magazineController.addPageChangeListener(onPageChangeListener)
    }

    override fun registerForegroundStateChangeListener(
        foregroundStateChangeListener: MagazineController.ForegroundStateChangeListener,
    ) {
        magazineController.addForegroundStateChangeListener(foregroundStateChangeListener)
    }

    /**
     * Unregisters the given PageChangeListener from the magazine controller.
     */
    override fun unregisterPageChangeListener(onPageChangeListener: ViewPager.OnPageChangeListener) {
        magazineController.removePageChangeListener(onPageChangeListener)
    }

    override fun unregisterForegroundStateChangeListener(
        foregroundStateChangeListener: MagazineController.ForegroundStateChangeListener,
    ) {
        magazineController.removeForegroundStateChangeListener(foregroundStateChangeListener)
    }

    /**
     * The same listener instance is passed to both register and unregister, so removal matches the
     * registered entry.
     */
    fun registerTabSelectedListener(tabController: ForYouNavigationTabs) {
        tabController.registerTabSelectedListener(tabSelectedListener)
    }

    fun unregisterTabSelectedListener(tabController: ForYouNavigationTabs) {
        tabController.unregisterTabSelectedListener(tabSelectedListener)
    }

    /**
     * Records the selected tab on the monitor and forwards it to the magazine controller.
     * The monitor is held weakly.
     */
    class TabSelectedListener(
        private val pageMonitorRef: WeakReference<DaliPageMonitor>,
    ) : ForYouNavigationTabs.TabSelectedListener {
        override fun onTabSelected(selectedTab: TabSpec) {
            val pageMonitor = pageMonitorRef.get()
            // Once the monitor has been collected, the selection is neither recorded nor forwarded
            // to the magazine controller.
            pageMonitor?.let {
                it.selectedTab = selectedTab
                it.magazineController.onTabSelected(selectedTab)
            }
        }

        /**
         * selectedTab is left as is; the next onTabSelected overwrites it.
         */
        override fun onTabUnselected(selectedTab: TabSpec) {
            // Do nothing
        }
    }

    companion object {
        private val TAG = FireLog.getTag(DaliPageMonitor::class.java)
    }
}
