/*
 * Schema migrations that step the Room database from version 1 up to 8, one version per object.
 * LauncherRoomDatabase registers them all in buildDatabase, and Room runs, in order, the
 * consecutive steps an installed database needs, so a database at version 3 runs 3to4 through
 * 7to8. Most steps add columns with ALTER TABLE. The 1to2 step, and the 5to6 step on API 29 and
 * below, rebuild the cards table by creating, copying, dropping and renaming. The SQL must match
 * the entities' schema exactly, since Room validates the resulting tables after migrating.
 */
@file:JvmName("LauncherRoomDatabaseKt")

package com.amazon.firelauncher.target.data.database

import android.os.Build
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Rebuilds cards because SQLite cannot change a table's key in place. The new key is the triple
 * cardId, producerId, targetId, and a card's rows are deleted when its target is deleted. If old
 * rows repeat a triple, the copy fails with a constraint error.
 */
val MigrateVersion1to2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        LauncherRoomDatabase.logMigration(startVersion, endVersion)

        // make updates to the cards table
        database.execSQL("CREATE TABLE `new_cards` (`cardId` TEXT NOT NULL, `producerId` TEXT NOT NULL, `targetId` TEXT NOT NULL, `rank` INTEGER NOT NULL, `cardType` TEXT NOT NULL, `extras` TEXT, `presentationData` TEXT, `presentationVersion` INTEGER, `expiry` INTEGER, `invalidationContext` TEXT, `onDeviceCardId` TEXT, `onDeviceProducerId` TEXT, PRIMARY KEY(`cardId`, `producerId`, `targetId`), FOREIGN KEY(`targetId`) REFERENCES `targets`(`targetId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Naming the columns on both sides keeps the copy correct whatever their order in the old
        // table.
        database.execSQL("INSERT INTO new_cards(cardId, producerId, targetId, rank, cardType, extras, presentationData, presentationVersion, expiry, invalidationContext, onDeviceCardId, onDeviceProducerId) SELECT cardId, producerId, targetId, rank, cardType, extras, presentationData, presentationVersion, expiry, invalidationContext, onDeviceCardId, onDeviceProducerId FROM cards")
        database.execSQL("DROP TABLE cards")
        database.execSQL("ALTER TABLE new_cards RENAME TO cards")
        // Dropping the old table also dropped its index, so the index is made again under the name
        // Room expects.
        database.execSQL("CREATE INDEX `index_cards_targetId` ON `cards` (`targetId`)")
    }
}

/**
 * ALTER TABLE can add a NOT NULL column only with a default, so existing cards get 'Online' and a
 * flags value of 0.
 */
val MigrateVersion2to3 = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        LauncherRoomDatabase.logMigration(startVersion, endVersion)

        // make updates to the cards table
        database.execSQL("ALTER TABLE cards ADD COLUMN `requiredConnectionStatus` TEXT NOT NULL DEFAULT 'Online'")
        database.execSQL("ALTER TABLE cards ADD COLUMN `flags` INTEGER NOT NULL DEFAULT 0")
    }
}

/**
 * refreshId is nullable, so targets already stored read NULL for it.
 */
val MigrateVersion3to4 = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        LauncherRoomDatabase.logMigration(startVersion, endVersion)

        // make updates to the targets table
        database.execSQL("ALTER TABLE targets ADD COLUMN refreshId TEXT")
    }
}

/**
 * Existing targets start with a retryCount of 0.
 */
val MigrateVersion4to5 = object : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        LauncherRoomDatabase.logMigration(startVersion, endVersion)

        // make updates to the targets table
        database.execSQL("ALTER TABLE targets ADD COLUMN `retryCount` INTEGER NOT NULL DEFAULT 0")
    }
}

val MigrateVersion5to6 = object : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {

        // RENAME COLUMN needs SQLite 3.25 (API 30), so the table is rebuilt on API 29 and below
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            // Has the same columns as cards at version 5, with templates where presentationData
            // was, so both branches end with the same table.
            val createQuery = "CREATE TABLE `cards_temp` (`cardId` TEXT NOT NULL, `producerId` TEXT NOT NULL, `targetId` TEXT NOT NULL, `rank` INTEGER NOT NULL, `cardType` TEXT NOT NULL, `extras` TEXT, `templates` TEXT, `presentationVersion` INTEGER, `expiry` INTEGER, `invalidationContext` TEXT, `onDeviceCardId` TEXT, `onDeviceProducerId` TEXT, `requiredConnectionStatus` TEXT NOT NULL DEFAULT 'Online', `flags` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`cardId`, `producerId`, `targetId`), FOREIGN KEY(`targetId`) REFERENCES `targets`(`targetId`) ON UPDATE NO ACTION ON DELETE CASCADE )"

            database.execSQL(createQuery)
            // presentationData is copied into templates; every other column keeps its name.
            database.execSQL("INSERT INTO cards_temp(cardId, producerId, targetId, rank, cardType, extras, templates, presentationVersion, expiry, invalidationContext, onDeviceCardId, onDeviceProducerId, requiredConnectionStatus, flags) SELECT cardId, producerId, targetId, rank, cardType, extras, presentationData, presentationVersion, expiry, invalidationContext, onDeviceCardId, onDeviceProducerId, requiredConnectionStatus, flags FROM cards")
            database.execSQL("DROP TABLE cards")
            database.execSQL("ALTER TABLE cards_temp RENAME TO cards")
            // As in 1to2, the index that was dropped with the old table is rebuilt.
            database.execSQL("CREATE INDEX `index_cards_targetId` ON `cards` (`targetId`)")
        } else {
            // Renames the column in place, without copying any rows.
            database.execSQL("ALTER TABLE cards RENAME COLUMN `presentationData` TO `templates`")
        }
    }
}

val MigrateVersion6to7 = object : Migration(6, 7) {
    override fun migrate(database: SupportSQLiteDatabase) {
        LauncherRoomDatabase.logMigration(startVersion, endVersion)

        // make updates to the targets table
        database.execSQL("ALTER TABLE targets ADD COLUMN `filterCategories` TEXT")
    }
}

/**
 * search_cards has no foreign key to targets, so deleting a target does not remove its search
 * cards. filterSelections is part of the key, so one card can be stored once per filter set.
 */
val MigrateVersion7to8 = object : Migration(7, 8) {
    override fun migrate(database: SupportSQLiteDatabase) {
        LauncherRoomDatabase.logMigration(startVersion, endVersion)

        // Add a new column "filterCategoryRules" to the "targets" table
        database.execSQL("ALTER TABLE targets ADD COLUMN `filterCategoryRules` TEXT")
        // Search cards get their own table with this version.
        database.execSQL("CREATE TABLE IF NOT EXISTS `search_cards` (`targetId` TEXT NOT NULL, `filterSelections` TEXT NOT NULL, `cardId` TEXT NOT NULL, `producerId` TEXT NOT NULL, `rank` INTEGER NOT NULL, `cardType` TEXT NOT NULL, `templates` TEXT, `expiry` INTEGER, `invalidationContext` TEXT, PRIMARY KEY(`targetId`, `filterSelections`, `cardId`, `producerId`))")
        // IF NOT EXISTS lets this step run over a table or index that already exists.
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_search_cards_targetId` ON `search_cards` (`targetId`)")
    }
}
