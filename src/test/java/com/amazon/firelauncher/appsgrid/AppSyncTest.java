/*
 * Follows one app through install, update and removal. Robolectric's package manager is changed
 * first and the matching package broadcast is sent second, then the test checks three things: the
 * AppManager's main-folder labels, the AppDao rows, and the last appmanager broadcast of each
 * kind. A PackageMonitor with an AppsUpdater attached as its listener is wired as the Apps page
 * does. Each broadcast is followed by sendPackageBroadcast's looper idle and sleep, then by
 * awaitSync, so the update has finished before it is checked. setUp resets singletons, installs
 * Mail and signs in; the AppManager itself is started inside the test.
 */
package com.amazon.firelauncher.appsgrid;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.amazon.firelauncher.appsgrid.db.AppDao;
import com.amazon.firelauncher.appsgrid.db.AppDbOpenHelper;
import com.amazon.firelauncher.appsgrid.manager.AppManager;
import com.amazon.firelauncher.appsgrid.model.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The grid follows package installs, updates and removals, keeps its database in step and
 * tells the others through the APPS_ADDED / UPDATED / REMOVED broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSyncTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset before the application is fetched, so nothing from an earlier
        // test's application reaches this one.
        AppsGridTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        AppsGridTestSupport.installApp(app, "com.example.mail", "com.example.mail.Inbox", "Mail");
        AppsGridTestSupport.signInAndAwaitSettings((com.amazon.firelauncher.LauncherApp) app);
    }

    @org.junit.After
    public void tearDown() throws Exception {
        AppsGridTestSupport.afterTest();
    }

    @Test
    public void packageBroadcastsUpdateGridDatabaseAndNotify() throws Exception {
        final AppManager appManager = AppsGridTestSupport.startAppManager(app);
        // The failure message prints the current main-folder labels.
        assertTrue(String.valueOf(AppsGridTestSupport.mainLabels(appManager)), AppsGridTestSupport.mainLabels(appManager).contains("Mail"));
        // The monitor and updater as the Apps page registers them.
        final PackageMonitor monitor = new PackageMonitor();
        monitor.init(app);
        final AppsUpdater updater = new AppsUpdater(appManager);
        monitor.addListener(updater);

        AppsGridTestSupport.installApp(app, "com.example.maps", "com.example.maps.Map", "Maps");
        // EXTRA_REPLACING set to false marks a fresh install, which is expected to be announced
        // with APPS_ADDED.
        sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.maps", false);
        AppsGridTestSupport.awaitSync(appManager);
        assertTrue(AppsGridTestSupport.mainLabels(appManager).contains("Maps"));
        assertEquals(1, dbApps("com.example.maps").size());
        // The broadcast's map goes from package name to launcher activity name, for example
        // "com.example.maps" to "com.example.maps.Map".
        assertEquals("com.example.maps.Map", lastAppEvent("APPS_ADDED").get("com.example.maps"));

        // An update (new label) comes as a replacing REMOVED then a replacing ADDED.
        AppsGridTestSupport.installApp(app, "com.example.maps", "com.example.maps.Map", "Maps Pro");
        // Only the label changes here, and the replacing pair of broadcasts is expected to produce
        // an APPS_UPDATED broadcast and a database row with the new label.
        sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.maps", true);
        sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.maps", true);
        AppsGridTestSupport.awaitSync(appManager);
        assertTrue(AppsGridTestSupport.mainLabels(appManager).contains("Maps Pro"));
        assertEquals("Maps Pro", dbApps("com.example.maps").get(0).label);
        assertEquals("com.example.maps.Map", lastAppEvent("APPS_UPDATED").get("com.example.maps"));

        // The package leaves the package manager before the non-replacing REMOVED broadcast is
        // sent, so the sync no longer finds it.
        shadowOf(app.getPackageManager()).removePackage("com.example.maps");
        sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.maps", false);
        AppsGridTestSupport.awaitSync(appManager);
        assertFalse(AppsGridTestSupport.mainLabels(appManager).contains("Maps Pro"));
        assertTrue(dbApps("com.example.maps").isEmpty());
        assertEquals("com.example.maps.Map", lastAppEvent("APPS_REMOVED").get("com.example.maps"));
        monitor.removeListener(updater);
    }

    private void sendPackageBroadcast(final String action, final String pkg, final boolean replacing) throws Exception {
        // The intent's data is the package: URI of the package, and EXTRA_REPLACING separates an
        // update from a plain install or removal.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, replacing));
        // Running the main looper delivers the broadcast to the registered receivers.
        shadowOf(Looper.getMainLooper()).idle();
        // The monitor hears on its own thread; give it the time to queue the update.
        Thread.sleep(300);
    }

    private List<App> dbApps(final String pkg) {
        // The rows are looked up by package name and copied into a new list.
        return new ArrayList<>(new AppDao(AppDbOpenHelper.getInstance(app)).findByPackageName(pkg));
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, String> lastAppEvent(final String event) {
        // The loop keeps the last matching broadcast, since later matches overwrite earlier ones;
        // if none matches, the assertion below fails with the event name.
        HashMap<String, String> names = null;
        for (final Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (("com.amazon.firelauncher.appmanager." + event).equals(intent.getAction())) {
                names = (HashMap<String, String>) intent.getSerializableExtra("package_activity_names");
            }
        }
        assertTrue("no " + event + " broadcast", names != null);
        return names;
    }
}
