/*
 * Describes the shortcuts table to the generic ORM: its name, id column, column list and CREATE
 * statement. It also rebuilds a LauncherShortcutInfo from a cursor row. createTableStatement,
 * columns() and fromCursor must all name the same columns, because a column added to only one of
 * them would be missing from either the schema or the objects that are read back.
 */
package com.amazon.firelauncher.appsgrid.db

import android.database.Cursor

import com.amazon.firelauncher.appsgrid.db.orm.DbUtils
import com.amazon.firelauncher.appsgrid.db.orm.TableMetadata
import com.amazon.firelauncher.appsgrid.model.LauncherShortcutInfo

class ShortcutMetadata: TableMetadata<LauncherShortcutInfo>() {

    /**
     * Define the columns in shortcuts table
     */
    object Columns {
        /**
         * This is the integer primary key that idColumnName reports, and it ends up in databaseId
         * on each loaded shortcut.
         */
        const val ID = "ID"
        const val SHORT_LABEL = "short_label"
        const val LONG_LABEL = "long_label"
        const val PATH_TO_ICON = "path_to_icon"
        const val PATH_TO_BADGE = "path_to_badge"
        const val PACKAGE_NAME = "package_name"
        /**
         * Together with PACKAGE_NAME this forms the table's unique key, and both columns are NOT
         * NULL.
         */
        const val SHORTCUT_ID = "shortcut_unique_id"
    }

    companion object {
        const val TABLE_NAME = "shortcuts"
    }

    override fun createTableStatement(): String {
        // IF NOT EXISTS lets the statement run again without error. Labels default to an empty
        // string, while the icon and badge paths may stay null.
        return "CREATE TABLE IF NOT EXISTS ${tableName()} (" +
                "${idColumnName()} INTEGER PRIMARY KEY, " +
                "${Columns.SHORT_LABEL} TEXT DEFAULT '', " +
                "${Columns.LONG_LABEL} TEXT DEFAULT '', " +
                "${Columns.PATH_TO_ICON} TEXT, " +
                "${Columns.PATH_TO_BADGE} TEXT, " +
                "${Columns.PACKAGE_NAME} TEXT NOT NULL, " +
                "${Columns.SHORTCUT_ID} TEXT NOT NULL, " +
                "UNIQUE (${Columns.PACKAGE_NAME}, ${Columns.SHORTCUT_ID}) " +
                ")"
    }

    override fun tableName(): String {
        return  ShortcutMetadata.TABLE_NAME
    }

    override fun idColumnName(): String {
        return Columns.ID
    }

    override fun columns(): Array<String> {
        return arrayOf(
            Columns.ID,
            Columns.SHORT_LABEL,
            Columns.LONG_LABEL,
            Columns.PATH_TO_ICON,
            Columns.PATH_TO_BADGE,
            Columns.PACKAGE_NAME,
            Columns.SHORTCUT_ID
        )
    }

    /**
     * Diagnosis covers every column, since the full list is returned unchanged.
     */
    override fun columnsForDiagnosis(): Array<String> {
        return columns()
    }

    /**
     * An empty alias map means each column is read under its own name.
     */
    override fun fromCursor(cursor: Cursor?): LauncherShortcutInfo {
        return fromCursor(cursor, mapOf())
    }

    override fun fromCursor(cursor: Cursor?, aliases: Map<String, String>): LauncherShortcutInfo {
        // require throws IllegalArgumentException with this message when the cursor is null.
        require(cursor != null) { "Cursor is null. Cannot create shortcut from null cursor." }

        val id = DbUtils.getLongColumn(cursor, Columns.ID, aliases).toLong()
        val shortLabel = DbUtils.getStringColumn(cursor, Columns.SHORT_LABEL, aliases)
        val longLabel = DbUtils.getStringColumn(cursor, Columns.LONG_LABEL, aliases)
        val pathToIcon = DbUtils.getStringColumn(cursor, Columns.PATH_TO_ICON, aliases)
        val pathToBadge = DbUtils.getStringColumn(cursor, Columns.PATH_TO_BADGE, aliases)
        val packageName = DbUtils.getStringColumn(cursor, Columns.PACKAGE_NAME, aliases)
        val uniqueId = DbUtils.getStringColumn(cursor, Columns.SHORTCUT_ID, aliases)


        // databaseId is not a constructor parameter, so it is set afterwards inside apply to tie
        // the object back to its row.
        return LauncherShortcutInfo(shortLabel, longLabel, pathToIcon, pathToBadge, packageName, uniqueId).apply {
            databaseId = id
        }
    }
}
