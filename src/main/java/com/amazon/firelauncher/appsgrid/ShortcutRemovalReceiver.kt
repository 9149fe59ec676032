/*
 * Reacts to a broadcast by removing the pinned shortcuts of one fixed package from the apps grid.
 * onReceive ignores any action other than REMOVAL_ACTION_INTENT and asks AppsGrid.State for the
 * AppManager through a callback. Once the AppManager is ready, LauncherShortcutManager looks up
 * that package's pinned shortcuts and the AppManager removes them. If the AppManager can't be
 * obtained, that is only logged.
 */
package com.amazon.firelauncher.appsgrid

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.appsgrid.manager.AppManager
import com.amazon.firelauncher.appsgrid.manager.AppManager.AppManagerProvider.ProviderCallback
import com.amazon.firelauncher.appsgrid.manager.LauncherShortcutManager

/**
 * Broadcast receiver for removing the TCP's shortcuts from the apps grid.
 */
class ShortcutRemovalReceiver : BroadcastReceiver() {
    /**
     * The only intent action this receiver acts on. Broadcasts with any other action do nothing.
     */
    private val REMOVAL_ACTION_INTENT = "com.amazon.firelauncher.appsgrid.REMOVE_TCP_SHORTCUTS"
    /**
     * Package whose pinned shortcuts are looked up and removed.
     */
    private val TCP_PACKAGE_NAME = "com.amazon.testcardproducer"
    private val TAG = FireLog.getTag(ShortcutRemovalReceiver::class.java)
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        if (intent.action == REMOVAL_ACTION_INTENT) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Received intent to remove all shortcuts from TCP")
            }
            AppsGrid.State.getInstance()
                .runWithAppManager(
                    object : ProviderCallback {
                        // Lookup and removal run inside this callback because they need the
                        // AppManager, which onReceive can't use directly.
                        override fun onReady(appManager: AppManager) {
                            val pinnedShortcutsByPackage = LauncherShortcutManager.getInstance(context).
                            getPinnedShortcutsByPackage(TCP_PACKAGE_NAME)
                            // When the package has no pinned shortcuts, removeShortcuts is not
                            // called at all.
                            if (pinnedShortcutsByPackage.size != 0) {
                                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                                    FireLog.d(TAG, "TCP shortcuts found and now removing shortcuts from the grid")
                                }
                                appManager.removeShortcuts(pinnedShortcutsByPackage)
                            }
                        }

                        // The broadcast is dropped after logging, and nothing is retried.
                        override fun onError(e: Exception) {
                            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                                FireLog.e(TAG, "Unable to resolve remove shortcut click event")
                            }
                        }
                    },
                )
        }
    }
}
