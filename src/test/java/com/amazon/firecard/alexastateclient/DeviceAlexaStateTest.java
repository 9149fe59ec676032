/*
 * Tests DeviceAlexaState against Robolectric's secure settings, with the state's handler on its
 * own HandlerThread. One test changes the availability setting and waits on a latch for the
 * listener. The other applies usability actions and uses drain to wait for the handler's queue
 * before reading the settings back.
 */
package com.amazon.firecard.alexastateclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceAlexaStateTest {
    private Application app;
    private ContentResolver resolver;
    private HandlerThread thread;
    private Handler handler;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // A separate looper thread lets work posted to handler run while the test thread blocks on
        // latches.
        thread = new HandlerThread("alexa-state-test");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @After
    public void tearDown() {
        // quitSafely lets messages already queued finish before the looper stops.
        thread.quitSafely();
    }

    @Test
    public void reportsAvailabilityAndTellsListenersWhenItChanges() throws Exception {
        // With no disabled bit set, the state starts supported and usable.
        Settings.Secure.putInt(resolver, "alexa_availability", 0);
        DeviceAlexaState state = new DeviceAlexaState(handler);
        state.initialize(app);
        assertTrue(state.isSupported());
        assertTrue(state.isUsable());

        final CountDownLatch changed = new CountDownLatch(1);
        state.addListener(new AlexaState.AlexaStateChangeListener() {
            @Override
            public void onUsabilityChange(AlexaState feature) {
                changed.countDown();
            }
        });
        // The Alexa service marks Alexa disabled by setting bit 0 of the availability value.
        Settings.Secure.putInt(resolver, "alexa_availability", 1);
        // The change is announced explicitly, so the observer fires whether or not putInt notifies
        // on its own.
        resolver.notifyChange(Settings.Secure.getUriFor("alexa_availability"), null);

        // await returns false after 5 seconds without a countdown, which fails the test instead of
        // hanging it.
        assertTrue(changed.await(5, TimeUnit.SECONDS));
        assertTrue(state.isSupported());
        assertFalse(state.isEnabled());
        assertFalse(state.isUsable());
    }

    @Test
    public void usabilityActionsChangeTheAlexaSettings() throws Exception {
        DeviceAlexaState state = new DeviceAlexaState(handler);
        state.initialize(app);
        // No settings are written before this, so the state starts as not usable and with no user
        // action.
        assertFalse(state.isUsable());
        assertFalse(state.userActionPerformed());

        AlexaUsabilityActions actions = state.getUsabilityActions(app);
        actions.setAlexaEnabled(true);
        actions.setAlexaLockScreenEnabled(true);
        actions.setUserActionPerformed(true);
        // The actions may do their work on the handler thread, so drain waits for it before the
        // change is announced.
        drain();
        // Announces the user-action setting so the state re-reads it; the second drain waits for
        // that callback before the asserts.
        resolver.notifyChange(Settings.Secure.getUriFor("alexa_user_action_performed"), null);
        drain();

        assertEquals(1, Settings.Secure.getInt(resolver, "alexa_enabled"));
        assertEquals(1, Settings.Secure.getInt(resolver, "a_hf_ls"));
        assertTrue(state.userActionPerformed());
    }

    /** Waits until the state's handler has run everything posted so far. */
    private void drain() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
