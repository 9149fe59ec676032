/*
 * Keeps an insertion-ordered, in-memory cache of pinned launcher shortcuts that mirrors what
 * LauncherAppsHelper reports, shared as one process-wide instance. The cache is filled on
 * construction and rebuilt by reload. Lookups by id or by package only scan this cache and never
 * query the helper. Methods that change shortcuts first push the change to the helper and then
 * call reload, so the cache is replaced by the helper's view rather than patched. The exception is
 * addShortcutList, which adds entries directly.
 */
package com.amazon.firelauncher.appsgrid.manager

import android.content.Context
import android.content.pm.ShortcutInfo
import android.graphics.drawable.Drawable
import android.util.Log
import android.util.Pair
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firelauncher.appsgrid.LauncherAppsHelper
import com.amazon.firelauncher.appsgrid.model.LauncherShortcutInfo
import com.amazon.firelauncher.utils.Systrace

class LauncherShortcutManager private constructor(private val launcherAppsHelper: LauncherAppsHelper) {
    private val launcherShortcuts: MutableSet<LauncherShortcutInfo>

    companion object {
        private val TAG: String? = FireLog.getTag(LauncherShortcutManager::class.java)

        @Volatile
        private var INSTANCE: LauncherShortcutManager? = null

        @JvmStatic
        fun getInstance(context: Context): LauncherShortcutManager {
            // The volatile read skips the lock once the instance exists, and the second check
            // inside the lock stops two threads from building separate instances. The context is
            // only used on the first successful call.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: LauncherShortcutManager(LauncherAppsHelper.getInstance(context)).also { INSTANCE = it }
            }
        }
    }

    init {
        launcherShortcuts = LinkedHashSet()
        reload()
    }

    fun reload() {
        Systrace.traceBegin("LauncherShortcutManager:reload")
        if (FireLog.isLoggable(TAG, Log.INFO)) FireLog.i(
            TAG,
            "Reloading the latest list of shortcuts in LauncherShortcutManager to be in sync in with LauncherApps System service"
        )
        // Clearing before addAll means shortcuts the helper no longer reports are dropped rather
        // than carried over from the previous load.
        launcherShortcuts.clear()
        launcherShortcuts.addAll(launcherAppsHelper.allPinnedLauncherShortcuts)
        Systrace.traceEnd()
    }

    fun getPinnedShortcutsById(
        id: String,
        packageName: String
    ): LauncherShortcutInfo? {
        val pinnedShortcuts: MutableList<LauncherShortcutInfo> = ArrayList()
        for (shortcut in launcherShortcuts) {
            // Matches through ShortcutId.equals, which needs both the same unique id and the same
            // package, so a shortcut with the same id in another package does not match.
            if (LauncherShortcutInfo.ShortcutId(id, packageName) == shortcut.getId()) {
                pinnedShortcuts.add(shortcut)
            }
        }
        if (pinnedShortcuts.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) FireLog.i(
                TAG,
                "No Shortcuts Found for " + RuntimeUtils.obscure(packageName) + " and " + id
            )
            return null
        } else if (pinnedShortcuts.size > 1) RuntimeUtils.warnOrDie(
            TAG,
            "Found multiple shortcuts for the same Id: $id"
        )
        // When warnOrDie lets execution continue after several matches, the first match in the
        // cache's insertion order is logged and returned.
        if (FireLog.isLoggable(TAG, Log.INFO)) FireLog.i(
            TAG,
            "Shortcut Found " + pinnedShortcuts[0] + " for Package: " + RuntimeUtils.obscure(
                packageName
            ) + " and Id: " + id
        )
        return pinnedShortcuts[0]
    }

    fun getPinnedShortcutsByPackage(packageName: String): List<LauncherShortcutInfo> {
        // Iterate through the entire shortcut list and retrieve all the shortcuts with package name matching the one
        // provided
        val pinnedShortcuts: MutableList<LauncherShortcutInfo> = ArrayList()
        for (shortcut in launcherShortcuts) {
            if (shortcut.packageName == packageName) {
                pinnedShortcuts.add(shortcut)
            }
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) FireLog.i(
            TAG,
            "Available Shortcuts for the package: " + RuntimeUtils.obscure(packageName).toString() + " " + pinnedShortcuts
        )
        return pinnedShortcuts
    }

    /**
     * Update the shortcuts with relevant info
     *
     * After updating the Shortcuts the latest List of shortcuts is retrieved
     * and reloaded to maintain synchronicity
     */
    fun updateExistingShortcuts(packageName: String, shortcutIds: List<String>) {
        launcherAppsHelper.updateExistingPinnedShortcuts(packageName, shortcutIds)
        reload()
    }

    fun getAllPinnedShortcuts(): List<LauncherShortcutInfo> {
        // Returns a new list, so callers iterating it are not affected by later reloads or
        // additions.
        val toReturn: List<LauncherShortcutInfo> = launcherShortcuts.toList()
        if (FireLog.isLoggable(TAG, Log.INFO)) FireLog.i(
            TAG,
            "List of currently pinned shortcuts: $toReturn"
        )
        return toReturn
    }

    fun getShortcutTileIcon(shortcut: LauncherShortcutInfo): Drawable? {
        return launcherAppsHelper.getShortcutTileIcon(shortcut)
    }

    /*
     * This API helps to keep shortcut map synchronised with the latest added shortcuts
     */
    fun addShortcutList(shortcutListPair: Pair<List<LauncherShortcutInfo>, List<ShortcutInfo>>) {
        // New entries go straight into the cache without a reload. Entries equal by package and
        // unique id to cached ones are not added again, because the set uses
        // LauncherShortcutInfo.equals.
        launcherShortcuts.addAll(shortcutListPair.first)
        launcherAppsHelper.updateShortcutMap(shortcutListPair)
    }

    /**
     * Compares the list of shortcuts to be removed with the
     * latest list of shortcuts to be updated in the shortcuts
     */
    fun removeShortcutList(shortcuts: List<LauncherShortcutInfo>) {
        // removeAll matches by package and unique id. The steps below tell the helper, per
        // affected package, which ids remain. For a cache of A/s1, A/s2, B/s3, removing A/s1 gives
        // the map {A: [s2]}, so the helper gets (A, [s2]) and package B is not touched. A package
        // whose shortcuts were all removed is sent an empty list.
        launcherShortcuts.removeAll(shortcuts)
        val allUninstalledPkgs: MutableMap<String, MutableList<String>> = LinkedHashMap()

        // For all packages of removed shortcuts, initialise a shortcut Id list to be added as value
        // from the shortcut map for corresponding package entry
        for (shortcut in shortcuts) allUninstalledPkgs[shortcut.packageName] = ArrayList()

        for (shortcut in launcherShortcuts) {
            val pkgShortcutIds = allUninstalledPkgs[shortcut.packageName]
            // Packages without a removed shortcut have no entry
            if (pkgShortcutIds != null) {
                pkgShortcutIds.add(shortcut.uniqueId)
            }
        }

        val entries: Set<Map.Entry<String, List<String>>> = allUninstalledPkgs.entries
        for ((packageName, value) in entries) {
            launcherAppsHelper.updateExistingPinnedShortcuts(packageName, value)
        }
        // Reloading after all per-package updates makes the cache reflect the helper's final
        // state.
        reload()
    }

    fun isQuerySucceeded(): Boolean {
        return launcherAppsHelper.isQuerySucceeded
    }
}
