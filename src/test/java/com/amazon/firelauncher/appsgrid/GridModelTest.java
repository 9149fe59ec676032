/*
 * Tests of the order in which the AppManager lays out the Apps page, and of the fixed-order
 * comparator behind it. The first test installs five apps, pins a shortcut for Mail and starts the
 * manager, then checks the whole page as labels, with each folder's contents shown in brackets.
 * The second test sorts two App objects directly with a FixedAppComparator and needs no manager.
 */
package com.amazon.firelauncher.appsgrid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;

import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.appsgrid.manager.AppManager;
import com.amazon.firelauncher.appsgrid.model.App;
import com.amazon.firelauncher.appsgrid.model.Folder;
import com.amazon.firelauncher.testing.ShadowPinningLauncherApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The grid model the AppManager keeps for the Apps page: what the page holds and in which
 * order.
 */
@RunWith(RobolectricTestRunner.class)
public class GridModelTest {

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
    public void pageShowsAppsShortcutsAndPresetFolderInTheCodesOrder() throws Exception {
        // A context for Mail's package, so the shortcut built from it belongs to Mail.
        final Context mail = app.createPackageContext("com.example.mail", 0);
        ShadowPinningLauncherApps.addPinnedShortcut(new ShortcutInfo.Builder(mail, "compose")
                .setShortLabel("Compose").setIntent(new Intent(Intent.ACTION_VIEW)).build());
        // Started after the shortcut is pinned, so the shortcut is there when the grid is first
        // built.
        final AppManager appManager = AppsGridTestSupport.startAppManager(app);
        // System apps first in the system order, then the preset Utilities folder, then the rest.
        assertEquals(Arrays.asList("Settings", "Utilities: [Calculator, Clock]", "Books", "Mail", "Compose"),
                AppsGridTestSupport.labels(appManager.itemsInMainFolder()));
    }

    @Test
    public void appOfPackageAfterOneListedThriceSortsByThatPackagesPlace() {
        // Each entry is a package and an activity joined by a dash; their listed order is the sort
        // order.
        final AppManager.AppComparator order = new AppManager.FixedAppComparator(Arrays.asList(
                "com.android.settings-com.android.settings.Settings",
                "com.android.settings-com.android.settings.Wifi",
                "com.android.settings-com.android.settings.Display",
                "com.example.mail-com.example.mail.Inbox"));
        // Display is listed third.
        final App display = new App("com.android.settings", "com.android.settings.Display");
        display.label = "Display";
        // Archive is not listed, but its package appears fourth, after the three settings entries.
        final App archive = new App("com.example.mail", "com.example.mail.Archive");
        archive.label = "Archive";
        // Archive is put first, so the assertion passes only if the sort swaps the two.
        final List<App> apps = Arrays.asList(archive, display);
        Collections.sort(apps, order);
        // Archive takes its package's place after the three settings entries, not a tie with Display.
        assertEquals(Arrays.asList(display, archive), apps);
    }
}
