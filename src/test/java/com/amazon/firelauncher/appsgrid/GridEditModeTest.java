/*
 * Checks that edit-mode changes to the AppManager grid are written to the database and come back
 * the same after a restart. The test moves an item, makes a folder by dropping one app on another,
 * moves an app from one folder to another and renames a folder, waiting on awaitSync after each
 * batch. It then resets the singletons, starts a fresh manager that rebuilds the grid from the
 * database, and compares the same labels again.
 */
package com.amazon.firelauncher.appsgrid;


import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.appsgrid.manager.AppManager;
import com.amazon.firelauncher.appsgrid.model.Folder;
import com.amazon.firelauncher.appsgrid.model.GridItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The grid model the AppManager keeps for the Apps page: the edit-mode moves and
 * folder titles, kept across a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class GridEditModeTest {

    private LauncherApp app;

    @Before
    public void setUp() throws Exception {
        AppsGridTestSupport.resetSingletons();
        app = (LauncherApp) RuntimeEnvironment.getApplication();
        AppsGridTestSupport.installApp(app, "com.example.mail", "com.example.mail.Inbox", "Mail");
        AppsGridTestSupport.installApp(app, "com.android.calculator2", "com.android.calculator2.Calculator", "Calculator");
        AppsGridTestSupport.installApp(app, "com.example.books", "com.example.books.Reader", "Books");
        AppsGridTestSupport.installApp(app, "com.android.settings", "com.android.settings.Settings", "Settings");
        AppsGridTestSupport.installApp(app, "com.android.deskclock", "com.android.deskclock.DeskClock", "Clock");
        AppsGridTestSupport.signInAndAwaitSettings(app);
    }

    @After
    public void tearDown() throws Exception {
        AppsGridTestSupport.afterTest();
    }

    @Test
    public void editModeMovesAndFolderTitlesSurviveRestart() throws Exception {
        // Started after the sign-in in setUp, with the five apps already installed.
        AppManager appManager = AppsGridTestSupport.startAppManager(app);
        final Folder main = appManager.getMainFolder();
        // The indexes below assume the starting order Settings, Utilities [Calculator, Clock],
        // Books, Mail.
        final List<GridItem> items = appManager.itemsInMainFolder();
        final GridItem books = items.get(2);
        final GridItem mail = items.get(3);
        final Folder utilities = (Folder) items.get(1);
        // Drag Mail to the front, then drop Books on Mail to make a folder.
        appManager.moveItem(main.uniqueId, 3, 0);
        // After the move the page is Mail, Settings, Utilities, Books, so the new folder takes
        // Mail's place at the front and holds Mail then Books.
        final Folder reading = appManager.makeFolder(main.uniqueId, books, mail, "Reading");
        AppsGridTestSupport.awaitSync(appManager);
        // Move Clock from Utilities to the new folder, and rename it.
        final GridItem clock = utilities.items.get(1);
        appManager.moveToFolder(clock, utilities.uniqueId, reading.uniqueId);
        appManager.setFolderTitle(reading.uniqueId, "Daily");
        // The move and the rename must be stored before the labels are read, and before the
        // restart below reads them back.
        AppsGridTestSupport.awaitSync(appManager);
        // Reading was renamed Daily and gained Clock at its end, leaving only Calculator in
        // Utilities.
        final List<String> expected = Arrays.asList("Daily: [Mail, Books, Clock]", "Settings", "Utilities: [Calculator]");
        assertEquals(expected, AppsGridTestSupport.labels(appManager.itemsInMainFolder()));

        // A restart builds the grid again from the database.
        AppsGridTestSupport.resetSingletons();
        // A new manager after the reset, so everything it shows comes from what the first one
        // stored.
        appManager = AppsGridTestSupport.startAppManager(app);
        assertEquals(expected, AppsGridTestSupport.labels(appManager.itemsInMainFolder()));
    }
}
