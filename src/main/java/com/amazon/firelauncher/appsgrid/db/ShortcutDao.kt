/*
 * Reads stored shortcuts through the generic DAO base, adding lookups by package name and by the
 * package name plus shortcut id pair. The pair lookup either opens a readable database itself or
 * runs on one the caller already holds. loadAll turns a missing shortcuts table into a forced
 * schema upgrade followed by a deliberate crash. The sensitive column set is handed to the base
 * class through getSensitiveColumns.
 */
package com.amazon.firelauncher.appsgrid.db

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.util.Log

import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firelauncher.appsgrid.db.orm.BaseDao
import com.amazon.firelauncher.appsgrid.db.orm.DbOpenHelper
import com.amazon.firelauncher.appsgrid.db.orm.Optional
import com.amazon.firelauncher.appsgrid.model.LauncherShortcutInfo

/**
 * Handle creating and retrieving shortcuts from the database.
 */
class ShortcutDao(dbOpenHelper: DbOpenHelper): BaseDao<LauncherShortcutInfo>(
    TAG,
    dbOpenHelper,
    ShortcutMetadata()
) {

    companion object {
        private val TAG = FireLog.getTag(ShortcutDao::class.java)
        /**
         * Labels, icon path and package name are listed here, while the badge path and shortcut id
         * columns are not.
         */
        private val SENSITIVE_COLUMNS = setOf(
            ShortcutMetadata.Columns.SHORT_LABEL,
            ShortcutMetadata.Columns.LONG_LABEL,
            ShortcutMetadata.Columns.PATH_TO_ICON,
            ShortcutMetadata.Columns.PACKAGE_NAME
        )
    }

    /**
     * Finds and retrieves application shortcuts with matching package name
     */
    fun findByPackageName(packageName: String): Collection<LauncherShortcutInfo> {
        val shortcuts = findByColumnValue(ShortcutMetadata.Columns.PACKAGE_NAME, packageName)
        // A null result and an empty result are treated alike, so callers get an empty list and
        // never null; the miss is logged with the package name passed through
        // RuntimeUtils.obscure.
        return if (shortcuts == null || shortcuts.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Did not find such shortcut in db: [pkgName: %s]".format(RuntimeUtils.obscure(packageName)))
            }
            emptyList()
        } else {
            shortcuts
        }
    }

    /**
     * Finds and retrieves application shortcuts from a particular package using the package name
     * and a shortcut Id.
     */
    fun findByShortcutId(shortcutId: LauncherShortcutInfo.ShortcutId): Optional<LauncherShortcutInfo> {
        // Any failure while opening or querying goes to handleDbRebuildWorthyException first and
        // is then rethrown unchanged, so the caller still sees the error.
        try {
            val sqLiteDatabase = dbOpenHelper.readableDatabase
            return findByShortcutId(sqLiteDatabase, shortcutId)
        } catch (ex: Exception) {
            dbOpenHelper.handleDbRebuildWorthyException(ex)
            throw ex
        }
    }

    /**
     * This overload does no exception handling of its own, leaving that to whoever supplied the
     * database.
     */
    fun findByShortcutId(sqLiteDatabase: SQLiteDatabase, shortcutId: LauncherShortcutInfo.ShortcutId): Optional<LauncherShortcutInfo> {
        // The arrays pair up by position: package name with PACKAGE_NAME and id with SHORTCUT_ID.
        // The spread operator unpacks the values into the vararg.
        val shortcuts = findByColumnValues(
            sqLiteDatabase,
            arrayOf(
                ShortcutMetadata.Columns.PACKAGE_NAME,
                ShortcutMetadata.Columns.SHORTCUT_ID
            ),
            *arrayOf(
                shortcutId.packageName,
                shortcutId.id
            )
        )

        return if (shortcuts == null || shortcuts.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Did not find such shortcut in db: [pkgName: %s, shortcutId: %s]"
                    .format(RuntimeUtils.obscure(shortcutId.packageName),
                        RuntimeUtils.obscure(shortcutId.id)
                    )
                )
            }
            // Absence is reported as an Optional marked not present rather than as null.
            Optional(null, false)
        } else if (shortcuts.size == 1){
            Optional(shortcuts.iterator().next(), true)
        } else {
            // The table's UNIQUE(package_name, shortcut_unique_id) constraint should allow at most
            // one match, so two or more rows are treated as an invalid state.
            throw IllegalStateException(
                "More than one shortcut found in db: [pkgName: %s, shortcutId: %s]"
                    .format(RuntimeUtils.obscure(shortcutId.packageName), RuntimeUtils.obscure(shortcutId.id))
            )
        }
    }

    /**
     * Retrieves all application shortcuts from database
     */

    override fun loadAll(): Collection<LauncherShortcutInfo> {
        try {
            return super.loadAll()
        } catch (ex: SQLiteException) {
            val message = ex.message
            // Only a message naming the missing shortcuts table reaches the recovery path; any
            // other message is wrapped and rethrown. A null message also reaches recovery.
            if (message != null && !message.contains("no such table: ${ShortcutMetadata.TABLE_NAME}")) {
                throw SQLiteException(
                    "Rethrowing the exceptions since the error isn't related to shortcuts table creation: " + ex.message, ex
                )
            }
            (dbOpenHelper as AppDbOpenHelper).forceDBUpgradeTo7()
            // Even after the table is recreated, the call throws instead of retrying, so it never
            // returns a result from an uncertain state.
            throw IllegalStateException(
                "Failed to properly load shortcuts: " + ex + " but we were able to successfully re-create the shortcuts table" +
                        " and since we want to avoid unknown state, crashing launcher", ex
            )
        }
    }

    override fun getSensitiveColumns(): Set<String> {
        return SENSITIVE_COLUMNS;
    }
}
