/*
 * Installs three launchable apps, signs in and starts the AppManager in setUp, so the apps
 * database is filled before any query. The tests then reach both providers through the
 * ContentResolver: the data provider is called by method name with a package name as its argument,
 * and the diagnostics provider is queried by the path segments app, folder and itemlink. The
 * second test checks how the data provider answers an unknown method, an empty package name and an
 * unknown package, and how the diagnostics provider answers an unknown path.
 */
package com.amazon.firelauncher.appsgrid;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.firelauncher.LauncherApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Other apps query the apps database through AppsGridDataProvider and AppDiagInfoProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsGridProvidersTest {
    /**
     * The authority of the data provider, which is called by method name.
     */
    private static final Uri DATA = Uri.parse("content://com.amazon.firelauncher.appsgriddataprovider");
    /**
     * The diagnostics provider; a path segment appended to this URI picks the table to query.
     */
    private static final Uri DIAG = Uri.parse("content://com.amazon.firelauncher.appsgrid.diaginfo");

    private LauncherApp app;

    @Before
    public void setUp() throws Exception {
        AppsGridTestSupport.resetSingletons();
        app = (LauncherApp) RuntimeEnvironment.getApplication();
        AppsGridTestSupport.installApp(app, "com.example.mail", "com.example.mail.Inbox", "Mail");
        AppsGridTestSupport.installApp(app, "com.android.calculator2", "com.android.calculator2.Calculator", "Calculator");
        AppsGridTestSupport.installApp(app, "com.android.deskclock", "com.android.deskclock.DeskClock", "Clock");
        AppsGridTestSupport.signInAndAwaitSettings(app);
        AppsGridTestSupport.startAppManager(app);
    }

    @After
    public void tearDown() throws Exception {
        AppsGridTestSupport.afterTest();
    }

    @Test
    public void providersAnswerQueriesFromTheAppsDatabase() {
        // The package name is the call's argument, and the result Bundle holds its activity names
        // under "ActivityNames".
        final Bundle names = app.getContentResolver().call(DATA, "getActivityNamesForPackage", "com.example.mail", null);
        assertEquals(Collections.singletonList("com.example.mail.Inbox"), names.getStringArrayList("ActivityNames"));

        try (Cursor apps = app.getContentResolver().query(Uri.withAppendedPath(DIAG, "app"), null, null, null, null)) {
            // One row for each of the three apps installed in setUp.
            assertEquals(3, apps.getCount());
        }
        // The main folder and the preset Utilities folder.
        try (Cursor folders = app.getContentResolver().query(Uri.withAppendedPath(DIAG, "folder"), null, null, null, null)) {
            assertEquals(2, folders.getCount());
        }
        try (Cursor links = app.getContentResolver().query(Uri.withAppendedPath(DIAG, "itemlink"), null, null, null, null)) {
            // The link count is checked only as a lower bound.
            assertTrue(links.getCount() >= 3);
        }
    }

    @Test
    public void dataProviderRejectsUnknownMethodsAndMissingPackages() {
        // An unknown method name and an empty package name both return null. An unknown package
        // returns a Bundle with an empty list instead. A query on an unknown path returns a null
        // cursor.
        assertNull(app.getContentResolver().call(DATA, "dropTables", "com.example.mail", null));
        assertNull(app.getContentResolver().call(DATA, "getActivityNamesForPackage", "", null));
        final Bundle none = app.getContentResolver().call(DATA, "getActivityNamesForPackage", "com.example.none", null);
        assertEquals(Collections.emptyList(), none.getStringArrayList("ActivityNames"));
        assertNull(app.getContentResolver().query(Uri.withAppendedPath(DIAG, "secrets"), null, null, null, null));
    }
}
