/*
 * Asks the user to confirm removal of the shortcuts named in the launch intent. onCreate keeps
 * only the requested shortcuts that are currently pinned and finishes at once if none remain;
 * otherwise it shows one confirmation dialog per shortcut. Confirming a dialog removes that single
 * shortcut through the app manager and reports the removal to metrics. Either button cancels the
 * dialog, and its cancel listener finishes the activity.
 */
package com.amazon.firelauncher.appsgrid

import amazon.fluid.app.AlertDialog
import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.R
import com.amazon.firelauncher.appsgrid.manager.AppManager
import com.amazon.firelauncher.appsgrid.manager.LauncherShortcutManager
import com.amazon.firelauncher.appsgrid.metrics.AppsGridMetricsManager
import com.amazon.firelauncher.appsgrid.model.LauncherShortcutInfo
import java.util.ArrayList
import java.util.HashMap

/**
 * RemoveShortcutActivity waits for calls from Launcher App for removing a shortcut.
 * Render [AlertDialog] to confirm from user, any removeShortcut requests.
 */
class RemoveShortcutActivity : Activity() {
    /**
     * Set in onCreate and read in the removal callback. Because of the safe call, a null manager
     * only skips the metrics report.
     */
    var appsGridMetricsManager: AppsGridMetricsManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val launcherShortcutManager = LauncherShortcutManager.getInstance(applicationContext)
        val pinnedShortcutMap = LauncherShortcutInfo.buildShortcutIdMap(launcherShortcutManager.getAllPinnedShortcuts())
        // The extra must be a HashMap from shortcut id to package name; this cast and the ones
        // below throw if it is absent or holds other types.
        val removedShortcuts = intent.getSerializableExtra("REMOVED_SHORTCUTS") as HashMap<*, *>
        val shortcutIdList = ArrayList<LauncherShortcutInfo.ShortcutId>()
        val acceptedShortcuts = ArrayList<LauncherShortcutInfo>()
        appsGridMetricsManager = appsGridState.getMetricsManager(this);
        // the (key, value) pair corresponds to (id, packageName)
        for ((id, packageName) in removedShortcuts) {
            val shortcutId = LauncherShortcutInfo.ShortcutId(id as String, packageName as String)
            shortcutIdList.add(shortcutId)
        }
        // Requests for shortcuts that are not pinned are dropped silently, so an unknown id never
        // produces a dialog.
        for (shortcutId in shortcutIdList) {
            if (pinnedShortcutMap.containsKey(shortcutId)) {
                pinnedShortcutMap[shortcutId]?.let { acceptedShortcuts.add(it) }
            }
        }
        // finish() does not return from onCreate; with nothing accepted, the loop below simply
        // shows no dialogs.
        if (acceptedShortcuts.isEmpty()) {
            finish()
        }

        // Each dialog captures its own shortcut, so confirming one removes only that shortcut, and
        // every dialog's cancel listener finishes the activity.
        for (shortcut in acceptedShortcuts) {
            AlertDialog.Builder(this)
                    .setTitle(shortcut.shortLabel)
                    .setMessage(resources.getString(R.string.appsgrid_shortcut_removal_dialog_text))
                    .setNegativeButton(resources.getString(R.string.appsgrid_shortcut_dialog_negative_option),
                            DialogInterface.OnClickListener { dialog, which ->
                                dialog?.let { it.cancel() } ?: return@OnClickListener
                            })
                    .setPositiveButton(resources.getString(R.string.appsgrid_shortcut_dialog_positive_option),
                            DialogInterface.OnClickListener { dialog, which ->
                                dialog?.let {
                                    // Removal is requested before cancel(), and cancel() then
                                    // fires the cancel listener that finishes the activity.
                                    removeShortcutClickEvent(listOf(shortcut))
                                    it.cancel()
                                } ?: return@OnClickListener
                            })
                    .setOnCancelListener { this.finish() }
                    .show()
        }
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Received request for removing shortcut on launcher:  Foregrounding Confirmation Activity by Launcher")
        }
    }

    /**
     * Removes the accepted shortcuts and reports each removal to metrics
     */
    private fun removeShortcutClickEvent(shortcuts: List<LauncherShortcutInfo>) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Accepted shortcut to be removed: $shortcuts")
        }

        // The app manager arrives through the callback. Removal and metrics happen only in
        // onReady; onError just logs, so nothing is removed in that case.
        appsGridState.runWithAppManager(object : AppManager.AppManagerProvider.ProviderCallback {
            override fun onReady(appManager: AppManager) {
                appManager.removeShortcuts(shortcuts)
                for (shortcut in shortcuts) {
                    appsGridMetricsManager?.reportRemoveShortcutClicked(applicationContext, shortcut)
                }
            }

            override fun onError(e: Exception) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Unable to resolve remove shortcut click event", e)
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Destroying the Remove Activity as Tasked is finished")
        }
    }

    /**
     * appsGridState is fetched once, when the companion initialises, and shared by all instances
     * of the activity.
     */
    companion object {

        internal val TAG = FireLog.getTag(RemoveShortcutActivity::class.java)

        /**
         * Application state.
         */
        private val appsGridState = AppsGrid.State.getInstance()
    }
}
