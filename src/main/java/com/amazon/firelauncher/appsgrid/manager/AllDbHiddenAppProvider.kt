/*
 * Builds the list of apps that have at least one hidden item link by reading every app row, then
 * each app's links, inside a single transaction on the readable database. The result keeps the
 * order in which appDao.loadAll returns rows. An app appears once, however many of its links are
 * hidden.
 */
package com.amazon.firelauncher.appsgrid.manager

import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.appsgrid.db.AppDao
import com.amazon.firelauncher.appsgrid.db.ItemLinkDao
import com.amazon.firelauncher.appsgrid.db.orm.DbOpenHelper
import com.amazon.firelauncher.appsgrid.model.App
import com.amazon.firelauncher.appsgrid.model.ItemLink

/*
This provider returns all apps that are hidden. It doesn't check package installs before returning hidden values.
 */

open class AllDbHiddenAppProvider(dbOpenHelper: DbOpenHelper) : AppProvider {
    private val dbOpenHelper: DbOpenHelper
    private val appDao: AppDao
    private val linkDao: ItemLinkDao

    init {
        this.dbOpenHelper = dbOpenHelper
        appDao = AppDao(dbOpenHelper)
        linkDao = ItemLinkDao(dbOpenHelper)
    }

    override fun getApps(): Collection<App> {
        val db = dbOpenHelper.getReadableDatabase()
        val hiddenApps: MutableList<App> = ArrayList()
        try {
            // The app scan and every per-app link query are grouped in one transaction.
            // endTransaction in the finally block runs even if a query throws, and then nothing is
            // returned.
            db.beginTransaction()
            val apps: Iterable<App> = appDao.loadAll(db)
            for (app in apps) {
                val links: Collection<ItemLink> =
                    linkDao.findByAppId(db, app.databaseId.toLong())
                // An app with no links, or with only visible links, is skipped.
                if (links.stream().anyMatch { l -> l.isHidden }) {
                    hiddenApps.add(app)
                }
            }
            db.setTransactionSuccessful()
            if (FireLog.isLoggable(TAG, Log.INFO)) FireLog.i(TAG, "return hidden apps: $hiddenApps")
        } finally {
            db.endTransaction()
        }
        return hiddenApps
    }

    companion object {
        private val TAG: String? = FireLog.getTag(
            AllDbHiddenAppProvider::class.java
        )
    }
}
