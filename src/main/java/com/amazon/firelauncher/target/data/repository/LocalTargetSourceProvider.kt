/*
 * Lazily builds and caches one process-wide local target source. It wraps the launcher database's
 * target DAO with a placeholder-appending source, a metric reporter and the context.
 */
package com.amazon.firelauncher.target.data.repository

import android.content.Context

import com.amazon.firelauncher.target.data.database.LauncherRoomDatabase
import com.amazon.firelauncher.target.data.database.LocalTargetSource
import com.amazon.firelauncher.target.data.database.PlaceholderAppendingLocalTargetSource
import com.amazon.firelauncher.target.data.database.TargetDao
import com.amazon.firemetrics.MetricReporterProvider

class LocalTargetSourceProvider private constructor() {

    companion object {

        @Volatile
        private var defaultLocalTargetSource: LocalTargetSource? = null

        @JvmStatic
        fun getLocalTargetSource(context: Context): LocalTargetSource {
            // Double-checked locking: the volatile read skips the lock once the source is set, and
            // the second read inside the lock stops two racing first callers from each building
            // one.
            return defaultLocalTargetSource ?: synchronized(this) {
                defaultLocalTargetSource ?: run {
                    val targetDao: TargetDao = LauncherRoomDatabase.getDatabase(context).targetDao()

                    PlaceholderAppendingLocalTargetSource(
                        targetDao,
                        MetricReporterProvider.getMetricReporter(context),
                        context
                    ).also {
                        // The context passed by whichever call builds the source is the one kept,
                        // and later callers' contexts are ignored.
                        defaultLocalTargetSource = it
                    }
                }
            }
        }
    }
}
