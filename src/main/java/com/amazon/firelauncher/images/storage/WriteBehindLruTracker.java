/*
 * Keeps each cache key's last access time in an in-memory ArrayMap backed by an SQLite table.
 * startTracking posts load to the scheduler, which copies the stored rows into the map and then
 * releases loadLatch; every other public method waits on that latch first. addEntry and
 * removeEntry write the database at once under the write lock. updateEntryAccessTime only changes
 * the map and marks the key dirty, and the sync runnable later writes all dirty keys in one
 * transaction. The scheduler thread runs load and sync, so the blocking methods belong on other
 * threads.
 */
package com.amazon.firelauncher.images.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Pair;

import com.amazon.firecard.utility.ArraySet;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RebuildingDatabaseOpenHelper;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A threadsafe LRU tracker that avoids writing to disk (via SQL) in every
 * {@link LruTracker#updateEntryAccessTime} call, but instead persists the
 * changed access times in one batch, syncDelay ms after the first unsynced
 * change.
 */
public class WriteBehindLruTracker implements LruTracker {

    private static final String TAG = FireLog.getTag(WriteBehindLruTracker.class);
    /**
     * Counted down once by load, after success or a handled failure. Until then every public
     * method except startTracking blocks.
     */
    private final CountDownLatch loadLatch = new CountDownLatch(1);
    /**
     * Fair mode grants the lock roughly in arrival order, so a stream of readers cannot starve the
     * sync or update writers.
     */
    private final ReadWriteLock cacheLock = new ReentrantReadWriteLock(true /*fair*/);
    /**
     * Keys whose in-memory time is newer than their database row; sync drains this set.
     */
    private final ArraySet<String> dirty = new ArraySet<>();
    /**
     * Key to last access time in milliseconds; containsEntry and getOrderedEntries read only this
     * map.
     */
    private final ArrayMap<String, Long> cache = new ArrayMap<>();
    /**
     * Reused buffer for one sync's key/time pairs. Only the sync runnable touches it, on the
     * scheduler thread.
     */
    private final ArrayList<Pair<String, Long>> tmpSyncList = new ArrayList<>();
    private final Handler scheduler;
    private final long syncDelay;
    private final LruDbHelper dbHelper;
    private final Clock clock;

    /**
     * The package-private constructor takes the database helper and clock as arguments. The public
     * one builds the real LruDbHelper and SystemClock.
     */
    WriteBehindLruTracker(final Handler scheduler, final long syncDelay, final LruDbHelper dbHelper,
            final Clock clock) {
        this.dbHelper = dbHelper;
        this.scheduler = scheduler;
        this.syncDelay = syncDelay;
        this.clock = clock;
    }

    public WriteBehindLruTracker(final Context context, final Handler scheduler, final long syncDelay,
                final DbCreateCallback dbCreateCallback) {
        this(
                scheduler,
                syncDelay,
                new LruDbHelper(context, dbCreateCallback),
                new SystemClock());
    }

    /**
     * The synchronous method calls are synchronized via {@link #cacheLock}. Those methods
     * will be blocked if called from the scheduler thread. This is prevented by asserting that
     * these methods aren't called from the scheduler.
     *
     * @param calledMethod
     *               the calledMethod.
     */
    private void assertNotScheduler(String calledMethod) {
        // A matching Looper means the call came from the scheduler thread. There, waiting on
        // loadLatch before load has run would never return, because load is queued behind the
        // current task on that same thread.
        if (scheduler.getLooper() == Looper.myLooper()) {
            RuntimeUtils.wtfOrDie(TAG, "Cannot call " + calledMethod
                    + " from scheduler. This could lead to deadlock.");
        }
    }

    @Override
    public void startTracking() {
        // Load runs later on the scheduler thread. Callers waiting on loadLatch proceed once it
        // finishes.
        scheduler.post(load);
    }

    @Override
    public boolean containsEntry(final String key) {
        if (RuntimeUtils.isDebuggable()) {
            assertNotScheduler("containsEntry");
        }
        try {
            loadLatch.await();
            cacheLock.readLock().lock();
            try {
                return cache.containsKey(key);
            } finally {
                cacheLock.readLock().unlock();
            }
        } catch (InterruptedException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Interrupted waiting for load", e);
            }
        }
        // An interrupt while waiting for load is logged and reported as not tracked.
        return false;
    }

    @Override
    public List<String> getOrderedEntries() {
        if (RuntimeUtils.isDebuggable()) {
            assertNotScheduler("getOrderedEntries");
        }
        try {
            loadLatch.await();
            cacheLock.readLock().lock();
            try {
                return getOrderedEntriesLocked();
            } finally {
                cacheLock.readLock().unlock();
            }
        } catch (InterruptedException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Interrupted waiting for load", e);
            }
            // An interrupted wait yields an empty list, the same result as a tracker with no
            // entries.
            return Collections.emptyList();
        }
    }

    /**
     * Copies each map entry into a pair, sorts by timestamp ascending and returns the keys oldest
     * first; {a=30, b=10, c=20} gives [b, c, a]. The caller must hold at least the read lock.
     * Collections.sort is stable, so keys with equal times keep their ArrayMap index order.
     */
    private List<String> getOrderedEntriesLocked() {
        final int csize = cache.size();

        List<Pair<String, Long>> sortedList = new ArrayList<>(csize);
        for (int i = 0; i < csize; i++) {
            final String key = cache.keyAt(i);
            sortedList.add(Pair.create(key, cache.get(key)));
        }
        Collections.sort(sortedList, new Comparator<Pair<String, Long>>() {
            @Override
            public int compare(Pair<String, Long> lhs, Pair<String, Long> rhs) {
                return Long.compare(lhs.second /*timestamp*/, rhs.second);
            }
        });

        // Since the Long timestamps are no longer needed, extract the keys from
        // the pairs and return it as the actual list. We can't just cast it
        // because List<Foo> is not assignable from List<Bar> even if Foo is a
        // subtype of Bar.
        final List<String> keys = new ArrayList<>(sortedList.size());
        for (Pair<String, Long> pair : sortedList) {
            keys.add(pair.first /*key*/);
        }

        return keys;
    }

    @Override
    public void addEntry(final String key) {
        if (RuntimeUtils.isDebuggable()) {
            assertNotScheduler("addEntries");
        }
        try {
            loadLatch.await();
            cacheLock.writeLock().lock();
            try {
                final long now = clock.currentTimeMillis();
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                // The map is updated before the database write, so the entry stays tracked in
                // memory even if the insert below fails.
                cache.put(key, now);
                if (!db.isOpen()) {
                    Log.wtf(TAG, "Db has closed before adding entry");
                }
                // Written straight through rather than marked dirty, so the row exists as soon as
                // addEntry returns without an exception.
                dbHelper.insertOrUpdate(db, key, now);
            } catch (SQLiteDiskIOException | SQLiteFullException e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Exception (disk full?) while adding entry", e);
                }
            } catch (Exception e) {
                // Exceptions other than disk-full or disk I/O errors go to
                // handleDbRebuildWorthyException first. wtfOrDie is called only when that returns
                // false.
                if (!dbHelper.handleDbRebuildWorthyException(e)) {
                    RuntimeUtils.wtfOrDie(TAG, "Exception while adding entry.", e);
                }
            } finally {
                cacheLock.writeLock().unlock();
            }
        } catch (InterruptedException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Interrupted waiting for load", e);
            }
        }
    }

    @Override
    public void updateEntryAccessTime(final String key) {
        if (RuntimeUtils.isDebuggable()) {
            assertNotScheduler("updateEntryAccessTime");
        }
        try {
            loadLatch.await();
        } catch (InterruptedException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Interrupted waiting for load", e);
            }
            return;
        }
        cacheLock.writeLock().lock();
        try {
            // Adding a key that is already in the set leaves its size unchanged.
            dirty.add(key);
            cache.put(key, clock.currentTimeMillis());
            // A sync is posted when the set holds one key after the add, which means it was empty
            // before this update. With updates for A and then B, only A's call posts, and that
            // same sync writes B.
            if (dirty.size() == 1) {
                scheduler.postDelayed(sync, syncDelay);
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Sync scheduled " + syncDelay + " ms from now.");
                }
            }
        } finally {
            cacheLock.writeLock().unlock();
        }
    }

    @Override
    public void removeEntry(final String key) {
        if (RuntimeUtils.isDebuggable()) {
            assertNotScheduler("removeEntry");
        }
        try {
            loadLatch.await();
            cacheLock.writeLock().lock();
            try {
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Dropping the key from dirty keeps a pending sync from writing the row back after
                // the delete below.
                dirty.remove(key);
                cache.remove(key);
                if (!db.isOpen()) {
                    Log.wtf(TAG, "Db has closed before removing entry");
                }
                dbHelper.delete(db, key);
            } catch (SQLiteDiskIOException | SQLiteFullException e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Exception (disk full?) while removing entry.", e);
                }
            } catch (Exception e) {
                if (!dbHelper.handleDbRebuildWorthyException(e)) {
                    RuntimeUtils.wtfOrDie(TAG, "Exception while removing entry.", e);
                }
            } finally {
                cacheLock.writeLock().unlock();
            }
        } catch (InterruptedException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Interrupted waiting for load", e);
            }
        }
    }

    private final Runnable load = new Runnable() {

        @Override
        public void run() {
            try {
                // This runs on the scheduler before any caller gets past loadLatch, so the map is
                // filled without taking cacheLock. countDown then makes these writes visible to
                // the threads returning from await.
                for (final Pair<String, Long> entry : dbHelper.queryAll()) {
                    cache.put(entry.first /*key*/, entry.second /*timestamp*/);
                }
            } catch (SQLiteDiskIOException | SQLiteFullException e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Failed to load LRU values", e);
                }
            } catch (Exception e) {
                if (!dbHelper.handleDbRebuildWorthyException(e)) {
                    RuntimeUtils.wtfOrDie(TAG, "Failed to load LRU values", e);
                }
            }
            // Reached after success or a logged failure, so a failed load still releases waiting
            // callers. The map may then be empty or only partly filled.
            loadLatch.countDown();
        }
    };

    private final Runnable sync = new Runnable() {
        @Override
        public void run() {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Performing sync.");
            }
            // The dirty keys are copied under the write lock, and the database is written under the
            // read lock only, so readers are not blocked by disk I/O. Changes made after the write
            // start a new dirty set and post a new sync.
            tmpSyncList.clear();
            cacheLock.writeLock().lock();
            try {
                for (int i = 0; i < dirty.size(); i++) {
                    String key = dirty.valueAt(i);
                    // Every dirty key is also in cache, because updateEntryAccessTime adds to both
                    // and removeEntry removes from both. So the timestamp here is not null.
                    Long timestamp = cache.get(key);
                    tmpSyncList.add(Pair.create(key, timestamp));
                }
                dirty.clear();
                // Taking the read lock before releasing the write lock downgrades it, which
                // ReentrantReadWriteLock allows. No writer can run between copying the dirty keys
                // and finishing the database write.
                cacheLock.readLock().lock();
            } finally {
                cacheLock.writeLock().unlock();
            }

            try {
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                if (!db.isOpen()) {
                    Log.wtf(TAG, "Db has closed before syncing");
                }
                // One transaction covers the batch: either every copied pair is stored, or none is
                // when an exception skips setTransactionSuccessful.
                db.beginTransaction();
                try {
                    for (int i = 0; i < tmpSyncList.size(); i++) {
                        Pair<String, Long> pair = tmpSyncList.get(i);
                        dbHelper.insertOrUpdate(db, pair.first /*key*/, pair.second /*timestamp*/);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } catch (SQLiteDiskIOException | SQLiteFullException e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Exception (disk full?) while syncing", e);
                }
            } catch (Exception e) {
                if (!dbHelper.handleDbRebuildWorthyException(e)) {
                    // Unlike the public methods, an unhandled failure here goes to Log.wtf rather
                    // than wtfOrDie.
                    Log.wtf(TAG, "Exception while syncing.", e);
                }
            } finally {
                // Releases the read lock taken in the downgrade above, on every path out of the
                // write.
                cacheLock.readLock().unlock();
            }
        }
    };

    /**
     * Time source for access stamps, taken by the package-private constructor. SystemClock reads
     * System.currentTimeMillis.
     */
    interface Clock {

        long currentTimeMillis();
    }

    private static final class SystemClock implements Clock {

        @Override
        public long currentTimeMillis() {
            return System.currentTimeMillis();
        }
    }

    /**
     * Owns the lru table, one row per key with its last access time in milliseconds.
     * insertOrUpdate and delete are reached only under cacheLock: sync holds the read lock, and
     * addEntry and removeEntry hold the write lock. So the cached statements are not used by two
     * threads at once.
     */
    static class LruDbHelper extends RebuildingDatabaseOpenHelper {

        public static final String LRU_TABLE_NAME = "lru";

        private static final String KEY_COLUMN_NAME = "key";
        private static final String LAST_ACCESS_COLUMN_NAME = "last_access";

        /**
         * key is UNIQUE, so the INSERT OR REPLACE below acts as an upsert: inserting an existing
         * key replaces that row's time.
         */
        private static final String CREATE_LRU = String.format(
                "CREATE TABLE IF NOT EXISTS %s(%s TEXT UNIQUE NOT NULL,%s INTEGER);",
                LRU_TABLE_NAME,
                KEY_COLUMN_NAME,
                LAST_ACCESS_COLUMN_NAME);

        private static final String DROP_LRU = String.format(
                "DROP TABLE IF EXISTS %s",
                LRU_TABLE_NAME);

        private static final String INSERT_LRU = String.format(
                "INSERT OR REPLACE INTO %s (%s,%s) VALUES (?,?)",
                LRU_TABLE_NAME,
                KEY_COLUMN_NAME,
                LAST_ACCESS_COLUMN_NAME);

        private static final String DELETE_LRU = String.format(
                "DELETE FROM %s WHERE %s=?",
                LRU_TABLE_NAME,
                KEY_COLUMN_NAME);

        private static final String QUERY_ENTRIES_ACCESS = String.format(
                "SELECT %s,%s FROM %s ORDER BY %s ASC",
                KEY_COLUMN_NAME,
                LAST_ACCESS_COLUMN_NAME,
                LRU_TABLE_NAME,
                LAST_ACCESS_COLUMN_NAME);

        private final DbCreateCallback createCallback;

        private SQLiteStatement insertStatement;
        private SQLiteDatabase insertStatementDb;
        private SQLiteStatement deleteStatement;
        private SQLiteDatabase deleteStatementDb;

        LruDbHelper(final Context context, final DbCreateCallback createCallback) {
            // Database file lru_tracker.db at schema version 1; a stored file at any other version
            // goes through onVersionChange.
            super(context, "lru_tracker.db", null, 1);
            this.createCallback = createCallback;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_LRU);
            if (createCallback != null) {
                // Runs only when the table is created for a new database, not on later opens.
                createCallback.onDbCreated();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onVersionChange(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onVersionChange(db);
        }

        /**
         * Dropping and recreating the table discards every stored access time. Exceptions that
         * handleDbRebuildWorthyException does not handle are rethrown.
         */
        private void onVersionChange(SQLiteDatabase db) {
            try {
                db.execSQL(DROP_LRU);
                db.execSQL(CREATE_LRU);
            } catch (Exception e) {
                if (!handleDbRebuildWorthyException(e)) {
                    throw e;
                }
            }
        }

        void insertOrUpdate(final SQLiteDatabase db, String key, long timestamp) {
            // The statement is compiled against the database passed and reused while that database
            // stays the same.
            if (insertStatement == null || insertStatementDb != db) {
                // The statement compiled for the previous database object is closed before
                // compiling against the new one.
                if (insertStatement != null) {
                    insertStatement.close();
                }
                insertStatement = db.compileStatement(INSERT_LRU);
                insertStatementDb = db;
            }
            insertStatement.clearBindings();
            insertStatement.bindString(1, key);
            insertStatement.bindLong(2, timestamp);
            insertStatement.executeInsert();
        }

        void delete(final SQLiteDatabase db, String key) {
            if (deleteStatement == null || deleteStatementDb != db) {
                if (deleteStatement != null) {
                    deleteStatement.close();
                }
                deleteStatement = db.compileStatement(DELETE_LRU);
                deleteStatementDb = db;
            }
            deleteStatement.clearBindings();
            deleteStatement.bindString(1, key);
            // Deleting a key that has no row changes nothing and raises no error.
            deleteStatement.executeUpdateDelete();
        }

        List<Pair<String, Long>> queryAll() {
            // try-with-resources closes the cursor on every return. Rows arrive ordered by
            // last_access ascending.
            try (final Cursor cursor = this.getReadableDatabase().rawQuery(QUERY_ENTRIES_ACCESS, null)) {
                if (cursor == null || cursor.getCount() == 0) {
                    return Collections.emptyList();
                }

                final List<Pair<String, Long>> entries = new ArrayList<>(cursor.getCount());
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    entries.add(Pair.create(
                            cursor.getString(0),
                            cursor.getLong(1)));
                }
                return entries;
            }
        }
    }
}
