/*
 * Handles a launcher request to pin a shortcut, delivered in the activity's intent. onCreate reads
 * the PinItemRequest and branches on the shortcut's package. Requests from TCP_PACKAGE_NAME are
 * accepted at once, turned into launcher shortcuts and pushed to ShortcutQueue with no dialog. Any
 * other request shows a confirmation dialog, and its positive button runs addShortcutClickEvent to
 * queue, accept and report the shortcut. Each way out of the dialog reaches the cancel listener,
 * which finishes the activity.
 */
package com.amazon.firelauncher.appsgrid

import amazon.fluid.app.AlertDialog
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.LauncherApps
import android.os.Bundle
import android.util.Log
import android.util.Pair
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.R
import com.amazon.firelauncher.appsgrid.metrics.AppsGridMetricsManager

/**
 * This class listens for the Shortcut requests for the launcher and opens up the
 * AlertDialog to make user choose whether they want to add a shortcut or not.
 * Once launcher receives a click of add, it adds corresponding shortcut.
 */
@SuppressLint("Registered")
class AddShortcutActivity : Activity() {
    private var appsGridMetricsManager: AppsGridMetricsManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val launcherApps = getSystemService(LAUNCHER_APPS_SERVICE) as LauncherApps
        val pinItemRequest = launcherApps.getPinItemRequest(intent)
        // The metrics manager is fetched before the branch, but only the dialog path's
        // addShortcutClickEvent reads it.
        appsGridMetricsManager = AppsGrid.State.getInstance().getMetricsManager(this)

        // isTcpShortcut dereferences shortcutInfo with !!, so a request without shortcutInfo
        // throws before either path runs.
        if (isTcpShortcut(pinItemRequest)) {
            //Short core Solution : use case for test cards & flow is different.
            pinItemRequest.accept()
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Accepted shortcut by Launcher: " + pinItemRequest.shortcutInfo)
            }
            val shortcutList = LauncherShortcutBuilder.buildShortcut(
                listOf(pinItemRequest.shortcutInfo)
            )
            ShortcutQueue.getInstance().sendUpdates(
                Pair(shortcutList, listOf(pinItemRequest.shortcutInfo))
            )
            finish()
            // Returning here keeps the confirmation dialog from being built for requests that were
            // already accepted.
            return
        }
        // The title falls back to the generic resource string when shortcutInfo or its shortLabel
        // is null.
        val title = pinItemRequest.shortcutInfo?.shortLabel ?: resources.getString(
            R.string.appsgrid_shortcut_adding_dialog_title
        )
        val dialogBox = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(
                resources
                    .getString(R.string.appsgrid_shortcut_adding_dialog_text)
            )
            .setNegativeButton(
                resources
                    .getString(R.string.appsgrid_shortcut_dialog_negative_option)
            ) { dialog, _ -> dialog?.cancel() }
            .setPositiveButton(
                resources
                    .getString(R.string.appsgrid_shortcut_dialog_positive_option)
            ) { dialog, _ ->
                if (null != dialog) {
                    addShortcutClickEvent(pinItemRequest)
                    // Cancelling fires the OnCancelListener, which calls finish(), so the negative
                    // and positive buttons both close the activity.
                    dialog.cancel()
                }
            }
            .setOnCancelListener { finish() }
        dialogBox.show()
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(
                TAG,
                "Received request for adding shortcut on launcher:  " +
                    "Foregrounding Confirmation Activity by Launcher"
            )
        }
    }

    private fun addShortcutClickEvent(pinItemRequest: LauncherApps.PinItemRequest) {
        // accept the request and send the new shortcut to the queue
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Accepted shortcut by Launcher: " + pinItemRequest.shortcutInfo)
        }
        val shortcutInfo = listOf(pinItemRequest.shortcutInfo)
        val shortcutList = LauncherShortcutBuilder.buildShortcut(shortcutInfo)
        ShortcutQueue.getInstance().sendUpdates(Pair(shortcutList, shortcutInfo))
        // Unlike the direct path in onCreate, the request is accepted only after the shortcut has
        // been queued.
        pinItemRequest.accept()
        // report add shortcut metrics
        for (launcherShortcutInfo in shortcutList) {
            // One click metric is sent per built shortcut, and the safe call skips reporting when
            // the manager is null.
            appsGridMetricsManager?.reportAddShortcutClicked(applicationContext, launcherShortcutInfo)
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Destroying the Confirm Activity as Tasked is finished")
        }
    }

    // check if it's a short core use case or a regular shortcut.
    private fun isTcpShortcut(pinItemRequest: LauncherApps.PinItemRequest): Boolean {
        // The match is exact equality on the shortcut's owning package, and any other package
        // yields false.
        return if (pinItemRequest.shortcutInfo!!.getPackage() == TCP_PACKAGE_NAME) {
            true
        } else {
            false
        }
    }

    companion object {
        @SuppressLint("StringLogTag")
        private val TAG = FireLog.getTag(AddShortcutActivity::class.java)
        private const val TCP_PACKAGE_NAME = "com.amazon.testcardproducer"
    }
}
