/*
 * Robolectric tests for the ways a badge count reaches the AppManager model and the apps database:
 * from the notification listener, from other apps through BadgingProvider, and the clearing when
 * the listener is unbound. Before each test, setUp resets the shared singletons, installs Mail and
 * Chat, signs in and only then starts the AppManager that every test reads from. Each test makes
 * its change, calls awaitSync so the manager's queued work lands, and then reads the badge through
 * badge(), which idles the main looper first, or through dbBadge() for the stored row.
 */
package com.amazon.firelauncher.appsgrid;

import android.app.Notification;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.amazon.firecard.template.ActivityCountBadge;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.appsgrid.db.AppDao;
import com.amazon.firelauncher.appsgrid.db.AppDbOpenHelper;
import com.amazon.firelauncher.appsgrid.manager.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Badge counts reach the apps from the notification listener and from other apps through
 * BadgingProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class BadgesTest {
    /**
     * The provider's address in these tests; an update on it carries the package_name,
     * activity_name and badge_count columns.
     */
    private static final Uri BADGING = Uri.parse("content://com.amazon.firelauncher.appsgrid.badging");

    private LauncherApp app;
    private AppManager appManager;

    @Before
    public void setUp() throws Exception {
        // Badging is on for builds above the threshold the listener names.
        ShadowBuild.setVersionIncremental("22985237379");
        // Runs before anything else so a manager or database left by an earlier test can't leak
        // into this one.
        AppsGridTestSupport.resetSingletons();
        app = (LauncherApp) RuntimeEnvironment.getApplication();
        AppsGridTestSupport.installApp(app, "com.example.mail", "com.example.mail.Inbox", "Mail");
        AppsGridTestSupport.installApp(app, "com.example.chat", "com.example.chat.Main", "Chat");
        AppsGridTestSupport.signInAndAwaitSettings(app);
        appManager = AppsGridTestSupport.startAppManager(app);
    }

    @After
    public void tearDown() throws Exception {
        AppsGridTestSupport.afterTest();
    }

    @Test
    public void notificationsAndProviderUpdatesBadgeApps() throws Exception {
        // The listener is only created, not bound, so its callbacks are driven by hand below.
        final LauncherNotificationListenerService listener = Robolectric.buildService(
                LauncherNotificationListenerService.class,
                new Intent(NotificationListenerService.SERVICE_INTERFACE)).create().get();
        // Two Mail notifications with numbers 0 and 3; the expected total of 4 counts the
        // zero-number one as one and adds the other's 3.
        final StatusBarNotification first = notification("com.example.mail", 1, 0);
        final StatusBarNotification second = notification("com.example.mail", 2, 3);
        shadowOf(listener).addActiveNotification(first);
        shadowOf(listener).addActiveNotification(second);
        // Only the second is posted, but both are in the active list, so the count is taken over
        // every active notification of the package, not just the posted one.
        listener.onNotificationPosted(second);
        AppsGridTestSupport.awaitSync(appManager);
        assertEquals(Integer.valueOf(4), badge("com.example.mail", "com.example.mail.Inbox"));
        // The same count must also be written to Mail's database row.
        assertEquals(4, dbBadge("com.example.mail"));

        // Another app sets its own badge through the provider.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), "com.example.chat");
        final ContentValues values = new ContentValues();
        values.put("package_name", "com.example.chat");
        values.put("activity_name", "com.example.chat.Main");
        values.put("badge_count", 7);
        // One row is updated because the calling uid was just mapped to com.example.chat, the same
        // package the values name.
        assertEquals(1, app.getContentResolver().update(BADGING, values, null, null));
        AppsGridTestSupport.awaitSync(appManager);
        assertEquals(Integer.valueOf(7), badge("com.example.chat", "com.example.chat.Main"));
        assertEquals(7, dbBadge("com.example.chat"));
    }

    @Test
    public void providerRefusesBadgeForAnotherAppsPackage() throws Exception {
        // The caller's uid belongs to Chat, but the values below name Mail, so the provider
        // answers -1.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), "com.example.chat");
        final ContentValues values = new ContentValues();
        values.put("package_name", "com.example.mail");
        values.put("activity_name", "com.example.mail.Inbox");
        values.put("badge_count", 5);
        assertEquals(-1, app.getContentResolver().update(BADGING, values, null, null));
        // Waits for the manager's queued work anyway, so a badge queued despite the refusal would
        // show up in the check.
        AppsGridTestSupport.awaitSync(appManager);
        assertNull(badge("com.example.mail", "com.example.mail.Inbox"));
    }

    @Test
    public void unbindingTheListenerClearsBadges() throws Exception {
        // Gives Mail a badge first, so the unbind below has something to clear.
        appManager.updateBadge("com.example.mail", "com.example.mail.Inbox", 2);
        final LauncherNotificationListenerService listener = Robolectric.buildService(
                LauncherNotificationListenerService.class,
                new Intent(NotificationListenerService.SERVICE_INTERFACE)).create().get();
        listener.onUnbind(new Intent(NotificationListenerService.SERVICE_INTERFACE));
        AppsGridTestSupport.awaitSync(appManager);
        assertNull(badge("com.example.mail", "com.example.mail.Inbox"));
    }

    /**
     * Returns null when the activity has no badge; the looper is idled first so work posted to the
     * main thread is done before the read.
     */
    private Integer badge(final String pkg, final String activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return appManager.getCountBadgeForActivity(new ActivityCountBadge(pkg, activity));
    }

    private int dbBadge(final String pkg) {
        // Reads the first stored row for the package; it needs at least one row, since next() on
        // an empty iterator throws.
        return new AppDao(AppDbOpenHelper.getInstance(app)).findByPackageName(pkg).iterator().next().badgeCount;
    }

    /**
     * Builds a notification from pkg under this process's uid and user, with no tag, the given id
     * and Notification.number set to number.
     */
    private static StatusBarNotification notification(final String pkg, final int id, final int number) {
        final Notification notification = new Notification();
        notification.number = number;
        return new StatusBarNotification(pkg, pkg, id, null, Process.myUid(), 0, 0, notification,
                Process.myUserHandle(), System.currentTimeMillis());
    }
}
