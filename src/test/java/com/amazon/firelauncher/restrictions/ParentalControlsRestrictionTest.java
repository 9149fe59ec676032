package com.amazon.firelauncher.restrictions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Parental controls, as the launcher's card sources see them: the manager reads the secure
 * setting when it starts receiving and again on the settings app's broadcast; the restriction
 * provider the sources hold answers and tells its listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentalControlsRestrictionTest {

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

    @Test
    public void providerFollowsParentalControlsSettingAndNotifies() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), "parental_control", 1);
        final ParentalControlsRestrictionManager manager = ParentalControlsRestrictionManager.getInstance();
        manager.startReceiving(app);
        for (int i = 0; i < 100 && !manager.isInitialized(); i++) {
            Thread.sleep(20);
        }
        assertEquals(Boolean.TRUE, manager.isEnabled());

        final ParentalControlsRestrictionProvider provider = new ParentalControlsRestrictionProvider(manager, false);
        assertTrue(provider.isRestricted());
        final AtomicInteger changes = new AtomicInteger();
        provider.registerListener(changes::incrementAndGet);

        // The setting is turned off; the settings app tells the launcher by broadcast.
        Settings.Secure.putInt(app.getContentResolver(), "parental_control", 0);
        app.sendBroadcast(new Intent("com.amazon.settings.PARENTAL_CONTROLS_ENABLED"));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(provider.isRestricted());
        assertEquals(1, changes.get());
        // Another broadcast without a change notifies nobody.
        app.sendBroadcast(new Intent("com.amazon.settings.PARENTAL_CONTROLS_ENABLED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changes.get());
    }
}
