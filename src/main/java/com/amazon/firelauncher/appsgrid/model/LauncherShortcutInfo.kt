/*
 * Describes one launcher-pinned shortcut as a grid item whose identity is the pair of unique id
 * and package, not all fields as a data class would use by default. That pair is wrapped in
 * ShortcutId, which equals, hashCode and getId all use, so sets and maps treat two infos with
 * different labels or icon paths as the same shortcut. getContentValues turns the info into a row
 * of named columns on top of the values GridItem supplies. The companion helpers index collections
 * by database id or by ShortcutId.
 */
package com.amazon.firelauncher.appsgrid.model

import android.content.ContentValues
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firelauncher.appsgrid.actions.EditHomeAction
import com.amazon.firelauncher.appsgrid.actions.GridPopupAction
import com.amazon.firelauncher.appsgrid.actions.RemoveAction

/**
 * This class contains metadata of Shortcuts pinned by the Launcher
 */
data class LauncherShortcutInfo(
    var shortLabel: String,
    var longLabel: String,
    val pathToIcon: String,
    val pathToBadge: String,
    val packageName: String,
    var uniqueId: String,
) : GridItem(shortLabel, pathToIcon) {
    /**
     * Built once in init from uniqueId and packageName. Assigning uniqueId later leaves it
     * unchanged, so equality and hashing keep the pair given at construction.
     */
    private val shortcutId: ShortcutId
    constructor(shortcut: LauncherShortcutInfo) :
            this(shortcut.shortLabel,
                shortcut.longLabel,
                shortcut.pathToIcon,
                shortcut.pathToBadge,
                shortcut.packageName,
                shortcut.uniqueId) {
        // databaseId is not a constructor parameter, so the copy sets it separately.
        databaseId = shortcut.databaseId
    }

    class ShortcutId(val id: String, val packageName: String) : GridItem.Id {
        override fun toString(): String {
            return "ShortcutId{ " +
                    "id-" + RuntimeUtils.obscure(id) + " " +
                    "and package-" + RuntimeUtils.obscure(packageName)
        }

        override fun equals(other: Any?): Boolean {
            return if (other !is ShortcutId) {
                false
            } else other.id == id && other.packageName == packageName
        }

        override fun hashCode(): Int {
            // Combines the same two fields that equals compares, so equal ids always give equal
            // hash codes.
            return packageName.hashCode() * 31 + id.hashCode()
        }
    }

    init {
        shortcutId = ShortcutId(uniqueId, packageName)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return if (other !is LauncherShortcutInfo) false else id == other.id
        //equality is based on Id object (package and id)
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun getId(): GridItem.Id {
        return shortcutId
    }

    override fun toString(): String {
        // Debuggable builds print the raw package and the label. Other builds obscure the package
        // and leave out the label.
        return if (RuntimeUtils.isDebuggable()) "LauncherShortcutInfo { " +
                "databaseId='" + databaseId + "' " +
                "Id='" + id + "', " +
                "packageName='" + packageName + "', " +
                "label='" + label + "'}" else "LauncherShortcutInfo { " +
                "databaseId='" + databaseId + "', " +
                "packageName='" + RuntimeUtils.obscure(packageName) + "', " +
                "Id='" + id + "'}"
    }

    override fun generatePopupActions(): List<GridPopupAction> {
        //the actions of the super class are not included
        val actions: MutableList<GridPopupAction> = ArrayList()
        actions.add(EditHomeAction.getInstance())
        actions.add(RemoveAction(this))
        return actions
    }

    override fun getContentValues(): ContentValues {
        val toReturn = super.getContentValues()
        // A shortcut without a database id gets no ID column.
        if (databaseId != null) toReturn.put("ID", databaseId)
        toReturn.put("short_label", shortLabel)
        toReturn.put("long_label", longLabel)
        toReturn.put("path_to_icon", pathToIcon)
        toReturn.put("path_to_badge", pathToBadge)
        toReturn.put("package_name", packageName)
        toReturn.put("shortcut_unique_id", uniqueId)
        return toReturn
    }

    // database item type of shortcuts
    override fun getItemType(): Int = 3

    override fun isUninstallable(): Boolean = true

    companion object {
        @JvmStatic
        fun buildDatabaseIdMap(shortcuts: Collection<LauncherShortcutInfo>?): Map<Long, LauncherShortcutInfo> {
            val shortcutMap: MutableMap<Long, LauncherShortcutInfo> = HashMap()
            // Null or empty input gives an empty map. When two infos share a databaseId, the later
            // one in iteration order replaces the earlier one.
            if (shortcuts == null || shortcuts.isEmpty()) {
                return shortcutMap
            }
            for (info in shortcuts) {
                shortcutMap[info.databaseId] = info
            }
            return shortcutMap
        }

        @JvmStatic
        fun buildShortcutIdMap(shortcuts: Collection<LauncherShortcutInfo>?): Map<ShortcutId, LauncherShortcutInfo> {
            if (shortcuts == null) {
                return HashMap()
            }
            val shortcutMap: MutableMap<ShortcutId, LauncherShortcutInfo> =
                HashMap(shortcuts.size)
            for (info in shortcuts) {
                // Infos with equal ShortcutId collapse to one entry, and the last one seen is
                // kept.
                shortcutMap[info.shortcutId] = info
            }
            return shortcutMap
        }
    }
}
