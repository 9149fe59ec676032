/*
 * Three tests over LauncherRoomDatabase. The first inserts targets and cards through TargetDao
 * into an in-memory Room database and checks lookups, refresh candidates and deletes, including
 * the cascade from target to cards. The second writes a version-7 file with raw SQLite under the
 * database name, then opens it through getDatabase and expects version 8 with its row kept. The
 * third runs the 5-to-6 migration directly on a raw in-memory database through a proxy that
 * refuses RENAME COLUMN while SDK_INT reads as API 29.
 */
package com.amazon.firelauncher.target.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;

import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.amazon.firelauncher.target.data.database.entity.DbCloudCard;
import com.amazon.firelauncher.target.data.database.entity.DbTarget;
import com.amazon.firelauncher.target.data.repository.entity.RefreshCandidate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The cloud target store: the DAO, the entities, the migrations and the generated classes make
 * one database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LauncherRoomDatabaseTest {

    /**
     * Every target has refresh id "refresh-1" and a zero count; only the id and the nullable
     * expiry vary.
     */
    private static DbTarget target(final String targetId, final Long expiry) {
        return new DbTarget(targetId, expiry, null, null, null, null, "refresh-1", 0);
    }

    /**
     * Every card comes from producer "producer", has type "CARD", "Online" and flags 0; only id,
     * target, rank and the nullable expiry vary.
     */
    private static DbCloudCard card(final String cardId, final String targetId, final long rank, final Long expiry) {
        return new DbCloudCard(cardId, "producer", targetId, rank, "CARD", null, null, null, expiry,
                null, null, null, "Online", 0);
    }

    @Test
    public void storesTargetsAndCardsAndDeletesThem() {
        final Context context = RuntimeEnvironment.getApplication();
        // The in-memory database leaves no file behind, and allowMainThreadQueries lets the DAO
        // run on the test thread.
        final LauncherRoomDatabase db = Room.inMemoryDatabaseBuilder(context, LauncherRoomDatabase.class)
                .allowMainThreadQueries()
                .build();
        try {
            final TargetDao dao = db.targetDao();
            // FOR_YOU_ALL (expiry 100) gets card a (rank 1, expiry 50) and card b (rank 2, no
            // expiry); FOR_YOU_GAMES (no expiry) gets card c (expiry 70).
            dao.insertTargetsAndCards(
                    Arrays.asList(target("FOR_YOU_ALL", 100L), target("FOR_YOU_GAMES", null)),
                    Arrays.asList(card("a", "FOR_YOU_ALL", 1, 50L), card("b", "FOR_YOU_ALL", 2, null),
                            card("c", "FOR_YOU_GAMES", 1, 70L)));

            // MISSING was never inserted, so only the stored id comes back.
            assertEquals(Collections.singletonList("FOR_YOU_ALL"),
                    dao.getAvailableTargets(Arrays.asList("FOR_YOU_ALL", "MISSING")));
            final List<RefreshCandidate.Target> targets =
                    dao.getTargetRefreshCandidates(Collections.singletonList("FOR_YOU_ALL"));
            // The candidate is compared to a freshly built one, so the list equality depends on
            // Target comparing by value.
            assertEquals(Collections.singletonList(
                    new RefreshCandidate.Target("FOR_YOU_ALL", 100L, null, 0)), targets);
            // Only cards with an expiry or an invalidation context are refresh candidates.
            assertEquals(Collections.singletonList(
                    new RefreshCandidate.Card("a", "producer", "FOR_YOU_ALL", 50L, null)),
                    dao.getCardRefreshCandidatesInTargets(Collections.singletonList("FOR_YOU_ALL")));

            // deleteCard takes card id, producer id, target id in that order.
            dao.deleteCard("a", "producer", "FOR_YOU_ALL");
            // Card b is still stored but has no expiry, so with a deleted no candidate is left.
            assertTrue(dao.getCardRefreshCandidatesInTargets(Collections.singletonList("FOR_YOU_ALL")).isEmpty());

            // Deleting a target removes its cards with it.
            dao.deleteTargets(Collections.singletonList("FOR_YOU_GAMES"));
            // Card c had an expiry, so its absence shows it was deleted along with its target.
            assertTrue(dao.getCardRefreshCandidatesInTargets(Collections.singletonList("FOR_YOU_GAMES")).isEmpty());
            assertTrue(dao.getAvailableTargets(Collections.singletonList("FOR_YOU_GAMES")).isEmpty());
        } finally {
            // Closing in finally releases the database even when an assertion fails.
            db.close();
        }
    }

    @Test
    public void migratesVersion7DatabaseAndKeepsItsRows() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // getDatabase must open this same file, or the row checked below could not be found.
        final SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("launcher_room-db"), null);
        // The version-7 targets table already has filterCategories.
        old.execSQL("CREATE TABLE `targets` (`targetId` TEXT NOT NULL, `expiry` INTEGER, `invalidationContext` TEXT, `displayProperties` TEXT, `refreshId` TEXT, `retryCount` INTEGER NOT NULL DEFAULT 0, `filterCategories` TEXT, PRIMARY KEY(`targetId`))");
        // The version-7 cards table has the templates column and cascades deletes from targets.
        old.execSQL("CREATE TABLE `cards` (`cardId` TEXT NOT NULL, `producerId` TEXT NOT NULL, `targetId` TEXT NOT NULL, `rank` INTEGER NOT NULL, `cardType` TEXT NOT NULL, `extras` TEXT, `templates` TEXT, `presentationVersion` INTEGER, `expiry` INTEGER, `invalidationContext` TEXT, `onDeviceCardId` TEXT, `onDeviceProducerId` TEXT, `requiredConnectionStatus` TEXT NOT NULL DEFAULT 'Online', `flags` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`cardId`, `producerId`, `targetId`), FOREIGN KEY(`targetId`) REFERENCES `targets`(`targetId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        old.execSQL("CREATE INDEX `index_cards_targetId` ON `cards` (`targetId`)");
        // A single target row with no cards is enough to show rows survive the migration.
        old.execSQL("INSERT INTO targets(targetId, expiry) VALUES('FOR_YOU_ALL', 100)");
        // The user version tells Room to migrate from 7 rather than create the schema.
        old.setVersion(7);
        old.close();

        final LauncherRoomDatabase db = LauncherRoomDatabase.getDatabase(context);
        // A single worker runs both queries, away from the main thread.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // Room refuses the main thread for this database, so it is opened on another one.
            // Opening validates the migrated schema against the entities; a mismatch would throw.
            final List<String> available = executor.submit(
                    () -> db.targetDao().getAvailableTargets(Collections.singletonList("FOR_YOU_ALL"))).get();
            assertEquals(Collections.singletonList("FOR_YOU_ALL"), available);
            // A reported version of 8 shows the migration ran to the current schema.
            assertEquals(8, (int) executor.submit(
                    () -> db.getOpenHelper().getReadableDatabase().getVersion()).get());
        } finally {
            executor.shutdown();
            // The executor is shut down before the database is closed, whether or not the checks
            // passed.
            db.close();
        }
    }

    @Test
    public void migratesVersion5CardsOnApi29AndKeepsTheirValues() {
        // The null factory gives a plain in-memory database that the proxy below writes through.
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        // The version-5 targets table has no filterCategories column.
        db.execSQL("CREATE TABLE `targets` (`targetId` TEXT NOT NULL, `expiry` INTEGER, `invalidationContext` TEXT, `displayProperties` TEXT, `refreshId` TEXT, `retryCount` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`targetId`))");
        // Version-5 cards keep their template data in presentationData, not templates.
        db.execSQL("CREATE TABLE `cards` (`cardId` TEXT NOT NULL, `producerId` TEXT NOT NULL, `targetId` TEXT NOT NULL, `rank` INTEGER NOT NULL, `cardType` TEXT NOT NULL, `extras` TEXT, `presentationData` TEXT, `presentationVersion` INTEGER, `expiry` INTEGER, `invalidationContext` TEXT, `onDeviceCardId` TEXT, `onDeviceProducerId` TEXT, `requiredConnectionStatus` TEXT NOT NULL DEFAULT 'Online', `flags` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`cardId`, `producerId`, `targetId`), FOREIGN KEY(`targetId`) REFERENCES `targets`(`targetId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("INSERT INTO targets(targetId) VALUES('FOR_YOU_ALL')");
        // Non-default values ('[]', Offline, flags 1) let the check below tell a carried-over row
        // from defaults.
        db.execSQL("INSERT INTO cards(cardId, producerId, targetId, rank, cardType, presentationData, requiredConnectionStatus, flags) VALUES('a', 'producer', 'FOR_YOU_ALL', 1, 'CARD', '[]', 'Offline', 1)");
        // API 29 ships SQLite 3.22, which has no RENAME COLUMN; this host's SQLite has it, so the
        // statement is refused here as it is there.
        final SupportSQLiteDatabase api29 = (SupportSQLiteDatabase) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SupportSQLiteDatabase.class}, (proxy, method, args) -> {
                    // Every call on the proxy is treated as execSQL of its first argument, so the
                    // migration may use only calls whose first argument is the SQL text.
                    if (((String) args[0]).contains("RENAME COLUMN")) {
                        throw new SQLiteException("near \"COLUMN\": syntax error");
                    }
                    db.execSQL((String) args[0]);
                    return null;
                });
        // The real level is saved so the finally block can put it back for later tests.
        final int sdk = Build.VERSION.SDK_INT;
        // The migration reads Build.VERSION.SDK_INT, which now reads Q (29).
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            LauncherRoomDatabaseKt.getMigrateVersion5to6().migrate(api29);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        // templates holding '[]' shows the old presentationData value was carried into the new
        // column.
        try (Cursor card = db.rawQuery("SELECT templates, requiredConnectionStatus, flags FROM cards", null)) {
            assertTrue(card.moveToFirst());
            assertEquals("[]", card.getString(0));
            assertEquals("Offline", card.getString(1));
            assertEquals(1, card.getInt(2));
        } finally {
            db.close();
        }
    }
}
