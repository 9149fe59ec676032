/*
 * Exercises the app card producer's card creation and remove actions under Robolectric. setUp
 * registers two launchable activities with the shadow package manager. addApps broadcasts them as
 * added and runs the launcher notification service's job, after which one Up Next card per app is
 * expected. Remove actions go to the card action service and are checked by the card ids that
 * remain or by the activity started.
 */
package com.amazon.fireappscardproducer;

import static com.amazon.firelauncher.cardproducer.ProducerTestSupport.broadcast;
import static com.amazon.firelauncher.cardproducer.ProducerTestSupport.cardIds;
import static com.amazon.firelauncher.cardproducer.ProducerTestSupport.runQueuedWork;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.fireappscardproducer.service.CardActionService;
import com.amazon.fireappscardproducer.service.LauncherNotificationProducerService;
import com.amazon.firelauncher.cardproducer.ProducerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/** App cards from the app-usage database and the package manager, and their remove actions. */
@RunWith(RobolectricTestRunner.class)
public class AppCardsTest {
    private static final String PRODUCER = "com.amazon.firelauncher.fireappscardproducer";
    private static final int LAUNCHER_NOTIFICATION_JOB = 2000;
    private static final int CARD_ACTION_JOB = 3000;
    /**
     * Card ids join package and activity as UP_NEXT_RECENT_<package>_<activity>.
     */
    private static final String MAIL_CARD = "UP_NEXT_RECENT_com.example.mail_com.example.mail.Inbox";
    private static final String CHESS_CARD = "UP_NEXT_RECENT_com.example.chess_com.example.chess.Board";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ProducerTestSupport.resetCardAgent();
        install("com.example.mail", "com.example.mail.Inbox");
        install("com.example.chess", "com.example.chess.Board");
    }

    @After
    public void tearDown() throws Exception {
        ProducerTestSupport.releaseApplication();
    }

    @Test
    public void addedAppsBecomeAppCards() throws Exception {
        addApps();

        // Both sides are turned into sets, so the order in which cardIds lists the cards does not
        // matter.
        assertEquals(new HashSet<>(Arrays.asList(MAIL_CARD, CHESS_CARD)), new HashSet<>(cardIds(app, PRODUCER)));
    }

    @Test
    public void removeFromHomeHidesOnlyThatAppsCard() throws Exception {
        addApps();

        // ITEM_ID names the app as package#activity, so only the mail card should be hidden and
        // the chess card kept.
        final Intent remove = new Intent("com.amazon.firecard.action.remove.FROM_HOME.CONTENT_TYPE_APPS")
                .putExtra("ITEM_ID", "com.example.mail#com.example.mail.Inbox");
        broadcast(app, remove);
        runQueuedWork(app, CardActionService.class, CARD_ACTION_JOB, remove);

        // Compared as a list, which works only because exactly one card is expected to remain.
        assertEquals(Collections.singletonList(CHESS_CARD), cardIds(app, PRODUCER));
    }

    @Test
    public void removeFromDeviceOpensTheUninstallDialog() throws Exception {
        // No addApps here: APP_ID_KEY alone drives the uninstall, with no card produced first.
        final Intent remove = new Intent("com.amazon.cmsfirecardproducer.REMOVE_FROM_DEVICE")
                .putExtra("APP_ID_KEY", "com.example.chess");
        broadcast(app, remove);
        runQueuedWork(app, CardActionService.class, CARD_ACTION_JOB, remove);

        // Takes the oldest activity started from the application; it should be ACTION_DELETE with
        // a package: URI for the chess app.
        final Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.chess", uninstall.getDataString());
    }

    private void addApps() throws Exception {
        final HashMap<String, String> apps = new HashMap<>();
        apps.put("com.example.mail", "com.example.mail.Inbox");
        apps.put("com.example.chess", "com.example.chess.Board");
        final Intent added = new Intent("com.amazon.firelauncher.appmanager.APPS_ADDED")
                .putExtra("package_activity_names", apps);
        broadcast(app, added);
        runQueuedWork(app, LauncherNotificationProducerService.class, LAUNCHER_NOTIFICATION_JOB, added);
    }

    /**
     * Unlike the installer in the card kinds test, this installs no PackageInfo; it only adds the
     * activity and its MAIN/LAUNCHER filter.
     */
    private void install(final String pkg, final String activity) {
        final ComponentName component = new ComponentName(pkg, activity);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
