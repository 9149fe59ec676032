package com.amazon.firelauncher.debugsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.amazon.firelauncher.BuildConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug settings: a non-release build takes its settings from broadcasts (sent with adb) and keeps
 * them across restarts; a release build keeps the release values whatever is broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugSettingsBroadcastTest {

    /** An earlier test class may have configured the cloud client; the application does it again. */
    @org.junit.BeforeClass
    public static void resetCloudClientConfiguration() throws Exception {
        reset("com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration");
    }

    /** The application and these singletons are made once per process; the next test's application makes them again. */
    @org.junit.After
    public void resetProcessState() throws Exception {
        reset("com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration");
    }

    private static void reset(final String className) throws Exception {
        final java.lang.reflect.Field field = Class.forName(className).getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private static final String ACTION = BuildTypeBasedDebugSettings.BROADCAST_ACTION_PREFIX + "ENABLE_METRICS_LOGS";

    @Test
    public void broadcastChangesSettingInDebugBuildAndItSurvivesRestart() {
        final Application app = RuntimeEnvironment.getApplication();
        final ModifiableDebugSettings settings = new ModifiableDebugSettings();
        settings.loadAll(app);
        final boolean before = settings.shouldLogMetrics();
        final List<String> results = new ArrayList<>();
        settings.registerBroadcastReceiver(app, new BuildTypeBasedDebugSettings.BroadcastCallback() {
            @Override
            public void onSuccess(final Intent intent) {
                results.add("ok");
            }

            @Override
            public void onFailure(final Intent intent, final Exception e) {
                results.add(e.getMessage());
            }
        });

        app.sendBroadcast(new Intent(ACTION).putExtra("key", "ENABLE_METRICS_LOGS").putExtra("value", !before));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(!before, settings.shouldLogMetrics());

        // An unknown key and a missing key are refused and leave the settings alone.
        app.sendBroadcast(new Intent(ACTION).putExtra("key", "NO_SUCH_SETTING").putExtra("value", before));
        app.sendBroadcast(new Intent(ACTION).putExtra("value", before));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, results.size());
        assertEquals("ok", results.get(0));
        assertEquals("Specified debug key not found.", results.get(1));
        assertEquals("No debug key specified.", results.get(2));
        assertEquals(!before, settings.shouldLogMetrics());

        final ModifiableDebugSettings restarted = new ModifiableDebugSettings();
        restarted.loadAll(app);
        assertEquals(!before, restarted.shouldLogMetrics());
    }

    @Test
    public void appBuildOnlyListensInNonReleaseBuild() {
        final Application app = RuntimeEnvironment.getApplication();
        final boolean before = BuildTypeBasedDebugSettings.getInstance().shouldLogMetrics();
        app.sendBroadcast(new Intent(ACTION).putExtra("key", "ENABLE_METRICS_LOGS").putExtra("value", !before));
        shadowOf(Looper.getMainLooper()).idle();
        final boolean listening = shadowOf(app).hasReceiverForIntent(new Intent(ACTION));
        if ("release".equals(BuildConfig.BUILD_TYPE)) {
            assertFalse(listening);
            assertEquals(before, BuildTypeBasedDebugSettings.getInstance().shouldLogMetrics());
        } else {
            assertTrue(listening);
            assertEquals(!before, BuildTypeBasedDebugSettings.getInstance().shouldLogMetrics());
        }
    }
}
