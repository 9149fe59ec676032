/*
 * Wraps the system LauncherApps service for the current user to read pinned shortcuts, re-pin
 * them, launch them and load their icons. Reading pinned shortcuts converts each ShortcutInfo into
 * a LauncherShortcutInfo and stores the pair in a cache held by the companion object, keyed by the
 * LauncherShortcutInfo. startShortcut and getShortcutTileIcon look shortcuts up in that cache, so
 * they work only for shortcuts cached by an earlier read or an updateShortcutMap call. Service
 * exceptions are caught and logged rather than rethrown. Each read records in a shared flag
 * whether the query succeeded.
 */
package com.amazon.firelauncher.appsgrid

import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.graphics.drawable.Drawable
import android.os.Process
import android.util.Log
import android.util.Pair
import com.amazon.firecard.deviceclient.SingletonHolder
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firelauncher.appsgrid.model.LauncherShortcutInfo
import java.util.LinkedHashMap

/**
 * Helper class to invoke the LauncherApps Service.
 *
 */
class LauncherAppsHelper private constructor(val context: Context) {

    /**
     * Obtained once, at construction, from the context that getInstance passes in, which is the
     * application context.
     */
    private val launcherApps = context.getSystemService<LauncherApps>(LauncherApps::class.java)

    /**
     * Each read queries the service again. A non-empty result rebuilds the shared cache. On
     * IllegalStateException or SecurityException an empty list is returned and the cache is left
     * as it was.
     */
    val allPinnedLauncherShortcuts: List<LauncherShortcutInfo>
        get() {
            val query = LauncherApps.ShortcutQuery().setQueryFlags(LauncherApps.ShortcutQuery.FLAG_GET_PINNED)
            val pinnedShortcuts: List<ShortcutInfo>?
            try {
                pinnedShortcuts = launcherApps.getShortcuts(query, Process.myUserHandle())
                // Set as soon as getShortcuts returns, so the flag is true even when the returned
                // list is null or empty.
                Companion.isQuerySucceeded = true
            } catch (e: IllegalStateException) {
                RuntimeUtils.warnOrDie(TAG, "Error fetching shortcuts from LauncherApps Service for user : " + Process.myUserHandle(), e)
                Companion.isQuerySucceeded = false
                return emptyList()
            } catch (se: SecurityException) {
                // In the foreground a SecurityException goes to Log.wtf; in the background it is
                // logged as an error, and only when that level is loggable.
                if (isLauncherForegrounded) {
                    Log.wtf(TAG, "Error fetching shortcuts from LauncherApps Service for user : " + Process.myUserHandle(), se)
                } else {
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, "Error fetching shortcuts from LauncherApps Service for user : " + Process.myUserHandle() + " when launcher is in background", se)
                    }
                }
                Companion.isQuerySucceeded = false
                return emptyList()
            }

            val finalShortcuts = createLauncherShortcutInfo(pinnedShortcuts)
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Successfully retrieved shortcuts from LauncherApps Calls and List of shortcuts received from LauncherApps System Service $finalShortcuts")
            }
            return finalShortcuts
        }

    /**
     * Pin the list of shortcuts via LauncherApps
     * @param: packageName package that owns the shortcuts.
     * @param: shortcutIds ids of the shortcuts to pin.
     */
    fun updateExistingPinnedShortcuts(packageName: String, shortcutIds: List<String>) {
        // LauncherApps.pinShortcuts replaces the package's whole pinned set, so any id left out of
        // shortcutIds is unpinned. Failures are only logged, and callers get no signal either way.
        try {
            launcherApps.pinShortcuts(packageName, shortcutIds, Process.myUserHandle())
        } catch (e: IllegalStateException) {
            RuntimeUtils.warnOrDie(TAG, "Error modifying shortcuts for user " + Process.myUserHandle(), e)
        } catch (se: SecurityException) {
            if (isLauncherForegrounded) {
                Log.wtf(TAG, "Error modifying shortcuts for user " + Process.myUserHandle(), se)
            } else {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Error modifying shortcuts for user " + Process.myUserHandle() + " when launcher is in background", se)
                }
            }
        }
    }

    /**
     * Launch the shortcut using launchShortcut API.
     * Acquire corresponding ShortcutInfo from Cache to launch.
     * @param launcherShortcut: to identify the shortcut to launch
     */
    fun startShortcut(launcherShortcut: LauncherShortcutInfo) {
        // The lookup uses the LauncherShortcutInfo as the map key. Only a shortcut in the latest
        // cached result, or one added through updateShortcutMap, can be started.
        val shortcutInfo: ShortcutInfo? = shortcutMap[launcherShortcut]
        if (shortcutInfo == null) {
            RuntimeUtils.warnOrDie(TAG, "cannot launch shortcut: $launcherShortcut because the shortcut is not in the cache")
            return
        }

        // the second and third params are sourceBounds and opts, which aren't used
        try {
            launcherApps.startShortcut(shortcutInfo, null, null)
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Successfully Started activity for shortcut-id ${RuntimeUtils.obscure(launcherShortcut.uniqueId)} ")
            }
        } catch (e: IllegalStateException) {
            RuntimeUtils.warnOrDie(TAG, "Error starting shortcuts for user " + Process.myUserHandle(), e)
        } catch (e: ActivityNotFoundException) {
            // A missing target activity is reported through wtfOrDie, while a service state error
            // goes through warnOrDie.
            RuntimeUtils.wtfOrDie(TAG, "Error starting shortcuts for user " + Process.myUserHandle(), e)
        } catch (se: SecurityException) {
            // Unlike the other methods, this always reports a SecurityException with Log.wtf,
            // whether or not the launcher is foregrounded.
            Log.wtf(TAG, "Error starting shortcuts for user " + Process.myUserHandle(), se)
        }

    }

    /**
     * Fetch shortcut tile icon requested for LauncherShortcutInfo.
     * Acquire corresponding ShortcutInfo from Cache.
     * @param shortcut: to identify the shortcut whose icon is fetched
     * @param density: density passed to LauncherApps API, default 0
     * @return Drawable for the tile icon
     */
    @JvmOverloads
    fun getShortcutTileIcon(shortcut: LauncherShortcutInfo, density: Int = 0): Drawable? {
        var iconDrawable: Drawable? = null
        // A cache miss returns null, and how loudly it is reported depends on whether the launcher
        // is foregrounded.
        val launcherShortcut = shortcutMap[shortcut]
        if (launcherShortcut == null) {
            if (isLauncherForegrounded) {
                RuntimeUtils.warnOrDie(TAG, "cannot get icon for shortcut: $shortcut because the shortcut is not in the cache")
            } else {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "cannot get icon for shortcut: $shortcut because the shortcut is not in the cache when launcher is in background")
                }
            }
        } else {
            try {
                // The density is passed through unchanged; the default of 0 asks LauncherApps for
                // its default density.
                iconDrawable = launcherApps.getShortcutIconDrawable(launcherShortcut, density)
            } catch (e: IllegalStateException) {
                RuntimeUtils.warnOrDie(TAG, "Error fetching shortcut tile icon from LauncherApps Service", e)
            } catch (se: SecurityException) {
                if (isLauncherForegrounded) {
                    Log.wtf(TAG, "Error fetching shortcut tile icon from LauncherApps Service", se)
                } else {
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, "Error fetching shortcut tile icon from LauncherApps Service when launcher is in background", se)
                    }
                }
            }
        }
        return iconDrawable
    }

    /**
     * Creates LauncherShortcutInfo List from ShortcutInfoList received from LauncherApps Service.
     */
    private fun createLauncherShortcutInfo(shortcutInfoList: List<ShortcutInfo>?): List<LauncherShortcutInfo> {
        // Null and empty results return before the cache is cleared, so entries from an earlier
        // read stay usable for launching and icons.
        if (shortcutInfoList == null || shortcutInfoList.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Returning empty list since no shortcuts found for conversion to LauncherShortcuts")
            }
            return listOf()
        }
        val launcherShortcuts = LauncherShortcutBuilder.buildShortcut(shortcutInfoList)
        // Clearing first drops shortcuts that are no longer pinned. The builder keeps list order,
        // so index i in both lists describes the same shortcut.
        shortcutMap.clear()
        updateShortcutMap(Pair(launcherShortcuts, shortcutInfoList))
        return launcherShortcuts
    }

    /**
     * Adds or overwrites entries but never clears, so callers can register pairs without a full
     * query.
     */
    fun updateShortcutMap(shortcutListPair: Pair<List<LauncherShortcutInfo>, List<ShortcutInfo>>) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Add new entry launcherShortcut: ${shortcutListPair.first}, shortcut: ${shortcutListPair.second} to cache")
        }
        // Pairing is by index, so lists of unequal length are rejected whole. For example, 3 built
        // items against 2 ShortcutInfo objects add nothing to the cache.
        if (shortcutListPair.first.size != shortcutListPair.second.size) {
            RuntimeUtils.warnOrDie(TAG, "Length of two shortcut lists not matching, first list contains: ${shortcutListPair.first}, second list contains: ${shortcutListPair.second}")
            return
        }

        for (i in shortcutListPair.first.indices) {
            shortcutMap[shortcutListPair.first[i]] = shortcutListPair.second[i]
        }
    }

    /**
     * Reflects the most recent read by any instance, because the flag lives in the companion; it
     * is true until a read fails.
     */
    val isQuerySucceeded: Boolean
        get() = Companion.isQuerySucceeded

    /**
     * @return [Boolean] signifying whether launcher is in foreground or not.
     */
    private val isLauncherForegrounded: Boolean
        get() {
            // Only a process whose name equals the package name counts, so a separate process
            // named with a colon suffix never matches. A null process list means not foregrounded.
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningAppProcesses = am.runningAppProcesses ?: return false
            for (aInfo in runningAppProcesses) {
                if (aInfo.processName == context.packageName && aInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true
                }
            }
            return false
        }

    /**
     * The cache and query flag here are shared by every instance and are read and written through
     * the instance members.
     */
    companion object {

        private val TAG = FireLog.getTag(LauncherAppsHelper::class.java)

        /**
         * [LinkedHashMap] keeps insertion order, so the cached shortcuts keep the order
         * in which they were received.
         */
        private val shortcutMap = LinkedHashMap<LauncherShortcutInfo, ShortcutInfo>()

        /**
         * Variable used to track any exceptions thrown while querying LauncherApps System Service
         */
        private var isQuerySucceeded = true

        //Singleton with constructor argument
        private val SINGLETON_HOLDER = SingletonHolder(::LauncherAppsHelper)

        /**
         * @param [Context] instance wrt which singleton is returned
         * @return Returns singleton instance of [LauncherAppsHelper]
         */
        @JvmStatic
        fun getInstance(context: Context) = SINGLETON_HOLDER.getInstance(context.applicationContext)
    }
}
