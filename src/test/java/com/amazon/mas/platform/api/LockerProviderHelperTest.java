/*
 * Tests LockerProviderHelper against a fake locker: an in-memory SQLite provider registered under
 * the locker authority, whose tables are named by the URI's last path segment. setUp fills it with
 * two entitlements for USER, one available and one archived. It also adds app rows for both, plus
 * origins and icons for the available one. Each test then calls the helper with the application
 * context and checks what comes back. Rows go straight into the provider's database, so setUp
 * never uses the fake's insert.
 */
package com.amazon.mas.platform.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.amazon.mas.platform.api.data.AppObject;
import com.amazon.mas.platform.api.data.ContentType;
import com.amazon.mas.platform.api.data.Origin;
import com.amazon.mas.platform.api.data.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/**
 * A plain Application stands in, so the manifest's own application class isn't created for these
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockerProviderHelperTest {
    /**
     * Directed id of the entitlements; the second test shows that entitlements stored under
     * another id are not read.
     */
    private static final String USER = "amzn1.account.USER";

    /** The app store's locker: one table per path, queried with the caller's SQL and arguments. */
    public static final class LockerProvider extends ContentProvider {
        /**
         * Package-private so the test can write rows directly; create(null) makes an in-memory
         * database, and setUp builds a new provider for each test, so no rows carry over.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The tables hold only the columns the test fills; a query naming any other column
            // fails in SQLite.
            db.execSQL("CREATE TABLE entitlements (asin TEXT, package_name TEXT, last_access_date INTEGER,"
                    + " state TEXT, directed_id TEXT)");
            db.execSQL("CREATE TABLE apps (asin TEXT, app_name TEXT, content_type TEXT, is_installed INTEGER,"
                    + " is_compatible INTEGER, installed_version INTEGER, latest_version INTEGER, package_name TEXT)");
            db.execSQL("CREATE TABLE origins (asin TEXT, origin_id TEXT, origin_type TEXT)");
            db.execSQL("CREATE TABLE app_icons (asin TEXT, preview_icon TEXT, thumbnail_icon TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The caller's projection, selection, arguments and sort order pass through unchanged;
            // a last segment with no matching table makes SQLite throw.
            return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            // No MIME types are given.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is dropped and the URI comes back unchanged, even when the insert
            // fails.
            db.insert(uri.getLastPathSegment(), null, values);
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private LockerProvider locker;

    @Before
    public void setUp() {
        // Creates the provider, calls its onCreate and registers it under this authority, which
        // must be the one the helper queries.
        locker = Robolectric.setupContentProvider(LockerProvider.class, "com.amazon.venezia.locker-com.amazon.venezia");
        // B0OLD is archived, so only B0GAME can come back as a readable entitlement.
        entitlement("B0GAME", "com.example.game", "AVAILABLE", USER);
        entitlement("B0OLD", "com.example.old", "ARCHIVED", USER);
        app("B0GAME", "Space Game", "game", "com.example.game");
        app("B0OLD", "Old Reader", "periodical", "com.example.old");
        // Two origins for B0GAME, of types Order and SharedFromUser, which the first test expects
        // under Origin.OWNED and Origin.SHARED.
        origin("B0GAME", "order-1", "Order");
        origin("B0GAME", "share-7", "SharedFromUser");
        // Only B0GAME has icons; its row is written inline.
        ContentValues icon = new ContentValues();
        icon.put("asin", "B0GAME");
        icon.put("preview_icon", "/icons/game-preview.png");
        icon.put("thumbnail_icon", "/icons/game-thumb.png");
        locker.db.insert("app_icons", null, icon);
    }

    @Test
    public void readsAnEntitlementWithItsAppOriginsAndIcons() {
        AppObject app = LockerProviderHelper.getAppDetail(RuntimeEnvironment.getApplication(), USER, "B0GAME");

        assertNotNull(app);
        assertEquals("Space Game", app.getTitle());
        assertEquals("com.example.game", app.getPackageName());
        // "game" in content_type comes back as ContentType.GAME.
        assertEquals(ContentType.GAME, app.getContentType());
        assertEquals(State.AVAILABLE, app.getState());
        // The latest version of 3 and the installed flag of 1 come from app(); the installed
        // version of 2 is not checked.
        assertEquals(3L, app.getLatestVersion());
        assertTrue(app.isInstalled());
        assertEquals("order-1", app.getOrigin().get(Origin.OWNED));
        assertEquals("share-7", app.getOrigin().get(Origin.SHARED));
        // The helper returns the thumbnail path, not the preview path.
        assertEquals("/icons/game-thumb.png", app.getAppThumbnailIconLoc());
    }

    @Test
    public void archivedOrOtherUsersEntitlementsAreNotRead() {
        // The archived entitlement gives null even though its app row exists.
        assertNull(LockerProviderHelper.getAppDetail(RuntimeEnvironment.getApplication(), USER, "B0OLD"));
        // The same ASIN under another directed id also gives null.
        assertNull(LockerProviderHelper.getAppDetail(RuntimeEnvironment.getApplication(),
                "amzn1.account.OTHER", "B0GAME"));
    }

    @Test
    public void findsTheAsinOfAPackage() {
        assertEquals(Collections.singletonList("B0GAME"), LockerProviderHelper.getAsinForThePackageName(
                RuntimeEnvironment.getApplication(), "com.example.game"));
        // A package with no entitlement gives an empty list, not null.
        assertEquals(Arrays.asList(), LockerProviderHelper.getAsinForThePackageName(
                RuntimeEnvironment.getApplication(), "com.example.none"));
    }

    private void entitlement(String asin, String packageName, String state, String user) {
        ContentValues values = new ContentValues();
        values.put("asin", asin);
        values.put("package_name", packageName);
        // Every entitlement gets the same last access time, 1000.
        values.put("last_access_date", 1000L);
        values.put("state", state);
        values.put("directed_id", user);
        locker.db.insert("entitlements", null, values);
    }

    private void app(String asin, String name, String contentType, String packageName) {
        ContentValues values = new ContentValues();
        values.put("asin", asin);
        values.put("app_name", name);
        values.put("content_type", contentType);
        // Every app is marked installed and compatible, at version 2 of 3.
        values.put("is_installed", 1);
        values.put("is_compatible", 1);
        values.put("installed_version", 2L);
        values.put("latest_version", 3L);
        values.put("package_name", packageName);
        locker.db.insert("apps", null, values);
    }

    private void origin(String asin, String id, String type) {
        ContentValues values = new ContentValues();
        values.put("asin", asin);
        values.put("origin_id", id);
        values.put("origin_type", type);
        locker.db.insert("origins", null, values);
    }
}
