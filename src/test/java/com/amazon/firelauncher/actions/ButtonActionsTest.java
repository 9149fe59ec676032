/*
 * Runs each launcher button action against the Robolectric application and reads back what it
 * started or broadcast from the application's shadow. Each action is built directly and executed
 * with the application as its context, with no card or view in between. The two tests keep no
 * state of their own, and tearDown hands cleanup to LauncherTestCards after every test.
 */
package com.amazon.firelauncher.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.amazon.firelauncher.LauncherUserSettings;
import com.amazon.firelauncher.templatedatasources.LauncherTestCards;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The page buttons open the Wi-Fi picker, the parental PIN screen, home settings and the library; the broadcast and
 * service actions send their intents.
 */
@RunWith(RobolectricTestRunner.class)
public class ButtonActionsTest {

    @After
    public void tearDown() throws Exception {
        LauncherTestCards.tearDown();
    }

    @Test
    public void buttonsStartTheirScreens() {
        final Application app = RuntimeEnvironment.getApplication();

        new ConnectWifiAction(app).execute(app);
        // getNextStartedActivity removes the oldest started intent from the shadow's queue, so
        // each check reads the intent from the action just executed, in the order the actions ran.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", started.getAction());
        // Only the presence of the start-time extra is checked, because its value comes from the
        // clock at the moment of execution.
        assertTrue(started.hasExtra("com.amazon.firelauncher.ACTION_START_TIME"));

        new ParentalControlAction("Enter PIN").execute(app);
        started = shadowOf(app).getNextStartedActivity();
        // The PIN screen is matched by its component class name, not by an intent action, and it
        // must also carry the showParental flag set to true.
        assertEquals("com.amazon.parentalcontrols.ParentalPasswordAuthentication", started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("com.amazon.settings.showParental", false));

        new RecommendationsAction(app).execute(app);
        started = shadowOf(app).getNextStartedActivity();
        // Home settings is matched by the launcher's own settings class name, so renaming that
        // class keeps this assertion in step.
        assertEquals(LauncherUserSettings.class.getName(), started.getComponent().getClassName());

        new ViewDownloadsAction(app).execute(app);
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The library is opened as an ACTION_VIEW intent whose data is the library channel URI,
        // compared as a string.
        assertEquals("amzn://com.amazon.firelauncher/channel/library", started.getDataString());
    }

    @Test
    public void intentActionsSendTheirIntents() {
        final Application app = RuntimeEnvironment.getApplication();

        new IntentBroadcastAction(new Intent("com.amazon.firelauncher.REFRESH")).execute(app);
        final List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // getBroadcastIntents lists every broadcast the application has sent, so taking the last
        // entry ignores any sent before this action.
        final Intent broadcast = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.amazon.firelauncher.REFRESH", broadcast.getAction());
        assertTrue(broadcast.hasExtra("com.amazon.firelauncher.ACTION_START_TIME"));

        // setClassName gives the service intent an explicit component, and the test then checks
        // that the started service keeps that class name and gains the start-time extra.
        new ServiceFromForegroundAction(new Intent().setClassName(app, "com.amazon.firelauncher.SyncService")).execute(app);
        final Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.amazon.firelauncher.SyncService", service.getComponent().getClassName());
        assertTrue(service.hasExtra("com.amazon.firelauncher.ACTION_START_TIME"));
    }
}
