package com.amazon.firelauncher.ui;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.amazon.firelauncher.LauncherState;

import com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * For You filter selections are cleared after the screen has been
 * off for five minutes, and kept when the screen comes back on sooner.
 */
@RunWith(RobolectricTestRunner.class)
public class DaliScreenOnOffListenerTest {

    /** The application configures the cloud client once per process; lets the next test's application do it again. */
    @After
    public void resetCloudClientConfiguration() throws Exception {
        final Field field = FireCardServiceClientConfiguration.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private static final FilterSelection WATCH_FREE = new FilterSelection(
            Collections.singleton(new FilterInfo("free", "price")), Collections.<FilterInfo>emptySet(), null);

    private Application app;
    private TabFilterSelectionState state;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The holder keeps the receiver of an earlier test's application: register a fresh one on
        // this application, as the holder does on first use.
        final Class<?> holder = Class.forName("com.amazon.firelauncher.LauncherState$ScreenOnOffReceiverHolder");
        final Field field = holder.getDeclaredField("screenOnOffReceiver");
        field.setAccessible(true);
        field.set(null, new ScreenOnOffReceiver(app));
        // As the application registers it when the home screen first comes up.
        LauncherState.getScreenOnOffReceiver().addListener(new DaliScreenOnOffListener());
        state = TabFilterSelectionStateRegistry.Companion.getInstance().getOrCreateTabFilterSelectionState("WATCH");
        state.setFilterSelectionState(WATCH_FREE);
    }

    @Test
    public void filtersClearAfterFiveMinutesWithTheScreenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertEquals(WATCH_FREE, state.getFilterSelection());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(state.getFilterSelection().getGenerativeFilters().isEmpty());
    }

    @Test
    public void screenOnBeforeFiveMinutesKeepsFilters() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(WATCH_FREE, state.getFilterSelection());
    }
}
