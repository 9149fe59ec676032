/*
 * Feeds shortcut changes into the AppManager from two sources. On construction it starts
 * collecting the given queue's flow on its own single-thread scope and wraps each received pair in
 * an add command. As a LauncherApps callback, it turns onShortcutsChanged events into an update
 * command that holds only the reporting package's pinned shortcuts. Both kinds of command go to
 * ThreadManager's shortcuts update task, and that is where AppManager is called. The other package
 * callbacks only log.
 */
package com.amazon.firelauncher.appsgrid

import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.os.UserHandle
import android.util.Log
import android.util.Pair
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.appsgrid.manager.AppManager
import com.amazon.firelauncher.appsgrid.model.LauncherShortcutInfo
import com.amazon.firelauncher.utils.ThreadManager
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Collects shortcuts emitted by the flow (shortcut queue)
 * Manages the addition/update of shortcuts to the grid
 */
class ShortcutsUpdater(
    private val shortcutQueue: ShortcutQueue,
    val appManager: AppManager,
) : LauncherApps.Callback() {
    private val TAG = FireLog.getTag(ShortcutsUpdater::class.java)

    /**
     * This thread belongs to the collector, which stays suspended in collect for as long as the
     * channel is open.
     */
    private val scope = CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher())
    private val threadManager = ThreadManager.getInstance()

    /**
     * Collection starts on construction. Until something collects, sends on the queue's rendezvous
     * channel stay blocked on the queue's thread.
     */
    init {
        scope.launch {
            collectShortcuts()
        }
    }

    // Collects shortcuts received through the channel flow in ShortcutQueue
    private suspend fun collectShortcuts() {
        // collect handles one pair at a time, in arrival order, and does not return while the
        // channel stays open.
        shortcutQueue.channelFlow
            .collect {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Received From channel Shortcuts: $it")
                }
                addShortcuts(it)
            }
    }

    /**
     * Hands the whole pair, with both lists, to ThreadManager as an AddShortcutsCommand instead of
     * calling AppManager itself.
     */
    private fun addShortcuts(shortcutListPair: Pair<List<LauncherShortcutInfo>, List<ShortcutInfo>>) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Adding Shortcuts on the background thread: ${shortcutListPair.first}")
        }
        threadManager.executeShortcutsUpdateTask(AddShortcutsCommand(appManager, shortcutListPair))
    }

    /**
     * Base for the Runnable commands passed to executeShortcutsUpdateTask. Each subclass captures
     * the AppManager and its data when it is created.
     */
    private abstract class ShortcutsUpdateCommand(
        protected val appManager: AppManager,
    ) : Runnable

    /**
     * Applies shortcuts rebuilt from a LauncherApps change notification.
     */
    private class UpdateShortcutsCommand(
        appManager: AppManager,
        private val updatedShortcuts: List<LauncherShortcutInfo>,
    ) : ShortcutsUpdateCommand(appManager) {
        override fun run() {
            appManager.updateShortcuts(updatedShortcuts)
        }
    }

    /**
     * Adds a pair taken from the shortcut queue and passes both lists on together.
     */
    private class AddShortcutsCommand(
        appManager: AppManager,
        private val shortcutListPair: Pair<List<LauncherShortcutInfo>, List<ShortcutInfo>>,
    ) : ShortcutsUpdateCommand(appManager) {
        override fun run() {
            appManager.addShortcuts(shortcutListPair)
        }
    }

    /**
     * This callback and the package callbacks below only log. Grid changes here come only from
     * onShortcutsChanged and the queue.
     */
    override fun onPackageRemoved(packageName: String?, user: UserHandle) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "onPackageRemoved('$packageName')")
        }
    }

    override fun onPackageAdded(packageName: String?, user: UserHandle) {
        if(FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "onPackageAdded('$packageName')")
        }
    }

    override fun onPackageChanged(packageName: String?, user: UserHandle) {
        if(FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "onPackageChanged('$packageName')")
        }
    }

    override fun onPackagesAvailable(packageNames: Array<out String>?, user: UserHandle?, replacing: Boolean) {
        if(FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "onPackagesAvailable packages: $packageNames, replacing: $replacing")
        }
    }

    override fun onPackagesUnavailable(packageNames: Array<out String>?, user: UserHandle?, replacing: Boolean) {
        if(FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "onPackagesUnavailable packages: $packageNames, replacing: $replacing")
        }
    }

    override fun onShortcutsChanged(
        packageName: String,
        shortcuts: List<ShortcutInfo>,
        user: UserHandle,
    ) {
        super.onShortcutsChanged(packageName, shortcuts, user)
        // Keeps only shortcuts that are pinned and belong to the reporting package. For example,
        // if there are three shortcuts and two are pinned for packageName while one is unpinned,
        // two reach the builder.
        val shortcutInfoList: MutableList<ShortcutInfo> = ArrayList()
        for(shortcut in shortcuts) {
            if(shortcut.isPinned && shortcut.getPackage() == packageName) {
                shortcutInfoList.add(shortcut)
            }
        }

        if(FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "onShortcutsChanged package('$packageName'), shortcuts: $shortcutInfoList")
        }

        // If the builder returns an empty list, takeUnless turns it into null, and no update
        // command is scheduled.
        val updatedShortcuts = LauncherShortcutBuilder.buildShortcut(shortcutInfoList)
            .takeUnless { it.isEmpty() }

        if (updatedShortcuts != null) {
            threadManager.executeShortcutsUpdateTask(UpdateShortcutsCommand(appManager, updatedShortcuts))
        }

    }
}
