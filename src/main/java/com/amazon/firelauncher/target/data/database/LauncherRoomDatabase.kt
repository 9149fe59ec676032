package com.amazon.firelauncher.target.data.database

import android.content.Context
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.target.data.database.entity.DbCloudCard
import com.amazon.firelauncher.target.data.database.entity.DbTarget

/**
 * This is the singleton database class.
 * It implements 'getDatabase' which will create the instance of the database if it has
 * never been created or return a reference to the existing instance.
 */
@Database(
    entities = [DbTarget::class, DbCloudCard::class, DbSearchCard::class],
    version = 8,
    exportSchema = false
)
/**
 * Room builds one database file from these three entities; raising version requires a matching
 * migration, or existing data is dropped on upgrade.
 */
@TypeConverters(Converters::class)
abstract class LauncherRoomDatabase : RoomDatabase() {

    /**
     * Returns the target data access object.
     */
    abstract fun targetDao(): TargetDao

    companion object {
        /**
         * Volatile makes a write from one thread visible to threads reading INSTANCE outside the
         * lock below.
         */
        @Volatile
        private var INSTANCE: LauncherRoomDatabase? = null
        private val TAG: String = FireLog.getTag(
            LauncherRoomDatabase::class.java
        )

        @JvmStatic
        fun getDatabase(context: Context): LauncherRoomDatabase {
            // if the INSTANCE is not null, then return it,
            // if it is, then create the database
            return INSTANCE ?: synchronized(this) {
                // Checked again under the lock so two threads racing past the first check still
                // build only one instance.
                INSTANCE ?: buildDatabase(context).also { instance ->
                    INSTANCE = instance
                }
            }
        }

        internal fun logMigration(startVersion: Int, endVersion: Int) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(
                    TAG,
                    "Migrating Launcher Room DB from version $startVersion to $endVersion"
                )
            }
        }

        private fun buildDatabase(context: Context): LauncherRoomDatabase {
            // The application context is used so the singleton holds no shorter-lived context. Any
            // version step without a registered migration wipes and recreates the database instead
            // of failing.
            return Room
                .databaseBuilder(
                    context.applicationContext,
                    LauncherRoomDatabase::class.java,
                    "launcher_room-db"
                )
                .addMigrations(MigrateVersion1to2)
                .addMigrations(MigrateVersion2to3)
                .addMigrations(MigrateVersion3to4)
                .addMigrations(MigrateVersion4to5)
                .addMigrations(MigrateVersion5to6)
                .addMigrations(MigrateVersion6to7)
                .addMigrations(MigrateVersion7to8)
                .fallbackToDestructiveMigration()
                .build()
        }
    }
}
