/*
 * Robolectric test that makes one launchable app known to the package manager and broadcasts an
 * apps-added intent, then runs the launcher notification service's queued work so the app cards
 * producer holds one card. It then broadcasts account removal, runs the system notification
 * service's work and expects that producer's card list to be empty. The card agent is reset before
 * each test and the application released after it.
 */
package com.amazon.firelauncher;

import static com.amazon.firelauncher.cardproducer.ProducerTestSupport.broadcast;
import static com.amazon.firelauncher.cardproducer.ProducerTestSupport.cardIds;
import static com.amazon.firelauncher.cardproducer.ProducerTestSupport.runQueuedWork;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.fireappscardproducer.service.LauncherNotificationProducerService;
import com.amazon.fireappscardproducer.service.SystemNotificationProducerService;
import com.amazon.firelauncher.cardproducer.ProducerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;

/**
 * Components reached through the manifest. The account-removed broadcast reaches the app
 * cards producer's registration receiver, whose work clears the producer's cards from the card agent.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestComponentsTest {
    private static final String APP_CARDS_PRODUCER = "com.amazon.firelauncher.fireappscardproducer";
    private static final int SYSTEM_NOTIFICATION_JOB = 1000;
    private static final int LAUNCHER_NOTIFICATION_JOB = 2000;

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Cards left by an earlier test would otherwise be counted by the assertions below.
        ProducerTestSupport.resetCardAgent();
    }

    @After
    public void tearDown() throws Exception {
        ProducerTestSupport.releaseApplication();
    }

    @Test
    public void accountRemovedClearsTheAppCards() throws Exception {
        final ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Inbox");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        final IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Both the activity and a MAIN/LAUNCHER filter are registered, so a launcher-category
        // query finds the mail activity.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, launcher);
        // A HashMap rather than a Map, because putExtra takes a Serializable and the Map interface
        // is not one.
        final HashMap<String, String> apps = new HashMap<>();
        apps.put(mail.getPackageName(), mail.getClassName());
        final Intent added = new Intent("com.amazon.firelauncher.appmanager.APPS_ADDED")
                .putExtra("package_activity_names", apps);
        broadcast(app, added);
        runQueuedWork(app, LauncherNotificationProducerService.class, LAUNCHER_NOTIFICATION_JOB, added);
        // Exactly one card here shows the setup worked; without it, the empty list at the end
        // would prove nothing.
        assertEquals(1, cardIds(app, APP_CARDS_PRODUCER).size());

        final Intent removed = new Intent("com.amazon.dcp.sso.action.account.removed");
        broadcast(app, removed);
        runQueuedWork(app, SystemNotificationProducerService.class, SYSTEM_NOTIFICATION_JOB, removed);

        // List equality compares elements, so any empty List implementation passes.
        assertEquals(Collections.emptyList(), cardIds(app, APP_CARDS_PRODUCER));
    }
}
