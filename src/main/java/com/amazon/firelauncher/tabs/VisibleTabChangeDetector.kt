package com.amazon.firelauncher.tabs

import android.util.Log

import androidx.viewpager.widget.ViewPager

import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.OrientationForegroundDetector
import com.amazon.firelauncher.ui.DaliPageMonitor

/**
 * This class provides a location to detect the current visible Dali tab and notify listeners
 * when users enter or exit the visible Dali tab in the following states:
 *     - The house view that contains the Dali page is in the active view stack
 *     - Dali view is the active page displayed in the house view
 *     - Launcher is in foreground
 */
class VisibleTabChangeDetector(
    private val daliPageMonitor: DaliPageMonitor,
    private val orientationForegroundDetector: OrientationForegroundDetector
) : ViewPager.OnPageChangeListener, OrientationForegroundDetector.OrientationForegroundListener,
    ForYouNavigationTabs.TabSelectedListener {
  /**
   * Listeners are notified in registration order, and a listener added twice is notified twice.
   * The lists are iterated while notifying, so registering or deregistering from inside a callback
   * raises ConcurrentModificationException.
   */
  private val visibleTabChangeListeners: MutableList<VisibleTabChangeListener> = ArrayList()
  /**
   * This field is kept after stopTracking and is only replaced by startTracking or a tab change in
   * onTabSelected.
   */
  private var currentTabSpec: TabSpec? = null
  private var isTracking = false
  fun registerVisibleTabChangeListener(visibleTabChangeListener: VisibleTabChangeListener) {
    visibleTabChangeListeners.add(visibleTabChangeListener)
  }

  fun deregisterVisibleTabChangeListener(visibleTabChangeListener: VisibleTabChangeListener) {
    visibleTabChangeListeners.remove(visibleTabChangeListener)
  }

  /**
   * If Dali page is the visible page, start tab tracking. If another page takes over Dali page,
   * stop tab tracking.
   */
  override fun onPageSelected(position: Int) {
    // position is not used; Dali visibility comes only from daliPageMonitor.
    if (daliPageMonitor.isDaliPageVisible()) {
      onDaliPageSelected()
    } else {
      onNonDaliPageSelected()
    }
  }

  override fun onPageScrolled(
      position: Int,
      positionOffset: Float,
      positionOffsetPixels: Int
  ) {
  }

  override fun onPageScrollStateChanged(state: Int) {}
  /**
   * A false foreground or background starts or stops tracking without notifying. Only true
   * transitions produce entry or exit metrics.
   */
  override fun onForeground(isFalseForeground: Boolean) {
    if (isFalseForeground) {
      onFalseForeground()
    } else {
      onTrueForeground()
    }
  }

  override fun onBackground(isFalseBackground: Boolean) {
    if (isFalseBackground) {
      onFalseBackground()
    } else {
      onTrueBackground()
    }
  }

  /**
   * If the Dali page is visible, starts tracking if it is not already running. Then, if the
   * selected tab differs from the current one, notifies listeners on exit of the current tab
   * and entry of the selected tab.
   *
   * @param selectedTab - tab selected from menu in the tab bar
   */
  override fun onTabSelected(selectedTab: TabSpec) {
    // A tab selection can arrive before any page or foreground event has started tracking. Entry
    // is notified here only if the last background was a true one.
    if (daliPageMonitor.isDaliPageVisible()) startTracking(orientationForegroundDetector.wasTrueBackground)
    if (!isTracking) {
      if (FireLog.isLoggable(TAG, Log.DEBUG)) {
        FireLog.d(TAG, "Not currently tracking -- ignoring tab selection")
      }
      return
    }
    val currentTabSpec = this.currentTabSpec
    if (currentTabSpec == null) {
      if (FireLog.isLoggable(TAG, Log.DEBUG)) {
        FireLog.d(TAG, "Previously selected tab is unset -- ignoring tab selection")
      }
      return
    }
    // Tabs are compared by tabContentTargetId, not by object identity. Exit of the old tab is
    // always sent before entry of the new one.
    if (currentTabSpec.targetInfo.tabContentTargetId != selectedTab.targetInfo.tabContentTargetId) {
      notifyOnVisibleTabExit(currentTabSpec)
      notifyOnVisibleTabEntry(selectedTab)
      this.currentTabSpec = selectedTab
    } else {
      if (FireLog.isLoggable(TAG, Log.DEBUG)) {
        FireLog.d(TAG, "Same tab was selected, no tab change")
      }
    }
  }

  override fun onTabUnselected(selectedTab: TabSpec) {}
  private fun onTrueForeground() {
    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
      FireLog.d(TAG, "Launcher true foreground detected")
    }
    if (daliPageMonitor.isDaliPageVisible()) {
      if (FireLog.isLoggable(TAG, Log.DEBUG)) {
        FireLog.d(
            TAG,
            "Dali page is visible -- starting tracking and notifying listeners on tab entry")
      }
      startTracking(true)
    }
  }

  private fun onFalseForeground() {
    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
      FireLog.d(TAG, "Launcher false foreground detected")
    }
    if (daliPageMonitor.isDaliPageVisible()) {
      if (FireLog.isLoggable(TAG, Log.DEBUG)) {
        FireLog.d(TAG, "Dali page is visible -- starting tracking")
      }
      startTracking(false)
    }
  }

  private fun onTrueBackground() {
    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
      FireLog.d(TAG, "Launcher true background detected")
    }
    if (isTracking) {
      if (FireLog.isLoggable(TAG, Log.DEBUG)) {
        FireLog.d(TAG, "Tracking is in progress, notifying on tab exit and stopping tracking")
      }
      stopTracking(true)
    }
  }

  private fun onFalseBackground() {
    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
      FireLog.d(TAG, "Launcher false background detected")
    }
    if (isTracking) {
      if (FireLog.isLoggable(TAG, Log.DEBUG)) {
        FireLog.d(TAG, "Tracking is in progress, stopping tracking")
      }
      stopTracking(false)
    }
  }

  private fun onNonDaliPageSelected() {
    if (isTracking) {
      if (FireLog.isLoggable(TAG, Log.DEBUG)) {
        FireLog.d(TAG, "Non Dali page selected -- notifying on tab exit and stopping tracking")
      }
      stopTracking(true)
    }
  }

  private fun onDaliPageSelected() {
    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
      FireLog.d(
          TAG,
          "Dali page entry detected -- starting tracking and notifying on tab entry")
    }
    startTracking(true)
  }

  /**
   * Start tracking the current visible Dali tab.
   *
   * @param notifyListeners true if listeners should be notified on tab entry, false if they should
   * not be notified
   */
  private fun startTracking(notifyListeners: Boolean) {
    // Several events can start tracking, for example a foreground followed by a page selection.
    // This guard keeps a second entry notification from being sent.
    if (isTracking) {
      if (FireLog.isLoggable(TAG, Log.DEBUG)) {
        FireLog.d(TAG, "Tracking was already started")
      }
      return
    }
    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
      FireLog.d(TAG, "Starting tracking")
    }
    isTracking = true
    // visibleDaliTab may be null. Tracking then stays on, but onTabSelected ignores selections
    // until tracking restarts.
    currentTabSpec = daliPageMonitor.getVisibleDaliTab()
    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
      FireLog.d(TAG, "Updated current tab spec to ${currentTabSpec?.targetInfo?.tabContentTargetId}")
    }
    if (notifyListeners) {
      currentTabSpec?.let { notifyOnVisibleTabEntry(it) }
    }
  }

  /**
   * Stop tracking the current visible Dali tab.
   *
   * @param notifyListeners true if listeners should be notified on tab exit, false if they should
   * not be notified
   */
  private fun stopTracking(notifyListeners: Boolean) {
    // This guard stops a second exit for the same tab when several events stop tracking.
    if (!isTracking) {
      if (FireLog.isLoggable(TAG, Log.DEBUG)) {
        FireLog.d(TAG, "Tracking was already stopped")
      }
      return
    }
    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
      FireLog.d(TAG, "Stopping tracking")
    }
    isTracking = false
    if (notifyListeners) {
      // The exit goes to the tab last set by startTracking or onTabSelected.
      currentTabSpec?.let { notifyOnVisibleTabExit(it) }
    }
  }

  private fun notifyOnVisibleTabEntry(tabSpec: TabSpec) {
    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
      FireLog.d(
          TAG,
          "Notifying listeners on visible tab entry for " + tabSpec.targetInfo.tabContentTargetId)
    }
    for (listener in visibleTabChangeListeners) {
      listener.onVisibleTabEntry(tabSpec)
    }
  }

  private fun notifyOnVisibleTabExit(tabSpec: TabSpec) {
    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
      FireLog.d(
          TAG,
          "Notifying listeners on visible tab exit for " + tabSpec.targetInfo.tabContentTargetId)
    }
    for (listener in visibleTabChangeListeners) {
      listener.onVisibleTabExit(tabSpec)
    }
  }

  interface VisibleTabChangeListener {
    fun onVisibleTabEntry(tabSpec: TabSpec)
    fun onVisibleTabExit(tabSpec: TabSpec)
  }

  companion object {
    private val TAG = FireLog.getTag("VisibleTabChangeDetector")
  }
}
