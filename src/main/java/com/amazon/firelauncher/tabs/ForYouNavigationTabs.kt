/*
 * Keeps a TabLayout in step with a list of TabSpec entries and passes selection changes on to
 * registered listeners. Construction adds one tab per spec at that spec's position, selecting it
 * and recording it as selectedTab when the position equals currentTabPosition. Each tab's tag
 * holds its spec's target id, and the current-tab, missing-tab and remove methods compare against
 * those tags. The selected position round-trips through a Bundle via saveState and
 * getRestoredTabPosition.
 */
package com.amazon.firelauncher.tabs

import android.os.Bundle

import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.view.DaliTabView
import com.google.android.material.tabs.TabLayout

import java.util.concurrent.CopyOnWriteArraySet

/**
 * A helper class for adding and removing tabs to the Dali TabLayout in the For You page.
 */
class ForYouNavigationTabs(
    private var tabSpecs : List<TabSpec>,
    private val tabLayout: TabLayout,
    private val currentTabPosition: Int = DEFAULT_SELECTED_TAB_POSITION)
{
    // Holds any existing TabSelectedListeners registered to this view.
    private val tabSelectedListeners = CopyOnWriteArraySet<TabSelectedListener>()
    /**
     * Set only when construction finds a spec at the requested position or when setSelected
     * matches a tag; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var selectedTab : TabSpec

    /**
     * Interface for classes looking to register as TabSelectedListeners.
     */
    interface TabSelectedListener {
        /**
         * Called when a tab is selected from the provided set of available tabs.
         */
        fun onTabSelected(tabSpec: TabSpec)

        /**
         * Called when a tab is unselected.
         */
        fun onTabUnselected(tabSpec: TabSpec)
    }

    init {
        if (FireLog.isLoggable(TAG, FireLog.INFO)) {
            FireLog.i(TAG, "Adding tabs")
        }
        // Resolves to the private Int overload, not the public List<String> one.
        addTabs(currentTabPosition)
    }

    fun notifyOnTabSelect() {
        // Iteration runs over a snapshot of the copy-on-write set, so a listener may register or
        // unregister during the loop without a ConcurrentModificationException.
        tabSelectedListeners.forEach {
            it.onTabSelected(selectedTab)
        }
    }

    fun notifyOnTabUnselect(position: Int) {
        tabSelectedListeners.forEach{
            // position indexes tabSpecs, not the TabLayout, and an index outside tabSpecs throws
            // IndexOutOfBoundsException.
            it.onTabUnselected(tabSpecs[position])
        }
    }

    fun registerTabSelectedListener(tabSelectedListener: TabSelectedListener) {
        // Adding a listener already present changes nothing, since the collection is a set.
        tabSelectedListeners.add(tabSelectedListener)
    }

    fun unregisterTabSelectedListener(tabSelectedListener: TabSelectedListener) {
        tabSelectedListeners.remove(tabSelectedListener)
    }

    /**
     * Clear out all of the listeners - Can be called when we do not need to be notified of any listeners anymore.
     */
    fun clearListeners() {
        tabSelectedListeners.clear()
    }

    private fun addTabs(selectedTabPosition: Int) {
        tabSpecs.forEach {
            if (it.position == selectedTabPosition) {
                tabLayout.addTab(createNewTab(it), it.position, true)
                selectedTab = it
            } else {
                tabLayout.addTab(createNewTab(it), it.position)
            }
        }
    }

    private fun createNewTab(tabInfo: TabSpec): TabLayout.Tab {
        return tabLayout.newTab()
                .setCustomView(DaliTabView(tabLayout.context))
                .setTag(tabInfo.targetInfo.tabContentTargetId)
                .setText(tabLayout.context.getString(tabInfo.labelResId))
    }

    fun getMissingTabs() : Set<String> {
        val currentTabList = getCurrentTabList()
        // Example: spec ids [X, Y, Z] with tabs tagged [X, Z] gives {Y}.
        val missingTabs = tabSpecs.map {tabInfo -> tabInfo.targetInfo.tabContentTargetId}. minus(currentTabList).toSet()
        if (FireLog.isLoggable(TAG, FireLog.INFO)) {
            FireLog.i(TAG, "Currently Missing the following tabs in DaliForYouFragment: $missingTabs")
        }
        return missingTabs
    }

    fun addTabs(targetsToAdd : List<String>) {
        tabSpecs.forEach {
            // Ids with no matching spec are ignored, and a listed id already shown gets a second
            // tab, so callers pass only absent ids, as addMissingTabs does.
            if (targetsToAdd.contains(it.targetInfo.tabContentTargetId)) {
                if (FireLog.isLoggable(TAG, FireLog.INFO)) {
                    FireLog.i(TAG, "Adding Tab ${it.targetInfo.tabContentTargetId} in DaliForYouFragment")
                }
                tabLayout.addTab(createNewTab(it), it.position)
            }
        }
    }

    fun removeTab(targetToFilter: String) {
        val count = tabLayout.tabCount
        for (index in 0 until count) {
            val tabAtIndex = tabLayout.getTabAt(index)
            if (targetToFilter == tabAtIndex?.tag) {
                if (FireLog.isLoggable(TAG, FireLog.INFO)) {
                    FireLog.i(TAG, "Removing tab: $targetToFilter")
                }
                // The break right after removal keeps the loop from reading indices shifted by
                // removeTabAt; only the first tab whose tag equals targetToFilter is removed.
                tabLayout.removeTabAt(index)
                break
            }
        }
    }

    fun setSelected(position: Int) {
        // A missing tab or null tag gives the text "null", which then matches no spec.
        var selectedTabName = tabLayout.getTabAt(position)?.tag.toString()
        tabSpecs.forEach {
            // Case-insensitive substring test, and the last match wins; tabSpecs[it.position] is
            // the matched spec itself only when list index equals position.
            if (selectedTabName.contains(it.name, true)) {
                selectedTab = tabSpecs[it.position]
            }
        }
    }

    fun getCurrentTabList() : List<String> {
        val listOfTabs = mutableListOf<String>()
        val count = tabLayout.tabCount

        for (index in 0 until count) {
            val currentTab = tabLayout.getTabAt(index)
            currentTab?.let {
                // Null tabs are skipped, and each tag is reduced to its toString text.
                listOfTabs.add(it.tag.toString())
            }
        }
        return listOfTabs
    }

    fun getCurrentSelectedTabPosition(): Int {
        // Read from the layout, so it can differ from selectedTab, which only changes through
        // construction and setSelected.
        return tabLayout.selectedTabPosition
    }

    fun saveState(savedInstanceState: Bundle) {
        savedInstanceState.putInt(SELECTED_TAB, selectedTab.position)
    }


    /**
     * Re-adds tabs which have gone absent from a configuration change.
     * @param filteredTabSpecs : The list of targets after filtering the original list of TabSpecs.
     * @param currentTabList : The list of currently available tabs.
     */
    fun addMissingTabs(filteredTabSpecs: List<String>, currentTabList: List<String>) {
        // Example: filtered [X, Y, Z] with current [X] gives [Y, Z].
        val missingTargets = filteredTabSpecs.minus(currentTabList.toSet())
        if (missingTargets.isNotEmpty()) {
            if (FireLog.isLoggable(TAG, FireLog.INFO)) {
                FireLog.i(TAG, "Adding absent tabs: $missingTargets")
            }
            addTabs(missingTargets)
        }

    }

    companion object {
        const val DEFAULT_SELECTED_TAB_POSITION = 0
        private val TAG = FireLog.getTag("ForYouNavigationTabs")
        private val SELECTED_TAB = "SELECTED_TAB"

        @JvmStatic
        fun getRestoredTabPosition(savedInstanceState: Bundle?) : Int {
            // A null bundle and a bundle without the key both fall back to position 0.
            return if (savedInstanceState == null) {
                if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
                    FireLog.d(TAG, "savedInstanceState is null, showing default tab at position: $DEFAULT_SELECTED_TAB_POSITION")
                }
                DEFAULT_SELECTED_TAB_POSITION
            }
            else {
                val restoredTabPosition = savedInstanceState.getInt(
                        SELECTED_TAB, DEFAULT_SELECTED_TAB_POSITION
                )
                if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
                    FireLog.d(TAG, "Showing previously selected tab at position: $restoredTabPosition")
                }
                restoredTabPosition
            }
        }
    }
}
