/*
 * Builds the database open helper around a delegate for schema version 8 and wires Room's open,
 * create, migrate and validate steps into it. On a fresh install the delegate creates all three
 * tables. After migrations it compares the stored schema table by table against the expected one
 * and rejects the database on the first mismatch. The class also builds the invalidation tracker
 * over the same three tables, empties them in clearAllTables and lazily creates one shared
 * TargetDao.
 */
package com.amazon.firelauncher.target.data.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's database implementation for {@link LauncherRoomDatabase}: creates, validates and clears
 * the `targets`, `cards` and `search_cards` tables of version 8 and hands out the DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LauncherRoomDatabase_Impl extends LauncherRoomDatabase {
  // Volatile so that a DAO published by one thread under the lock in targetDao is fully visible to
  // threads that read it without the lock.
  private volatile TargetDao _targetDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 8 is the schema version this delegate builds and validates. The two hash strings passed
    // after the delegate are compared by Room with the hash stored in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // targets is created first because the cards foreign key refers to it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `targets` (`targetId` TEXT NOT NULL, `expiry` INTEGER, `invalidationContext` TEXT, `displayProperties` TEXT, `filterCategories` TEXT, `filterCategoryRules` TEXT, `refreshId` TEXT, `retryCount` INTEGER NOT NULL, PRIMARY KEY(`targetId`))");
        // cards is keyed on cardId, producerId and targetId together, so one card may appear once
        // under each target. Deleting a target cascades to its cards.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cards` (`cardId` TEXT NOT NULL, `producerId` TEXT NOT NULL, `targetId` TEXT NOT NULL, `rank` INTEGER NOT NULL, `cardType` TEXT NOT NULL, `extras` TEXT, `templates` TEXT, `presentationVersion` INTEGER, `expiry` INTEGER, `invalidationContext` TEXT, `onDeviceCardId` TEXT, `onDeviceProducerId` TEXT, `requiredConnectionStatus` TEXT NOT NULL, `flags` INTEGER NOT NULL, PRIMARY KEY(`cardId`, `producerId`, `targetId`), FOREIGN KEY(`targetId`) REFERENCES `targets`(`targetId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_cards_targetId` ON `cards` (`targetId`)");
        // search_cards has no foreign key, so deleting a target does not remove its search cards.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `search_cards` (`targetId` TEXT NOT NULL, `filterSelections` TEXT NOT NULL, `cardId` TEXT NOT NULL, `producerId` TEXT NOT NULL, `rank` INTEGER NOT NULL, `cardType` TEXT NOT NULL, `templates` TEXT, `expiry` INTEGER, `invalidationContext` TEXT, PRIMARY KEY(`targetId`, `filterSelections`, `cardId`, `producerId`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_search_cards_targetId` ON `search_cards` (`targetId`)");
        // Room keeps its schema hash in this table. On each open the stored value must match the
        // expected hash, or opening fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps exactly one row in the table.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6060047a8b95d4bab86bf23a72975dba')");
      }

      // Runs when Room falls back to a destructive migration. The tables are dropped first and
      // then each registered callback is told.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `targets`");
        _db.execSQL("DROP TABLE IF EXISTS `cards`");
        _db.execSQL("DROP TABLE IF EXISTS `search_cards`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Called only when the file is first created, after createAllTables has run.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the open connection for the database base class before any callback can use it.
        mDatabase = _db;
        // cards rows are removed with their target only while foreign keys are enforced.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking on this connection so that observers of the three tables are
        // notified.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears any FTS sync triggers so that migrations can alter tables without them firing.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // After every migration the stored tables must match the entities column for column, with
      // the same keys and indices; otherwise opening the database fails.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity 8 matches the eight columns of targets. The fourth argument is the column's
        // position in the primary key, where 0 means the column is not part of the key.
        final HashMap<String, TableInfo.Column> _columnsTargets = new HashMap<String, TableInfo.Column>(8);
        _columnsTargets.put("targetId", new TableInfo.Column("targetId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTargets.put("expiry", new TableInfo.Column("expiry", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTargets.put("invalidationContext", new TableInfo.Column("invalidationContext", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTargets.put("displayProperties", new TableInfo.Column("displayProperties", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTargets.put("filterCategories", new TableInfo.Column("filterCategories", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTargets.put("filterCategoryRules", new TableInfo.Column("filterCategoryRules", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTargets.put("refreshId", new TableInfo.Column("refreshId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTargets.put("retryCount", new TableInfo.Column("retryCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTargets = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTargets = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTargets = new TableInfo("targets", _columnsTargets, _foreignKeysTargets, _indicesTargets);
        // Reads the schema actually stored in the file, which is what a migration has left behind.
        final TableInfo _existingTargets = TableInfo.read(_db, "targets");
        if (! _infoTargets.equals(_existingTargets)) {
          // The message prints the expected and the found schema so a mismatch can be traced to a
          // column, key or index.
          return new RoomOpenHelper.ValidationResult(false, "targets(com.amazon.firelauncher.target.data.database.entity.DbTarget).\n"
                  + " Expected:\n" + _infoTargets + "\n"
                  + " Found:\n" + _existingTargets);
        }
        final HashMap<String, TableInfo.Column> _columnsCards = new HashMap<String, TableInfo.Column>(14);
        // Key positions 1, 2 and 3 fix the key order cardId, producerId, targetId, which must
        // match the order used in the CREATE TABLE statements of createAllTables and the
        // migrations.
        _columnsCards.put("cardId", new TableInfo.Column("cardId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("producerId", new TableInfo.Column("producerId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("targetId", new TableInfo.Column("targetId", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("rank", new TableInfo.Column("rank", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("cardType", new TableInfo.Column("cardType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("extras", new TableInfo.Column("extras", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("templates", new TableInfo.Column("templates", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("presentationVersion", new TableInfo.Column("presentationVersion", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("expiry", new TableInfo.Column("expiry", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("invalidationContext", new TableInfo.Column("invalidationContext", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("onDeviceCardId", new TableInfo.Column("onDeviceCardId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("onDeviceProducerId", new TableInfo.Column("onDeviceProducerId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both requiredConnectionStatus and flags are NOT NULL, which is why the migration that
        // added them had to give defaults.
        _columnsCards.put("requiredConnectionStatus", new TableInfo.Column("requiredConnectionStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCards = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the parent table, the action on delete (CASCADE), the action on update
        // (NO ACTION), the child columns and the parent columns.
        _foreignKeysCards.add(new TableInfo.ForeignKey("targets", "CASCADE", "NO ACTION",Arrays.asList("targetId"), Arrays.asList("targetId")));
        final HashSet<TableInfo.Index> _indicesCards = new HashSet<TableInfo.Index>(1);
        // A non-unique ascending index on targetId, matching the one that the migrations recreate
        // after each table rebuild.
        _indicesCards.add(new TableInfo.Index("index_cards_targetId", false, Arrays.asList("targetId"), Arrays.asList("ASC")));
        final TableInfo _infoCards = new TableInfo("cards", _columnsCards, _foreignKeysCards, _indicesCards);
        final TableInfo _existingCards = TableInfo.read(_db, "cards");
        if (! _infoCards.equals(_existingCards)) {
          return new RoomOpenHelper.ValidationResult(false, "cards(com.amazon.firelauncher.target.data.database.entity.DbCloudCard).\n"
                  + " Expected:\n" + _infoCards + "\n"
                  + " Found:\n" + _existingCards);
        }
        final HashMap<String, TableInfo.Column> _columnsSearchCards = new HashMap<String, TableInfo.Column>(9);
        // Positions 1 to 4 give the search card key as targetId, filterSelections, cardId,
        // producerId. The same card under two filter selections is therefore two rows.
        _columnsSearchCards.put("targetId", new TableInfo.Column("targetId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCards.put("filterSelections", new TableInfo.Column("filterSelections", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCards.put("cardId", new TableInfo.Column("cardId", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCards.put("producerId", new TableInfo.Column("producerId", "TEXT", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCards.put("rank", new TableInfo.Column("rank", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCards.put("cardType", new TableInfo.Column("cardType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCards.put("templates", new TableInfo.Column("templates", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCards.put("expiry", new TableInfo.Column("expiry", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCards.put("invalidationContext", new TableInfo.Column("invalidationContext", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchCards = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchCards = new HashSet<TableInfo.Index>(1);
        _indicesSearchCards.add(new TableInfo.Index("index_search_cards_targetId", false, Arrays.asList("targetId"), Arrays.asList("ASC")));
        final TableInfo _infoSearchCards = new TableInfo("search_cards", _columnsSearchCards, _foreignKeysSearchCards, _indicesSearchCards);
        final TableInfo _existingSearchCards = TableInfo.read(_db, "search_cards");
        if (! _infoSearchCards.equals(_existingSearchCards)) {
          return new RoomOpenHelper.ValidationResult(false, "search_cards(com.amazon.firelauncher.target.data.database.DbSearchCard).\n"
                  + " Expected:\n" + _infoSearchCards + "\n"
                  + " Found:\n" + _existingSearchCards);
        }
        // Reached only when all three tables match, which lets the open go ahead.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6060047a8b95d4bab86bf23a72975dba", "1e474406bca53cca7e2f9840a82c8d34");
    // The helper opens the file named in the configuration and routes its lifecycle events to the
    // Room callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps stay empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only writes to these three tables notify observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "targets","cards","search_cards");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since the deletes and the VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Deferring the checks to commit time means the deletes are not bound to any order by the
        // cards to targets key.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // With foreign keys on, deleting targets already cascades to cards, so the next delete
      // catches only rows the cascade missed.
      _db.execSQL("DELETE FROM `targets`");
      _db.execSQL("DELETE FROM `cards`");
      _db.execSQL("DELETE FROM `search_cards`");
      super.setTransactionSuccessful();
    } finally {
      // Commits if setTransactionSuccessful was reached, otherwise rolls back. Either way the
      // steps below still run.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full checkpoint copies the write-ahead log into the main file. The returned cursor is
      // closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it runs only when none is open, for example not when
      // the caller holds one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // TargetDao needs the converters that TargetDao_Impl lists, and Room checks them when it
    // builds the database.
    _typeConvertersMap.put(TargetDao.class, TargetDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    // No auto-migration specs are used. Every upgrade goes through the hand-written migrations.
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  // Double-checked locking: the fast path skips the lock once the DAO exists, and the check under
  // the lock makes sure only one DAO is ever built.
  @Override
  public TargetDao targetDao() {
    if (_targetDao != null) {
      return _targetDao;
    } else {
      synchronized(this) {
        if(_targetDao == null) {
          _targetDao = new TargetDao_Impl(this);
        }
        return _targetDao;
      }
    }
  }
}
