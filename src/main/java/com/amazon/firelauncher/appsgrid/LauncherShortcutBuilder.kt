/*
 * Turns the ShortcutInfo objects returned by LauncherApps into LauncherShortcutInfo models, one
 * per input and in the same order. LauncherAppsHelper pairs the two lists by index to fill its
 * cache, so that order must hold. Icon and badge paths are file names built from the shortcut id
 * alone.
 */
package com.amazon.firelauncher.appsgrid

import android.content.pm.ShortcutInfo
import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.appsgrid.model.LauncherShortcutInfo

/**
 * Helper class to transform ShortcutInfo list retrieved from Launcher Apps Service to LauncherShortcutInfo.
 */
object LauncherShortcutBuilder {
    private val TAG = FireLog.getTag(LauncherShortcutBuilder::class.java)

    /**
     * Convert ShortcutInfo objects into LauncherShortcutInfo
     */
     //NOTE: This has to maintain ORDER as well
    fun buildShortcut(shortcutInfoList: List<ShortcutInfo>): List<LauncherShortcutInfo> {
        // Null labels become empty strings. For id "abc" the icon path is "shortcut-abc.png" and
        // the badge path is "shortcut-abc-badge.png".
        return shortcutInfoList.map { shortcutInfo: ShortcutInfo ->
            val launcherShortcut = LauncherShortcutInfo(
                shortcutInfo.shortLabel?.toString() ?: "",
                shortcutInfo.longLabel?.toString() ?: "",
                getPathToIcon(shortcutInfo.id),
                getPathToBadge(shortcutInfo.id),
                shortcutInfo.`package`,
                shortcutInfo.id
            )
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Created Shortcut: $launcherShortcut")
            }
            launcherShortcut
        }
    }

    private fun getPathToIcon(shortcutId: String): String {
        return "shortcut-$shortcutId.png"
    }

    private fun getPathToBadge(shortcutId: String): String {
        return "shortcut-$shortcutId-badge.png"
    }
}
